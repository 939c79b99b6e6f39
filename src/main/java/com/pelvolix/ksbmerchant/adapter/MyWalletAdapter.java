/*
 * Shows wallet transactions one per row. An op_type of exactly "IN" is labelled as a top-up with a
 * "+" amount in one color, and any other type as spending with a "-" amount in another. Each row
 * also shows the balance after the transaction. The constructor's flag chooses whether the date
 * column shows the whole create_time or only its part after the first space.
 */
package com.pelvolix.ksbmerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvolix.ksbmerchant.bean.MyWalletBean;
import com.pelvolix.kuaisongbaomerchant.R;

import java.util.List;

public class MyWalletAdapter extends BaseAdapter{
	private static final String TAG = "---------->TAG";
	private List<MyWalletBean> list = null;
	private Context context = null;
	/**
	 * Date display mode: 1 trims to the second space-separated token, and any other value shows
	 * create_time unchanged.
	 */
	private int flag;
	
	public MyWalletAdapter(List<MyWalletBean> list, Context context,int flag) {
		this.list = list;
		this.context = context;
		this.flag = flag;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.money_detail_adapter_item, null);
			holder = new ViewHolder();
			holder.textView_money_type = (TextView) convertView.findViewById(R.id.textView_money_type);
			holder.textView_date = (TextView) convertView.findViewById(R.id.textView_date);
			holder.textView_money = (TextView) convertView.findViewById(R.id.textView_money);
			holder.textView_balance = (TextView) convertView.findViewById(R.id.textView_balance);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The match is exact and case-sensitive, so "in" or a blank type falls into the spending
		// branch.
		if(list.get(position).getOp_type().equals("IN")){
			holder.textView_money_type.setText("充值");
			holder.textView_money.setText("+"+list.get(position).getAmount());
			holder.textView_money.setTextColor(context.getResources().getColor(R.color.order_tv));
		}else{
			holder.textView_money_type.setText("消费");
			holder.textView_money.setText("-"+list.get(position).getAmount());
			holder.textView_money.setTextColor(context.getResources().getColor(R.color.zhichu));
		}
		// flag为1时只显示时间部分
		if(flag==1){
			String dateStr = list.get(position).getCreate_time();
			// A value without a space is shown whole; with a date and time separated by a space,
			// only the time token is kept.
			if(dateStr.contains(" ")){
				dateStr = dateStr.split(" ")[1];
			}
			holder.textView_date.setText(dateStr);
		}else{
			holder.textView_date.setText(list.get(position).getCreate_time());
		}
		holder.textView_balance.setText("余额:   "+list.get(position).getBalance());
		
		return convertView;
	}
	
	/**
	 * Caches one row's four text views so recycled rows are rebound without findViewById.
	 */
	class ViewHolder{
		private TextView textView_money_type;
		private TextView textView_date;
		private TextView textView_money;
		private TextView textView_balance;
	}

}
