/*
 * Runs a recharge screen: on start it posts to a card-list endpoint and fills up to eight amount
 * views with card names, keeping each view's card id in a map. Taps on the amount views and on the
 * three payment rows set two shared fields, card_id and flag, which the confirm button reads to
 * build a PaymentRequest. PaymentTask serializes that request with Gson, posts it through postJson
 * off the main thread, and hands the returned charge JSON to a payment activity in the same
 * package. The payment outcome comes back through onActivityResult and, like request errors, is
 * shown by showMsg, whose dialog finishes this activity when dismissed.
 */
package com.pelvolix.ksbmerchant.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pingplusplus.android.PingppLog;
import com.pelvolix.ksbmerchant.dialog.CustomDialog;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.testin.agent.TestinAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every tappable view on the screen by switching on the view id, so each
 * new clickable view needs both a listener in initView and a case there.
 */
public class RechargeActivity extends Activity implements View.OnClickListener{

	/**
	 * Request code passed to startActivityForResult in PaymentTask and matched again in
	 * onActivityResult; the two must stay equal or payment results are ignored.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Channel values sent as the "channel" field of a PaymentRequest; onClick picks "wx" for flag
	 * 1, "alipay" for flag 2 and "upmp" for flag 3.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPMP = "upmp";
	private static final String TAG  = "---------->TAG";
	/**
	 * Endpoint that turns a PaymentRequest into charge JSON; URL holds the same string and is what
	 * PaymentTask actually posts to.
	 */
	private static String YOUR_URL = "http://api.courier-service.example/mobile/pay/sp_recharge";
	public static final String URL = YOUR_URL;
	private RelativeLayout relativeLayout_weixin,relativeLayout_alipay,relativeLayout_back,relativeLayout_unionpay;
	private LinearLayout linearLayout_value1,linearLayout_value2;
	/**
	 * The eight amount slots, filled in order by upLoadCard from the card list returned by the
	 * server.
	 */
	private TextView textView_1,textView_2,textView_3,textView_4,textView_5,textView_6,textView_7,textView_8;
	private ImageView imageView_selector1,imageView_selector2,imageView_back,imageView_selector3;
	private Button button_confirm;
	private CustomDialog dialog;
	/**
	 * Selected payment channel: 0 means none chosen yet, 1, 2 and 3 are set by taps on the three
	 * payment rows or their selector images.
	 */
	private int flag = 0;
	/**
	 * card_id stays null until an amount view that upLoadCard has filled is tapped; sp_id is read
	 * once from shared preferences in initView.
	 */
	private String sp_id,card_id;
	private SharePrefUtil sp = new SharePrefUtil();
	/**
	 * Position i of this array receives the i-th card of the server list, so its order must match
	 * textView_1 through textView_8.
	 */
	private TextView[] allText = null;
	/**
	 * Maps each filled amount view to the card id from the server; views that were not filled have
	 * no entry.
	 */
	private Map<TextView, String> map = new HashMap<TextView,String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_recharge);
		// Any exception while binding views or starting the card request is printed and reported
		// to both the umeng and Testin crash services instead of crashing the activity.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			//捕捉异常，并提交到umeng
			com.umeng.analytics.MobclickAgent.reportError(getApplicationContext(),e);
			//捕捉异常，并提交到测试云
			TestinAgent.uploadException(RechargeActivity.this,e.toString(), e); 
		}
	}

	/**
	 * Paired with MobclickAgent.onResume in onResume so umeng can time each visit to this screen.
	 */
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	public void initView(){
		// Falls back to an empty string when no "sp_id" was stored, and that empty value is still
		// sent with the payment request.
		sp_id = SharePrefUtil.getString(this, "sp_id", "") ;
		textView_1 = (TextView) findViewById(R.id.textView_1);
		textView_2 = (TextView) findViewById(R.id.textView_2);
		textView_3 = (TextView) findViewById(R.id.textView_3);
		textView_4 = (TextView) findViewById(R.id.textView_4);
		textView_5 = (TextView) findViewById(R.id.textView_5);
		textView_6 = (TextView) findViewById(R.id.textView_6);
		textView_7 = (TextView) findViewById(R.id.textView_7);
		textView_8 = (TextView) findViewById(R.id.textView_8);
		linearLayout_value1 = (LinearLayout) findViewById(R.id.linearLayout_value1);
		linearLayout_value2 = (LinearLayout) findViewById(R.id.linearLayout_value2);
		relativeLayout_weixin = (RelativeLayout) findViewById(R.id.relativeLayout_weixin);
		relativeLayout_alipay = (RelativeLayout) findViewById(R.id.relativeLayout_alipay);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_unionpay = (RelativeLayout) findViewById(R.id.relativeLayout_unionpay);
		imageView_selector1 = (ImageView) findViewById(R.id.imageView_selector1);
		imageView_selector2 = (ImageView) findViewById(R.id.imageView_selector2);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_selector3 = (ImageView) findViewById(R.id.imageView_selector3);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		// Collects the amount views into an indexable array so upLoadCard can fill them by list
		// position.
		allText = new TextView[8];
		allText[0] = textView_1;allText[1] = textView_2;allText[2] = textView_3;
		allText[3] = textView_4;allText[4] = textView_5;allText[5] = textView_6;
		allText[6] = textView_7;allText[7] = textView_8;
		// The request runs asynchronously; until its response arrives the map is empty, so a tap
		// on an amount view leaves card_id null and the confirm button asks for an amount again.
		upLoadCard("http://api.courier-service.example/mobile/card/recharge_list");
		textView_1.setOnClickListener(this);
		textView_2.setOnClickListener(this);
		textView_3.setOnClickListener(this);
		textView_4.setOnClickListener(this);
		textView_5.setOnClickListener(this);
		textView_6.setOnClickListener(this);
		textView_7.setOnClickListener(this);
		textView_8.setOnClickListener(this);
		relativeLayout_alipay.setOnClickListener(this);
		relativeLayout_weixin.setOnClickListener(this);
		relativeLayout_unionpay.setOnClickListener(this);
		imageView_selector1.setOnClickListener(this);
		imageView_selector2.setOnClickListener(this);
		imageView_selector3.setOnClickListener(this);
		button_confirm.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
		PingppLog.DEBUG = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		// Amount taps and payment taps only record state; nothing is sent until button_confirm is
		// tapped.
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.button_confirm:
			Log.i(TAG, "car_id"+card_id);
			// The amount is checked before the payment channel, so with neither chosen only the
			// amount toast appears.
			if(card_id != null){
				if(flag == 1){
					// Each tap on confirm starts a new PaymentTask, which posts card_id, sp_id and
					// the channel chosen by flag to URL.
					new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, card_id,sp_id));
					
				}else if(flag == 2){
					new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, card_id,sp_id));
				}else if(flag == 3){
					new PaymentTask().execute(new PaymentRequest(CHANNEL_UPMP, card_id,sp_id));
				}else{
					Toast.makeText(this,"请选择支付方式",
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this,"请选择充值金额",
						Toast.LENGTH_SHORT).show();
			}
			break;
		//1	
		case R.id.textView_1:
			// Each amount case highlights the tapped view with the horizontal background and white
			// text, resets the other seven to the plain background and black text, then takes that
			// view's card id from the map.
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_1.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			// map.get returns null when this view was never filled by upLoadCard, which puts
			// card_id back to null.
			card_id = map.get(textView_1);
			break;
		case R.id.textView_2:
			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_2.setTextColor(getResources().getColor(R.color.white));

			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_1.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			card_id = map.get(textView_2);
			break;
		case R.id.textView_3:
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_3.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_1.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			card_id = map.get(textView_3);
			break;
		case R.id.textView_4:
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_4.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_1.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			card_id = map.get(textView_4);
			break;
		case R.id.textView_5:
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_5.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_1.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			card_id = map.get(textView_5);
			break;
		case R.id.textView_6:
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_6.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_1.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			card_id = map.get(textView_6);
			break;
		case R.id.textView_7:
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_7.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_1.setTextColor(getResources().getColor(R.color.black));
			textView_8.setTextColor(getResources().getColor(R.color.black));
			card_id = map.get(textView_7);
			break;
		case R.id.textView_8:
			textView_8.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return_horizontal);
			textView_8.setTextColor(getResources().getColor(R.color.white));

			textView_2.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_3.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_4.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_5.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_6.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_7.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			textView_1.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_get_return);
			
			textView_2.setTextColor(getResources().getColor(R.color.black));
			textView_3.setTextColor(getResources().getColor(R.color.black));
			textView_4.setTextColor(getResources().getColor(R.color.black));
			textView_5.setTextColor(getResources().getColor(R.color.black));
			textView_6.setTextColor(getResources().getColor(R.color.black));
			textView_7.setTextColor(getResources().getColor(R.color.black));
			textView_1.setTextColor(getResources().getColor(R.color.black));
			// Same pattern as the cases above, for the last amount slot.
			card_id = map.get(textView_8);
			break;
		// The whole row and its selector image share one case, so tapping either marks this row
		// with the night drawable, clears the other two selectors and sets flag.
		case R.id.relativeLayout_weixin:
		case R.id.imageView_selector1:
			imageView_selector1.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
			imageView_selector2.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			imageView_selector3.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			flag = 1;
			break;
		case R.id.relativeLayout_alipay:
		case R.id.imageView_selector2:
			imageView_selector2.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
			imageView_selector1.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			imageView_selector3.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			flag = 2;
			break;
		case R.id.relativeLayout_unionpay:
		case R.id.imageView_selector3:
			imageView_selector3.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector_night);
			imageView_selector2.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			imageView_selector1.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_selector);
			flag = 3;
			break;
		default:
			break;
		}
	}
	/**
	 * Posts to the given url with no parameters; on a response whose "success" is true it walks
	 * the "obj" array and, for each entry i, writes card_name into allText[i], makes it visible
	 * and records its id in map.
	 */
	public void upLoadCard(String url){
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
			    url,
			    new RequestCallBack<String>(){
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			            Log.i(TAG,"获取充值卡片结果:"+responseInfo.result);
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// getBoolean throws JSONException when "success" is missing or not a
							// boolean; the catch below prints it and leaves every amount view
							// unchanged.
							boolean success = object.getBoolean("success");
							if(success){
								JSONArray array = object.getJSONArray("obj");
								// The loop is driven by the server list length, so a list of three
								// cards fills textView_1 to textView_3 and the remaining views
								// keep their layout state.
								for(int i=0;i<array.length();i++){
									JSONObject obj = array.getJSONObject(i);
									allText[i].setText(obj.optString("card_name"));
									allText[i].setVisibility(View.VISIBLE);
									// optString yields an empty string when "id" is missing, and
									// such an empty id still passes the null check on confirm.
									map.put(allText[i], obj.optString("id"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }
			        @Override
			        public void onFailure(HttpException error, String msg) {
						Toast.makeText(RechargeActivity.this,"连接服务器失败",
								Toast.LENGTH_SHORT).show();
			        }
			});
	}
	/**
	 * Gson turns these three fields into JSON keys, for example
	 * {"channel":"wx","card_id":"12","sp_id":"7"} after choosing flag 1 and a card with id 12.
	 */
	class PaymentRequest {
		String channel;
		String card_id;
		String sp_id;
		public PaymentRequest(String channel,String card_id,String sp_id) {
			this.channel = channel;
			this.card_id = card_id;
			this.sp_id = sp_id;
		}
	}
	// 在后台线程向服务器请求 charge，再启动支付界面
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Runs on a worker thread because postJson blocks on the network; only the first
		 * PaymentRequest passed to execute is used.
		 */
		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			String json = new Gson().toJson(paymentRequest);
			try {
				data = postJson(URL, json);
				// The parsed object is discarded; this call only rejects a body that is not JSON,
				// so a network error or a non-JSON body both make the task return null.
				JSON.parseObject(data);
			} catch (Exception e) {
				data = null;
				e.printStackTrace();
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(String data) {
			// The request may finish after the user has left the screen, so no dialog or activity
			// is started for a finishing activity.
			if (isFinishing()) {
				return;
			}
			// A null result covers both a failed request and an unparsable body, and leads to an
			// error dialog whose dismissal closes the screen.
			if (data == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				return;
			}else{
				String ksbRs = JSON.parseObject(data).getString("ksb_result");
				// The server reports its own refusal through ksb_result and ksb_msg; any other
				// body, including one without ksb_result, is treated as charge JSON.
				if(ksbRs !=null&&ksbRs.equals("false")){
					String msg = JSON.parseObject(data).getString("ksb_msg");
					showMsg("请求出错", "", msg);
				}else{
					Log.i("charge", data);
					Intent intent = new Intent();
					String packageName = getPackageName();
					// The payment screen is addressed by an explicit component built from this
					// app's own package name, so it must be declared in this package under that
					// class name.
					ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					// The charge JSON travels as this extra; the payment screen reports back with
					// pay_result, error_msg and extra_msg extras read in onActivityResult.
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}
			}
		}
	}
	
	/**
	 * Shows the outcome of a payment started by PaymentTask; results with other request codes, or
	 * with a result code other than RESULT_OK, show nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		button_confirm.setOnClickListener(this);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// pay_result becomes the dialog title, so a value of "success" with empty messages
				// gives the success icon in showMsg.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				showMsg(result, errorMsg, extraMsg);
			}
		}
	}
	
	/**
	 * Joins the non-empty parts with commas, for example ("fail", "", "cancel") gives
	 * "fail,cancel" while ("success", null, "") stays "success", and shows the text in a
	 * CustomDialog built from R.layout.tt.
	 */
	@SuppressLint("NewApi") public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null !=msg1&&msg1.length() != 0) {
			str += "," + msg1;
		}
		if (null!=msg2&&msg2.length() != 0) {
			str += "," + msg2;
		}
		com.pelvolix.ksbmerchant.dialog.CustomDialog.Builder customBuilder = new com.pelvolix.ksbmerchant.dialog.CustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.tt, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
		TextView title1 = (TextView) layout.findViewById(R.id.textView1);
		Log.i(TAG,str+"");
		// Only the exact text "success" picks the success icon and an empty label; any added
		// message makes the text differ, so it is shown with the failure icon.
		if(!str.equals("success")){
			imageView.setImageResource(R.drawable.nsdk_drawable_rg_btn_zoom_in_disabled_night);
			title1.setText(str);
		}else{
			imageView.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed_night);
			title1.setText("");
		}
		customBuilder.setContentView(layout);
		dialog = customBuilder.create();
		dialog.show();
		// A tap outside the dialog cancels it, which also dismisses it and so triggers the
		// listener below.
		dialog.setCanceledOnTouchOutside(true);
		// Every message shown here, success or error, closes the recharge screen once the dialog
		// goes away.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
	/**
	 * Sends json as a UTF-8 application/json POST with a new OkHttpClient and blocks until the
	 * reply, so it must not be called on the main thread.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType type = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(type, json);

		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		// The body is returned whatever the HTTP status; only network failures surface, as
		// IOException, which the caller turns into a null result.
		return response.body().string();
	}
}
