/*
 * Handles confirming the launcher install. On the first confirm it registers the activity's
 * wallpaper receiver for package-added broadcasts. It then asks the activity to download the
 * launcher APK, and shows any IOException as a toast.
 */
package com.jalvaza.wallpaper_demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import java.io.IOException;

/** Installs the bundled launcher; once its package is added the wallpaper is set (PackageChangeReceiver). */
class ConfirmListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	ConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// pendingInstall keeps a repeated confirm from registering the same receiver twice.
			if (!activity.pendingInstall) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				// PACKAGE_ADDED broadcasts carry package: URIs, and without this scheme the filter
				// would match none of them.
				filter.addDataScheme("package");
				activity.registerReceiver(activity.wallpaperReceiver, filter);
				activity.pendingInstall = true;
			}
			activity.downloadApk(activity.launcherApkName);
		} catch (IOException e) {
			Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
