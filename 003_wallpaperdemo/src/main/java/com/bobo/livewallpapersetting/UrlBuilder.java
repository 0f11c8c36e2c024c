package com.bobo.livewallpapersetting;

import android.content.Context;
import android.net.Uri;

public class UrlBuilder {
	/** The URL of an app's APK on the server; extra, when given, is added to the query as it is. */
	public static String buildDownloadUrl(Context context, int id, String channelId, String userId, int version,
			String packageName, int retype, String extra) {
		// Uri.Builder encodes every parameter, but extra is appended raw. It must already be
		// encoded; for example, "a=1" gives "...&retype=0&a=1".
		String url = Uri.parse(AppConfig.downloadUrl).buildUpon().appendQueryParameter("id", String.valueOf(id))
				.appendQueryParameter("channel", channelId).appendQueryParameter("uid", userId)
				.appendQueryParameter("version", String.valueOf(version)).appendQueryParameter("pkg", packageName)
				.appendQueryParameter("retype", String.valueOf(retype)).build().toString();
		return extra == null ? url : url + "&" + extra;
	}
}
