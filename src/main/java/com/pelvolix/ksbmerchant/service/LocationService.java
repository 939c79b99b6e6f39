/*
 * Runs a single location lookup and then stops itself. onCreate configures the client to return
 * addresses and starts it on a separate thread, while onStartCommand records which screen the
 * caller wants filled. The listener saves the coordinates, and when an address is present it
 * writes that address into static fields of SetAddressActivity or AddAddressActivity, stores its
 * parts in shared preferences and stops the service. A null fix is retried, and a null fix or an
 * address with no province, city and district is posted to the handler, which stops the service
 * and shows a failure dialog.
 */
package com.pelvolix.ksbmerchant.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.pelvolix.ksbmerchant.activity.AddAddressActivity;
import com.pelvolix.ksbmerchant.activity.SetAddressActivity;
import com.pelvolix.ksbmerchant.dialog.CustomDialog;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;

public class LocationService extends Service {
	private static final String TAG = "LocalTestService--->";

	private LocationClient mLocationClient;

	private static final int UPDATE_LOCATION_INFO = 303;

	private static final int CANNOT_GET_LOCATION = 305;

	private int flag;

	/**
	 * Restarts left after a null fix, reset to 2 by localThread: two null fixes each restart the
	 * client, and a third reports failure.
	 */
	private int time = 2;
	/**
	 * Used only in a log line.
	 */
	private int i = 0;

	private SharePrefUtil sp = new SharePrefUtil();

	/**
	 * Holds the most recent failure dialog and is replaced each time one is shown.
	 */
	private CustomDialog dialog;

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				if (time > 0) {
					mLocationClient.start();
					time--;
				} else {
					Message msg = new Message();
					msg.what = CANNOT_GET_LOCATION;
					handler.sendMessage(msg);
				}
			} else {
				Log.i("LocationService", "获取到定位信息纬度："
						+ location.getLatitude());
				// Latitude goes to "sp_y" and longitude to "sp_x" before the address check, so the
				// coordinates are kept even when the address is empty.
				SharePrefUtil.saveString(LocationService.this, "sp_y",
						String.valueOf(location.getLatitude()));
				Log.i("LocationService", "获取到定位信息经度："
						+ String.valueOf(location.getLongitude()));
				SharePrefUtil.saveString(LocationService.this, "sp_x",
						String.valueOf(location.getLongitude()));
				Log.i("LocationService", "获取到定位信息地址：" + location.getAddrStr());
				Log.i("LocationService", "获取到定位信息省份："
						+ location.getProvince());
				Log.i("LocationService", "获取到定位信息城市："
						+ location.getCity());
				Log.i("LocationService", "获取到定位信息城市citycode："
						+ location.getCityCode());
				Log.i("LocationService", "获取到定位信息区/县："
						+ location.getDistrict());
				Log.i("LocationService", "获取到定位信息街道："
						+ location.getStreet());
				Log.i("LocationService", "获取到定位信息街道号码："
						+ location.getStreetNumber());
				Log.i("LocationService", "获取到定位信息楼层信息："
						+ location.getFloor());
				// String.valueOf turns a null into "null", so this branch runs only when all three
				// parts are missing; one present part counts as success.
				if (String.valueOf(location.getProvince()).equals("null")
						&& String.valueOf(location.getCity()).equals("null")
						&& String.valueOf(location.getDistrict()).equals(
								"null")) {
					Message msg = new Message();
					msg.what = CANNOT_GET_LOCATION;
					handler.sendMessage(msg);
				} else {
					// Flag 1 fills SetAddressActivity and makes its region field non-focusable,
					// flag 2 fills AddAddressActivity, and other values skip the UI.
					if (flag == 1) {
						SetAddressActivity.editText_ssq.setText(location
								.getProvince()
								+ "/"
								+ location.getCity()
								+ "/"
								+ location.getDistrict());
						SetAddressActivity.editText_street.setText(location
								.getStreet() + location.getStreetNumber());
						SetAddressActivity.editText_ssq.setFocusable(false);
					} else if (flag == 2) {
						AddAddressActivity.editText_ssq.setText(location
								.getProvince()
								+ "/"
								+ location.getCity()
								+ "/"
								+ location.getDistrict());
						AddAddressActivity.editText_street.setText(location
								.getStreet() + location.getStreetNumber());
					}
					SharePrefUtil.saveString(LocationService.this, "street",
							location.getStreet() + location.getStreetNumber());
					SharePrefUtil.saveString(LocationService.this, "city",
							location.getCity());
					SharePrefUtil.saveString(LocationService.this, "district",
							location.getDistrict());
					// Province is stored through String.valueOf, so a missing province is saved as
					// "null", while city and district are passed as returned.
					SharePrefUtil.saveString(LocationService.this, "province",
							String.valueOf(location.getProvince()));
					Toast.makeText(getApplicationContext(), "定位成功", Toast.LENGTH_SHORT).show();
				}
				// Runs for both address outcomes, so the first non-null fix always ends the
				// service.
				Intent sIntent = new Intent();
				sIntent.setAction("com.ksb.service.LocationService");
				sIntent.setPackage(getPackageName());
				stopService(sIntent);
			}
		}
	}

	/**
	 * Created with the service on its main thread, so the listener's failure messages build the
	 * dialog on that thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANNOT_GET_LOCATION:
				Intent sIntent = new Intent();
				sIntent.setAction("com.ksb.service.LocationService");
				sIntent.setPackage(getPackageName());
				stopService(sIntent);
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						LocationService.this);
				View view = LayoutInflater.from(LocationService.this).inflate(
						R.layout.dialog_location_fail, null);
				customBuilder.setContentView(view);
				customBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Restarts the client without resetting time, so after a null-fix
								// failure the next null result reports failure again at once.
								mLocationClient.start();
								dialog.dismiss();
							}
						});
				dialog = customBuilder.create();
				// A service has no activity window, so the dialog uses a system alert window type
				// in order to appear.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				break;
			}
		}
	};

	// 启动定位的线程
	private Thread localThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Starts the client and refills the retry budget for this run.
			mLocationClient.start();
			time = 2;
			Log.i(TAG, "LocalTestService" + i++);
		}
	});

	@Override
	public void onCreate() {
		Log.i(TAG, "LocalTestService--------onCreate");
		super.onCreate();
		initLocation();
		// Runs after initLocation, so the client and its listener already exist when start is
		// called.
		localThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Throws if the intent has no extras; StartLocation always supplies "flag". A sticky
		// restart after the process was killed delivers no intent, and keeps flag 0.
		if (intent != null) {
			flag = intent.getExtras().getInt("flag");
		}
		Log.i(TAG, flag + "..");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "LocalTestService--------onDestroy");
		super.onDestroy();
		// Stops the client so no further fixes reach the listener.
		mLocationClient.stop();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "LocalTestService--------onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "LocalTestService--------onUnbind");
		return super.onUnbind(intent);
	}

	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mLocationClient.registerLocationListener(new MyLocationListener());// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setLocationMode(LocationMode.Hight_Accuracy);
		// The listener reads province, city, district and street, which this option asks the
		// client to include.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 判断GPS是否开启，GPS和网络定位都开启才认为是开启的
	 * 
	 * @param context
	 * @return true 表示开启
	 */
	public static final boolean GPSIsOPen(Context context) {
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = alm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean network = alm
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		// Both providers must be enabled, so GPS on with network location off returns false.
		if (gps && network) {
			return true;
		}
		return false;
	}
}
