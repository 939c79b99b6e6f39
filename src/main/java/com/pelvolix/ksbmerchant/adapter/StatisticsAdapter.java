/*
 * Shows one ListView row per StatisticsBean, in list order, with a date and four count columns
 * taken from the bean's string fields. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag, so findViewById runs only when a row is first inflated. The adapter keeps the
 * caller's list reference rather than a copy, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.pelvolix.ksbmerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvolix.ksbmerchant.bean.StatisticsBean;
import com.pelvolix.kuaisongbaomerchant.R;

import java.util.List;

public class StatisticsAdapter extends BaseAdapter {
	
    private List<StatisticsBean> list = null;
    private Context context = null;

    private static final String TAG = "---------->TAG";

	public StatisticsAdapter(List<StatisticsBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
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
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	     if (convertView == null) {
	    	 // Inflating with no parent means the layout root's own layout parameters are not
	    	 // applied.
	    	 convertView = LayoutInflater.from(context).inflate(R.layout.statistics_data_item, null);
	    	 
	    	 holder = new ViewHolder();
	    	 holder.textView_date=(TextView) convertView.findViewById(R.id.textView_date);
	    	 holder.textView_success_num=(TextView) convertView.findViewById(R.id.textView_success_num);
	    	 holder.textView_km=(TextView) convertView.findViewById(R.id.textView_km);
	    	 holder.textView_money=(TextView) convertView.findViewById(R.id.textView_money);
	    	 holder.textView_abnomal =(TextView) convertView.findViewById(R.id.textView_abnomal);
	    	 
	    	 // Storing the holder in the tag is what lets the else branch recover the views of a
	    	 // recycled row.
	    	 convertView.setTag(holder);
         } else {
             holder = (ViewHolder) convertView.getTag();
         }
		holder.textView_date.setText(list.get(position).getDate());
		// A field holding the literal text "null" is shown as "0", and the same rule repeats for
		// km, money and abnormal. For example, a bean whose money is "null" shows 0 in that
		// column.
		if(list.get(position).getSuccess_num().equals("null")){
			holder.textView_success_num.setText("0");
		}else{
			holder.textView_success_num.setText(list.get(position).getSuccess_num());
		}
		if(list.get(position).getKm().equals("null")){
			holder.textView_km.setText("0");
		}else{
			holder.textView_km.setText(list.get(position).getKm());
		}
		if(list.get(position).getMoney().equals("null")){
			holder.textView_money.setText("0");
		}else{
			holder.textView_money.setText(list.get(position).getMoney());
		}
		if(list.get(position).getAbnomal().equals("null")){
			holder.textView_abnomal.setText("0");
		}else{
			holder.textView_abnomal.setText(list.get(position).getAbnomal());
		}
		
		 return convertView;
	}
	
	class ViewHolder {
		private TextView textView_date;
		private TextView textView_success_num;
		private TextView textView_km;
		private TextView textView_money;
		private TextView textView_abnomal;
    }
	
}
