/*
 * Drives MainActivity end to end under Robolectric. Before each test a StubServer becomes the
 * JVM's HTTP proxy, so every URL the app fetches is answered from what the test put there, and
 * tearDown stops it again. waitFor polls a condition while draining the main looper, so results
 * posted by background threads get handled. install registers launchable packages in the shadow
 * PackageManager, and systemWallpaper reads what the WallpaperManager shadow holds. The tests
 * cover the gallery, setting the wallpaper with or without the launcher, reporting, paging and
 * storing the app list, taps on apps, the featured app and sharing.
 */
package com.jalvaza.wallpaper_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;

import android.view.View;
import android.widget.GridView;

import com.bobo.livewallpapersetting.AppConfig;
import com.bobo.livewallpapersetting.db.AppResourceDao;
import com.bobo.livewallpapersetting.model.AppResource;
import com.myproject3.wallpaper.app.R;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {
	/**
	 * The app's requests are checked under this prefix: the list at SERVER + "apps" and reports at
	 * SERVER + "report".
	 */
	static final String SERVER = "http://app.example/livewallpaper/";
	/**
	 * The MIME type each installer intent must carry.
	 */
	static final String APK = "application/vnd.android.package-archive";
	static final String ICON = "http://app.example/icons/featured.png";
	static final String BANNER = "http://app.example/pics/banner.png";
	/**
	 * Seven apps. Ids 1–5 have retype 0 and type 1, except id 3, which has type 2. Id 6 is the
	 * only retype-1 app, with an icon URL, and id 7 is retype 2, with an ad picture. UiHandler
	 * therefore puts five apps in localApps and one each in downloadApps and bannerApps.
	 */
	static final String APPS = "[" + local(1, "com.local.a", 1) + "," + local(2, "com.local.b", 1) + ","
			+ local(3, "com.local.c", 2) + "," + local(4, "com.local.d", 1) + "," + local(5, "com.local.e", 1)
			+ ",{\"id\":6,\"name\":\"Featured\",\"package_name\":\"com.featured\",\"type\":1,\"retype\":1,"
			+ "\"version\":3,\"iconurl\":\"" + ICON + "\"},{\"id\":7,\"name\":\"Banner\","
			+ "\"package_name\":\"com.banner\",\"type\":1,\"retype\":2,\"adpic\":\"" + BANNER + "\"}]";
	Application app;
	StubServer server;

	/**
	 * JSON for a retype-0 app named "App" plus its id, version 1. The type decides how a tap
	 * installs it: 1 downloads from the server, 2 uses the assets APK, as
	 * tappingAnAppOpensOrInstallsIt checks.
	 */
	static String local(int id, String pkg, int type) {
		return "{\"id\":" + id + ",\"name\":\"App" + id + "\",\"package_name\":\"" + pkg + "\",\"type\":" + type
				+ ",\"retype\":0,\"version\":1}";
	}

	/** Serves the app list, the featured app's icon and the banner's picture. */
	static void serveApps(StubServer server) throws Exception {
		server.put(SERVER + "apps", APPS);
		// An 8×8 PNG at quality 100 is served as both the icon and the banner picture; the tests
		// check only that it arrives.
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xFFFFA000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.put(ICON, png.toByteArray());
		server.put(BANNER, png.toByteArray());
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// From here on, every plain HTTP request of the JVM goes through this server.
		server = StubServer.startAsProxy();
		// Every test runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Also clears the proxy properties, so the next test's server takes over cleanly.
		server.stop();
	}

	/**
	 * Checks the condition, fails with "timed out" once 10 s have passed, and otherwise sleeps 20
	 * ms and drains the main looper before checking again.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Starts MainActivity and waits for its gallery. */
	static MainActivity start() throws InterruptedException {
		// setup() creates, starts, resumes and shows the activity, and the wallpapers load in the
		// background, so this waits until the gallery adapter holds three entries.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.gallery.getAdapter().getCount() == 3);
		return activity;
	}

	/**
	 * Registers a package with a main activity, pkg + ".Main", that answers MAIN with category
	 * LAUNCHER, so the app finds the package installed and can open it.
	 */
	static PackageInfo install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
		return info;
	}

	/**
	 * Null until something sets the system wallpaper.
	 */
	private Bitmap systemWallpaper() {
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks a new start: the
	 * launcher's Launcher component with the extra "wallpaper" set to true.
	 */
	private void assertDesktopOpened(MainActivity activity) {
		Intent desktop = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.jalvaza.launcher2", "com.jalvaza.launcher3d.Launcher"),
				desktop.getComponent());
		assertTrue(desktop.getBooleanExtra("wallpaper", false));
	}

	@Test
	public void galleryShowsEveryWallpaperAndTheSelectedOneWhole() throws Exception {
		MainActivity activity = start();
		String[] names = app.getResources().getStringArray(R.array.wallpaper_file_names);
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], activity.wallpaperItems.get(i).name);
		}
		activity.gallery.setSelection(1);
		// Selection reaches the activity through the main looper, so the looper is drained before
		// the asserts.
		ShadowLooper.idleMainLooper();
		assertSame(activity.wallpaperItems.get(1), activity.selectedWallpaper);
		// The same Bitmap object must be on screen.
		assertSame(activity.selectedWallpaper.fullBitmap,
				((BitmapDrawable) activity.wallpaperView.getDrawable()).getBitmap());
	}

	@Test
	public void setWallpaperWithTheLauncherOrAfterInstallingIt() throws Exception {
		MainActivity activity = start(); // no launcher: the install dialog
		activity.gallery.setSelection(2);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.set_wallpaper).performClick();
		assertEquals(app.getString(R.string.install_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Confirming starts an installer for jalvaza_launcher_temp.apk in the app's private files
		// directory, with the APK MIME type, and the wallpaper stays unset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(activity.getFileStreamPath("jalvaza_launcher_temp.apk")),
				installer.getData());
		assertEquals(APK, installer.getType());
		assertNull(systemWallpaper());

		install("com.jalvaza.launcher2");
		// The package-added broadcast for the launcher lets the waiting receiver set the wallpaper
		// selected earlier (item 2) and open the desktop.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.jalvaza.launcher2")));
		ShadowLooper.idleMainLooper();
		assertTrue(activity.selectedWallpaper.fullBitmap.sameAs(systemWallpaper()));
		assertDesktopOpened(activity);

		activity = start(); // the launcher is there now
		activity.gallery.setSelection(1);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.set_wallpaper).performClick();
		// With the launcher present, the click sets the wallpaper at once and opens the desktop
		// without a dialog.
		assertTrue(activity.selectedWallpaper.fullBitmap.sameAs(systemWallpaper()));
		assertDesktopOpened(activity);

		// With the launcher removed, the install dialog returns; its negative button only closes
		// it and starts nothing.
		shadowOf(app.getPackageManager()).removePackage("com.jalvaza.launcher2");
		activity = start();
		activity.findViewById(R.id.set_wallpaper).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void useWallpaperReportsAndSetsIt() throws Exception {
		MainActivity activity = start();
		activity.gallery.setSelection(1);
		ShadowLooper.idleMainLooper();
		// This path finishes asynchronously, so the test polls for the wallpaper, exactly one
		// request under SERVER + "report" with action=use_wallpaper, and then the success toast.
		activity.findViewById(R.id.ues_wallpaper).performClick();
		waitFor(() -> systemWallpaper() != null && server.requestsFor(SERVER + "report").size() == 1);
		assertTrue(activity.wallpaperItems.get(1).fullBitmap.sameAs(systemWallpaper()));
		assertTrue(server.requestsFor(SERVER + "report").get(0).contains("action=use_wallpaper"));
		waitFor(() -> "壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	static GridView page(MainActivity activity, int i) {
		// Child i of app_scroll is the GridView for page i of the app grid.
		return (GridView) ((android.view.ViewGroup) activity.findViewById(R.id.app_scroll)).getChildAt(i);
	}

	static String packageAt(MainActivity activity, int page, int position) {
		return ((AppResource) page(activity, page).getAdapter().getItem(position)).package_name;
	}

	/** Starts MainActivity and waits for the served list in its grid. */
	private MainActivity startWithApps() throws Exception {
		// Puts the list before starting, so the first fetch succeeds. The wait then ends once
		// exactly one list request was seen and the single retype-1 app is in downloadApps, that
		// is, after UiHandler handled the list.
		serveApps(server);
		MainActivity activity = start();
		waitFor(() -> server.requestsFor(SERVER + "apps").size() == 1 && activity.downloadApps.size() == 1);
		return activity;
	}

	@Test
	public void recommendedAppsAreFetchedStoredAndShownInPages() throws Exception {
		install("com.local.b");
		MainActivity activity = startWithApps();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_app_layout).getVisibility());
		// With com.local.b installed, page 0 holds four apps and b stands alone on page 1, so
		// installed apps follow the others.
		assertEquals(4, page(activity, 0).getAdapter().getCount());
		assertEquals(1, page(activity, 1).getAdapter().getCount());
		assertEquals("com.local.b", packageAt(activity, 1, 0));
		List<AppResource> stored = AppResourceDao.getInstance(app).query(null, null, null, null);
		// All seven served apps are stored, whatever their retype.
		assertEquals(7, stored.size());
		// The retype-2 app's banner picture is fetched once.
		waitFor(() -> server.requestsFor(BANNER).size() == 1);

		server.remove(SERVER + "apps"); // a fetch that fails: the stored list shows
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Checked without waiting: the stored list shows during setup, as two pages.
		assertEquals(2, ((android.view.ViewGroup) again.findViewById(R.id.app_scroll)).getChildCount());
		assertEquals("com.local.b", packageAt(again, 1, 0));

		install("com.local.a");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.local.a")));
		ShadowLooper.idleMainLooper();
		// After the broadcast rebuilds the grid, the newly installed com.local.a sits last on page
		// 0 (position 3), behind the uninstalled apps, while b stays first on page 1.
		assertEquals("com.local.a", packageAt(again, 0, 3));
		assertEquals("com.local.b", packageAt(again, 1, 0));
	}

	/**
	 * Taps a grid position, confirms the download dialog and waits for the started intent, since
	 * the install runs in the background. The one-element array lets the lambda keep the intent it
	 * polled.
	 */
	private Intent tapAndConfirm(MainActivity activity, int page, int position) throws Exception {
		GridView grid = page(activity, page);
		grid.performItemClick(null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void tappingAnAppOpensOrInstallsIt() throws Exception {
		install("com.local.e");
		MainActivity activity = startWithApps();
		// com.local.e is installed and so sits alone on page 1; tapping it starts its own package.
		page(activity, 1).performItemClick(null, 0, 0); // installed: it opens
		assertEquals("com.local.e", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		server.put(AppConfig.downloadUrl, "downloaded apk");
		// Page 0 now begins a, b, c. Position 0 is com.local.a, type 1, so its APK is fetched from
		// the download URL with pkg=com.local.a, and the installer's file holds exactly the served
		// body.
		Intent installer = tapAndConfirm(activity, 0, 0); // type 1: downloaded from the server
		assertEquals(APK, installer.getType());
		assertEquals("downloaded apk", new String(java.nio.file.Files.readAllBytes(
				new java.io.File(installer.getData().getPath()).toPath())));
		assertTrue(server.requestsFor(AppConfig.downloadUrl).get(0).contains("pkg=com.local.a"));

		// Position 2 is com.local.c, type 2, whose installer uses the same
		// jalvaza_launcher_temp.apk file as the launcher install.
		installer = tapAndConfirm(activity, 0, 2); // type 2: the APK bundled in assets
		assertEquals(Uri.fromFile(activity.getFileStreamPath("jalvaza_launcher_temp.apk")),
				installer.getData());
	}

	@Test
	public void featuredAppShowsItsIconAndOpensTheDownloadDialog() throws Exception {
		MainActivity activity = startWithApps();
		android.widget.ImageView icon = (android.widget.ImageView) activity.findViewById(R.id.app_icon);
		// The icon of the retype-1 app arrives from ICON; the loading view is still visible
		// afterwards, and tapping app_info_layout opens the download dialog titled with the app's
		// name.
		waitFor(() -> icon.getDrawable() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
		activity.findViewById(R.id.app_info_layout).performClick();
		assertEquals("Featured", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shareOpensAChooser() throws Exception {
		MainActivity activity = start();
		activity.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which carries app_name as subject and share_info as
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_info), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
