// Stand-in for the afinal library's FinalHttp (no registry here serves afinal): a GET through HttpURLConnection on a
// background thread; the body, read as UTF-8 text, or the failure goes to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params == null) return url;
		String query = params.getParamString();
		return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	public void get(String url, AjaxParams params, final AjaxCallBack<String> callBack) {
		final String whole = getUrlWithQueryString(url, params);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(whole).openConnection();
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + code);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						in.transferTo(body);
					}
					final String text = body.toString("UTF-8");
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
