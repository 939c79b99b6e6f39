/*
 * Gives a ViewPager the fragments from a list that the caller provides, one page per entry, in
 * list order; the page count is the size of the list.
 */
package com.pelvolix.ksbmerchant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 订单ViewPager的适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list = null;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
