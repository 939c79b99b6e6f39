/*
 * Gives a ListView one plain text row per ordered dish, using the platform's single-line item
 * layout.
 */
package com.pelvolix.ksbmerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvolix.ksbmerchant.bean.FoodContentsBean;

import java.util.List;

/**
 * 订单菜品列表的适配器
 */
public class FoodNameAdapter extends BaseAdapter {
	private List<FoodContentsBean> list = null;
	private Context context = null;

	public FoodNameAdapter(List<FoodContentsBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the row order and are not tied to
		// particular dishes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; the TextView cast below holds because the root
			// view of simple_list_item_1 is a TextView.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		FoodContentsBean bean = list.get(position);
		// 菜名 x数量 ¥总价
		((TextView) convertView).setText(bean.getItem_name() + "  x" + bean.getQuantity() + "  ¥" + bean.getTotal_price());
		return convertView;
	}
}
