/*
 * Binds order rows to list items and lets the merchant act on each order. The status string passed
 * to the constructor picks the controls: "0" offers a publish action; "1" offers confirm or
 * cancel, contact and abnormal-order buttons plus a 15-minute countdown; any other value shows a
 * remark icon and a dial button. Every order action goes through statusChange, which POSTs sp_id,
 * the order id and remarks, and passes the parsed outcome to handler as a message. On success the
 * handler broadcasts "action_refresh_order_listview" so the screen holding the list can reload it.
 * start and stop run a one-second loop that calls notifyDataSetChanged so the countdown text is
 * rebuilt, and the fields remarks, dialog, adapter and fail_message hold whatever the last dialog
 * or request wrote.
 */
package com.pelvolix.ksbmerchant.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.pelvolix.ksbmerchant.bean.FoodContentsBean;
import com.pelvolix.ksbmerchant.bean.OrderListBean;
import com.pelvolix.ksbmerchant.dialog.CustomDialog;
import com.pelvolix.ksbmerchant.helper.StrTodate;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListViewAdapter extends BaseAdapter{
	
	private static final String TAG = "---------->TAG";
	/**
	 * Message codes that statusChange sends to handler; COMPLETE_SUCCESS triggers the refresh
	 * broadcast and COMPLETE_FAIL shows fail_message.
	 */
	private static final int COMPLETE_SUCCESS = 1;
	private static final int COMPLETE_FAIL = 2;
	private List<OrderListBean> list = null;
	private Context context = null;
	/**
	 * Merchant id, reread from shared preferences on every getView call and captured by all three
	 * action requests.
	 */
	private String sp_id;
	private String status;
	/**
	 * Reason chosen in the cancel dialog; showQuXiaoDialog resets it to empty, so confirming
	 * without picking a choice sends an empty remark.
	 */
	private String remarks;
	/**
	 * Written from the response's "errors" field just before COMPLETE_FAIL is sent, then read by
	 * handler to build the toast.
	 */
	private String fail_message;
	private SharePrefUtil sp = new SharePrefUtil();
	private FoodNameAdapter adapter = null;
    private CustomDialog dialog;
    public static final String INTENT_ACTION="com.pelvolix.ksbmerchant.service.CountdownService";
	
	public MyListViewAdapter(){}
	
	public MyListViewAdapter(Context context,List<OrderListBean> list,String status){
		this.context = context;
		this.list = list;
		this.status = status;
		// Formats only minutes and seconds, so a remaining 9 min 5 s is shown as "09分05秒".
		simpleDateFormat = new SimpleDateFormat("mm分ss秒");
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Read on each bind, so a changed stored id is picked up without recreating the adapter.
		sp_id = SharePrefUtil.getString(context, "sp_id", "");
		ViewHolder holder ;
		// On first use, a row view is inflated and its children are cached in a ViewHolder tag;
		// recycled views reuse that tag and are only rebound below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_order_item, null);
			
			holder.textView_food_name = (TextView) convertView.findViewById(R.id.textView_food_name);
			holder.textView_food_address = (TextView) convertView.findViewById(R.id.textView_food_address);
			holder.textView_distance = (TextView) convertView.findViewById(R.id.textView_distance);
			holder.textView_platform_num = (TextView) convertView.findViewById(R.id.textView_platform_num);
			holder.textView_food_money = (TextView) convertView.findViewById(R.id.textView_food_money);
			holder.im_abnormal_type = (ImageView) convertView.findViewById(R.id.im_abnormal_type);
			holder.tv_sender_name = (TextView) convertView.findViewById(R.id.tv_sender_name);
			holder.textView_sender_name = (TextView) convertView.findViewById(R.id.textView_sender_name);
			holder.imageView_platform = (ImageView) convertView.findViewById(R.id.imageView_platform);
			holder.textView_minute = (TextView) convertView.findViewById(R.id.textView_minute);
			holder.fenge1 = (TextView) convertView.findViewById(R.id.fenge1);
			holder.textView_order_abnormal = (TextView) convertView.findViewById(R.id.textView_order_abnormal);
			holder.textView_touch_sender = (TextView) convertView.findViewById(R.id.textView_touch_sender);
			holder.textView_confirm = (TextView) convertView.findViewById(R.id.textView_confirm);
			holder.textView_food_complete = (TextView) convertView.findViewById(R.id.textView_food_complete);
			holder.textView_create_time = (TextView)convertView.findViewById(R.id.textView_create_time);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//下单时间
        holder.textView_create_time.setText(this.list.get(position).getPublish_time());
		//提取菜品名称
		if(this.list.get(position).getFood_name().equals("快餐")){
			holder.textView_food_name.setText("快餐");
			holder.textView_food_name.setClickable(false);
		}else{
		    holder.textView_food_name.setClickable(true);
			// Built fresh on each bind and captured by the click listener, so each row's popup
			// lists that row's own items.
			final List<FoodContentsBean> list2 = new ArrayList<FoodContentsBean>();
			try {
				JSONArray jsonArray = new JSONArray(this.list.get(position).getFood_name());
				for (int i = 0; i < jsonArray.length(); i++) {
					FoodContentsBean bean = new FoodContentsBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(i==0){
					    // The row label is the first item's name followed by "..", even when the
					    // array holds a single item.
					    holder.textView_food_name.setText(jsonObject.optString("itemName")+"..");
					}
					bean.setItem_name(jsonObject.optString("itemName"));
					bean.setQuantity(jsonObject.optInt("quantity"));
					// Integer division by 100, so a totalPrice of 1250 becomes 12 and the
					// remainder is dropped.
					long yuan = jsonObject.optLong("totalPrice")/100;
					bean.setTotal_price(yuan);
					list2.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			holder.textView_food_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
     				LayoutInflater inflater = LayoutInflater.from(context);
						View view = inflater.inflate(R.layout.dialog_food_name, null);
    				ListView listView_food = (ListView) view.findViewById(R.id.listView_food);
						// Assigned to the adapter field and replaced each time a popup opens.
						adapter = new FoodNameAdapter(list2,context);
						listView_food.setAdapter(adapter);
    				customBuilder.setContentView(view);
    				dialog = customBuilder.create();
    				dialog.show();
    				dialog.setCanceledOnTouchOutside(true);
    				
				}
			});
		}
		holder.textView_sender_name.setText(this.list.get(position).getC_name());
		holder.textView_food_address.setText(this.list.get(position).getFood_address());
		holder.textView_distance.setText(this.list.get(position).getDistance()+"km");
		holder.textView_food_money.setText(this.list.get(position).getFood_money());
		holder.textView_platform_num.setText("NO."+this.list.get(position).getOrder_no());
		//设置平台的logo标记
		if(this.list.get(position).getTakeout_platform().equals("KSB")){
			holder.imageView_platform.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
		}else if(this.list.get(position).getTakeout_platform().equals("BD")){
			holder.imageView_platform.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_red_ellipse);
		}else if(this.list.get(position).getTakeout_platform().equals("MT")){
			holder.imageView_platform.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_gps_status);
		}else if(this.list.get(position).getTakeout_platform().equals("TB")){
			holder.imageView_platform.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
		}else if(this.list.get(position).getTakeout_platform().equals("ELE")){
			holder.imageView_platform.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_children);
		}
		
		// Status "0": the sender, countdown and action widgets are hidden, and the complete button
		// publishes the order.
		if (status.equals("0")) {
			holder.tv_sender_name.setVisibility(View.GONE);
			holder.textView_sender_name.setVisibility(View.GONE);
			holder.textView_order_abnormal.setVisibility(View.GONE);
			holder.fenge1.setVisibility(View.GONE);
			holder.textView_minute.setVisibility(View.GONE);
			holder.im_abnormal_type.setVisibility(View.GONE);
			holder.textView_touch_sender.setVisibility(View.GONE);
			holder.textView_confirm.setVisibility(View.GONE);
			holder.textView_food_complete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled to block repeat taps; only a failed or unsuccessful response in
					// statusChange makes it clickable again.
					v.setClickable(false);
					statusChange(v,"http://api.merchant-service.example/mobile/order/sp/publish",sp_id,list.get(position).getId(),"");
				}
			});
		} else if (status.equals("1")) {
			holder.im_abnormal_type.setVisibility(View.GONE);
			holder.textView_food_complete.setVisibility(View.GONE);
			holder.textView_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A C_id of "-1" means no courier is assigned, so confirm acts as cancel
					// through the reason dialog; otherwise it posts a pickup.
					if(list.get(position).getC_id().equals("-1")){
						v.setClickable(false);
						showQuXiaoDialog(v,list.get(position).getId());
					}else{
						v.setClickable(false);
						statusChange(v,"http://api.merchant-service.example/mobile/order/sp/pickup",sp_id,list.get(position).getId(),"");
					}
				}

			});
			
			holder.textView_touch_sender.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the empty string and the text "null" are treated as no phone number.
					if(!list.get(position).getC_phone().equals("")&&!list.get(position).getC_phone().equals("null")){
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +list.get(position).getC_phone()));
						context.startActivity(intent);
						}else{
							Toast.makeText(context, "手机号为空", Toast.LENGTH_SHORT).show();
						}
				}
			});
			holder.textView_order_abnormal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					v.setClickable(false);
					showQuXiaoDialog(v,list.get(position).getId());
				}
			});
			// For unassigned orders, "等待分配" is shown in red and the contact and abnormal buttons
			// are hidden; assigned orders get a countdown from the publish time.
			if (list.get(position).getC_id().equals("-1")) {
				holder.textView_minute.setText("等待分配");
				holder.textView_minute.setTextColor(context.getResources().getColor(R.color.red));
				holder.textView_order_abnormal.setVisibility(View.GONE);
				holder.textView_touch_sender.setVisibility(View.GONE);
				holder.textView_confirm.setText("取消");
				holder.textView_confirm.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night);
				holder.textView_confirm.setTextColor(context.getResources().getColor(R.color.slidingmenu_layout));
			}else{
				holder.textView_minute.setTextColor(context.getResources().getColor(R.color.order_tv));
				holder.textView_order_abnormal.setVisibility(View.VISIBLE);
				holder.textView_touch_sender.setVisibility(View.VISIBLE);
				holder.textView_confirm.setText("确定");
				holder.textView_confirm.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on);
				holder.textView_confirm.setTextColor(context.getResources().getColor(R.color.white));
				long creat_time = StrTodate.convertStringToDate(list.get(position).getPublish_time());
				long currentTime = System.currentTimeMillis();
				//15分钟倒计时，超时后显示提示
				if ((currentTime-creat_time)>= 15 * 60 * 1000) {
					holder.textView_minute.setText("已超过15分钟");
				} else {
					// The remaining milliseconds are wrapped in a Date so simpleDateFormat can
					// pull out the minute and second fields.
					long v = 15 * 60 * 1000 - (currentTime-creat_time);
					Date data = new Date(v);
					holder.textView_minute.setText(simpleDateFormat.format(data));
				}
			}
		}else{
			// Any other status: only the remark icon and a dial-the-courier button are shown.
			holder.textView_food_complete.setVisibility(View.GONE);
			holder.textView_order_abnormal.setVisibility(View.GONE);
			holder.textView_touch_sender.setVisibility(View.GONE);
			holder.textView_minute.setVisibility(View.GONE);
			
			// Only the remarks "买家取消" and "菜品不全" get an icon; any other remark clears the image so
			// a recycled view shows none.
			if(this.list.get(position).getRemarks().equals("买家取消")){
				holder.im_abnormal_type.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture);
			}else if(this.list.get(position).getRemarks().equals("菜品不全")){
				holder.im_abnormal_type.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_normal);
			}else{
				holder.im_abnormal_type.setImageDrawable(null);
			}
			holder.textView_confirm.setText("联系配送员");
			holder.textView_confirm.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night);
			holder.textView_confirm.setTextColor(context.getResources().getColor(R.color.slidingmenu_layout));
			holder.textView_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!list.get(position).getC_phone().equals("")&&!list.get(position).getC_phone().equals("null")){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +list.get(position).getC_phone()));
					context.startActivity(intent);
				}else{
					Toast.makeText(context, "手机号为空", Toast.LENGTH_SHORT).show();
				}
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Holds one row's child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder{
		private TextView textView_food_name;
		private TextView textView_food_address;
		private TextView textView_distance;
		private TextView textView_platform_num;
		private TextView textView_food_money;
		private TextView tv_sender_name;
		private TextView textView_sender_name;
		public TextView textView_minute;
		private TextView fenge1;
		private TextView textView_order_abnormal;
		private TextView textView_touch_sender;
		private ImageView imageView_platform;
		private TextView textView_confirm;
		private TextView textView_food_complete;
		private ImageView im_abnormal_type;
		private TextView textView_create_time;
	}
	
	//出餐接口，取货接口，取消订单接口
	public void statusChange(final View v,String url,String sp_id,String id,String remarks){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("id",id);
		params.addBodyParameter("remarks", remarks);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, "结果:"+responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					boolean isSuccess = jsonObject.getBoolean("success");
					if(isSuccess){
						Message message = new Message();
						message.what = COMPLETE_SUCCESS;
						handler.sendMessage(message);
					}else{
						// Re-enabled so the merchant can retry after the server refuses.
						v.setClickable(true);
						fail_message = jsonObject.getString("errors");
						Message message = new Message();
						message.what = COMPLETE_FAIL;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				v.setClickable(true);
				Log.i(TAG,"连接失败"+msg);
			}
		});
	}
	
	/**
	 * Created with the no-arg constructor, so it is bound to the looper of the thread that builds
	 * the adapter; the refresh loop also posts through it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMPLETE_SUCCESS:
				Intent intent = new Intent();
				// Asks a registered receiver to reload the order list after a successful action.
				intent.setAction("action_refresh_order_listview");
				context.sendBroadcast(intent);
				Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case COMPLETE_FAIL:
				Toast.makeText(context, "操作失败,"+fail_message, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
    /**
     * Controls the refresh loop: run reschedules itself only while this is true, so stop ends the
     * loop at the next tick.
     */
    private boolean isPlay;
	private SimpleDateFormat simpleDateFormat;
    
  //每秒刷新数据
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(isPlay) {
            	handler.postDelayed(this, 1000);
            	notifyDataSetChanged();
            }
        }
    };
  
    //开始刷新
    public void start(){
        isPlay = true;
        // Calling run directly redraws now and queues the next tick; each call to start begins
        // another such chain.
        runnable.run();
    }
    
    //停止刷新
    public void stop(){
        isPlay = false;
    }
    
	/**
	 * Shows a two-choice reason dialog. Tapping a choice highlights it and copies its label into
	 * remarks, and the positive button sends a cancel request for item_id with that remark.
	 * Cancelling the dialog re-enables v; after confirming, statusChange decides whether v is
	 * re-enabled.
	 */
	public void showQuXiaoDialog(final View v,final String item_id){
		//new一个builder对象
    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		// Cleared so a reason from an earlier dialog isn't sent again.
		remarks = "";
		//通过自定义的Builder类创建自定义对话框
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(com.baidu.navisdk.R.layout.nsdk_layout_common_dialog, null);
		final TextView textView_cancel = (TextView) view.findViewById(R.id.textView_cancel);
		final TextView textView_food = (TextView) view.findViewById(R.id.textView_food);
		final RelativeLayout relativeLayout_cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_cancel);
		final RelativeLayout relativeLayout_food = (RelativeLayout) view.findViewById(R.id.relativeLayout_food);
		relativeLayout_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout_cancel.setBackgroundColor(Color.BLACK);
				relativeLayout_food.setBackgroundColor(Color.WHITE);
				textView_cancel.setTextColor(Color.WHITE);
				textView_food.setTextColor(Color.BLACK);
				remarks = (textView_cancel.getText().toString());
			}
		});
		relativeLayout_food.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeLayout_cancel.setBackgroundColor(Color.WHITE);
				relativeLayout_food.setBackgroundColor(Color.BLACK);
				textView_cancel.setTextColor(Color.BLACK);
				textView_food.setTextColor(Color.WHITE);
				remarks = (textView_food.getText().toString());
			}
		});
    	//设置对话框的view
    	customBuilder.setContentView(view);
		//创建对话框
		customBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				statusChange(v,"http://api.merchant-service.example/mobile/order/sp/cancel",sp_id,item_id,remarks);
				dialog.dismiss();
			}
		});
		dialog = customBuilder.create();
		// Runs on back press or, through setCanceledOnTouchOutside(true), on a tap outside; the
		// positive button's dismiss does not trigger it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				v.setClickable(true);
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		
	}
	
}
