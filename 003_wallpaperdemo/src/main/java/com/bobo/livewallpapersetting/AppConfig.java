/*
 * Holds the server addresses, this client's channel and user id, and its folders. Static fields
 * are set by init, which must run before apkDir, iconDir or a non-empty userId are used.
 */
package com.bobo.livewallpapersetting;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

/** The app server's addresses and this client's identity and folders. */
public class AppConfig {
	public static final String SERVER = "http://app.example/livewallpaper/";
	public static final String reportUrl = SERVER + "report";
	/**
	 * Both endpoints are fixed suffixes of SERVER.
	 */
	public static final String downloadUrl = SERVER + "download";
	/**
	 * Sent as the channel in appListUrl, and "0" unless code changes it.
	 */
	public static String channelId = "0";
	public static String userId = "";
	public static String apkDir;
	public static String iconDir;

	public static void init(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// If ANDROID_ID is missing, the id becomes an empty string, so URLs never carry the text
		// "null".
		userId = id == null ? "" : id;
		apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/livewallpaper/apk/";
		// APKs go to external storage, while icons go to the app's cache.
		iconDir = context.getCacheDir().getAbsolutePath() + "/icons/";
	}

	/** The list of recommended apps for this client. */
	public static String appListUrl() {
		// The values are joined without URL-encoding; for example, channel 0 and uid abc give
		// SERVER + "apps?channel=0&uid=abc".
		return SERVER + "apps?channel=" + channelId + "&uid=" + userId;
	}
}
