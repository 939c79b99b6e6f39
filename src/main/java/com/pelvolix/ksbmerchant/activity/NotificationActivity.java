/*
 * Shows a screen with a back image and two rows, all sent to one click handler. Only the back
 * image has a case in onClick, and it closes the activity. initView is called after the layout is
 * set, and any failure in it is reported rather than crashing. onResume and onPause mark when the
 * screen is shown and hidden.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.navisdk.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class NotificationActivity extends Activity implements View.OnClickListener{
	private ImageView imageView_back;
	private RelativeLayout relativeLayout_favorable_info;
	private RelativeLayout relativeLayout_order_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_ui_layout);
		// If an id is missing from the layout, findViewById returns null and the next
		// setOnClickListener throws; the catch logs and reports it, so the activity still opens.
		try{
		initView();
		}catch(Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(this.getApplicationContext(), e);
			TestinAgent.uploadException(NotificationActivity.this, e.toString(), e);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 */
MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);
	}

	/**
	 * Each listener is set only after all three views are found, so if one lookup fails, none of
	 * the views get a listener.
	 */
	public void initView(){
		imageView_back=(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
		relativeLayout_favorable_info=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_favorable_info);
		relativeLayout_order_info=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_order_info);
		imageView_back.setOnClickListener(this);
		relativeLayout_favorable_info.setOnClickListener(this);
		relativeLayout_order_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_back:
			finish();
			   break;
		// Clicks on either row reach this branch and change nothing.
		default:
			   break;
		}
		
	}
}
