/*
 * Robolectric tests of the push flow against StubServer, which serves ADS as the ad list and
 * records each request. Each test starts with an active network and a fresh PushManager singleton,
 * loads the ads when it needs them, then drives displayAd, the CoreService intents and
 * TopActivity, and checks the notifications, requests, alarms and files they leave. The helpers
 * wait for background work by polling and idling the main looper, because network answers arrive
 * on other threads. The last test checks AnimatorProxy on its own.
 */
package com.example.servicejar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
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
import android.view.ViewGroup;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.jar.nineoldandroids.view.animation.AnimatorProxy;
import com.example.servicejar.push.PushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Same base as ServerApi.HOST, so request URLs recorded by the server can be looked up with
	 * it.
	 */
	static final String API = "http://push.example/client/spiritnotify/";
	/**
	 * Three ads with ids 11 to 13 and packages com.ad.one, com.ad.two and com.ad.three, in the
	 * order displayAd walks them.
	 */
	static final String ADS = "[{\"adId\":\"11\",\"name\":\"One\",\"packageName\":\"com.ad.one\",\"description\":\"first\"},"
			+ "{\"adId\":\"12\",\"name\":\"Two\",\"packageName\":\"com.ad.two\",\"description\":\"second\"},"
			+ "{\"adId\":\"13\",\"name\":\"Three\",\"packageName\":\"com.ad.three\",\"description\":\"third\"}]";
	Application app;
	StubServer server;
	PushManager manager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.startAsProxy();
		server.put(API + "recommend", ADS);
		setNetwork(app, true);
		manager = newManager();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Clears PushManager's static instance by reflection, so getInstance builds a new manager that
	 * only has the persisted state to go on.
	 */
	static PushManager newManager() throws Exception {
		Field instance = PushManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return PushManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static void setNetwork(Context context, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info makes NetUtils.isAvalible return false.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Polls every 20 ms for up to 10 s, idling the main looper between checks so that callbacks
	 * posted there run; a timeout fails the test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Waits for the answer to a request the stand-in has already answered. */
	static void settle() throws InterruptedException {
		// 300 ms gives the callback thread time to post its result before the looper is drained.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	static void loadAds(PushManager manager) throws InterruptedException {
		manager.updatePushAdList();
		waitFor(manager::hasAds);
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private Uri scheduledInstall() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		// Takes the newest scheduled alarm, checks that it opens an APK, and returns the file URI
		// it installs.
		Intent intent = shadowOf(alarms.get(alarms.size() - 1).operation).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		return intent.getData();
	}

	private void setSwitch(String key, boolean on) {
		app.getSharedPreferences(AdConfig.PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
	}

	private File downloaded(String name, int size) throws Exception {
		File f = new File(DownloadHelper.getDownloadDir(app), name);
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	@Test
	public void fetchesAndStoresTheAdList() throws Exception {
		loadAds(manager);
		String request = server.requestsFor(API + "recommend").get(0);
		// The request carries the host package and the client parameters from ServerApi.
		assertTrue(request, request.contains("p=com.example.servicejar") && request.contains("sdk="));
		assertTrue(PushManager.hasAd(app, "com.ad.two"));
		assertFalse(PushManager.hasAd(app, "com.ad.other"));

		// With no answer for recommend the second fetch fails, and the stored ads stay.
		server.remove(API + "recommend");
		manager.updatePushAdList();
		waitFor(() -> server.requestsFor(API + "recommend").size() == 2);
		settle();
		assertTrue(PushManager.hasAd(app, "com.ad.three"));
	}

	@Test
	public void showsTheNextAdNotInstalled() throws Exception {
		loadAds(manager);
		// com.ad.one is installed, so displayAd skips it, shows Two and reports it with
		// pn=com.ad.two.
		install("com.ad.one");
		manager.displayAd();
		assertEquals("Two", title(notification(28)));
		waitFor(() -> server.requestsFor(API + "tongji").size() == 1);
		assertTrue(server.requestsFor(API + "tongji").get(0).contains("pn=com.ad.two"));

		// The stored index still points at Two for the new manager, so Three comes next.
		manager = newManager(); // the last shown index is kept
		manager.displayAd();
		assertEquals("Three", title(notification(28)));

		manager.displayAd(); // past the end: the list is asked for again
		// The refetch shows up as a second recommend request; settle lets its answer land before
		// the next step.
		waitFor(() -> server.requestsFor(API + "recommend").size() == 2);
		settle();

		// With the push switch off, or with no network, the test expects no ad notification under
		// id 28.
		setSwitch("push_ad_enable", false);
		manager.displayAd();
		assertNull(notification(28));

		setSwitch("push_ad_enable", true);
		setNetwork(app, false);
		manager.displayAd();
		assertNull(notification(28));
	}

	@Test
	public void tappingAnAdDownloadsItsApkOrInstallsIt() throws Exception {
		// A 3000-byte body with its first byte set lets the stored copy be checked byte for byte.
		byte[] apk = new byte[3000];
		apk[0] = 'P';
		server.put(API + "download", apk);
		loadAds(manager);
		manager.displayAd();
		Intent tap = shadowOf(notification(28).contentIntent).getSavedIntent();
		// Tapping the ad before its APK exists cancels the notification and starts a download
		// intent whose URL carries id=11.
		Robolectric.buildService(CoreService.class, tap).create().startCommand(0, 1);
		assertNull(notification(28));
		Intent download = shadowOf(app).getNextStartedService();
		assertTrue(download.getStringExtra("download_url").contains("id=11"));
		// Runs that intent and waits for the file under its final name, after .tmp is dropped.
		Robolectric.buildService(CoreService.class, download).create().startCommand(0, 2);
		File file = new File(DownloadHelper.getDownloadDir(app), "com.ad.one_push.apk");
		waitFor(file::exists);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// The same tap with the APK present schedules its install and starts no new download.
		Robolectric.buildService(CoreService.class, tap).create().startCommand(0, 3);
		assertEquals(Uri.fromFile(file), scheduledInstall());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void remindsToInstallTheDownloadedApks() throws Exception {
		// Two pending APKs of 1 MiB and 0.5 MiB: the expected title carries the count 2 and 1.50M,
		// that is 1572864 bytes over 1048576.
		downloaded("com.ad.one.apk", 1024 * 1024);
		File two = downloaded("com.ad.two_push.apk", 512 * 1024);
		manager.updateInstallationNotification(app);
		assertEquals("2款游戏已下载，安装释放1.50M空间", title(notification(27)));

		Intent tap = shadowOf(notification(27).contentIntent).getSavedIntent();
		// The tap opens TopActivity, and its list shows both files, so the intent carries the
		// extra that TopActivity needs.
		Robolectric.buildService(CoreService.class, tap).create().startCommand(0, 1);
		Intent top = shadowOf(app).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		ViewGroup content = Robolectric.buildActivity(TopActivity.class, top).setup().get()
				.findViewById(android.R.id.content);
		ListView list = (ListView) content.getChildAt(0);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		assertNotNull(scheduledInstall());

		// With one APK left, the reminder tap itself is expected to schedule that APK's install.
		new File(DownloadHelper.getDownloadDir(app), "com.ad.one.apk").delete();
		manager.updateInstallationNotification(app);
		tap = shadowOf(notification(27).contentIntent).getSavedIntent();
		Robolectric.buildService(CoreService.class, tap).create().startCommand(0, 2);
		assertEquals(Uri.fromFile(two), scheduledInstall());

		// No reminder is expected with the install switch off, with no network, or once no APK is
		// pending.
		setSwitch("install_noti_enable", false);
		manager.updateInstallationNotification(app);
		assertNull(notification(27));
		setSwitch("install_noti_enable", true);
		setNetwork(app, false);
		manager.updateInstallationNotification(app);
		assertNull(notification(27));
		setNetwork(app, true);
		two.delete();
		manager.updateInstallationNotification(app);
		assertNull(notification(27));
	}

	@Test
	public void animatorProxyTransformsTheView() {
		View view = new View(app);
		view.layout(0, 0, 100, 50);
		// wrap sets the proxy as the view's animation, which getTransformation then applies.
		AnimatorProxy proxy = AnimatorProxy.wrap(view);
		assertSame(proxy, view.getAnimation());
		proxy.setTranslationX(10);
		proxy.setScaleX(2);
		proxy.setAlpha(0.5f);
		proxy.setRotation(30);
		assertEquals(10f, proxy.getTranslationX(), 0);
		assertEquals(2f, proxy.getScaleX(), 0);
		assertEquals(30f, proxy.getRotation(), 0);
		// getX is the left edge 0 plus the translation 10.
		assertEquals(10f, proxy.getX(), 0);
		proxy.setRotation(0);

		Transformation t = new Transformation();
		proxy.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		assertEquals(0.5f, t.getAlpha(), 0);
		// The centre x is 50, so 0 maps to 50 - 100 + 10 = -40 and 100 maps to 50 + 100 + 10 =
		// 160, while y is left unscaled.
		float[] corners = { 0, 0, 100, 50 };
		t.getMatrix().mapPoints(corners); // scaled twice as wide about the centre, then moved by 10
		assertArrayEquals(new float[] { -40, 0, 160, 50 }, corners, 0.01f);
	}
}
