/*
 * Builds requests to the push server: every call starts from the client parameters (SDK level,
 * device model, host app version code) and adds its own, either to form a download URL or to send
 * a report whose answer is ignored.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ServerApi {
	/**
	 * Base path that endpoint names such as download and tongji are appended to.
	 */
	static final String HOST = "http://push.example/client/spiritnotify/";

	public static class PushAdApi {

		/** The client's own parameters. */
		public static AjaxParams getAjaxParams(Context context) {
			AjaxParams params = new AjaxParams();
			params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
			params.put("model", Build.MODEL);
			try {
				params.put("vc", String.valueOf(context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode));
			} catch (PackageManager.NameNotFoundException e) {
				params.put("vc", "0");
			}
			return params;
		}

		public static String getAppDownloadUrl(Context context, String adId) {
			AjaxParams params = getAjaxParams(context);
			params.put("id", adId);
			params.put("p", context.getPackageName());
			return FinalHttp.getUrlWithQueryString(HOST + "download", params);
		}

		/** Reports an event about an ad's package; the answer is not read. */
		public static void tongji(Context context, int type, String packageName) {
			AjaxParams params = getAjaxParams(context);
			params.put("type", String.valueOf(type));
			params.put("pn", packageName);
			params.put("p", context.getPackageName());
			// The empty callback leaves both success and failure unhandled.
			new FinalHttp().get(HOST + "tongji", params, new AjaxCallBack<String>() {
			});
		}
	}
}
