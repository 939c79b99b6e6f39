/*
 * Shows a merchant's saved addresses in a list and lets each row delete, edit or set an address as
 * the default. getView binds each AddressListBean to a recycled ViewHolder and attaches the click
 * listeners. Edit opens AddAddressActivity with the row's fields in a Bundle, while delete and
 * set-default POST sp_id and address_id through xUtils HttpUtils. Their callbacks send message
 * codes to the handler field, which shows a toast and, on success, broadcasts
 * "action_refresh_address_list". The fields is_default, flag, sp_id, item_id and fail_message are
 * shared by getView, the listeners and the callbacks.
 */
package com.pelvolix.ksbmerchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.activity.AddAddressActivity;
import com.pelvolix.ksbmerchant.bean.AddressListBean;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {

	private List<AddressListBean> list = null;

	private Context context = null;

	/**
	 * Set true by either set-default click, and reset to false at the start of every getView call.
	 */
	private boolean is_default;

	private String url_delete;

	/**
	 * Holds the server's "errors" text until the handler shows it; both requests write this one
	 * field, so the last reply written is the one shown.
	 */
	private String fail_message;

	private String url_edit;

	private String url_is_default;

	private String sp_id;

	private String item_id;

	/**
	 * The handler switches on these four codes; a code sent by the callbacks must match a case
	 * there or nothing is shown.
	 */
	public static final int DELETE_ADDRESS_SUCCESS = 233;

	public static final int DELETE_ADDRESS_FAIL = 234;

	private static final String TAG = "---------->TAG";

	/**
	 * Position of the row last tapped to become default; -1 until a tap.
	 */
	private int flag = -1;
	
	private SharePrefUtil sp = new SharePrefUtil();

	public static final int SET_DEFAULT_SUCCESS = 235;

	public static final int SET_DEFAULT_FAIL = 236;

	/**
	 * The caller's list is kept by reference, so getCount and getView read its current contents on
	 * each call.
	 */
	public AddressListAdapter(List<AddressListBean> list, Context context) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reloaded on every getView call; the set-default listeners use this shared sp_id, while
		// delete uses the row bean's own sp_id.
		url_is_default = "http://api.merchant.example/mobile/sp/default_address";
		sp_id = SharePrefUtil.getString(context, "sp_id", "");
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; the holder is stored as the tag
		// so recycled rows skip findViewById.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_list_adapter_item, null);
			holder.textView_shipper_name = (TextView) convertView
					.findViewById(R.id.textView_shipper_name);
			holder.textView_address_detail = (TextView) convertView
					.findViewById(R.id.textView_address_detail);
			holder.textView_shipper_phone = (TextView) convertView
					.findViewById(R.id.textView_shipper_phone);
			holder.textView_edit = (TextView) convertView
					.findViewById(R.id.textView_edit);
			holder.textView_delete = (TextView) convertView
					.findViewById(R.id.textView_delete);
			holder.textView_setDefault = (TextView) convertView
					.findViewById(R.id.textView_setDefault);
			holder.imageView_setDefault = (ImageView) convertView
					.findViewById(R.id.imageView_setDefault);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 默认布局
		is_default = false;
		// Resets the icon first, because a recycled view may still show the default icon from the
		// row it displayed before.
		holder.imageView_setDefault
				.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_gps_progressbar_style);

		// 收派件人布局
		if (list.get(position).getShipper_name().equals("null")) {
			holder.textView_shipper_name.setText("");
		} else {
			holder.textView_shipper_name.setText(list.get(position)
					.getShipper_name());
		}
		if (list.get(position).getShipper_address().equals("null")) {
			holder.textView_address_detail.setText("");
		} else {
			holder.textView_address_detail.setText(list.get(position)
					.getShipper_address());
		}
		if (list.get(position).getShipper_phone().equals("null")) {
			holder.textView_shipper_phone.setText("");
		} else {
			holder.textView_shipper_phone.setText(list.get(position)
					.getShipper_phone());
		}
		// 删除地址
		holder.textView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row whose is_default is "1" is never sent for deletion; the user gets a toast
				// instead.
				if (list.get(position).getIs_default().equals("1")) {
					Toast.makeText(context, "默认不能删除", Toast.LENGTH_SHORT)
							.show();
				} else {
					deleteAddress("http://api.merchant.example/mobile/sp/remove_address",
							list.get(position).getSp_id(),
							list.get(position).getId());
				}
			}
		});
		// 编辑地址
		holder.textView_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 2);
				bundle.putString("contacts", list.get(position)
						.getShipper_name());
				bundle.putString("phone", list.get(position).getShipper_phone());
				bundle.putString("address", list.get(position)
						.getShipper_address());
				bundle.putString("address_detail", list.get(position)
						.getAddress_detail());
				// The row's id goes to the edit screen under "address_id" with the other fields.
				bundle.putString("address_id", list.get(position).getId());
				bundle
						.putString("city", list.get(position).getCity_name());
				bundle.putString("province", list.get(position)
						.getProvince_name());
				bundle.putString("district", list.get(position)
						.getDistrict_name());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// 在显示时设置
		if (list.get(position).getIs_default().equals("1")) {
			// Marks the server's current default row; every other row keeps the icon set above.
			holder.imageView_setDefault
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_back);
		}
		// 设为默认
		holder.imageView_setDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the tapped position, redraws the list and saves the row's city and
				// coordinates locally before the server answers; onFailure restores them if the
				// request cannot be sent.
				is_default = true;
				flag = position;
				notifyDataSetChanged();
				item_id = list.get(position).getId();
				savePosition(list.get(position));
				uploadIsDefault(url_is_default, sp_id, item_id);
			}
		});
		// 设为默认
		holder.textView_setDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the icon listener, so tapping the label or the icon has one
				// effect.
				is_default = true;
				flag = position;
				notifyDataSetChanged();
				item_id = list.get(position).getId();
				savePosition(list.get(position));
				uploadIsDefault(url_is_default, sp_id, item_id);
			}
		});

		if (is_default) {
			if (flag == position) {
				holder.imageView_setDefault
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_back);
			} else {
				holder.imageView_setDefault
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_gps_progressbar_style);
			}
		}

		return convertView;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the adapter; the
	 * network callbacks route their results through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the toast first, then broadcasts the refresh action.
			case SET_DEFAULT_SUCCESS:
				Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
				Intent refresh = new Intent();
				refresh.setAction("action_refresh_address_list");
				context.sendBroadcast(refresh);
				break;
			case SET_DEFAULT_FAIL:
				Toast.makeText(context, fail_message, Toast.LENGTH_SHORT)
						.show();
				break;
			// Broadcasts the refresh action before the toast; the adapter's own list is not
			// changed here.
			case DELETE_ADDRESS_SUCCESS:
				Intent refresh1 = new Intent();
				refresh1.setAction("action_refresh_address_list");
				context.sendBroadcast(refresh1);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_ADDRESS_FAIL:
				Toast.makeText(context, fail_message, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Holds a row's views so they are looked up once per inflated view.
	 */
	class ViewHolder {
		private TextView textView_shipper_name;
		private TextView textView_address_detail;
		private TextView textView_shipper_phone;
		private TextView textView_edit;
		private TextView textView_delete;
		private ImageView imageView_setDefault;
		private TextView textView_setDefault;
	}

	/*
	 * 保存地址的城市和坐标, 新订单以此为商家位置
	 */
	private void savePosition(AddressListBean bean) {
		// Keys "city", "sp_x" and "sp_y" receive the bean's city name and coordinates, replacing
		// earlier values.
		SharePrefUtil.saveString(context, "city", bean.getCity_name());
		SharePrefUtil.saveString(context, "sp_x", bean.getAddress_x());
		SharePrefUtil.saveString(context, "sp_y", bean.getAddress_y());
	}

	/*
	 * 上传是否是默认地址
	 */
	public void uploadIsDefault(String url, String sp_id, String address_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("address_id", address_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "设置默认地址结果:" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A reply without a "success" key, or a failed reply without "errors",
							// throws JSONException; it is only printed and no message is sent.
							if (jsonObject.getString("success").equals("true")) {
								Message message = new Message();
								message.what = SET_DEFAULT_SUCCESS;
								handler.sendMessage(message);
							} else {
								fail_message = jsonObject.getString("errors");
								Message message = new Message();
								message.what = SET_DEFAULT_FAIL;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 未设置成功, 恢复仍是默认的地址的城市和坐标
						for (AddressListBean bean : list) {
							if (bean.getIs_default().equals("1")) {
								savePosition(bean);
							}
						}
						// Shown after the restore, so the prefs are already reset when the user
						// sees the error.
						Toast.makeText(context, "服务器连接失败!", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/*
	 * 删除地址
	 */
	public void deleteAddress(String url, String sp_id, String address_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("address_id", address_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "删除地址结果:" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getString("success").equals("true")) {
								Message message = new Message();
								message.what = DELETE_ADDRESS_SUCCESS;
								handler.sendMessage(message);
							} else {
								fail_message = jsonObject.getString("errors");
								Message message = new Message();
								message.what = DELETE_ADDRESS_FAIL;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast is shown; the list and prefs are left unchanged.
						Toast.makeText(context, "服务器连接失败!", Toast.LENGTH_SHORT).show();
					}
				});
	}

}
