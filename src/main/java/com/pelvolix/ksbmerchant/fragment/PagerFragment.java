/*
 * Shows one tab of a merchant's orders. The tab index picks a status code, and loadData posts the
 * stored sp_id and that status to the order query. It turns each returned JSON object into an
 * OrderListBean and appends it to totalList, the list the adapter displays. Between onResume and
 * onStop the fragment listens for two broadcasts: one reloads, the other narrows totalList in
 * place by platform name, order number or both.
 */
package com.pelvolix.ksbmerchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.adapter.MyListViewAdapter;
import com.pelvolix.ksbmerchant.bean.OrderListBean;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerFragment extends Fragment{
	
	private static final String TAG = "---------->TAG";
	private PullToRefreshListView pullToRefreshListView_dummy;
	private ImageView imageView_no_info;
	private ListView listView_fragment_infolist;
	private String status;
	public static final String ACTION_REFRESH_ORDER_LISTVIEW = "action_refresh_order_listview";
	public static final String ACTION_SCREEN_ORDER_LISTVIEW = "action_screen_order_listview";
	private List<OrderListBean> list_platform = null;
	private List<OrderListBean> list_no = null;
	
	
	private Context context = null;
	
	public PagerFragment() {
		super();
	}

	/**
	 * The stored context is replaced by the hosting activity in onCreate, so this argument matters
	 * only before onCreate runs.
	 */
	public PagerFragment(Context context) {
		super();
		this.context = context;
	}

	private int index = 0;
	private int page = 1;
	private int totalPage = 2;
	/**
	 * Shared by the adapter, the loader and both filters. Filters overwrite it, so orders they
	 * remove come back only after the next reload.
	 */
	private List<OrderListBean> totalList = null;
	private MyListViewAdapter adapter = null;
	
	public static final int ORDER_LIST_SUCCESS = 1;
	public static final int ORDER_LIST_FAIL = 2;
	private SharePrefUtil sp = new SharePrefUtil();
	private String sp_id;
	private String fail_msg;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. A what of 0 refreshes the
	 * adapter, and ORDER_LIST_FAIL toasts the server's errors text held in fail_msg; every other
	 * code is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case ORDER_LIST_FAIL:
				Toast.makeText(context, "获取信息失败,"+ fail_msg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle; a missing tabindex key reads as 0 and selects the status
		// "0" tab.
		index = getArguments().getInt("tabindex");
		context = getActivity();
		totalList = new ArrayList<OrderListBean>();
		list_platform = new ArrayList<OrderListBean>();
		list_no = new ArrayList<OrderListBean>();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		sp_id = SharePrefUtil.getString(context, "sp_id", "");
		View rootView = inflater.inflate(R.layout.fragment_dummy, null);
		pullToRefreshListView_dummy = (PullToRefreshListView) rootView
				.findViewById(R.id.pullToRefreshListView_dummy);
		imageView_no_info = (ImageView) rootView.findViewById(R.id.imageView_no_info);
		listView_fragment_infolist = pullToRefreshListView_dummy
				.getRefreshableView();
		// Maps tab 0 to status "0", tab 1 to "1" and tab 2 to "-1"; any other index leaves status
		// unset.
		switch (index) {
		case 0:
			status = "0";
			break;
		case 1:
			status = "1";
			break;
		case 2:
			status = "-1";
			break;

		default:
			break;
		}
		// The adapter field survives view recreation, so a rebuilt view gets the same adapter and
		// the same totalList.
		if (adapter == null) {
			adapter = new MyListViewAdapter(getActivity() , totalList, status);
		}
		listView_fragment_infolist.setAdapter(adapter);
		// The no-info image is the list's empty view, shown when the adapter reports no rows.
		listView_fragment_infolist.setEmptyView(imageView_no_info);
		adapter.start();
		// 下拉刷新listener
		pullToRefreshListView_dummy
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						page = 1;
						totalList.clear();// 每次下拉刷新都需要清除总的list
						loadData("http://api.delivery.example/mobile/order/sp/query", sp_id, status);
					}
				});
		return rootView;
	}
	
	/**
	 * Appends to totalList without clearing it, so every caller shown here clears the list first.
	 */
	public void loadData(String url, final String sp_id,final String status) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("status", status);
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "获取列表结果:" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							boolean isSuccess = jsonObject
									.getBoolean("success");
							// The refresh spinner is stopped here, in the else branch and in
							// onFailure.
							if(isSuccess){
								pullToRefreshListView_dummy.onRefreshComplete();
								JSONArray jsonArray_obj = jsonObject
										.getJSONArray("obj");
								for (int i = 0; i < jsonArray_obj.length(); i++) {
									OrderListBean bean = new OrderListBean();
									JSONObject object = jsonArray_obj
											.getJSONObject(i);
									// optString returns the text "null" for a JSON null, so an
									// order with null contents gets the default name 快餐.
									if(object.optString("contents").equals("null")){
										bean.setFood_name("快餐");
									}else{
										bean.setFood_name(object.optString("contents"));
									}
									String detail = object.optString("buyer_address_detail");
									// Clearing a null detail keeps the address readable: "No. 5
									// Road" with a null detail stays "No. 5 Road" instead of
									// becoming "No. 5 Roadnull".
									if(detail.equals("null")){
										detail ="";
									}
									bean.setFood_address(object.optString("buyer_address")+detail);
									bean.setC_name(object.optString("c_name"));
									bean.setC_phone(object.optString("c_phone"));
									bean.setDistance(object.optString("distance"));
									bean.setFood_money(object.optString("order_fee"));
									bean.setId(object.optString("id"));
									bean.setOrder_no(object.optString("order_no"));
									bean.setTakeout_platform(object.optString("order_source"));
									bean.setRemarks(object.optString("remarks"));
									bean.setPublish_time(object.optString("create_time"));
									bean.setC_id(object.optString("c_id"));
									totalList.add(bean);
								}
								Log.i(TAG, "LIST:" + totalList.toString());
								Message message = new Message();
								message.what = ORDER_LIST_SUCCESS;
								// The visible list update comes from the direct
								// notifyDataSetChanged call right after this message.
								handler.sendMessage(message);
								adapter.notifyDataSetChanged();
							}else{
								pullToRefreshListView_dummy.onRefreshComplete();
								// getString throws if errors is absent; the exception lands in the
								// catch and no toast is shown.
								fail_msg = jsonObject.getString("errors");
								Message message = new Message();
								message.what = ORDER_LIST_FAIL;
								handler.sendMessage(message);
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pullToRefreshListView_dummy.onRefreshComplete();
						Toast.makeText(context, "无法连接服务器!",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "--->onResume");
		// Each resume reloads the whole list, so returning to the tab also drops any filter
		// applied earlier.
		totalList.clear();
		loadData("http://api.delivery.example/mobile/order/sp/query", sp_id,status);
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_REFRESH_ORDER_LISTVIEW);
		myIntentFilter.addAction(ACTION_SCREEN_ORDER_LISTVIEW);
		//注册广播 
		context.registerReceiver(mBroadcastReceiver , myIntentFilter);
	}

	//定义广播
	private  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_REFRESH_ORDER_LISTVIEW)){
            	page = 1;
				totalList.clear();
				loadData("http://api.delivery.example/mobile/order/sp/query", sp_id,status);
            }else if(action.equals(ACTION_SCREEN_ORDER_LISTVIEW)){
            	//选中的平台名称
            	String platform_name = intent.getStringExtra("platform_name");
            	//填写的平台单号
            	String platform_no = intent.getStringExtra("platform_no");
            	// When both extras are present, the platform filter runs first and the number
            	// filter then narrows its result.
            	Log.i(TAG, "筛选的平台名称:"+platform_name);
            	Log.i(TAG, "筛选的平台编号:"+platform_no);
            	//指定平台名称
            	if(platform_name != null){
            		Log.i(TAG, "筛选:"+platform_name);
                	screenListByPlatform(platform_name);
            	}          	
            	//填写平台单号
            	if(platform_no != null){
            		screenListByNo(platform_no);
            	}          	
            }
        }
    };
	
	/**
	 * Keeps only orders whose takeout_platform equals the name. Matches are copied to
	 * list_platform first because totalList cannot be cleared while it is still being iterated.
	 * Example: platforms A, B, A filtered by A leave two orders.
	 */
	public void screenListByPlatform(String platform_name){
		Log.i(TAG, "筛选前:"+totalList.toString());
		list_platform.clear();
		//筛选前将满足的条件遍历到list_platform的list中
		for(OrderListBean bean : totalList){
			if(bean.getTakeout_platform().equals(platform_name)){
				list_platform.add(bean);
			}
		}
		totalList.clear();
		totalList.addAll(list_platform);
		
		adapter.notifyDataSetChanged();
		
		Log.i(TAG, "筛选后:"+totalList.toString());
	}
	
	/**
	 * Narrows totalList in place the same way as screenListByPlatform, matching order_no exactly;
	 * a number not in the current list leaves the list empty.
	 */
	public void screenListByNo(String platform_no){
		Log.i(TAG, "筛选前:"+totalList.toString());
		list_no.clear();
		//筛选前将满足的条件遍历到list_no的list中
		for(OrderListBean bean : totalList){
			if(bean.getOrder_no().equals(platform_no)){
				list_no.add(bean);
			}
		}
		totalList.clear();
		totalList.addAll(list_no);
		
		adapter.notifyDataSetChanged();
		
		Log.i(TAG, "筛选后:"+totalList.toString());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Balances the registration in onResume; the receiver is registered again on the next
		// resume.
		context.unregisterReceiver(mBroadcastReceiver);
	}
	
}
