package com.jalvaza.wallpaper_demo;

import android.util.DisplayMetrics;

/** Suggests the wallpaper's size to the WallpaperManager off the UI thread. */
class DimensionTask extends Thread {
	private final MainActivity activity;

	DimensionTask(MainActivity activity, String name, DisplayMetrics dm) {
		super(name);
		this.activity = activity;
	}

	@Override
	public void run() {
		// Width is textureSize and height screenLongSide, both read from the activity when the
		// thread runs.
		activity.wallpaperManager.suggestDesiredDimensions(activity.textureSize, activity.screenLongSide);
	}
}
