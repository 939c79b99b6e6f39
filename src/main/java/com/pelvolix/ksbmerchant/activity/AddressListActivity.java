/*
 * Shows the merchant's saved shipping addresses in a list and opens the add-address screen in add
 * mode from its confirm button. The list is fetched from the server on every onResume and again
 * whenever a broadcast with ACTION_REFRESH_ADDRESS_LIST arrives; the receiver is registered in
 * onResume and unregistered in onStop. Each fetch clears the shared list, parses the JSON obj
 * array into AddressListBean objects and notifies the adapter.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.adapter.AddressListAdapter;
import com.pelvolix.ksbmerchant.bean.AddressListBean;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private ListView listView_address;// 所有地址
	private String sp_id;
	/**
	 * Handed to the adapter once and then cleared and refilled in place, so the adapter shows new
	 * rows after notifyDataSetChanged.
	 */
	private List<AddressListBean> totalList = null;
	private SharePrefUtil sp = new SharePrefUtil();
	private AddressListAdapter adapter = null;
	/**
	 * Action that other components can broadcast to make this screen reload the list.
	 */
	public static final String ACTION_REFRESH_ADDRESS_LIST="action_refresh_address_list";
	private  ImageView imageView_back;//返回键
	private Button button_confirm;//新增地址按钮
	private RelativeLayout relativeLayout_back;//返回键
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_network_dialog);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);// UMeng
			TestinAgent.uploadException(this, e.toString(),
					e);
		}
	}

	public void initView() {
		// sp_id is read once here, so every later load sends the merchant id saved when the screen
		// was created.
		sp_id = SharePrefUtil.getString(
				AddressListActivity.this, "sp_id", "");
		totalList = new ArrayList<AddressListBean>();
		button_confirm = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm);
		listView_address = (ListView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.listView_address);
		imageView_back = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
		relativeLayout_back = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);
		button_confirm.setOnClickListener(this);
		if (adapter == null) {
			adapter = new AddressListAdapter(totalList, this);
		}
		listView_address.setAdapter(adapter);
		relativeLayout_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume makes an address saved in AddAddressActivity appear when that
		// screen finishes.
		loadData("http://api.merchant.example/mobile/sp/address_list");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_ADDRESS_LIST);
		registerReceiver(mBroadcastReceiver, filter);
	}
	/**
	 * 获取地址列表
	 */
	public void loadData(String url) {
		// The millisecond timestamp is sent as a form field alongside sp_id.
		long stamp = System.currentTimeMillis();
		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id",sp_id);
		params.addBodyParameter("stamp",stamp+"");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "获取地址列表结果:" +responseInfo.result);
						// Old rows are cleared before parsing, so a reply with success false or
						// unparseable JSON leaves the list empty.
						totalList.clear();
						adapter.notifyDataSetChanged();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean isSuccess = jsonObject
									.getBoolean("success");
							if (isSuccess) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("obj");
								for (int i = 0; i < jsonArray.length(); i++) {
									AddressListBean bean = new AddressListBean();
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									// optString yields an empty string for a missing key, so a row
									// with absent fields still becomes a bean.
									bean.setShipper_phone(jsonObject2
											.optString("phone"));
									bean.setShipper_address(jsonObject2
											.optString("address"));
									bean.setShipper_name(jsonObject2
											.optString("contact"));
									bean.setId(jsonObject2.optString("id"));
									bean.setSp_id(jsonObject2
											.optString("sp_id"));
									bean.setIs_default(jsonObject2
											.optString("is_default"));
									bean.setAddress_detail(jsonObject2
											.optString("address_detail"));
									bean.setProvince_name(jsonObject2
											.optString("province"));
									bean.setDistrict_name(jsonObject2
											.optString("district"));
									bean.setCity_name(jsonObject2
											.optString("city"));
									bean.setAddress_x(jsonObject2
											.optString("x"));
									bean.setAddress_y(jsonObject2
											.optString("y"));
									totalList.add(bean);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddressListActivity.this, "连接服务器失败!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
			finish();
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm:
			Intent intent = new Intent(AddressListActivity.this,
					AddAddressActivity.class);
			Bundle bundle = new Bundle();
			// Only flag is passed, so the add screen starts its location lookup and leaves its
			// fields empty.
			bundle.putInt("flag", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onResume, so refresh broadcasts are received only
		// between onResume and onStop.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action reaching this receiver is ignored.
			if(intent.getAction().equals(ACTION_REFRESH_ADDRESS_LIST)){
				loadData("http://api.merchant.example/mobile/sp/address_list");
			}
			
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
