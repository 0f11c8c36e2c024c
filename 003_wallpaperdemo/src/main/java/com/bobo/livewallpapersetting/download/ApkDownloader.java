/*
 * Downloads an APK on a new thread into dir as package_version.apk, then opens the installer for
 * it on the main thread. If the download fails, it shows a failure toast on the main thread
 * instead. The start toast is shown on the calling thread, so startDownload must be called from a
 * looper thread, such as the UI thread.
 */
package com.bobo.livewallpapersetting.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bobo.livewallpapersetting.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/** Downloads an app's APK into a folder on a worker thread, then opens the installer for it. */
public class ApkDownloader {
	public static void startDownload(final Context context, int id, final String name, String packageName,
			int version, final String url, String dir, int retype) {
		// For example, package com.a at version 3 becomes com.a_3.apk, so another version gets its
		// own file.
		final File file = new File(dir, packageName + "_" + version + ".apk");
		// Posting to the main looper lets the installer and the toasts run on the UI thread.
		final Handler ui = new Handler(Looper.getMainLooper());
		Toast.makeText(context, "开始下载 " + name, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			public void run() {
				try {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					// httpGet buffers the whole body and throws on any answer other than 200,
					// which leads to the failure toast.
					out.write(AppUtils.httpGet(url));
					out.close();
					// The installer is opened only after the file has been closed.
					ui.post(new Runnable() {
						public void run() {
							AppUtils.installApk(context, file.getAbsolutePath());
						}
					});
				} catch (final Exception e) {
					ui.post(new Runnable() {
						public void run() {
							Toast.makeText(context, name + " 下载失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
