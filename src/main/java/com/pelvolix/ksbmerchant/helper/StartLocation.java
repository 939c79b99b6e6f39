/*
 * Starts a location lookup only when both GPS and network location are on, as reported by
 * LocationService.GPSIsOPen. In that case it starts LocationService from a new thread and passes
 * this object's flag as the "flag" extra, which the service uses to pick the form that receives
 * the address. Otherwise it shows a dialog that either opens the location settings or ends the
 * process. The context must be able to show a dialog, because the dialog appears whenever location
 * is off.
 */
package com.pelvolix.ksbmerchant.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.pelvolix.ksbmerchant.service.LocationService;

/**
 * gps开启
 */
public class StartLocation {

	private Context context;
	/**
	 * Becomes the service's "flag" extra: 1 and 2 choose which address screen is filled, and any
	 * other value only saves the result.
	 */
	private int flag;

	public StartLocation(Context context, int flag){
		this.context = context;
		this.flag = flag;
	}
	
	public void isOpenGps() {

		if (LocationService.GPSIsOPen(context)) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent sIntent = new Intent(context, LocationService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", flag);
					sIntent.putExtras(bundle);
					// This action plus the app's package is the same intent the service later
					// passes to stopService.
					sIntent.setAction("com.ksb.service.LocationService");
					sIntent.setPackage(context.getPackageName());
					context.startService(sIntent);
				}
			}).start();
		} else {

			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setMessage("GPS未打开,请设置");
			ab.setPositiveButton("设置",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// A new task is needed because the context may not be an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								// If no activity handles the location settings action, the same
								// intent is retried with the general settings screen, and a
								// failure there is ignored.
								intent.setAction(Settings.ACTION_SETTINGS);
								try {
									context.startActivity(intent);
								} catch (Exception e) {

								}
							}
						}
					});

			ab.setNegativeButton("退出",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process, not only the dialog.
							System.exit(0);
						}
					});
			ab.show();

		}
	}
}
