package com.jalvaza.wallpaper_demo;

import android.graphics.Bitmap;

/** A wallpaper of the gallery: the drawable's name, the whole picture and its thumbnail. */
class WallpaperItem {
	final String name;
	Bitmap fullBitmap;
	/**
	 * As WallpaperLoadTask makes it, thumbBitmap is fullBitmap scaled to the thumbnail height.
	 */
	Bitmap thumbBitmap;

	WallpaperItem(String name, Bitmap fullBitmap, Bitmap thumbBitmap) {
		this.name = name;
		this.fullBitmap = fullBitmap;
		this.thumbBitmap = thumbBitmap;
	}
}
