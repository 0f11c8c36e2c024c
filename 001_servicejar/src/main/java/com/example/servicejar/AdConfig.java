package com.example.servicejar;

import android.content.Context;

/** The ad switches: on unless set off in the preferences "servicejar_ad_config". */
public class AdConfig {
	/**
	 * A missing key reads as true, so each switch stays on until false is written to it.
	 */
	public static final String PREFS = "servicejar_ad_config";

	public static boolean isPushAdEnable(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("push_ad_enable", true);
	}

	public static boolean isInstallNotiEnable(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("install_noti_enable", true);
	}
}
