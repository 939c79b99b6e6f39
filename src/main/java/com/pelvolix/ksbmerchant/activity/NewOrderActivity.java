/*
 * Lets a merchant create a delivery order for a buyer and post it to the order service. Typing an
 * 11-character phone number starts a buyer lookup, and its reply fills the name, address and door
 * fields and the address-keyed maps. If no buyer is found, later address edits run nearby
 * point-of-interest searches around the merchant's stored point, which fill the suggestion list
 * and an address-to-coordinate map. On confirm, the form is checked and the platform label becomes
 * a source code. The merchant-to-buyer distance decides whether the order posts at once or only
 * after a confirmation dialog. Network replies come back through a Handler whose message codes
 * drive the UI.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.dialog.CustomDialog;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderActivity extends Activity implements OnClickListener,
		OnGetPoiSearchResultListener {
	/**
	 * Message codes for handler: the first two report the order post and the last two report the
	 * buyer lookup.
	 */
	public static final int NEW_ORDER_SUCCESS = 1;
	public static final int NEW_ORDER_FAIL = 2;
	public static final int HAVE_DATA = 3;
	public static final int NO_DATA = 4;
	/**
	 * Radius used by distance, which returns its result in the same unit; onClick compares that
	 * result against 3000.
	 */
	private static final double EARTH_RADIUS = 6378137;
	/**
	 * onClick resets this to 0 on each confirm, so a buyer without coordinates never keeps an
	 * earlier value.
	 */
	private double distance = 0;
	private RelativeLayout relativeLayout_back;
	private ImageView imageView_back;
	private Button button_confirm;
	private EditText editText_buyer_phone, editText_buyer_name;
	/**
	 * Both maps are keyed by address text from the buyer lookup. buyerIdMap gives the buyer id
	 * sent with the order, and doorMap gives the door detail put into editText_door when that
	 * address is picked. A repeated address keeps the values of its last entry.
	 */
	private Map<String, String> buyerIdMap = new HashMap<String, String>();
	private Map<String, String> doorMap = new HashMap<String, String>();
	/**
	 * The merchant fields come from preferences in onCreate. buyer_x, buyer_y, order_source,
	 * order_no and address_detail are set in onClick and reused by the dialog in show3KmDialog.
	 */
	private String sp_id, sp_x, sp_y, city, buyer_x, buyer_y, order_source,
			order_no, address_detail;
	private String[] arrAddress;
	private AutoCompleteTextView autoCompleteTextView_buyer_address,
			autoCompleteTextView_platform;
	private SharePrefUtil sp = new SharePrefUtil();
	private EditText editText_door, editText_platform_no;
	private String fail_msg;
	private CustomDialog dialog;
	private TextView tv_open;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * True until the user picks an address from the dropdown; after that, later search results
	 * update the list without popping it open.
	 */
	private boolean is_xiala = true;
	/**
	 * Set from the lookup reply: true when the buyer has saved addresses, which lets a picked
	 * address fill the door field.
	 */
	private boolean is_has_door;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
		setContentView(R.layout.activty_new_order);
		// The merchant's city, id and coordinates (sp_x longitude, sp_y latitude) are read once
		// here, with an empty default when a key is missing.
		city = SharePrefUtil.getString(NewOrderActivity.this, "city", "");
		sp_id = SharePrefUtil.getString(NewOrderActivity.this, "sp_id", "");
		sp_x = SharePrefUtil.getString(NewOrderActivity.this, "sp_x", "");
		sp_y = SharePrefUtil.getString(NewOrderActivity.this, "sp_y", "");
		// Any exception from view setup is printed and reported to both analytics agents instead
		// of ending the activity.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent
					.uploadException(NewOrderActivity.this, e.toString(),
							e);
		}
	}

	public void initView() {
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		// Results of searches started by textWatcher come back to onGetPoiResult on this activity.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		tv_open = (TextView) findViewById(R.id.tv_open);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		editText_buyer_phone = (EditText) findViewById(R.id.editText_buyer_phone);
		editText_buyer_name = (EditText) findViewById(R.id.editText_buyer_name);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		// watcher starts the buyer lookup once the phone text has 11 characters.
		editText_buyer_phone.addTextChangedListener(watcher);
		editText_buyer_name
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							String strPhone = editText_buyer_phone.getText()
									.toString();
							// Only a warning: moving to the name field with a phone that isn't 11
							// characters shows a toast but doesn't block input.
							if (strPhone.length() != 11) {
								Toast.makeText(NewOrderActivity.this,
										"您输入的手机号有误", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
		autoCompleteTextView_buyer_address = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_buyer_address);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		editText_door = (EditText) findViewById(R.id.editText_door);
		editText_platform_no = (EditText) findViewById(R.id.editText_platform_no);
		autoCompleteTextView_platform = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_platform);
		platAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arr);
		autoCompleteTextView_platform
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// A threshold of 1 plus showDropDown lists all entries of arr as soon
							// as the field gains focus, so a platform can be chosen without
							// typing.
							autoCompleteTextView_platform.setThreshold(1);
							autoCompleteTextView_platform
									.setAdapter(platAdapter);
							autoCompleteTextView_platform.showDropDown();
						}
					}
				});
		autoCompleteTextView_buyer_address
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i(TAG, "点击了");
						// After a pick, onGetPoiResult stops opening the dropdown.
						is_xiala = false;
						String door = doorMap.get(autoCompleteTextView_buyer_address
								.getText().toString());
						// The selected text is the key, so it must match a looked-up address
						// exactly. The door is filled only when the buyer came from the lookup and
						// the saved detail isn't the literal text null.
						if (is_has_door && door != null && !door.equals("null")) {
							editText_door.setText(door);
						}

					}
				});
		// tv_open opens the address dropdown; the confirm button and the back area are handled in
		// onClick.
		tv_open.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
	}

	public static final int HAVE_ADDRESS = 1001;
	public static final String TAG = "---------->TAG";
	/**
	 * Platform choices; onClick turns each of these five labels into the source code sent with the
	 * order.
	 */
	String[] arr = new String[] { "百度外卖", "美团外卖", "饿了么外卖", "口碑外卖", "其他" };
	private ArrayAdapter<String> platAdapter;
	/**
	 * Runs the UI step for each message code sent by the network callbacks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_ORDER_SUCCESS:
				Toast.makeText(NewOrderActivity.this, "发单成功", Toast.LENGTH_SHORT)
						.show();
				// On success the activity closes, so the confirm button is not re-enabled on this
				// path.
				finish();
				break;
			// fail_msg must be set before this message is sent, as onSuccess in uploadOrder does.
			case NEW_ORDER_FAIL:
				Toast.makeText(NewOrderActivity.this,
						"发单失败," + fail_msg, Toast.LENGTH_SHORT)
						.show();
				break;
			// Uses arrAddress as filled by isNewUser; a threshold of 1 and showDropDown show the
			// buyer's saved addresses straight away.
			case HAVE_DATA:
				is_has_door = true;
				autoCompleteTextView_buyer_address.setThreshold(1);
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						NewOrderActivity.this,
						android.R.layout.simple_dropdown_item_1line, arrAddress);
				autoCompleteTextView_buyer_address.setAdapter(adapter2);
				autoCompleteTextView_buyer_address.showDropDown();
				break;
			case NO_DATA:
				is_has_door = false;
				Toast.makeText(NewOrderActivity.this, "无此用户", Toast.LENGTH_SHORT)
						.show();
				// With no known buyer, address edits from here on start a nearby search through
				// textWatcher.
				autoCompleteTextView_buyer_address.addTextChangedListener(textWatcher);
				break;
			default:
				break;
			}

		};
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String strPhone = editText_buyer_phone.getText().toString();
			// Sends the lookup on each edit that leaves exactly 11 characters; shorter or longer
			// text sends nothing.
			if (strPhone.length() == 11) {
				isNewUser("http://api.orders.example/mobile/buyer/query",
						editText_buyer_phone.getText().toString());
			}
		}

	};
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			CharSequence address = autoCompleteTextView_buyer_address.getText()
    				.toString();
    		// An empty address sends no search.
    		if (address.length() > 0) {
    			// 获取坐标
    			Log.i(TAG, address.toString() + "");
    			// Searches within 20000 of the merchant's point for up to 10 places matching the
    			// typed text. sp_y is used as latitude and sp_x as longitude, so both must parse
    			// as numbers.
    			mPoiSearch.searchNearby((new PoiNearbySearchOption())
    					.radius(20000)
    					.location(
    							new LatLng(Double.parseDouble(sp_y), Double
    									.parseDouble(sp_x)))
    					.keyword(address.toString()).pageCapacity(10));
    		}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.button_confirm:
			// Disabled so a second tap can't send the order twice. The early returns below, a
			// failed post and a cancelled dialog turn it back on.
			button_confirm.setClickable(false);

			if (editText_buyer_phone.getText().toString().equals("")) {
				button_confirm.setClickable(true);
				Toast.makeText(NewOrderActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (autoCompleteTextView_platform.getText().toString().equals("")) {
				button_confirm.setClickable(true);
				Toast.makeText(NewOrderActivity.this, "请选择外卖平台!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 转换平台名称

			order_source = null;
			// Text matching none of the five labels leaves order_source null.
			if (autoCompleteTextView_platform.getText().toString()
					.equals("百度外卖")) {
				order_source = "BD";
			} else if (autoCompleteTextView_platform.getText().toString()
					.equals("美团外卖")) {
				order_source = "MT";
			} else if (autoCompleteTextView_platform.getText().toString()
					.equals("饿了么外卖")) {
				order_source = "ELE";
			} else if (autoCompleteTextView_platform.getText().toString()
					.equals("口碑外卖")) {
				order_source = "TB";
			}else if (autoCompleteTextView_platform.getText().toString()
					.equals("其他")) {
				order_source = "KSB";
			}
			// Buyer coordinates are looked up in xymap by the exact address text; text with no
			// entry leaves both empty.
			buyer_x = "";
			if (xymap.get(autoCompleteTextView_buyer_address.getText()
					.toString()) != null)
				buyer_x = xymap.get(
						autoCompleteTextView_buyer_address.getText().toString())
						.get("x");
			buyer_y = "";
			if (xymap.get(autoCompleteTextView_buyer_address.getText()
					.toString()) != null)
				buyer_y = xymap.get(
						autoCompleteTextView_buyer_address.getText().toString())
						.get("y");

			// The buyer id is null when the address text has no entry in buyerIdMap.
			id = buyerIdMap.get(autoCompleteTextView_buyer_address.getText()
					.toString());
			Log.i(TAG, "商家经纬度:" + sp_x + ";" + sp_y);
			Log.i(TAG, "买家经纬度:" + buyer_x + ";" + buyer_y);
			// Example: merchant and buyer on the same longitude, 0.01 degrees of latitude apart,
			// give about 1113, under 3000, so the order posts directly. With either buyer
			// coordinate empty, distance stays 0 and the order also posts directly.
			distance = 0;
			if (!buyer_x.equals("") && !buyer_y.equals("")) {
				distance = distance(Double.parseDouble(sp_x),
						Double.parseDouble(sp_y), Double.parseDouble(buyer_x),
						Double.parseDouble(buyer_y));
				Log.i(TAG, "距离是:" + distance);
			}

			address_detail = editText_door.getText().toString();
			order_no = editText_platform_no.getText().toString();

			// A distance of 3000 or more needs the user's confirmation in show3KmDialog before
			// posting.
			if (distance < 3000) {
				uploadOrder("http://api.orders.example/mobile/order/sp/save",
						editText_buyer_name.getText().toString(), editText_buyer_phone
								.getText().toString(),
						autoCompleteTextView_buyer_address.getText().toString(),
						sp_id, sp_x, sp_y, city, id, buyer_x, buyer_y,
						order_source, order_no, address_detail);
			} else {
				show3KmDialog();
			}

			break;
		case R.id.autoCompleteTextView_buyer_address:
			autoCompleteTextView_buyer_address.showDropDown();
			break;
		case R.id.tv_open:
			autoCompleteTextView_buyer_address.showDropDown();
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the order form fields. A success reply makes the handler close the activity. A reply
	 * with success false shows the errors text and re-enables the button. A connection failure
	 * shows the library's message and re-enables the button.
	 */
	public void uploadOrder(String url, String buyer_name, String buyer_phone,
			String buyer_address, String sp_id, String sp_x, String sp_y,
			String city, String buyer_id, String buyer_x, String buyer_y,
			String order_source, String order_no, String address_detail) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("buyer_name", buyer_name);
		params.addBodyParameter("buyer_phone", buyer_phone);
		params.addBodyParameter("buyer_address", buyer_address);
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("sp_x", sp_x);
		params.addBodyParameter("sp_y", sp_y);
		params.addBodyParameter("city", city);
		params.addBodyParameter("buyer_id", buyer_id);
		params.addBodyParameter("order_no", order_no);
		params.addBodyParameter("order_source", order_source);
		params.addBodyParameter("buyer_x", buyer_x);
		params.addBodyParameter("buyer_y", buyer_y);
		params.addBodyParameter("buyer_address_detail", address_detail);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "发布订单结果:" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean isSuccess = jsonObject
									.getBoolean("success");
							if (isSuccess) {
								Message message = new Message();
								message.what = NEW_ORDER_SUCCESS;
								handler.sendMessage(message);
							} else {
								button_confirm.setClickable(true);
								// Set before the message is sent because the handler's toast reads
								// fail_msg.
								fail_msg = jsonObject.getString("errors");
								Message message = new Message();
								message.what = NEW_ORDER_FAIL;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						button_confirm.setClickable(true);
						Toast.makeText(NewOrderActivity.this,
								"服务器连接失败!" + msg, Toast.LENGTH_SHORT).show();
					}

				});

	}

	/**
	 * Asks the server for the buyer with this phone number. An empty obj array sends NO_DATA.
	 * Otherwise each entry adds its address to arrAddress, doorMap and buyerIdMap, and the first
	 * entry's address and door fill the form.
	 */
	public void isNewUser(String url, String phone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "获得买家信息:" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean isSuccess = jsonObject
									.getBoolean("success");

							if (isSuccess) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("obj");
								// Compared as text, so only an array that prints as [] counts as
								// no buyer.
								if (!jsonArray.toString().equals("[]")) {
									arrAddress = new String[jsonArray.length()];
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = jsonArray
												.getJSONObject(i);
										// Each entry overwrites the name field, so the last
										// entry's name stays; an empty name or the literal text
										// null clears it.
										String name = jsonObject2.optString("name");
										if (!name.equals("null") && !name.equals("")) {
											editText_buyer_name.setText(name);
										}else{
											editText_buyer_name.setText("");
										}
										String address = jsonObject2
												.optString("address");
										// The literal text null is treated like a missing value,
										// for the address here and for the detail below.
										if (address.equals("")||address.equals("null")) {
											address = "";
										}
										String address_detail = jsonObject2
												.optString("address_detail");
										if (address_detail.equals("")||address_detail.equals("null")) {
											address_detail = "";
										}
										// 自动填充地址
										if (i == 0) {
											// Only the first entry fills the address and door
											// fields.
											autoCompleteTextView_buyer_address
													.setText(address);
											editText_door
													.setText(address_detail);
										}

										// An empty address is stored under the empty key.
										arrAddress[i] = address;
										doorMap.put(arrAddress[i], address_detail);
										buyerIdMap.put(arrAddress[i],
												jsonObject2.optString("id"));

										// A HAVE_DATA message is sent for each entry, so the
										// handler rebuilds the adapter once per address.
										Message message = new Message();
										message.what = HAVE_DATA;
										handler.sendMessage(message);
									}
								} else {
									Message message = new Message();
									message.what = NO_DATA;
									handler.sendMessage(message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(NewOrderActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics agent can track when this page is
		// shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	private ArrayAdapter<String> sugAdapter = null;
	/**
	 * Maps a place name to its coordinates as strings under x (longitude) and y (latitude).
	 * Entries from all searches accumulate, and a repeated name keeps the newest point.
	 */
	Map<String, Map<String, String>> xymap = new HashMap<String, Map<String, String>>();

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A failed or missing result leaves the current list and xymap unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		// A new adapter for each result replaces the list from the previous search.
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		sugAdapter.clear();
		for (PoiInfo info : result.getAllPoi()) {
			if (info.name != null) {
				sugAdapter.add(info.name);
			}
			if (info.location != null) {
				// 每个地点使用单独的坐标表
				Map<String, String> xy = new HashMap<String, String>();
				double x = info.location.longitude;
				double y = info.location.latitude;
				xy.put("x", x + "");
				xy.put("y", y + "");
				// A place with a location but no name is stored under a null key.
				xymap.put(info.name, xy);
			}
		}
		Log.i(TAG, xymap.toString());
		sugAdapter.notifyDataSetChanged();
		autoCompleteTextView_buyer_address.setThreshold(1);
		autoCompleteTextView_buyer_address.setAdapter(sugAdapter);
		if (is_xiala) {
			autoCompleteTextView_buyer_address.showDropDown();
		}
	}

	/**
	 * Shows the confirmation for distances of 3000 or more. The positive button posts with the
	 * values onClick stored in the fields, so onClick must run first. The confirm button stays
	 * disabled until the upload callbacks turn it back on.
	 */
	public void show3KmDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_is_exceed_3km, null);
		// 设置dialog布局
		customBuilder.setContentView(view);
		customBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						uploadOrder("http://api.orders.example/mobile/order/sp/save",
								editText_buyer_name.getText().toString(), editText_buyer_phone
										.getText().toString(),
								autoCompleteTextView_buyer_address.getText()
										.toString(), sp_id, sp_x, sp_y, city,
								id, buyer_x, buyer_y, order_source, order_no,
								address_detail);

						dialog.dismiss();
					}
				});

		customBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						button_confirm.setClickable(true);
						dialog.dismiss();
					}
				});

		dialog = customBuilder.create();
		// Back-key and outside-touch dismissals don't go through the negative button, so this
		// listener re-enables the confirm button for those.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				button_confirm.setClickable(true);
			}
		});
		dialog.show();
		// 点击屏幕外可关闭Dialog
		dialog.setCanceledOnTouchOutside(true);
	}

	// 计算经纬度差值
	public static double distance(double long1, double lat1, double long2,
			double lat2) {
		// Haversine distance: a and b are the latitude and longitude differences in radians, and d
		// = 2R·asin(sqrt(sin²(a/2) + cos(lat1)·cos(lat2)·sin²(b/2))), in the unit of R.
		double a, b, R;

		// A point outside the accepted range makes the result 0.0, which onClick treats as close
		// enough to post directly.
		if (!validateCoors(long1, lat1))
			return 0.0;
		if (!validateCoors(long2, lat2))
			return 0.0;

		R = EARTH_RADIUS; // 地球半径
		lat1 = lat1 * (Math.PI / 180.0);
		lat2 = lat2 * (Math.PI / 180.0);
		a = lat1 - lat2;
		b = (Math.PI / 180.0) * long1 - (Math.PI / 180.0) * long2;

		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2 * R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
						* sb2 * sb2));

		return d;
	}

	/**
	 * Accepts longitudes 73.33 to 135.06 and latitudes 3.51 to 53.33, bounds included; for
	 * example, longitude 0 fails.
	 */
	private static boolean validateCoors(double lng, double lat) {
		return (lng >= 73.33 && lng <= 135.06 && lat >= 3.51 && lat <= 53.33);
	}

	/**
	 * Buyer id chosen in onClick and reused by the dialog's upload.
	 */
	private String id;

}
