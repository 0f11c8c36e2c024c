/*
 * Static helpers used by the wallpaper screens: dialogs, package checks, launching and installing
 * apps, sharing text, and plain HTTP GETs. httpGet is the one network call. reportAction runs it
 * on its own thread, and ApkDownloader calls it from its worker thread before installApk opens the
 * file.
 */
package com.bobo.livewallpapersetting.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.bobo.livewallpapersetting.model.AppResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {
	/** Asks whether to download the app; confirm hands on to the callback. */
	public static void showDownloadDialog(Activity activity, AppResource app, DialogInterface.OnClickListener callback) {
		// A null negative listener only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(app.name).setMessage("是否下载 " + app.name + "？")
				.setPositiveButton("下载", callback).setNegativeButton("取消", null).show();
	}

	/**
	 * Installed means getPackageInfo finds the package; NameNotFoundException means it does not.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		// A package without a launch activity gives null, and then nothing is started.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/** Tells the user that the app's install is being prepared. */
	public static void prepareInstall(Context context, AppResource app) {
		Toast.makeText(context, "正在准备安装 " + app.name, Toast.LENGTH_SHORT).show();
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the installer, as ApkDownloader passes one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** Reports a user's action to the server in the background; the answer is not read. */
	public static void reportAction(Context context, String reportUrl, String wallpaperUrl, String appName) {
		// The builder encodes each value. A null wallpaper URL is sent as an empty parameter.
		final String url = Uri.parse(reportUrl).buildUpon().appendQueryParameter("action", "use_wallpaper")
				.appendQueryParameter("wallpaper", wallpaperUrl == null ? "" : wallpaperUrl)
				.appendQueryParameter("app", appName).appendQueryParameter("pkg", context.getPackageName())
				.build().toString();
		new Thread(new Runnable() {
			public void run() {
				try {
					httpGet(url);
				} catch (IOException e) {
					// Failures are only printed; the caller is never told.
					System.out.println("report failed: " + e);
				}
			}
		}).start();
	}

	/** A chooser to send the text; no caller passes an image, so imagePath is not used. */
	public static void share(Activity activity, String title, String subject, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/** The body of a GET; an answer other than 200 is an IOException. */
	public static byte[] httpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any code other than 200, redirects included, becomes an IOException carrying the
			// code and the URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until read returns -1 (or 0), keeping the whole body in memory.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Disconnecting in finally frees the connection on errors too.
			conn.disconnect();
		}
	}
}
