/*
 * Shows the merchant's statistics for today in a pull-to-refresh list. initView reads the merchant
 * id, binds StatisticsAdapter to the shared list and loads once. Pulling clears the list and loads
 * again. loadData posts sp_id, turns each element of the "obj" array into a StatisticsBean,
 * refreshes the adapter and sends a handler message, which shows a result toast. The back area
 * closes the screen, and the history link opens HistoryStatisticsActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.adapter.StatisticsAdapter;
import com.pelvolix.ksbmerchant.bean.StatisticsBean;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends Activity implements View.OnClickListener {

	private ImageView imageView_back;
	private TextView textView_history;
	private ListView listView_data = null;
	private StatisticsAdapter adapter = null;
	/**
	 * The same list instance is handed to the adapter; loadData only appends to it, so it has to
	 * be cleared before each reload to avoid duplicate rows.
	 */
	private List<StatisticsBean> list = null;
	private PullToRefreshListView pullToRefreshListView_dummy;
	private RelativeLayout relativeLayout_back;

	private SharePrefUtil sp = new SharePrefUtil();
	private String sp_id;
	private static final String TAG  = "---------->TAG";
	/**
	 * Handler codes for a successful query and for a server-reported failure.
	 */
	private static final int QUERY_SUCCESS=1;
	private static final int QUERY_FAIL=2;
	private String fail_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_statistics_data);
		list = new ArrayList<StatisticsBean>();
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext() , e);
			TestinAgent.uploadException(this , e.toString() , e);
		}
	}

	public void initView() {
		sp_id = sp.getString(StatisticsActivity.this, "sp_id", "");
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		textView_history = (TextView) findViewById(R.id.textView_history);
		relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);

		pullToRefreshListView_dummy = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_dummy);
		// The null checks keep an existing list view and adapter if initView runs again, so the
		// adapter stays bound to the same list.
		if (listView_data == null) {
			listView_data = pullToRefreshListView_dummy.getRefreshableView();
		}
		if (adapter == null) {
			adapter = new StatisticsAdapter(list, StatisticsActivity.this);
		}
		listView_data.setAdapter(adapter);

		//pulltorefresh
		pullToRefreshListView_dummy
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The list is cleared and the adapter notified before the request, so old
						// rows disappear while the new data loads.
						list.clear();
						adapter.notifyDataSetChanged();
						loadData("http://api.merchant.example/mobile/order/sp/today_stat",sp_id);
					}
				});

		// The first load depends on the list still being empty from onCreate.
		loadData("http://api.merchant.example/mobile/order/sp/today_stat" , sp_id);
		textView_history.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
	}
	
	//获取数据
	public void loadData(String url , String sp_id){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id", sp_id);
		HttpUtils http = new HttpUtils();  
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) { 
		    	Log.i(TAG, "获取数据统计结果:"+responseInfo.result);
		    	try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// If "success" or "obj" is missing, the JSONException is only logged; when it
					// happens at "success", onRefreshComplete is never called and the refresh
					// indicator keeps spinning.
					boolean isSuccess = jsonObject.getBoolean("success");
					if(isSuccess){
						pullToRefreshListView_dummy.onRefreshComplete();
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						// Each element maps five keys to bean fields, with optString giving "" for
						// missing keys; {"date_time":"d","total_success":5} yields date "d",
						// success count "5" and empty amount, distance and abnormal count.
						for(int i = 0 ; i<jsonArray.length() ; i++){
							StatisticsBean bean = new StatisticsBean();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							//date_time 统计日期;total_success  统计总数;total_error 异常单数； total_fee 统计金额;total_distance 统计km
							bean.setDate(jsonObject2.optString("date_time"));
							bean.setSuccess_num(jsonObject2.optString("total_success"));
							bean.setAbnomal(jsonObject2.optString("total_error"));
							bean.setMoney(jsonObject2.optString("total_fee"));
							bean.setKm(jsonObject2.optString("total_distance"));
							list.add(bean);
						}
						// The adapter is notified once after all rows are added, not for each row.
						adapter.notifyDataSetChanged();
						Message message = new Message();
						message.what=QUERY_SUCCESS;
						handler.sendMessage(message);
					}else{
						pullToRefreshListView_dummy.onRefreshComplete();
						// The server's "errors" text is kept for the handler, which shows it in
						// the failure toast.
						fail_msg = jsonObject.optString("errors");
						Message message = new Message();
						message.what=QUERY_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }  
		    @Override  
		    public void onFailure(HttpException error, String msg) {  
		    	// A failed connection also ends the pull indicator, and the list stays cleared.
		    	pullToRefreshListView_dummy.onRefreshComplete();
		       Toast.makeText(StatisticsActivity.this, "服务器连接失败!", Toast.LENGTH_SHORT).show();
		    }  
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:
			finish();
			break;
		case R.id.textView_history:
			Intent intent = new Intent(StatisticsActivity.this , HistoryStatisticsActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}
	/**
	 * Only shows toasts; the list itself is already updated before these messages are sent.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case QUERY_SUCCESS:
				Toast.makeText(StatisticsActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
				break;
			case QUERY_FAIL:
				Toast.makeText(StatisticsActivity.this, "查询失败,"+fail_msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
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
