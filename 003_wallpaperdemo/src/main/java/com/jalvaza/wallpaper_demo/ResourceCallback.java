/*
 * A dialog click listener that keeps one AppResource and passes it to the activity's
 * handleAppResource when clicked.
 */
package com.jalvaza.wallpaper_demo;

import android.content.DialogInterface;

import com.bobo.livewallpapersetting.model.AppResource;

/** The download dialog's confirm: the app goes on its way. */
class ResourceCallback implements DialogInterface.OnClickListener {
	private final MainActivity activity;
	private final AppResource app;

	ResourceCallback(MainActivity activity, AppResource app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which argument is never checked, so every button this listener is attached to does
		// the same thing.
		activity.handleAppResource(app);
	}
}
