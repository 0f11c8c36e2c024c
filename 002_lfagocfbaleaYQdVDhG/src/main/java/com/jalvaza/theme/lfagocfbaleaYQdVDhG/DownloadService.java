/*
 * Downloads one launcher APK from DOWNLOAD_URL into the external download directory on a worker
 * thread, and shows the percentage in one ongoing notification. startDownload checks storage and
 * network, then DownloadRunnable streams the file and ends in either notifyError or notifySuccess,
 * and notifySuccess opens the package installer. The fields mState, mId, mNotification and
 * mContentIntent are shared by the main thread and the download thread. After a success, either
 * InstallReceiver or a 60-second timeout on mHandler stops the service and kills the process.
 */
package com.jalvaza.theme.lfagocfbaleaYQdVDhG;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

/**
 * <pre>
 *
 *
 *	程序将下载文件存储在sdcard的download目录下
 *	service完成了从下载起始到下载完成后打开安装页面的全部流程
 *
 *
 * </pre>
 */
public class DownloadService extends Service {

	/**
	 * Lifecycle of one run: onCreate sets REST, startDownload sets DOWNLOADING, notifyError sets
	 * FAILED and notifySuccess sets SUCCESS. onStart reads it to ignore repeat starts while a
	 * download is running.
	 */
	private static final int STATE_REST = 0;
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAILED = 3;

	/**
	 * These values index mTips, so ERROR_NETWORK (1) selects the second message; they must stay in
	 * the same order as that array.
	 */
	private static final int ERROR_SDCARD = 0;
	private static final int ERROR_NETWORK = 1;
	private static final int ERROR_ALL = 2;
	private static final int ERROR_DOWNLOAD = 3;

	private static String DOWNLOAD_URL = "[[downloadurl]]";
	private static final String TITLE = "下载桌面工具";
	public static final String LAUNCHER_PKG = "com.jalvaza.launcher3d";
	
	public static final int RESULT_START_SUCCESS = 0;
	public static final int RESULT_NETWORK_ERROR = 1;
	
	private int mState;
	/**
	 * Notification id of the current run; -1 means nothing is posted, and InstallReceiver resets
	 * it to -1 after cancelling.
	 */
	private int mId = -1;
	private PendingIntent mContentIntent;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Handler mHandler;
	private InstallReceiver mInstallReceiver;

	private String[] mTips = new String[] { "未检测到SD卡，请重试",
			"网络连接错误，请重试", "未检测到SD卡，网络连接错误，请重试", "下载错误，请重试" };

	@Override
	public void onCreate() {
		super.onCreate();
		mState = STATE_REST;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A second start while the worker thread runs is dropped, so two threads never write the
		// same file or notification.
		if (mState == STATE_DOWNLOADING) {
			return;
		}

		// 先清楚桌面程序通知栏
		if (mId != -1) {
			mNotificationManager.cancel(mId);
			// After a success, the 60-second timeout and the package receiver are still pending;
			// clearing them first stops the old timeout from killing the process during the new
			// download.
			if (mState == STATE_SUCCESS && mInstallReceiver != null
					&& mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				unregisterReceiver(mInstallReceiver);
				mInstallReceiver = null;
			}
		}

		startDownload();

	}
	
