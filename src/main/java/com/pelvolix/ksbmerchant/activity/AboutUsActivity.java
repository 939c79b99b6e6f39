/*
 * Shows a fixed about page whose only wired control is the back row, which closes the screen;
 * analytics sessions are started in onResume and ended in onPause.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.pelvolix.kuaisongbaomerchant.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout relativeLayout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		// Any failure while finding or wiring the back row is printed and sent to both error
		// reporters instead of ending the activity, and the page then has no working back row.
		try {
			relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
			relativeLayout_back.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.relativeLayout_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
