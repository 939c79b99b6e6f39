/*
 * Shows the merchant's balance and today's money movements, and opens the recharge and history
 * screens from its rows. Both values are fetched from the server each time the screen resumes.
 * Each fetch is a POST built by post, whose only body field is the sp_id that initView reads, so
 * initView must run before onResume starts the loads. Today's entries are parsed into the list
 * field, which is then announced to the adapter with notifyDataSetChanged.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.adapter.MyWalletAdapter;
import com.pelvolix.ksbmerchant.bean.MyWalletBean;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.ksbmerchant.utils.URLutils;
import com.pelvolix.kuaisongbaomerchant.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包: 余额, 今日明细, 充值与收支明细入口
 */
public class MyWalletActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private TextView textView_wallet_balance;
	private ListView listView_wallet;
	private RelativeLayout relativeLayout_back, relativeLayout_recharge, relativeLayout_history;
	private MyWalletAdapter adapter = null;
	/**
	 * Created before initView passes it to the adapter; loadTodayDetail clears and refills this
	 * same instance rather than assigning a new one.
	 */
	private List<MyWalletBean> list = null;
	/**
	 * Read from preferences with an empty default, so a merchant with no saved id still sends an
	 * empty sp_id.
	 */
	private String sp_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wallet);
		list = new ArrayList<MyWalletBean>();
		try {
			// The loads in onResume need sp_id, the adapter and the balance view, all of which
			// this call sets.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	public void initView() {
		sp_id = SharePrefUtil.getString(this, "sp_id", "");
		textView_wallet_balance = (TextView) findViewById(R.id.textView_wallet_balance);
		listView_wallet = (ListView) findViewById(R.id.listView_wallet);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
		relativeLayout_recharge = (RelativeLayout) findViewById(R.id.relativeLayout_recharge);
		relativeLayout_history = (RelativeLayout) findViewById(R.id.relativeLayout_history);
		// 今日明细只显示时间
		adapter = new MyWalletAdapter(list, this, 1);
		listView_wallet.setAdapter(adapter);
		relativeLayout_back.setOnClickListener(this);
		relativeLayout_recharge.setOnClickListener(this);
		relativeLayout_history.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 每次回到钱包都刷新余额与今日明细
		loadBalance();
		// The two requests are independent, so their answers can arrive in either order; each
		// callback updates only its own part of the screen.
		loadTodayDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.relativeLayout_recharge:
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		case R.id.relativeLayout_history:
			startActivity(new Intent(this, HistoryConsumeActivity.class));
			break;
		}
	}

	// 获取余额
	public void loadBalance() {
		// On success true, shows obj.balance after a fixed label, where optString gives an empty
		// string if balance is missing; on success false, shows the server's errors text in a
		// toast.
		post(URLutils.merchant_money_balance, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "获取余额结果:" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getBoolean("success")) {
						textView_wallet_balance.setText("余额: " + jsonObject.getJSONObject("obj").optString("balance"));
					} else {
						Toast.makeText(MyWalletActivity.this, "获取余额失败," + jsonObject.optString("errors"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that isn't JSON, has no success key, or has success without obj ends
					// here with only a stack trace, and the old balance stays on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows a toast; the balance text is not changed.
				Toast.makeText(MyWalletActivity.this, "连接服务器失败!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 获取今日明细
	public void loadTodayDetail() {
		post(URLutils.merchant_money_today_balance, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "获取今日明细结果:" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getBoolean("success")) {
						// The list is cleared only after success is true, so a refused answer
						// keeps the previous entries on screen.
						list.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						// Each element of obj becomes one bean whose four fields come from
						// optString, so missing keys become empty strings; an empty array leaves
						// the list empty.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							MyWalletBean bean = new MyWalletBean();
							bean.setOp_type(jsonObject2.optString("op_type"));
							bean.setBalance(jsonObject2.optString("balance"));
							bean.setCreate_time(jsonObject2.optString("create_time"));
							bean.setAmount(jsonObject2.optString("amount"));
							list.add(bean);
						}
						// A single notification after the whole array is read, so the ListView
						// redraws once per answer.
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyWalletActivity.this, "获取今日明细失败," + jsonObject.optString("errors"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyWalletActivity.this, "连接服务器失败!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Used by both loaders. It sends a POST with sp_id as the single body field through a new
	 * HttpUtils, and the callback updates the screen when the answer comes back.
	 */
	private void post(String url, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id", sp_id);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
