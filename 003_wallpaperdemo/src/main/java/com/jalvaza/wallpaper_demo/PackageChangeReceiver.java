package com.jalvaza.wallpaper_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** When the launcher's package is added: the selected wallpaper is set and the desktop opens. */
class PackageChangeReceiver extends BroadcastReceiver {
	private final MainActivity activity;

	PackageChangeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with no data, or for another package, are ignored; "package:x" yields x.
		if (intent.getData() != null && activity.launcherPackage.equals(intent.getData().getSchemeSpecificPart())) {
			// Unregistered first, so this receiver handles the launcher's arrival only once.
			activity.unregisterReceiver(this);
			activity.pendingInstall = false;
			// run() is called directly, so the wallpaper is set before the desktop starts.
			new WallpaperSetRunnable(activity).run();
			activity.launchDesktop();
		}
	}
}
