/*
 * Provides a screen for adding a new shipping address (flag 1) or editing an existing one (any
 * other flag), with the fields prefilled from the launching Intent's extras when flag is 2. On
 * confirm, a new address whose street text still matches the street saved in shared preferences is
 * posted at once with the saved sp_x/sp_y coordinates. Otherwise the street is first geocoded
 * through the Baidu map SDK's GeoCoder. The geocode callback stores the coordinates in
 * upload_x/upload_y and posts a message to the handler, which then sends either the add or the
 * edit request. Server replies come back as further handler messages that show a toast, and close
 * the screen on success.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.helper.StartLocation;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "---------->TAG";
	private ImageView imageView_back;
	private ImageView imageView_default;
	private TextView textView_default;
	/**
	 * Static, so these fields always refer to the views of the most recently created instance of
	 * this screen.
	 */
	public static EditText editText_contacts;// 联系人
	public static EditText editText_shipper_phone;
	public static EditText editText_ssq;
	public static EditText editText_street;
	public static EditText editText_door_num;
	private Button button_confirm;
	private RelativeLayout relativeLayout_back;
	/**
	 * Replaced with a fresh GeoCoder on each addressToXY call.
	 */
	private GeoCoder mSearch = null;// geo搜索
	/**
	 * Shared by every GeoCoder created in addressToXY; its results reach the UI only through
	 * handler messages.
	 */
	public GeoCodeListener geoCodeListener = new GeoCodeListener();
	private String province;
	private String city;
	private String district;
	private String sp_id;
	/**
	 * Sent to the server as "1" (default address) or "0"; the default label and icon toggle it
	 * together with is_checked.
	 */
	private String is_default = "0";
	private String address_detail;
	private String streetStr;
	private String contact;
	private String phone;

	private String provinceStr;
	private String cityStr;
	private String districtStr;
	private String addressStr;
	private String contactStr;
	private String phoneStr;
	private String address_detailStr;
	private String address_id;
	/**
	 * Longitude (x) and latitude (y) as strings, taken from preferences for an unchanged street or
	 * from the geocode result before the handler uploads.
	 */
	private String upload_x;
	private String upload_y;
	private String add_address_url;
	/**
	 * true means the address is not yet marked default, so the next tap on the default views sets
	 * is_default to "1".
	 */
	private boolean is_checked = true;
	/**
	 * Read from the extras; onClick and the handler treat any value other than 1 as edit, but only
	 * 2 prefills the fields.
	 */
	private int flag;// 1表示新增地址；2表示编辑
	/**
	 * Decides whether the saved coordinates can be reused or the street must be geocoded.
	 */
	private boolean is_modified;// 输入的街道是否与定位得到的街道相同
	/**
	 * Message codes for the handler: geocode succeeded, add result, unrecognized address, and edit
	 * result.
	 */
	public static final int AGAIN_OBTAIN_XY = 1;
	public static final int UPLOAD_RESULT_SUCCESS = 2;
	public static final int UPLOAD_RESULT_FAIL = 3;
	public static final int INPUT_ADDRESS_ERROR = 4;
	public static final int EDIT_ADDRESS_SUCCESS = 5;
	public static final int EDIT_ADDRESS_FAIL = 6;
	/**
	 * The server's "errors" text from the last failed add or edit, appended to the failure toast.
	 */
	private String set_fail;
	private SharePrefUtil sp = new SharePrefUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_message_dialog);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() is used without a null check, so the screen must be started with a Bundle
		// holding at least flag; in add mode the string extras are simply null.
		flag = bundle.getInt("flag");
		contactStr = bundle.getString("contacts");
		phoneStr = bundle.getString("phone");
		addressStr = bundle.getString("address");
		address_detailStr = bundle.getString("address_detail");
		address_id = bundle.getString("address_id");
		cityStr = bundle.getString("city");
		provinceStr = bundle.getString("province");
		districtStr = bundle.getString("district");
		// View setup failures are printed and reported to the analytics and crash-reporting agents
		// instead of ending the screen.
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
		imageView_back = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
		imageView_default = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_default);
		textView_default = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_default);
		editText_contacts = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_contacts);
		editText_shipper_phone = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_shipper_phone);
		editText_ssq = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_ssq);
		editText_street = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_street);
		editText_door_num = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_door_num);
		button_confirm = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm);
		relativeLayout_back = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);

		// In edit mode the fields are filled from the extras; the region field shows province,
		// city and district joined by slashes, e.g. "A/B/C".
		if (flag == 2) {
			editText_contacts.setText(contactStr);
			editText_shipper_phone.setText(phoneStr);
			editText_ssq.setText(provinceStr + "/" + cityStr + "/"
					+ districtStr);
			editText_street.setText(addressStr);
			// A door number equal to the text "null" is not shown, so the field stays empty.
			if (!address_detailStr.equals("null")) {
				editText_door_num.setText(address_detailStr);
			}
		}
		relativeLayout_back.setOnClickListener(this);
		imageView_default.setOnClickListener(this);
		textView_default.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Location start-up runs only in add mode, the only mode whose confirm path reuses the
		// saved street and sp_x/sp_y coordinates.
		if (flag == 1) {
			StartLocation mStart = new StartLocation(this, 2);
			mStart.isOpenGps();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
			finish();
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm:
			// Merchant id and region are reread from preferences on each tap; edit mode uses only
			// sp_id from these and sends the region it was started with.
			sp_id = SharePrefUtil.getString(this, "sp_id", "");
			city = SharePrefUtil.getString(this, "city", "");
			province = SharePrefUtil.getString(this, "province", "");
			district = SharePrefUtil.getString(this, "district", "");
			if (flag == 1) {
				add_address_url = "http://api.merchant.example/mobile/sp/add_address";
				streetStr = SharePrefUtil.getString(this, "street", "");
				address_detail = editText_door_num.getText().toString();
				contact = editText_contacts.getText().toString();
				phone = editText_shipper_phone.getText().toString();
				// Example: if the saved street is "X Road" and the field still reads "X Road", the
				// saved coordinates are posted directly; any change to the field sends it through
				// geocoding instead.
				if (editText_street.getText().toString().equals(streetStr)) {
					is_modified = true;
				} else {
					is_modified = false;
				}
				if (is_modified) {
					upload_x = SharePrefUtil.getString(this, "sp_x", "");
					upload_y = SharePrefUtil.getString(this, "sp_y", "");
					uploadResult(add_address_url, province, city, district,
							sp_id, streetStr, address_detail, contact, phone,
							upload_x, upload_y, is_default);
				} else {
					// Geocoding is scoped to the saved city; the upload happens later in the
					// handler once AGAIN_OBTAIN_XY arrives.
					addressToXY(city, editText_street.getText().toString());
				}
			} else {
				// Edit mode always geocodes, using the city from the extras.
				addressToXY(cityStr, editText_street.getText().toString());
			}
			break;
		// The label and the icon share one toggle; each tap flips is_checked and is_default and
		// swaps the icon.
		case com.pelvolix.kuaisongbaomerchant.R.id.textView_default:
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_default:
			if (is_checked) {
				imageView_default
						.setImageResource(R.drawable.nsdk_drawable_rg_hud_back);
				is_default = "1";
				is_checked = false;
			} else {
				imageView_default
						.setImageResource(R.drawable.nsdk_drawable_rg_gps_progressbar_style);
				is_default = "0";
				is_checked = true;
			}
			break;

		}
	}

	/**
	 * 根据地址计算出经纬度
	 */
	public void addressToXY(String city, String address) {
		Log.i(TAG, "city=" + city + ";address=" + address);
		// Geo搜索
		mSearch = GeoCoder.newInstance();
		// 设置地址当检索监听者
		mSearch.setOnGetGeoCodeResultListener(geoCodeListener);
		// The search is asynchronous; its result arrives in GeoCodeListener.onGetGeoCodeResult
		// rather than as a return value.
		mSearch.geocode(new GeoCodeOption().city(city).address(address));

	}

	/**
	 * Posts a new address as form fields, with the street in address and longitude/latitude in
	 * x/y; the outcome reaches the handler as UPLOAD_RESULT_SUCCESS or UPLOAD_RESULT_FAIL.
	 */
	public void uploadResult(String url, String province, String city,
			String district, String sp_id, String street,
			String address_detail, String contacts, String shipper_phone,
			String x, String y, String is_default) {
		/*
		 * province 省 city 城市 district 区县 sp_id 商户id address 详细地址 x 经度 y 纬度
		 * address_detail 门牌号 contact 联系人 phone 联系电话 is_default 是否默认 1/0 (1表示默认)
		 */
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_default", is_default);
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("x", x);
		params.addBodyParameter("y", y);
		params.addBodyParameter("contact", contacts);
		params.addBodyParameter("phone", shipper_phone);
		params.addBodyParameter("address", street);
		params.addBodyParameter("address_detail", address_detail);
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("district", district);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, responseInfo.result);
						// A reply that is not JSON or lacks a boolean success field only prints a
						// stack trace, so no message is sent and no toast appears.
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean is_Success = jsonObject
									.getBoolean("success");
							if (is_Success) {
								Message msg = new Message();
								msg.what = UPLOAD_RESULT_SUCCESS;
								handler.sendMessage(msg);
							} else {
								// optString returns an empty string when errors is absent, so the
								// toast then ends right after the comma.
								set_fail = jsonObject.optString("errors");
								Message msg = new Message();
								msg.what = UPLOAD_RESULT_FAIL;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// Connection failures show a toast directly from the callback instead of
						// going through the handler.
						Toast.makeText(AddAddressActivity.this,
								"服务器连接失败" + msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Same request and reply handling as uploadResult, plus the address id, and with
	 * EDIT_ADDRESS_* messages; the door number is read from its field at send time rather than
	 * passed in.
	 */
	public void uploadEditResult(String url, String sp_id, String id,
			String province, String city, String district, String address,
			String x, String y, String contact, String phone, String is_default) {
		/*
		 * province 省 city 城市 district 区县 sp_id 商户id id 地址ID address 详细地址 x
		 * 经度 y 纬度 address_detail 门牌号 contact 联系人 phone 联系电话 is_default 是否默认 1/0 (1表示默认)
		 */
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_default", is_default);
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("x", x);
		params.addBodyParameter("y", y);
		params.addBodyParameter("id", id);
		params.addBodyParameter("contact", contact);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("address", address);
		params.addBodyParameter("address_detail", editText_door_num.getText().toString());
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("district", district);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean is_Success = jsonObject
									.getBoolean("success");
							if (is_Success) {
								Message msg = new Message();
								msg.what = EDIT_ADDRESS_SUCCESS;
								handler.sendMessage(msg);
							} else {
								set_fail = jsonObject.optString("errors");
								Message msg = new Message();
								msg.what = EDIT_ADDRESS_FAIL;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AddAddressActivity.this,
								"服务器连接失败" + msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	//获取经纬度
	class GeoCodeListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null result or any error code counts as an unrecognized address and only shows a
			// toast; nothing is uploaded.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				//未解析出经纬度
				Log.i(TAG, "地址不对");
				Message msg = new Message();
				msg.what = INPUT_ADDRESS_ERROR;
				handler.sendMessage(msg);
			} else {
				// 匹配到经纬度后重新提交地址
				String strInfo = String.format("纬度：%f 经度：%f",
						result.getLocation().latitude,
						result.getLocation().longitude);
				Log.i(TAG, strInfo + "..");
				// x holds longitude and y latitude, matching the order of the server's x/y fields;
				// concatenation keeps the full double text.
				upload_x = result.getLocation().longitude + "";
				upload_y = result.getLocation().latitude + "";
				Message msg = new Message();
				msg.what = AGAIN_OBTAIN_XY;
				handler.sendMessage(msg);
			}
		}

		/**
		 * Only geocode is ever requested, so this reverse-geocode callback stays empty.
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Created with the activity on the main thread, so messages from the geocode and HTTP
	 * callbacks are handled on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AGAIN_OBTAIN_XY:
				Log.i(TAG, "修改后upload_x =" + upload_x);
				Log.i(TAG, "修改后upload_y =" + upload_y);
				// Add mode sends the current street with the region, door number and contact
				// captured at tap time; edit mode rereads every field and uses the region from the
				// extras.
				if (flag == 1) {
					uploadResult(add_address_url, province, city, district,
							sp_id, editText_street.getText().toString(),
							address_detail, contact, phone, upload_x, upload_y,
							is_default);
				} else {
					uploadEditResult(
							"http://api.merchant.example/mobile/sp/edit_address",
							sp_id,
							address_id, provinceStr, cityStr, districtStr,
							editText_street.getText().toString(), upload_x, upload_y,
							editText_contacts.getText().toString(),
							editText_shipper_phone.getText().toString(),
							is_default);
				}
				break;
			// Success closes the screen; the address list reloads in its own onResume.
			case UPLOAD_RESULT_SUCCESS:
				Toast.makeText(AddAddressActivity.this, "设置成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Failure keeps the screen open so the user can correct the input and confirm again.
			case UPLOAD_RESULT_FAIL:
				Toast.makeText(AddAddressActivity.this,
						"设置失败," + set_fail, Toast.LENGTH_SHORT).show();
				
				break;
			case INPUT_ADDRESS_ERROR:
				Toast.makeText(AddAddressActivity.this,
						"地址无法识别",
						Toast.LENGTH_SHORT).show();
				break;
			case EDIT_ADDRESS_SUCCESS:
				Toast.makeText(AddAddressActivity.this,
						"编辑地址成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case EDIT_ADDRESS_FAIL:
				Toast.makeText(AddAddressActivity.this,
						"编辑地址失败," + set_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
}
