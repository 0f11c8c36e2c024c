/*
 * Takes an ImageView at construction, and when IconDownloadTask calls onIconLoaded with a bitmap,
 * puts that bitmap into that same view.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bobo.livewallpapersetting.download.IconDownloadTask;

/** Shows a downloaded icon in its view. */
class IconLoadCallback implements IconDownloadTask.Callback {
	private final ImageView iconView;

	IconLoadCallback(ImageView iconView) {
		this.iconView = iconView;
	}

	@Override
	public void onIconLoaded(Bitmap icon) {
		iconView.setImageBitmap(icon);
	}
}
