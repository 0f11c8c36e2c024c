package com.jalvaza.wallpaper_demo;

import java.io.IOException;

/** Makes the selected wallpaper the system wallpaper and tells the UI through its handler. */
class WallpaperSetRunnable implements Runnable {
	private final MainActivity activity;

	WallpaperSetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Read once; with no selection nothing is set and no message is sent.
		WallpaperItem item = activity.selectedWallpaper;
		if (item == null) {
			return;
		}
		try {
			activity.wallpaperManager.setBitmap(item.fullBitmap);
			activity.handler.sendEmptyMessage(UiHandler.MSG_WALLPAPER_SET);
		} catch (IOException e) {
			activity.handler.sendEmptyMessage(UiHandler.MSG_WALLPAPER_FAILED);
		}
	}
}
