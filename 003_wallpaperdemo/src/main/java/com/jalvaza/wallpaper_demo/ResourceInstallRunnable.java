package com.jalvaza.wallpaper_demo;

import android.widget.Toast;

import com.bobo.livewallpapersetting.model.AppResource;

import java.io.IOException;

/** A type-2 resource's APK is the one bundled in assets: copy it out and open the installer. */
class ResourceInstallRunnable implements Runnable {
	private final MainActivity activity;
	private final AppResource app;

	ResourceInstallRunnable(MainActivity activity, AppResource app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void run() {
		try {
			activity.downloadApk(activity.launcherApkName);
		} catch (final IOException e) {
			// Any IOException becomes a long toast with the app's name and the exception's text;
			// the toast is made on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, app.name + ": " + e, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
