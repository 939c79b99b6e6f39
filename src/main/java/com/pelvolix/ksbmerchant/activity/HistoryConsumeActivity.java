/*
 * Shows a paged list of wallet records for a date range picked in two date fields. onCreate sets
 * the range to the first of the current month through today, and initView binds the
 * pull-to-refresh list to the shared `list` through the adapter and triggers the first load.
 * loadData sends a GET built from the stored sp_id, both field texts and `page`, then appends each
 * parsed record to `list` and notifies the adapter. A pull-down or a new date resets `page` to 1
 * and clears `list` before reloading. Reaching the last item loads the next page until `totalPage`
 * from the latest response is reached.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.adapter.MyWalletAdapter;
import com.pelvolix.ksbmerchant.bean.MyWalletBean;
import com.pelvolix.ksbmerchant.utils.NetworkHelper;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryConsumeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog, onPrepareDialog and updateDateDisplay each
	 * switch on them to choose the start or end date fields.
	 */
	private static final int START_DATE_DIALOG_ID = 1;
	private static final int END_DATE_DIALOG_ID = 2;
	private static final int SELECT_SUCCESS_MSG = 223;
	private static final int SELECT_FAIL_MSG = 224;
	
	private PullToRefreshListView pullToRefreshListView_dummy;//PullListView
	private ListView listView_data = null;//ListView
	private MyWalletAdapter adapter = null;//Adapter
	private List<MyWalletBean> list = null;//数据集
	private SharePrefUtil sp = new SharePrefUtil();
	private ImageView imageView_back;
	/**
	 * One-based page number sent to the server; each page asks for 10 rows.
	 */
	private int page = 1;
	private String url = "";
	private EditText editText_start_time;
	private EditText editText_end_time;
	/**
	 * Picker state, with the month zero-based as Calendar and DatePicker use it; both dialogs open
	 * on these values and the listeners overwrite them.
	 */
	private int sYear;
	private int sMonth;
	private int sDay;
	private int eYear;
	private int eMonth;
	private int eDay;
	private RelativeLayout relativeLayout_back;
	private static final String TAG = "---------->TAG";
	private String e_currentDate = "";
	private String s_currentDate = "";
	private String fail_msg;
	/**
	 * Taken from the latest response; optInt yields 0 when the key is absent, so the
	 * bottom-of-list check then treats the data as complete.
	 */
	private int totalPage;
	
	/**
	 * Stores the chosen start date, then rewrites the start field and reloads through
	 * updateDateDisplay.
	 */
	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            sYear = year;
            sMonth = monthOfYear;
            sDay = dayOfMonth;
            updateDateDisplay(START_DATE_DIALOG_ID); 
        }
    };
    
    /**
     * Same as the start listener but for the end date fields.
     */
    private DatePickerDialog.OnDateSetListener eDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            eYear = year;
            eMonth = monthOfYear;
            eDay = dayOfMonth;
            updateDateDisplay(END_DATE_DIALOG_ID); 
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TestinAgent.setLocalDebug(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_main_layout);
		// Base address; loadData appends the query string to it on every request.
		url = "http://api.service.example/mobile/pay/sp_charge_history";
		//初始化当前日期
		final Calendar c = Calendar.getInstance();
		// Start and end both begin at today so the pickers open on the current date.
		sYear = c.get(Calendar.YEAR);
		sMonth = c.get(Calendar.MONTH);
		sDay = c.get(Calendar.DAY_OF_MONTH);
		eYear = c.get(Calendar.YEAR);
		eMonth = c.get(Calendar.MONTH);
		eDay = c.get(Calendar.DAY_OF_MONTH);
		// Initial field texts are not zero-padded, unlike updateDateDisplay; month index 2 and day
		// 9 give "Y-3-9" here and "Y-3-01" for the start.
		e_currentDate = sYear+"-"+(sMonth+1)+"-"+sDay;
		s_currentDate = sYear+"-"+(sMonth+1)+"-01";
		list = new ArrayList<MyWalletBean>();
		// Any setup exception is reported to the crash-reporting and analytics libraries instead
		// of ending the activity.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(),e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}
  
	public void initView() {
		//按钮
		imageView_back = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
		//时间选择
		editText_start_time = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_start_time);
		editText_end_time = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_end_time);
		//返回键
		relativeLayout_back = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);
		editText_start_time.setText(s_currentDate);
		editText_end_time.setText(e_currentDate);
		//下拉刷新布局文件
		pullToRefreshListView_dummy = (PullToRefreshListView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.pullToRefreshListView_dummy);
		//实例化data_ListView
		if (listView_data == null) {
			// The inner ListView is what holds the adapter; the wrapper only adds the pull
			// gesture.
			listView_data = pullToRefreshListView_dummy.getRefreshableView();
		}
		//实例化data_ListView的适配器
		if (adapter == null) {
			// The adapter keeps a reference to `list`, so loadData can mutate that same list and
			// only needs notifyDataSetChanged.
			adapter = new MyWalletAdapter(list, HistoryConsumeActivity.this,2);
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
						page = 1;
						// Clearing before the reload stops the first page from being appended
						// after the rows already shown.
						list.clear();
						loadData();
						
					}
				});
		//到底部监听器
		pullToRefreshListView_dummy
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						//到底部后，自己设置page加载更多操作
						if (page >= totalPage) {
							Toast.makeText(HistoryConsumeActivity.this, "数据加载完毕", Toast.LENGTH_SHORT).show();
						} else {
							// The next page is appended to the rows already in `list`; e.g. page 1
							// of totalPage 3 moves to page 2.
							page++;
							loadData();
						}
					}
				});
		//加载数据
		loadData();
		
		editText_start_time.setOnClickListener(this);
		editText_end_time.setOnClickListener(this);
		relativeLayout_back.setOnClickListener(this);
	}
	
	//从服务器获取收支明细
	public void loadData() {
		String sp_id = SharePrefUtil.getString(this, "sp_id", "");
		String st = editText_start_time.getText().toString();
		String et = editText_end_time.getText().toString();
		// Dates are sent exactly as the fields show them, padded or not.
		String urlsString = url+"?sp_id="+sp_id+"&st="+st+"&et="+et+"&page="+page+"&size="+10;
		Log.i(TAG, urlsString+"...");
		// Without a network no request is sent, so the list and the refresh indicator stay as they
		// were.
		if (NetworkHelper.isNetworkConnected(HistoryConsumeActivity.this)) {
			long stamp = System.currentTimeMillis();
			HttpUtils http = new HttpUtils();
			// The current millisecond time is appended to each URL, so no two requests share the
			// same address.
			http.send(HttpRequest.HttpMethod.GET, urlsString+"&="+stamp, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(TAG, "获取收支明细列表结果:"+responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						boolean isSuccess = jsonObject.getBoolean("success");
						// Read before the success check, so a failed response also replaces the
						// page count.
						totalPage = jsonObject.optInt("totalPage");
						// A missing "success" key or "obj" array throws JSONException, which is
						// only printed, so neither the list nor the refresh indicator is updated.
						if (isSuccess) {
							pullToRefreshListView_dummy
							.onRefreshComplete();
							JSONArray jsonArray = jsonObject.getJSONArray("obj");
							for (int i = 0; i < jsonArray.length(); i++) {
								MyWalletBean bean = new MyWalletBean();
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								bean.setOp_type(jsonObject2.optString("op_type"));
								bean.setBalance(jsonObject2.optString("balance"));
								bean.setCreate_time(jsonObject2.optString("create_time"));
								bean.setAmount(jsonObject2.optString("amount"));
								list.add(bean);
							}
							// Rows are appended to whatever `list` already holds; the callers that
							// start over clear it first.
							adapter.notifyDataSetChanged();
						} else {
							pullToRefreshListView_dummy
							.onRefreshComplete();
							// fail_msg is set before the message is sent so the handler can read
							// it when it shows the toast.
							fail_msg = jsonObject.optString("errors");
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					pullToRefreshListView_dummy
					.onRefreshComplete();
					// Network-level failure: the indicator is stopped and the library's message is
					// shown directly.
					Toast.makeText(HistoryConsumeActivity.this, "连接服务器失败!"+msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		
		
	}
	
	/**
	 * Back closes the screen; tapping either date field opens its picker instead of a keyboard.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
			this.finish();
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.editText_start_time:
			showDialog(START_DATE_DIALOG_ID);
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.editText_end_time:
			showDialog(END_DATE_DIALOG_ID);
			break;
		default:
			break;
		}
	}
	
	/** 更新日期显示 */
    public void updateDateDisplay(int id) {
    	// Writes the picked date as year-MM-DD, padding month and day to two digits: month index
    	// 4, day 7 give "-05-07".
    	switch (id) {
		case START_DATE_DIALOG_ID:
			editText_start_time.setText(
	            new StringBuilder().append(sYear).append("-")
	            .append((sMonth + 1) < 10 ? "0" + (sMonth + 1) : (sMonth + 1)).append("-")
	            .append((sDay < 10) ? "0" + sDay : sDay));  
			// Reloads from page 1 only while the other field is non-empty.
			if (!editText_end_time.getText().toString().equals("")) {
				page = 1;
				list.clear();
				loadData();
			}
			break;
		case END_DATE_DIALOG_ID:
			editText_end_time.setText(
	            new StringBuilder().append(eYear).append("-")
	            .append((eMonth + 1) < 10 ? "0" + (eMonth + 1) : (eMonth + 1)).append("-")
	            .append((eDay < 10) ? "0" + eDay : eDay));
			// Mirror of the start case: reloads from page 1 only if a start date is present.
			if (!editText_start_time.getText().toString().equals("")) {
				page = 1;
				list.clear();
				loadData();
			}
			break;
		default:
			break;
		}
	    
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null, which tells the framework that no dialog exists for them.
		Dialog dialog = null;
		switch(id) {
		case START_DATE_DIALOG_ID:
			// Built once per id and cached by the framework; onPrepareDialog refreshes it on later
			// shows.
			dialog = new DatePickerDialog(this, sDateSetListener,	sYear, sMonth, sDay);
			break;
		case END_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, eDateSetListener,	eYear, eMonth, eDay);
			break;
		}
        return dialog;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Resets the cached picker to the stored fields each time it is shown again.
    	switch(id) {
		case START_DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(sYear, sMonth, sDay);
			break;
		case END_DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(eYear, eMonth, eDay);
			break;
		}
    }
	
	/**
	 * Only what 2 shows a toast, using the fail_msg stored by loadData; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(HistoryConsumeActivity.this, "获取历史账单失败,"+fail_msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
