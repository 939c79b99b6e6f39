/*
 * Main screen for the merchant app. It shows three order-list pages in a ViewPager under a
 * three-tab header, a left sliding menu that opens other screens, and two popup filters that send
 * "action_screen_order_listview" broadcasts carrying a platform code or an entered number.
 * onCreate runs initView and then initTabHost. initView reads the stored shipper name and id,
 * routes the clicks to this activity's onClick, and queues JPush alias and tag registration
 * through mHandler. The window dims while a filter popup is open and is restored when the popup is
 * dismissed. Pressing back twice within 2000 ms ends the process.
 */
package com.pelvolix.ksbmerchant.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.navisdk.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pelvolix.ksbmerchant.adapter.MyFragmentPagerAdapter;
import com.pelvolix.ksbmerchant.fragment.PagerFragment;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity implements OnClickListener {
	/**
	 * The three PagerFragment pages built in initTabHost; null until that runs.
	 */
	private List<Fragment> list = null;
	/**
	 * Tab header views whose indexes match ViewPager page positions; each view's tag holds its own
	 * index.
	 */
	private TextView[] arrTitles = null;
	private ViewPager viewPager_order;
	private LinearLayout linearLayout_headline_bg;
	private SlidingMenu slidingMenu_main;
	private RelativeLayout relativeLayout_my_wallet, relativeLayout_data_statistics, relativeLayout_my_address,
			relativeLayout_about_us, relativeLayout_edit_pass, relativeLayout_exit, relativeLayout_new_order,
			relativeLayout_open, relativeLayuot_platform, relativeLayuot_no;
	/**
	 * Holds whichever filter popup createMenu built last; the row and search-button handlers
	 * dismiss this reference.
	 */
	private PopupWindow mPopupMenu = null;
	private TextView fenge1;
	private SharePrefUtil sp = new SharePrefUtil();
	/**
	 * Read from preferences with "" as the default. sp_name is shown in the menu and used as the
	 * only JPush tag; sp_id is used as the JPush alias.
	 */
	private String sp_name, sp_id;
	private ImageView imageView_new_order, imageView_open, imageView_platform, imageView_bianhao;
	private TextView textView_shipper_name, textView_wait_send, textView_wait_take, textView_abnormal, textView_platform,
			textView_no;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * is always more than 2000 ms later, so it only shows the toast.
	 */
	private long exitTime = 0;

	private MessageReceiver mMessageReceiver;
	public static final String TAG = "---------->TAG";
	/**
	 * Action that MessageReceiver accepts; it is registered with this action by
	 * registerMessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.pelvolix.ksbmerchant.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Last number typed into the number filter popup.
	 */
	private String search_no;

	public static boolean isForeground = false;
	/**
	 * The what codes that mHandler switches on to choose between an alias call and a tag call.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and the layout must be set before
		// initView looks up views. Both init calls share one try block, so an exception in
		// initView also skips initTabHost. Each exception is reported to both crash services.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_selectpt_view);
		try {
			initView();
			initTabHost();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);

		}
	}

	public void initView() {
		// Values stored under "shipper_name" and "sp_id"; they become empty strings when nothing
		// is stored.
		sp_name = sp.getString(MainActivity.this, "shipper_name", "");
		sp_id = sp.getString(MainActivity.this, "sp_id", "");
		viewPager_order = (ViewPager) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.viewPager_main);
		linearLayout_headline_bg = (LinearLayout) findViewById(
				com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_headline_bg);
		imageView_open = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_open);
		relativeLayout_new_order = (RelativeLayout) findViewById(
				com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_new_order);
		imageView_new_order = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_new_order);
		textView_wait_send = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_wait_send);
		textView_wait_take = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_wait_take);
		textView_abnormal = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_abnormal);
		relativeLayout_open = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_open);
		relativeLayuot_platform = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayuot_platform);
		relativeLayuot_no = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayuot_no);
		imageView_platform = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_platform);
		imageView_bianhao = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_bianhao);
		textView_platform = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_platform);
		textView_no = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_no);
		fenge1 = (TextView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.fenge1);

		// 获取侧滑菜单的实例对象
		slidingMenu_main = new SlidingMenu(this);
		slidingMenu_main.setMode(SlidingMenu.LEFT);
		// 设置menu
		slidingMenu_main.setMenu(com.pelvolix.kuaisongbaomerchant.R.layout.slidingmenu_left);
		// 设置左边菜单栏的宽度
		slidingMenu_main.setBehindWidth(4 * getResources().getDisplayMetrics().widthPixels / 5);
		// 设置阴影drawable
		slidingMenu_main.setShadowDrawable(R.drawable.nsdk_drawable_common_btn_white_normal);
		// 将侧滑菜单附加到当前Activity
		slidingMenu_main.attachToActivity(this, 0);

		// These views belong to the menu layout, so they are looked up through slidingMenu_main
		// after setMenu has inflated it, not through the activity.
		textView_shipper_name = (TextView) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.textView_shipper_name);
		relativeLayout_my_wallet = (RelativeLayout) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_my_wallet);
		relativeLayout_data_statistics = (RelativeLayout) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_data_statistics);
		relativeLayout_my_address = (RelativeLayout) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_my_address);
		relativeLayout_about_us = (RelativeLayout) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_about_us);
		relativeLayout_edit_pass = (RelativeLayout) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_edit_pass);
		relativeLayout_exit = (RelativeLayout) slidingMenu_main
				.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_exit);
		textView_shipper_name.setText(sp_name);

		// Every one of these views is handled by the id switch in onClick.
		relativeLayuot_platform.setOnClickListener(this);
		relativeLayuot_no.setOnClickListener(this);
		relativeLayout_my_wallet.setOnClickListener(this);
		relativeLayout_data_statistics.setOnClickListener(this);
		relativeLayout_my_address.setOnClickListener(this);
		relativeLayout_about_us.setOnClickListener(this);
		relativeLayout_edit_pass.setOnClickListener(this);
		relativeLayout_exit.setOnClickListener(this);
		relativeLayout_open.setOnClickListener(this);
		relativeLayout_new_order.setOnClickListener(this);

		// 极光推送设置标签别名
		Set<String> tagSet = new HashSet<String>();
		// The set holds exactly one tag, the shipper name; an unset name adds an empty string.
		tagSet.add(sp_name);

		// Both calls only post messages. The JPush calls run later in mHandler, after initView
		// returns.
		setAlias();
		setTag(tagSet);

	}

	/**
	 * Uses linearLayout_headline_bg from initView, so it must run after initView. The header needs
	 * at least three children, and each must be a TextView, or the cast or index fails and
	 * onCreate catches the exception.
	 */
	public void initTabHost() {
		// 初始化按钮
		arrTitles = new TextView[3];
		for (int i = 0; i < arrTitles.length; i++) {
			// 实例化TextView对象
			arrTitles[i] = (TextView) linearLayout_headline_bg.getChildAt(i);
			// 设置可点击
			arrTitles[i].setEnabled(true);
			// 把当前的标记设置给TextView对象
			arrTitles[i].setTag(i);
			// 给TextView对象设置点击事件
			arrTitles[i].setOnClickListener(new OnClickListener() {
				// The tag set in the loop maps the tapped view to its page; setCurrentItem then
				// triggers onPageSelected, which updates the tab styles.
				@Override
				public void onClick(View v) {
					// 获得当前控件的标记
					int index = (Integer) v.getTag();
					// 关联ViewPager
					viewPager_order.setCurrentItem(index);
				}
			});
		}
		// 把第一个TextView对象设置成不可多次点击
		arrTitles[0].setEnabled(false);
		// Marks tab 0 as selected by hand, because the page-change listener is not called for the
		// page that is shown first.
		arrTitles[0].setTextColor(this.getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.order_tv));
		arrTitles[0].setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night);

		list = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();

		// 创建Fragment 往Fragment中存值
		for (int i = 0; i < 3; i++) {
			// 实例化Fragment对象
			PagerFragment ft = new PagerFragment(this);
			// 往Bundle中存值
			Bundle bun = new Bundle();
			// "tabindex" 0 to 2 tells each PagerFragment which of the three pages it is.
			bun.putInt("tabindex", i);
			// 把数据赋值给Fragment对象
			ft.setArguments(bun);
			list.add(ft);
		}
		// 创建ViewPager的适配器对象
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
		// 给ViewPager设置适配器
		viewPager_order.setAdapter(adapter);
		// 设置ViewPager的滚动监听
		viewPager_order.setOnPageChangeListener(new OnPageChangeListener() {
			// 当前页发生滚动的时候
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// 当前页卡发生改变的时候
			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {
				// 1.把所有的TextView设置成可点击
				for (int i = 0; i < arrTitles.length; i++) {
					// Resets every tab, then highlights only the selected one. For example,
					// selecting page 2 re-enables tabs 0 and 1, turns them white and clears their
					// backgrounds, and disables tab 2 so tapping it again does nothing.
					arrTitles[i].setEnabled(true);
					arrTitles[i].setTextColor(Color.WHITE);
					arrTitles[i].setBackground(null);
				}
				// 2.把当前的TextView设置成不可点击
				arrTitles[position].setEnabled(false);
				arrTitles[position].setTextColor(
						MainActivity.this.getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.order_tv));
				arrTitles[position].setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night);
			}

			// 当ViewPager的滚动状态发生改变的时候
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// One handler for every view that initView wired with this activity; the view id selects
		// the action.
		switch (v.getId()) {
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_open:
			slidingMenu_main.showMenu();
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_new_order:
			// 新建订单
			Intent intent = new Intent(MainActivity.this, NewOrderActivity.class);
			startActivity(intent);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayuot_platform: // 平台筛选
			textView_platform.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.order_tv));
			imageView_platform.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal_night);
			// Dims the window to 0.7 before the popup opens; the popup's dismiss listener sets it
			// back to 1.
			backgroundAlpha(0.7f);
			createMenu(relativeLayuot_platform);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayuot_no: // 编号筛选
			textView_no.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.order_tv));
			imageView_bianhao.setImageResource(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal_night);
			backgroundAlpha(0.7f);
			createMenu(relativeLayuot_no);
			Log.i(TAG, "点击了");
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_my_wallet:
			Intent intent_wallet = new Intent(MainActivity.this, MyWalletActivity.class);
			startActivity(intent_wallet);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_data_statistics:
			Intent intent_statistics = new Intent(MainActivity.this, StatisticsActivity.class);
			startActivity(intent_statistics);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_my_address:
			Intent intent_address = new Intent(MainActivity.this, AddressListActivity.class);
			startActivity(intent_address);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_about_us:
			Intent intent_about_us = new Intent(MainActivity.this, AboutUsActivity.class);
			startActivity(intent_about_us);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_edit_pass:
			Intent intent_edit_pass = new Intent(MainActivity.this, EditPassActivity.class);
			startActivity(intent_edit_pass);
			break;

		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_exit:
			// 退出
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			// Asks for confirmation. The positive button ends the whole process with
			// System.exit(0); the negative button just closes the dialog.
			builder.setTitle("温馨提示");
			builder.setMessage("您是要退出应用吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 退出应用
					System.exit(0);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create().show();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only back-key down events are handled here. Example: a press at 10,000 ms shows the
		// toast and stores 10,000. A press at 11,500 ms (1,500 apart) finishes the activity and
		// exits. A press at 12,500 ms instead shows the toast again and restarts the window.
		// Returning true stops the default back action; other keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 设置标签
	public void setTag(Set<String> set) {
		// The set goes into the message object and reaches the MSG_SET_TAGS branch of mHandler.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, set));

	}

	// 设置别名
	public void setAlias() {
		// sp_id is read when the message is built, so later changes to the field do not affect a
		// message already posted.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, sp_id));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MainActivity.this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MainActivity.this);

	}

	/**
	 * Responds only to intents whose action is MESSAGE_RECEIVED_ACTION and reads the message and
	 * extras strings from it.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The filter has system-high priority and a single action, MESSAGE_RECEIVED_ACTION.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Picks the popup by comparing the view reference with the two filter row fields. Any other
	 * view does nothing and leaves mPopupMenu unchanged.
	 */
	public void createMenu(View view) {

		// 弹出平台筛选菜单
		if (view == relativeLayuot_platform) {
			View menuView = LayoutInflater.from(this).inflate(com.pelvolix.kuaisongbaomerchant.R.layout.popupwindow_screen_platform,
					null);

			LinearLayout linearLayout_tb, linearLayout_ele, linearLayout_bd, linearLayout_mt, linearLayout_ksb;

			linearLayout_tb = (LinearLayout) menuView.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_tb);
			linearLayout_ele = (LinearLayout) menuView.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_ele);
			linearLayout_bd = (LinearLayout) menuView.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_bd);
			linearLayout_mt = (LinearLayout) menuView.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_mt);
			linearLayout_ksb = (LinearLayout) menuView.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_ksb);
			// Full width and content height; the last argument makes the popup focusable, so it
			// takes input such as the number field.
			mPopupMenu = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

			// 获取焦点
			mPopupMenu.setFocusable(true);
			mPopupMenu.setOutsideTouchable(true);

			// A fully transparent background drawable is set together with outside-touchable, so a
			// tap outside the popup dismisses it and fires the dismiss listener.
			ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
			mPopupMenu.setBackgroundDrawable(dw);
			// Anchored below the fenge1 divider, so both filter popups open in the same place.
			mPopupMenu.showAsDropDown(fenge1);

			// Each platform row gets its own MyOnClick; all of them send the broadcast and dismiss
			// through mPopupMenu.
			linearLayout_bd.setOnClickListener(new MyOnClick());
			linearLayout_ele.setOnClickListener(new MyOnClick());
			linearLayout_ksb.setOnClickListener(new MyOnClick());
			linearLayout_mt.setOnClickListener(new MyOnClick());
			linearLayout_tb.setOnClickListener(new MyOnClick());

			// 弹出框消失后改变透明度
			mPopupMenu.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Undoes what onClick did before opening: restores the label color and icon
					// and sets the window alpha back to 1.
					textView_platform.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.pop));
					imageView_platform.setImageResource(R.drawable.nsdk_drawable_common_ic_set_point_white);
					backgroundAlpha(1f);
				}

			});

		} else if (view == relativeLayuot_no) {
			// 弹出编号筛选菜单
			View menuView = LayoutInflater.from(this).inflate(com.pelvolix.kuaisongbaomerchant.R.layout.popupwindow_screen_no, null);
			final EditText editText_search_no = (EditText) menuView
					.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_search_no);
			Button button_search_no = (Button) menuView.findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_search_no);
			mPopupMenu = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
			// 获取焦点
			mPopupMenu.setFocusable(true);
			mPopupMenu.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
			mPopupMenu.setBackgroundDrawable(dw);
			mPopupMenu.showAsDropDown(fenge1);
			// 弹出框消失改变透明度
			mPopupMenu.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					textView_no.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.pop));
					imageView_bianhao.setImageResource(R.drawable.nsdk_drawable_common_ic_set_point_white);
					backgroundAlpha(1f);
				}

			});
			// Only an exact empty string is rejected, with a toast, and the popup stays open.
			// Whitespace-only text is accepted. A valid number is broadcast under "platform_no",
			// and dismissing the popup runs the restore listener above.
			button_search_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					search_no = editText_search_no.getText().toString();
					if (search_no.equals("")) {
						Toast.makeText(MainActivity.this, "编号不能为空", Toast.LENGTH_SHORT).show();
					} else {
						// 订单筛选广播
						Intent refresh_order_list = new Intent();
						refresh_order_list.putExtra("platform_no", search_no);
						refresh_order_list.setAction("action_screen_order_listview");
						MainActivity.this.sendBroadcast(refresh_order_list);
						mPopupMenu.dismiss();
					}
				}
			});

		}

	}

	/**
	 * Maps the tapped platform row to a fixed code (TB, ELE, BD, MT or KSB), broadcasts it under
	 * "platform_name" with the same action as the number filter, and then dismisses the current
	 * popup.
	 */
	class MyOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent refresh_order_list;
			switch (v.getId()) {
			case com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_tb: // 淘宝
				// 订单筛选广播
				refresh_order_list = new Intent();
				refresh_order_list.putExtra("platform_name", "TB");
				refresh_order_list.setAction("action_screen_order_listview");
				MainActivity.this.sendBroadcast(refresh_order_list);
				mPopupMenu.dismiss();
				break;
			case com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_ele: // 饿了么
				// 订单筛选广播
				refresh_order_list = new Intent();
				refresh_order_list.putExtra("platform_name", "ELE");
				refresh_order_list.setAction("action_screen_order_listview");
				MainActivity.this.sendBroadcast(refresh_order_list);
				mPopupMenu.dismiss();
				break;
			case com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_bd: // 百度
				// 订单筛选广播
				refresh_order_list = new Intent();
				refresh_order_list.putExtra("platform_name", "BD");
				refresh_order_list.setAction("action_screen_order_listview");
				MainActivity.this.sendBroadcast(refresh_order_list);
				mPopupMenu.dismiss();
				break;
			case com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_mt: // 美团
				// 订单筛选广播
				refresh_order_list = new Intent();
				refresh_order_list.putExtra("platform_name", "MT");
				refresh_order_list.setAction("action_screen_order_listview");
				MainActivity.this.sendBroadcast(refresh_order_list);
				mPopupMenu.dismiss();
				break;
			case com.pelvolix.kuaisongbaomerchant.R.id.linearLayout_ksb: // 快送宝
				// 订单筛选广播
				refresh_order_list = new Intent();
				refresh_order_list.putExtra("platform_name", "KSB");
				refresh_order_list.setAction("action_screen_order_listview");
				MainActivity.this.sendBroadcast(refresh_order_list);
				mPopupMenu.dismiss();
				break;
			}
		}

	}

	// 设置屏幕透明度
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, from 0.0 (invisible) to 1.0 (opaque);
		// the filters use 0.7 while open and 1 after dismissal.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 设置jpush标签与别名回调
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;
			default:
			}

		}

	};

	/**
	 * Result callback for the tag call, handled the same way as the alias callback.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				break;
			default:
			}

		}

	};

	/**
	 * Runs the queued JPush requests on the thread that created the activity. The alias message
	 * sends the alias with null tags, and the tag message sends the tags with a null alias, so the
	 * two calls go out separately, each with its own callback.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 异步设置别名
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				// msg.obj is the Set that setTag posted with MSG_SET_TAGS, so the unchecked cast
				// matches what was sent.
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;

			default:

			}
		}
	};
}
