/*
 * Keeps the activity's selected wallpaper in step with the gallery and shows its full bitmap in
 * the preview.
 */
package com.jalvaza.wallpaper_demo;

import android.view.View;
import android.widget.AdapterView;

/** The selected wallpaper is shown whole in the preview. */
class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final MainActivity activity;

	GalleryItemSelectedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The gallery position indexes wallpaperItems directly, so both must list the wallpapers
		// in the same order.
		activity.selectedWallpaper = activity.wallpaperItems.get(position);
		activity.wallpaperView.setImageBitmap(activity.selectedWallpaper.fullBitmap);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
