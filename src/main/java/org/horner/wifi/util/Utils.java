/*
 * Two static helpers: an external-storage check and an IPv4 formatter.
 */
package org.horner.wifi.util;

import android.os.Environment;

public class Utils {

	/**
	 * 外部存储已挂载并可写
	 */
	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * WifiInfo.getIpAddress() (little-endian) to "a.b.c.d"
	 */
	public static String int2Ip(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
