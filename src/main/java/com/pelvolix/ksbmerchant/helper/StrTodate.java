/*
 * Turns "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds, reading it in the device's default
 * time zone.
 */
package com.pelvolix.ksbmerchant.helper;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StrTodate {

	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Null or empty input gives 0, and unparsable input gives null, so callers must handle both
	 * results.
	 */
	public static Long convertStringToDate(String aMask) throws ParseException {
		SimpleDateFormat df = null;
		Date date = null;
		Long l ;
		if (aMask != null && !aMask.equals("")) {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			df = new SimpleDateFormat(dateFormat);
			l = null;
			try {
				date = df.parse(aMask);
			} catch (Exception pe) {
				return l;
			}
			l = date.getTime();
		}else{
			l = Long.valueOf(0);
		}
		return l;
	}
}
