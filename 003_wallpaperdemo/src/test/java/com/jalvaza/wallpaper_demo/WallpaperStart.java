/*
 * Runs MainActivity under Robolectric with native graphics as a start-up run. It serves the app
 * list through StubServer, reports a connected Wi-Fi network, and waits for the served list and a
 * selected wallpaper. It then prints the gallery names, each app page's app names and every
 * visible text, and writes the drawn decor view to target/wallpaper-screen.png.
 */
package com.jalvaza.wallpaper_demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bobo.livewallpapersetting.model.AppResource;
import com.myproject3.wallpaper.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/** Starts the wallpaper app (README: the start command): prints its screen and saves target/wallpaper-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.startAsProxy();
		WallpaperJobsTest.serveApps(server);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An active, connected Wi-Fi network is reported before the activity starts.
		org.robolectric.Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity activity = WallpaperJobsTest.start();
		// One app in downloadApps means UiHandler has handled the served list.
		WallpaperJobsTest.waitFor(() -> activity.downloadApps.size() == 1);
		activity.gallery.setSelection(0);
		// Selecting explicitly and waiting for the result puts a wallpaper on screen before the
		// screen is drawn.
		WallpaperJobsTest.waitFor(() -> activity.selectedWallpaper != null);

		StringBuilder shown = new StringBuilder("gallery:");
		for (WallpaperItem item : activity.wallpaperItems) shown.append(' ').append(item.name);
		// Each child of app_scroll is one page; pages are printed from 1.
		ViewGroup pages = (ViewGroup) activity.findViewById(R.id.app_scroll);
		for (int p = 0; p < pages.getChildCount(); p++) {
			ListAdapter adapter = WallpaperJobsTest.page(activity, p).getAdapter();
			shown.append("\napps page ").append(p + 1).append(':');
			for (int i = 0; i < adapter.getCount(); i++) shown.append(' ').append(((AppResource) adapter.getItem(i)).name);
		}
		shown.append("\ntexts:");
		appendTexts(activity.getWindow().getDecorView(), shown);
		System.out.println(shown);

		View screen = activity.getWindow().getDecorView();
		// The decor view is already laid out after setup, so the bitmap matches the screen's size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must exist there
		// or the FileOutputStream constructor throws.
		File png = new File("target/wallpaper-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Walks the tree depth first and skips a view with its whole subtree unless that view is
	 * itself VISIBLE. It appends each TextView's text in brackets, which includes buttons since
	 * they extend TextView.
	 */
	private static void appendTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) out.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendTexts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
