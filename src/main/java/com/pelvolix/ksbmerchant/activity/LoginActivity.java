/*
 * Runs the login screen. On creation it warns when the device is offline, asks the server for its
 * latest version number, and binds the form views with any remembered phone and password. The
 * login button saves the remember-me choice and posts the phone and an MD5 hash of the password.
 * The network callbacks parse the JSON reply, store values in fields or preferences, and send a
 * message code to the handler. The handler then shows a toast or the update dialog, or opens the
 * next screen.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.utils.MD5Util;
import com.pelvolix.ksbmerchant.utils.NetworkHelper;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.ksbmerchant.utils.UpdateVersion;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes sent by the network callbacks and switched on in handler.handleMessage.
	 */
	private static final int NEED_UPDATE = 1;
	private static final int OBTAIN_SERVER_VERSION_FAIL = 2;
	private static final int LOGIN_FAIL = 3;
	private static final int LOGIN_SUCCESS = 4;
	private static final String TAG = "---------->TAG";
	/**
	 * Stays 0 if the package lookup fails, so any positive server version then counts as newer.
	 */
	private int localVersion;
	private int serverVersion;
	private SharePrefUtil sp = new SharePrefUtil();
	private HttpUtils httpUtils = new HttpUtils();
	private Button button_login;
	private TextView textView_register;
	private EditText editText_phone;
	private EditText editText_pass;
	private RelativeLayout relativeLayout_login;
	/**
	 * Set by the login callback just before LOGIN_FAIL is sent, and read by the handler for its
	 * toast.
	 */
	private String login_fail;
	/**
	 * Set by the version callback just before OBTAIN_SERVER_VERSION_FAIL is sent.
	 */
	private String fail_msg;
	private long exitTime = 0;
	private TextView textView_forget_pass;
	/**
	 * Chooses the screen opened after a successful login. It is true only when the returned
	 * merchant status is "0".
	 */
	private boolean flag = true;
	private CheckBox checkBox_agree;
	private boolean is_remember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must run before setContentView, because Android rejects window features requested after
		 // content is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_route_desc_window);
		TestinAgent.init(this);
		

         // The offline dialog is shown first. The version request is asynchronous, so initView
         // binds the form without waiting for the reply. If anything throws, the views after that
         // point stay unbound and the error goes to both crash reporters.
         try {
        	 checkedInternet();
        	 checkedServerVersion();
        	 initView();  
         } catch (Exception e) {
             e.printStackTrace();
             MobclickAgent.reportError(this.getApplicationContext(), e);
             TestinAgent.uploadException(this,e.toString(),e);
         }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens the analytics session, which the matching call in onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void checkedInternet()
	{
		// The dialog does not stop onCreate. checkedServerVersion still runs right after and shows
		// its own offline toast.
		if (!NetworkHelper.isNetworkConnected(this)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivityForResult(intent, 0);
				}

			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the whole process, not just this activity.
					System.exit(0);
				}
			});
			ab.show();
		}
		
	}
	
	
	public void checkedServerVersion() {
		try {
			localVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Connectivity is checked again here because checkedInternet only shows a dialog and
		// returns.
		if (NetworkHelper.isNetworkConnected(LoginActivity.this)) {
			String url = "http://api.delivery-platform.example/mobile/version/sp";
			httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "获取服务器版本信息:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
							serverVersion = jsonObject2.getInt("version_num");
							// The string version_code is saved for other screens. Only the numeric
							// version_num is compared.
							SharePrefUtil.saveString(LoginActivity.this, "version_code", jsonObject2.optString("version_code"));
							// For example, local 5 and server 6 sends NEED_UPDATE, while local 6
							// and server 6 only logs.
							if (localVersion < serverVersion) {
								Message message = new Message();
								message.what = NEED_UPDATE;
								handler.sendMessage(message);
							} else
								Log.i(TAG, "版本号相同无需升级");

						} else {
							fail_msg = jsonObject.optString("errors");
							Message message = new Message();
							message.what = OBTAIN_SERVER_VERSION_FAIL;
							handler.sendMessage(message);

						}
					} catch (JSONException e) {
						// A missing or non-boolean "success", "obj" or "version_num" ends up here,
						// so no message is sent and nothing is shown.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(LoginActivity.this, "服务器连接失败!!", Toast.LENGTH_SHORT).show();

				}
			});
		} else {
			Toast.makeText(LoginActivity.this, "无网络连接!!", Toast.LENGTH_SHORT).show();

		}

	}

	public void initView() {

		// The flag is written on every login press, so it reflects the checkbox state at the last
		// attempt.
		is_remember = SharePrefUtil.getBoolean(this, "is_remember", false);
		button_login = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_login);
		textView_register = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_register);
		textView_forget_pass = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_forget_pass);
		editText_phone = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_phone);
		editText_pass = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_pass);
		checkBox_agree = (CheckBox) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.checkBox_agree);
		relativeLayout_login = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_login);
		// When remember-me is off, both fields stay empty even though the phone was saved.
		if (is_remember) {
			checkBox_agree.setChecked(true);
			String phone = SharePrefUtil.getString(this, "phone", "");
			String pass = SharePrefUtil.getString(this, "pass", "");
			editText_phone.setText(phone);
			editText_pass.setText(pass);

		}
		relativeLayout_login.setOnClickListener(this);
		button_login.setOnClickListener(this);
		textView_register.setOnClickListener(this);
		textView_forget_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelvolix.kuaisongbaomerchant.R.id.button_login:
			String phone = editText_phone.getText().toString();
			String pass = editText_pass.getText().toString();
			boolean isAgree = checkBox_agree.isChecked();
			// The phone is always saved, and the password only when the box is ticked. Unticked,
			// "pass" becomes "" and is_remember is false, so the next launch leaves both fields
			// blank.
			SharePrefUtil.saveBoolean(this, "is_remember", isAgree);
			SharePrefUtil.saveString(this, "phone", phone);
			SharePrefUtil.saveString(this, "pass", isAgree ? pass : "");
			// The fields are read again here, and they hold the same text as phone and pass above.
			uploadResult("http://api.delivery-platform.example/mobile/sp/login", editText_phone.getText().toString(),
					editText_pass.getText().toString());
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.textView_forget_pass:
			Intent intent2 = new Intent(this, ForgetPass1Activity.class);
			startActivity(intent2);
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_login:
		// Both the layout and the register text open registration and close this screen.
		case com.pelvolix.kuaisongbaomerchant.R.id.textView_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	// 数据提交(url网址,phone手机,passwd密码)
	public void uploadResult(String url, String phone, String passwd) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		// Only the hash of the password is sent. The plain text never leaves the device in this
		// request.
		params.addQueryStringParameter("passwd", MD5Util.MD5(passwd));
		Log.i(TAG, url + "..");
		// This local instance shadows the httpUtils field, so each login uses a fresh client.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			// 成功获取服务器数据
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 在控制台打印服务器返回的数据
				Log.i(TAG, responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
						// 获取商户状态
						String status = jsonObject2.optString("status");
						// optString returns "" when "status" is absent, so a missing status counts
						// as non-zero and leads to MainActivity.
						if (status.equals("0")) {
							flag = true;
						} else {
							flag = false;

						}
						// The merchant fields are saved before the success message is sent, so the
						// next screen can read them from preferences.
						SharePrefUtil.saveString(LoginActivity.this, "sp_id", jsonObject2.optString("sp_id"));
						SharePrefUtil.saveString(LoginActivity.this, "shipper_name", jsonObject2.optString("sp_name"));
						SharePrefUtil.saveString(LoginActivity.this, "city", jsonObject2.optString("city"));
						SharePrefUtil.saveString(LoginActivity.this, "district", jsonObject2.optString("district"));
						SharePrefUtil.saveString(LoginActivity.this, "user_phone", jsonObject2.optString("user_phone"));
						SharePrefUtil.saveString(LoginActivity.this, "sp_x", jsonObject2.optString("x"));
						SharePrefUtil.saveString(LoginActivity.this, "sp_y", jsonObject2.optString("y"));

						// sp_id 字符串 登录商户id
						// sp_name 字符串 商户名称
						// city 字符串 商户地址-市
						// district 字符串 商户地址-区县
						// user_phone 字符串 商户联系方式

						// 成功发送消息
						Message message = new Message();
						message.what = LOGIN_SUCCESS;
						handler.sendMessage(message);

					} else {
						// If "errors" is absent, getString throws, and the catch below swallows
						// it, so no failure toast appears.
						login_fail = jsonObject.getString("errors");
						Message message = new Message();
						message.what = LOGIN_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, or that lacks "success" or "obj", stops here
					// without any message.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "服务器连接失败!!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Created during construction on the main thread, so it binds to the main looper and its
	 * toasts and navigation run on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NEED_UPDATE:

				UpdateVersion updateversion = new UpdateVersion(LoginActivity.this);
				updateversion.showUpdateDialog();

				break;
			case OBTAIN_SERVER_VERSION_FAIL:
				Toast.makeText(LoginActivity.this, "获取服务器信息失败," + fail_msg, Toast.LENGTH_SHORT).show();

				break;
			case LOGIN_SUCCESS:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// Status "0" goes to NoInfoActivity and any other status goes to MainActivity.
				// Both branches finish this activity so that Back does not return to login.
				if (flag == true) {
					Intent intent = new Intent(LoginActivity.this, NoInfoActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);

					finish();
				}
				break;
			case LOGIN_FAIL:
				Toast.makeText(LoginActivity.this, "登录失败," + login_fail, Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

}
