/*
 * Robolectric tests of the theme app's MainActivity and DownloadService. They check which launcher
 * the apply dialog starts. They check that the bundled launcher APK is copied and opened in the
 * installer, or that the service is started when the copy fails. They also check how the service
 * reports success and each failure through notifications. Helpers register fake packages and a
 * connected network on the shadow system services, and a StubServer serves the APK bytes. The
 * service's URL is replaced through reflection, so DownloadService must keep a static field named
 * DOWNLOAD_URL.
 */
package com.jalvaza.theme.lfagocfbaleaYQdVDhG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
	/**
	 * The MIME type expected on every installer intent that these tests check.
	 */
	static final String APK = "application/vnd.android.package-archive";
	/**
	 * This URL is put on the stub server and written into DownloadService, so the service fetches
	 * its bytes from the stub.
	 */
	static final String URL = "http://launcher.example/JalvazaLauncher3.apk";
	/**
	 * Stays null unless a test starts a server, which is why stopServer checks for null.
	 */
	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/**
	 * Registers a package on Robolectric's shadow PackageManager with only a name and a
	 * versionCode, which is enough for code that reads a launcher's version. Callers remove the
	 * package again so the next case starts clean.
	 */
	static void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Presses a button on the newest dialog, then runs the queued main-looper tasks. Without this,
	 * the click's effects (a started activity, finishing) would not be visible to the next
	 * assertion.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void applyStartsTheInstalledLauncherWithThisTheme() {
		// Each case lists "package:version" pairs separated by commas. For example, launcher2 at
		// 39 together with launcher3d at 1 must start launcher3d, while launcher2 at 40 alone
		// starts launcher2.
		String[][] cases = { // installed launchers, then the started package and class
				{ "com.jalvaza.launcher2:40", "com.jalvaza.launcher2", "com.jalvaza.launcher3d.Launcher" },
				{ "com.jalvaza.launcher2:39,com.jalvaza.launcher3d:1", "com.jalvaza.launcher3d", "com.jalvaza.launcher3d.Launcher" },
				{ "com.jalvaza.launcher3d:1", "com.jalvaza.launcher3d", "com.jalvaza.launcher3d.Launcher" } };
		for (String[] c : cases) {
			// Splits "com.jalvaza.launcher2:39" into the name and the version 39.
			for (String p : c[0].split(",")) install(p.split(":")[0], Integer.parseInt(p.split(":")[1]));
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			assertEquals("应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			click(AlertDialog.BUTTON_POSITIVE);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[1], started.getComponent().getPackageName());
			assertEquals(c[2], started.getComponent().getClassName());
			// The started launcher is told which theme to use by this app's own package name.
			assertEquals(activity.getPackageName(), started.getStringExtra("theme"));
			assertTrue(activity.isFinishing());
			// Removing the packages keeps the next case from seeing the launchers of the one
			// before.
			for (String p : c[0].split(",")) shadowOf(activity.getPackageManager()).removePackage(p.split(":")[0]);
		}
		// With every case's launchers removed, the negative button must only finish the activity
		// and start nothing.
		MainActivity cancelled = Robolectric.setupActivity(MainActivity.class);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}

	@Test
	public void installCopiesTheBundledLauncherOrElseDownloadsIt() throws Exception {
		File copy = RuntimeEnvironment.getApplication().getFileStreamPath("temp"); // private, not on the SD card
		// Covers a device with no launcher, then one with only launcher2 at version 39; both must
		// take the install path.
		for (int old : new int[] { 0, 39 }) { // no launcher, then an old launcher2 alone
			if (old > 0) install("com.jalvaza.launcher2", old);
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("安装"));
			click(AlertDialog.BUTTON_POSITIVE);
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The installer must open the private copy, and its bytes must equal the launcher3.apk
			// asset exactly.
			assertEquals(Uri.fromFile(copy), view.getData());
			assertEquals(APK, view.getType());
			try (InputStream asset = activity.getAssets().open("launcher3.apk")) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
			}
		}
		copy.delete();
		// A directory at the copy's path makes the copy fail, so the activity must fall back to
		// starting DownloadService.
		copy.mkdirs(); // the copy cannot be written
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(DownloadService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Overwrites the static URL field through reflection so the download goes to the stub server.
	 */
	private static void setDownloadUrl(String url) throws Exception {
		Field field = DownloadService.class.getDeclaredField("DOWNLOAD_URL");
		field.setAccessible(true);
		field.set(null, url);
	}

	/**
	 * Sets a connected Wi-Fi network as the active one. ThemeStart uses this as well.
	 */
	static void connectNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the service and waits for a notification whose text matches. */
	private static boolean runDownload(String expected) throws InterruptedException {
		// Creates the service and delivers a single start command. The download runs on another
		// thread, so the loop below polls the notifications instead of asserting at once.
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls every 20 ms for up to 10 seconds and returns false if no notification text ever
		// matches.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (expected.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					// Runs the tasks the download thread posted to the main thread before the
					// caller checks their effects.
					ShadowLooper.idleMainLooper();
					return true;
				}
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void downloadServiceFetchesTheLauncherAndOpensTheInstaller() throws Exception {
		server = StubServer.startAsProxy();
		// Fills 50 KB with the byte 7, enough to pass the service's check against short bodies.
		byte[] apk = new byte[50 * 1024];
		Arrays.fill(apk, (byte) 7);
		server.put(URL, apk);
		setDownloadUrl(URL);
		// The service checks both mounted storage and a network, as
		// downloadServiceTellsWhatIsMissing shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		connectNetwork();

		assertTrue(runDownload("下载完成，点击开始安装"));
		File file = new File(Environment.getExternalStorageDirectory(), "download/JalvazaLauncher3.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Application app = RuntimeEnvironment.getApplication();
		Intent installer = null;
		// Waits up to 250 × 20 ms = 5 s for the installer activity to be started.
		for (int i = 0; i < 250 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
			Thread.sleep(20); // the download thread notifies before it starts the installer
		}
		assertEquals(Uri.parse("file://" + file.getPath()), installer.getData());
		assertEquals(APK, installer.getType());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only once the install receiver is registered does the PACKAGE_ADDED broadcast below
		// reach it and clear the notification.
		for (int i = 0; i < 250 && shadowOf(app).getRegisteredReceivers().isEmpty(); i++) {
			Thread.sleep(20); // the download thread posts the install receiver to the main thread
			ShadowLooper.idleMainLooper();
		}
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jalvaza.launcher3d")));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		server.remove(URL);
		// A URL the server no longer serves must end in the error notification.
		assertTrue(runDownload("下载错误，请重试"));
		// Clears the earlier error notification so it cannot satisfy the next runDownload match by
		// itself.
		nm.cancelAll();
		server.put(URL, "too short"); // under 1 KB: an error, not an endless download
		assertTrue(runDownload("下载错误，请重试"));
	}

	@Test
	public void downloadServiceTellsWhatIsMissing() throws Exception {
		connectNetwork(); // the SD card is removed on a fresh device
		// With the network connected but storage left unmounted, the service reports the missing
		// SD card.
		assertTrue(runDownload("未检测到SD卡，请重试"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null active network with storage mounted must give the network error instead.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(runDownload("网络连接错误，请重试"));
	}
}
