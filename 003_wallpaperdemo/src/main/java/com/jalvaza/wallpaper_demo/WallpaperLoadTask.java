/*
 * An AsyncTask that decodes each named drawable on the background thread and skips a name with no
 * resource or a failed decode. Each success is published as one WallpaperItem, and
 * onProgressUpdate hands it to addWallpaper on the UI thread in the order of the names.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/** Loads each named drawable with a thumbnail and adds it to the gallery on the UI thread. */
class WallpaperLoadTask extends AsyncTask<String, WallpaperItem, Void> {
	private final MainActivity activity;

	WallpaperLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... names) {
		float density = activity.getResources().getDisplayMetrics().density;
		for (String name : names) {
			int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
			Bitmap full = id == 0 ? null : BitmapFactory.decodeResource(activity.getResources(), id);
			if (full != null) {
				// Thumbnail height in pixels is thumbSize × density × 4, truncated: thumbSize 20
				// at density 2.0 gives 160.
				int height = (int) (activity.thumbSize * density * 4);
				// Keeps the aspect ratio in integer math, at least 1: a 1080×1920 picture at
				// height 160 gives 1080*160/1920 = 90.
				int width = Math.max(1, full.getWidth() * height / full.getHeight());
				publishProgress(new WallpaperItem(name, full, Bitmap.createScaledBitmap(full, width, height, true)));
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(WallpaperItem... items) {
		// Each publishProgress call passes exactly one item.
		activity.addWallpaper(items[0]);
	}
}
