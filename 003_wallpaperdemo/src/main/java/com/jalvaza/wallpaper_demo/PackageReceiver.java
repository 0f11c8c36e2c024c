package com.jalvaza.wallpaper_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A package added or removed: the app grid is rebuilt. */
class PackageReceiver extends BroadcastReceiver {
	private final MainActivity activity;

	PackageReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read: any package added or removed rebuilds the whole grid.
		activity.refreshAppViews();
	}
}
