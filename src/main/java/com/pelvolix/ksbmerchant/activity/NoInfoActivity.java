/*
 * Shows a screen with one button that leads on to AllInformationActivity. onCreate sets the layout
 * and wires the button through initView, and onClick opens the next screen and finishes this one.
 * onResume and onPause report when the screen starts and stops being shown.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.navisdk.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public class NoInfoActivity extends Activity implements View.OnClickListener{
   private static final String TAG = "---------->TAG";
   private Button button_complete_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when it is
		// called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_space_search);
		// If binding the view fails, the exception is printed and sent to both crash services
		// instead of closing the app, and the button is then left without a listener.
		try{
		initView();
		}catch(Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(this.getApplicationContext(), e);
			TestinAgent.uploadException(NoInfoActivity.this, e.toString(), e);
		}

	}

	/**
	 * Must run after setContentView, because findViewById only searches the layout that is already
	 * inflated.
	 */
	public void initView() {
		button_complete_info=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_complete_info);
	    button_complete_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.pelvolix.kuaisongbaomerchant.R.id.button_complete_info:
			Intent intent=new Intent(NoInfoActivity.this,AllInformationActivity.class);
			startActivity(intent);
			// finish takes this screen off the back stack, so Back from the next screen does not
			// come back here.
			finish();
			break;
		default:
			     break;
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
}
