/*
 * Hosts a three-step flow as tabs ONE, TWO and THREE, backed by ApproveInfoActivity,
 * PlatFormActivity and SetAddressActivity, and opens on ONE. The step images and the TabHost are
 * kept in static fields so that a tab activity can switch tabs and unlock steps directly. Those
 * fields are set only once initView has run. onClick maps each step image to the tab with the
 * matching tag.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;

import com.baidu.navisdk.R;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class AllInformationActivity extends TabActivity implements View.OnClickListener{
	private SharePrefUtil sp = new SharePrefUtil();
	private boolean step1,step2,step3;
	/**
	 * Static so that ApproveInfoActivity can change these images and their clickability once its
	 * form is complete.
	 */
	public static ImageView imageView_step_one,imageView_step_two,imageView_step_three;
	public static TabHost mHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_newer_guide_dialog);
		try {
			// Any exception while building the tabs is printed and reported to both analytics
			// agents, and the activity stays open.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this,e.toString(), e);
		}
	}
	public void initView(){
		step1 = SharePrefUtil.getBoolean(this, "step1", false);
		step2 = SharePrefUtil.getBoolean(this, "step2", false);
		step3 = SharePrefUtil.getBoolean(this, "step3",false);
		imageView_step_one =(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_step_one);
		imageView_step_two =(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_step_two);
		imageView_step_three =(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_step_three);
		mHost = getTabHost();
		mHost.addTab(mHost.newTabSpec("ONE").setIndicator("ONE")
				.setContent(new Intent(this, ApproveInfoActivity.class)));
		mHost.addTab(mHost.newTabSpec("TWO").setIndicator("TWO")
				.setContent(new Intent(this, PlatFormActivity.class)));
		mHost.addTab(mHost.newTabSpec("THREE").setIndicator("THREE")
				.setContent(new Intent(this, SetAddressActivity.class)));
		
		mHost.setCurrentTab(0);
		imageView_step_one.setOnClickListener(this);
		imageView_step_two.setOnClickListener(this);
		imageView_step_three.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so clickability is switched off only after
		// the listeners are attached. In the reverse order all three steps would stay tappable
		// until ApproveInfoActivity unlocks them.
		imageView_step_one.setClickable(false);
		imageView_step_two.setClickable(false);
		imageView_step_three.setClickable(false);
		

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_step_one:
			// These tags must match the ones given to newTabSpec in initView.
			mHost.setCurrentTabByTag("ONE");
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_step_two:
			mHost.setCurrentTabByTag("TWO");
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_step_three:
			mHost.setCurrentTabByTag("THREE");
			break;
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
