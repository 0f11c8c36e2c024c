/*
 * Checks connectivity before network work; getActiveNetworkInfo returns null with no active
 * network, which counts as not connected.
 */
package com.example.servicejar.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	/** Whether the active network is connected. */
	public static boolean isAvalible(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
