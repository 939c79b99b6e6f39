/*
 * Fetches per-day order statistics for the stored sp_id and shows them in a pull-to-refresh list.
 * onCreate creates `list` before initView, which binds the adapter to it, reads sp_id once and
 * starts the first load. A pull-down clears the rows and posts the same request again. loadData
 * parses each array entry into a bean appended to `list`, then tells the handler to show a success
 * or failure toast, storing the error text in fail_msg first.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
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
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryStatisticsActivity extends Activity implements View.OnClickListener {
	
	private PullToRefreshListView pullToRefreshListView_dummy;//PullListView
	private ListView listView_data = null;//ListView
	private StatisticsAdapter adapter = null;//Adapter
	private List<StatisticsBean> list = null;//数据集
	private SharePrefUtil sp = new SharePrefUtil();
	private ImageView imageView_back;
	private RelativeLayout relativeLayout_back;
	/**
	 * Read once in initView and reused for every refresh, so a change to the stored value shows
	 * only after the activity is created again.
	 */
	private String sp_id;
	private static final String TAG = "---------->TAG";
	/**
	 * Message codes for the handler; loadData sends QUERY_SUCCESS after the rows are added and
	 * QUERY_FAIL when the server reports failure.
	 */
	private static final int QUERY_SUCCESS = 1;
	private static final int QUERY_FAIL = 2;
	private String fail_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_more_horizontal_list_item);
		try {
			// Created inside the try so a setup failure is reported to crash reporting like the
			// other errors.
			list = new ArrayList<StatisticsBean>();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(),e);
			TestinAgent.uploadException(this, e.toString(), e);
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
	
	public void initView() {
		sp_id = SharePrefUtil.getString(this, "sp_id", "");
		//按钮
		imageView_back = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
		//返回
		relativeLayout_back = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);
		//下拉刷新布局文件
		pullToRefreshListView_dummy = (PullToRefreshListView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.pullToRefreshListView_dummy);
		//实例化data_ListView
		if (listView_data == null) {
			listView_data = pullToRefreshListView_dummy.getRefreshableView();
		}
		//实例化data_ListView的适配器
		if (adapter == null) {
			adapter = new StatisticsAdapter(list, HistoryStatisticsActivity.this);
		}
		//给data_ListView设置适配器
		listView_data.setAdapter(adapter);
		//下拉刷新监听器
		pullToRefreshListView_dummy
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						//刷新操作
						list.clear();
						// Notifying right after clearing empties the screen at once, before the
						// reply arrives.
						adapter.notifyDataSetChanged();
						loadData("http://api.service.example/mobile/order/sp/stat", sp_id);
					}
				});
		//加载数据
		loadData("http://api.service.example/mobile/order/sp/stat", sp_id);
		relativeLayout_back.setOnClickListener(this);
	}
	
	public void loadData(String url,String sp_id) {
		RequestParams params = new RequestParams();
		// Sent as a POST body field rather than in the URL.
		params.addBodyParameter("sp_id", sp_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "获取数据统计结果:"+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A missing "success" key or "obj" array throws JSONException, which is only
					// printed, so no toast appears and the indicator is not stopped.
					boolean isSuccess = jsonObject.getBoolean("success");
					if (isSuccess) {
						// Stops the pull indicator before parsing so it ends even if the array is
						// empty.
						pullToRefreshListView_dummy
						.onRefreshComplete();
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						for (int i = 0; i < jsonArray.length(); i++) {
							StatisticsBean bean = new StatisticsBean();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// Server keys map onto bean fields with different names, e.g.
							// "total_error" feeds setAbnomal and "total_distance" feeds setKm.
							bean.setDate(jsonObject2.optString("date_time"));
							bean.setSuccess_num(jsonObject2.optString("total_success"));
							bean.setAbnomal(jsonObject2.optString("total_error"));
							bean.setMoney(jsonObject2.optString("total_fee"));
							bean.setKm(jsonObject2.optString("total_distance"));
							list.add(bean);
						}
						adapter.notifyDataSetChanged();
						// Success is announced with a toast even when the array held no rows.
						Message message = new Message();
						message.what = QUERY_SUCCESS;
						handler.sendMessage(message);
					} else {
						pullToRefreshListView_dummy
						.onRefreshComplete();
						// Error text stored before the message so the handler's toast can include
						// it.
						fail_msg = jsonObject.optString("errors");
						Message message = new Message();
						message.what = QUERY_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failure does not go through the handler; the toast is shown here with
				// a fixed text.
				pullToRefreshListView_dummy
				.onRefreshComplete();
				Toast.makeText(HistoryStatisticsActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_SUCCESS:
				Toast.makeText(HistoryStatisticsActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
				break;
			// Appends fail_msg from the latest unsuccessful reply to the toast; execution then
			// reaches default, which only breaks.
			case QUERY_FAIL:
				Toast.makeText(HistoryStatisticsActivity.this, "查询失败,"+fail_msg, Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};

}
