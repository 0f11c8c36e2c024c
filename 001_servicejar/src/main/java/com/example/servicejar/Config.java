/*
 * Persists the index of the last push ad shown in private preferences; getPushAdLastIndex returns
 * -1 until setPushAdLastIndex has stored a value, and commit writes it before returning.
 */
package com.example.servicejar;

import android.content.Context;

/** The library's own state, kept between runs. */
public class Config {
	static final String PREFS = "servicejar_config";

	public static int getPushAdLastIndex(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("push_ad_last_index", -1);
	}

	public static void setPushAdLastIndex(Context context, int index) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("push_ad_last_index", index).commit();
	}
}
