/*
 * Changes the signed-in user's password. The phone number is read from SharePrefUtil, and the
 * confirm button checks that both new-password fields match. It then posts phone, old password and
 * new password to the server through xUtils HttpUtils. The JSON reply is turned into a Message for
 * the handler, which shows the outcome and closes the screen on success. On failure the server's
 * error text reaches the handler through fail_message, which is set just before the message is
 * sent.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.utils.MD5Util;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPassActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	/**
	 * Values of Message.what that the callback sends to the handler.
	 */
	public static final int EDIT_PASS_SUCCESS=1;
	public static final int EDIT_PASS_FAIL=2;
	private EditText editText_old_pass,editText_new_pass,editText_again_new_pass;
	/**
	 * fail_message is written in onSuccess before the failure message is sent, then read in
	 * handleMessage to build the toast.
	 */
	private String old_pass,newpass, again_newpass,phone,fail_message;
	private Button button_confirm;
	private ImageView imageView_back;
	private RelativeLayout relativeLayout_back;
	private SharePrefUtil sp = new SharePrefUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_exitdialog_text);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this,e.toString(), e);
		}
	}

	public void initView() {
		// Empty when no phone has been cached; the request is still sent with that value.
		phone=sp.getString(this, "user_phone", "");
		editText_old_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_old_pass);
		editText_new_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_new_pass);
		editText_again_new_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_again_new_pass);
		button_confirm=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm);
		imageView_back=(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
		relativeLayout_back=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);
		
		button_confirm.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
				finish();
				break;
			case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm:
				newpass=editText_new_pass.getText().toString();
				again_newpass=editText_again_new_pass.getText().toString();
				old_pass=editText_old_pass.getText().toString();
				// Only the two new entries are compared. Two empty fields pass, and the old
				// password is not checked locally.
				if(!newpass.equals(again_newpass)){
					Toast.makeText(this, "新密码输入的不一致,请重输", Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i(TAG, "again_newpass entered");
				// The second new-password entry is sent; it is known to equal the first here.
				uploadEditPass("http://api.merchant.example/mobile/sp/md_passwd",phone,old_pass,again_newpass);
				break;
		}
	}
	/**修改密码**/
	public void uploadEditPass(String url,String phone,String old_pass,String new_pass){
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		// The old password is sent as the MD5Util.MD5 digest and the new one as typed.
		params.addBodyParameter("oldpasswd", MD5Util.MD5(old_pass));
		params.addBodyParameter("newpasswd", new_pass);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "修改密码结果:" + responseInfo.result);
						try {
							JSONObject j = new JSONObject(responseInfo.result);
							// getBoolean throws JSONException when success is missing or not a
							// boolean. That case only prints the stack trace, so no toast appears.
							boolean result = j.getBoolean("success");
							if (result) {
								Message msg = new Message();
								msg.what = EDIT_PASS_SUCCESS;
								handler.sendMessage(msg);
							} else {
								// optString gives an empty string when errors is absent, so the
								// toast then ends with the comma.
								fail_message = j.optString("errors");
								Message msg = new Message();
								msg.what = EDIT_PASS_FAIL;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Connection failures show a toast straight from the callback, without
						// going through the handler.
						Toast.makeText(EditPassActivity.this, "无法连接服务器!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread.
	 * Messages are therefore handled on that thread, where toasts and finish can run.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case EDIT_PASS_SUCCESS:
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					// Only success closes the screen; after a failure the user stays on it to
					// retry.
					finish();
					break;
				case EDIT_PASS_FAIL:
					Toast.makeText(getApplicationContext(), "修改失败," + fail_message, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below around the time the screen is in the foreground.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
