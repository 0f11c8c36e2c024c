package com.jalvaza.wallpaper_demo;

import android.view.View;

/** With the launcher installed: the selected wallpaper is set and the desktop opens; else the install dialog. */
class SetWallpaperClickListener implements View.OnClickListener {
	private final MainActivity activity;

	SetWallpaperClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isLauncherInstalled()) {
			// Run on this thread, not started on another: the wallpaper is set before the desktop
			// opens, and the toast follows through the handler.
			new WallpaperSetRunnable(activity).run();
			activity.launchDesktop();
		} else {
			activity.showInstallDialog();
		}
	}
}