	/**
	 * stopSelf alone would leave the process alive; killing our own pid also ends any activity
	 * running in the same process.
	 */
	private void finish() {
		stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 启动下载并显示通知栏
	 */
	public void startDownload() {
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon;
		mNotification.tickerText = "开始下载";

		Intent notificationIntent = new Intent("android.intent.action.RUN");
		mContentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The millisecond clock is truncated to its low 32 bits, which gives each run a fresh
		// notification id.
		mId = (int) System.currentTimeMillis();

		boolean isSdcardAvailable = isSdcardAvailable();
		boolean isNetworkAvailable = isNetworkAvailable();

		if (isSdcardAvailable && isNetworkAvailable) {
			String text = "正在下载-0%";
			mNotification.setLatestEventInfo(this, TITLE, text, mContentIntent);
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(mId, mNotification);

			new Thread(new DownloadRunnable()).start();
			mState = STATE_DOWNLOADING;
		} else {
			int errorType;
			// Both checks failing gives ERROR_ALL (2), missing storage alone gives ERROR_SDCARD
			// (0), and otherwise only the network failed, giving ERROR_NETWORK (1).
			if (!isSdcardAvailable && !isNetworkAvailable) {
				errorType = ERROR_ALL;
			} else if (!isSdcardAvailable) {
				errorType = ERROR_SDCARD;
			} else {
				errorType = ERROR_NETWORK;
			}
			notifyError(errorType);
		}
	}

	/**
	 * 错误提示，状态切换
	 */
	private void notifyError(int error) {
		// error indexes mTips directly, so only the four ERROR_ constants are valid.
		// FLAG_AUTO_CANCEL replaces the ongoing flag so the user can dismiss the notice.
		mNotification.setLatestEventInfo(this, TITLE, mTips[error],
				mContentIntent);
		mNotification.when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(mId, mNotification);
		mState = STATE_FAILED;
	}

	/**
	 * 下载完成后启动安装，并更新通知栏为点击后启动安装的提示
	 */
	private void notifySuccess(String filePath) {
		// The same intent serves both the notification tap and the immediate startActivity below,
		// so the user can reopen the installer later from the notification.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		mNotification.when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.setLatestEventInfo(this, TITLE, "下载完成，点击开始安装",
				contentIntent);
		mNotificationManager.notify(mId, mNotification);
		
		// 监听桌面安装完成后就退出service
		startActivity(intent);
		// notifySuccess runs on the download thread, so receiver registration and the timeout are
		// posted to the main looper. The handler is reused across runs so that onStart can clear
		// its callbacks.
		if(mHandler == null){
			mHandler = new Handler(getMainLooper());
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A receiver left over from an earlier success is unregistered before it is
				// replaced, so only one receiver listens at a time.
				if(mInstallReceiver == null){
					mInstallReceiver = new InstallReceiver();
				}else{
					unregisterReceiver(mInstallReceiver);
					mInstallReceiver = new InstallReceiver();
				}
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				registerReceiver(mInstallReceiver, filter);
			}
		});
		// If the launcher package is not added within 60000 ms (one minute), the receiver is
		// dropped and the service and process end anyway.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mInstallReceiver != null)
				unregisterReceiver(mInstallReceiver);
				mInstallReceiver = null;
				finish();
				
			}
		},60000);
		mState = STATE_SUCCESS;
	}

	private class InstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The package name is the scheme-specific part of the package: data URI. Installs
				// of other packages are ignored, and the receiver stays registered.
				String packageName = intent.getData().getSchemeSpecificPart();
				if (LAUNCHER_PKG.equals(packageName)) {
					if (mId != -1) {
						mNotificationManager.cancel(mId);
						mId = -1;
					}
					unregisterReceiver(this);
					mInstallReceiver = null;
					if(mHandler!=null){
						// Removing callbacks cancels the pending 60-second timeout, so it cannot
						// run a second unregister after this one.
						mHandler.removeCallbacksAndMessages(null);
					}
					finish();
				}
			}
		}

	}

	/**
	 * <pre>
	 * 
	 * 下载runnable，使用HttpURLConnection实现
	 * 
	 * 
	 * </pre>
	 */
	private class DownloadRunnable implements Runnable {

		@Override
		public void run() {
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(DOWNLOAD_URL);
				conn = (HttpURLConnection) url
						.openConnection();
				// getResponseCode opens the connection itself, so a 404 is caught before anything
				// is read.
				if(404 == conn.getResponseCode()){
					notifyError(ERROR_DOWNLOAD);
					return ;
				}
				conn.connect();
				int fileLenth = conn.getContentLength();
				// A length of 1024 bytes or less, including -1 for an unknown length, is treated
				// as a failed download.
				if (fileLenth <= 1024) {
					notifyError(ERROR_DOWNLOAD);
					return;
				}
				ReadableByteChannel rbc = Channels.newChannel(conn
						.getInputStream());

				String filePath = Environment.getExternalStorageDirectory()
						.getPath() + "/download/JalvazaLauncher3.apk";

				// Any earlier copy is deleted and missing parent directories are created, so each
				// transfer starts on an empty file.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				fos = new FileOutputStream(filePath);
				FileChannel fileChannel = fos.getChannel();
				long position = 0L;
				// Each transferFrom moves at most 40960 bytes from the network channel and writes
				// them at the running position.
				int size = 40 * 1024;
				int preSize = 0;
				while (position < fileLenth) {
					long count = fileChannel.transferFrom(rbc, position, size);
					if (count > 0) {
						position += count;
						// Progress is a whole percentage. For a 409600-byte file, after 40960
						// bytes it is 40960*100/409600 = 10. The notification is re-posted only
						// when this value grows, so there are at most 100 updates.
						int curSize = (int) (position * 100 / fileLenth);
						if (curSize > preSize) {
							preSize = curSize;
							mNotification.setLatestEventInfo(
									DownloadService.this, TITLE, "正在下载-"
											+ curSize + "%", mContentIntent);

							mNotificationManager.notify(mId, mNotification);
						}
					} else {
						// count =0 ,表示文件下载错误或者被停止
						break;
					}
				}
				fileChannel.close();
				conn.disconnect();
				// A loop that broke early leaves position short of the length, and the run ends in
				// the download error instead of the installer.
				if (position == fileLenth) {
					notifySuccess(filePath);
				} else {
					notifyError(ERROR_DOWNLOAD);
				}
			} catch (MalformedURLException e) {
				notifyError(ERROR_DOWNLOAD);
				e.printStackTrace();
			} catch (IOException e) {
				notifyError(ERROR_DOWNLOAD);
				e.printStackTrace();
			} catch (Exception e) {
				notifyError(ERROR_DOWNLOAD);
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early 404 and short-length returns, to release
				// the file and the connection.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Requires an active network that reports itself connected; when there is no active
		// network, the result is false.
		return info != null && info.isConnected();
	}

	private boolean isSdcardAvailable() {
		// Only media mounted read-write counts; read-only or absent storage returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
