/*
 * Started service that routes intents from the library's notifications to PushManager and runs APK
 * downloads on a worker thread. A notification tap carries extra_noti_type, which picks the
 * push-ad or the installation handler; a download intent carries the URL, a destination name and a
 * title for the toast. download streams the body into the download folder under that name, drops
 * TEMP_SUFFIX from it once the copy is complete, and then asks PushManager to refresh the
 * installation notification.
 */
package com.example.servicejar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.common.util.SLog;
import com.example.servicejar.push.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Handles the taps on the library's notifications and downloads the ads' APKs. */
public class CoreService extends Service {
	public static final String ACTION_ACT_NOTIFICATION_CLICKED = "com.example.servicejar.ACTION_ACT_NOTIFICATION_CLICKED";
	public static final String ACTION_DOWNLOAD_APK = "com.example.servicejar.ACTION_DOWNLOAD_APK";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check lets a null intent fall through to START_NOT_STICKY without doing
		// anything.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_ACT_NOTIFICATION_CLICKED.equals(action)) {
			PushManager manager = PushManager.getInstance(this);
			// A type matching neither constant is ignored.
			if (intent.getIntExtra("extra_noti_type", 0) == PushManager.NOTI_TYPE_PUSH_AD) {
				manager.handlePushAdNotiClicked(intent);
			} else if (intent.getIntExtra("extra_noti_type", 0) == PushManager.NOTI_TYPE_INSTALLATION) {
				manager.handleInstallNotiClicked(intent);
			}
		} else if (ACTION_DOWNLOAD_APK.equals(action)) {
			final String url = intent.getStringExtra("download_url");
			final String destName = intent.getStringExtra("dest_name");
			Toast.makeText(this, "开始下载 " + intent.getStringExtra("title_name"), Toast.LENGTH_SHORT).show();
			// Network I/O is not allowed on the main thread, so the copy runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url, destName);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(String url, String destName) {
		File temp = new File(DownloadHelper.getDownloadDir(this), destName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			// Example: com.ad.one_push.apk.tmp becomes com.ad.one_push.apk; a name without the
			// suffix is kept as it is.
			String name = destName.endsWith(DownloadHelper.TEMP_SUFFIX)
					? destName.substring(0, destName.length() - DownloadHelper.TEMP_SUFFIX.length()) : destName;
			temp.renameTo(new File(temp.getParentFile(), name));
			PushManager.getInstance(this).updateInstallationNotification(this);
		} catch (Exception e) {
			// On any failure the partial file is deleted and no notification refresh happens.
			SLog.w("CoreService", "download failed: " + url + " " + e);
			temp.delete();
		}
	}
}
