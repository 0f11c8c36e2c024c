/*
 * Package helpers: checking whether a package is installed, reading an APK file's package info,
 * and handing an APK to the system installer through a short alarm.
 */
package com.example.servicejar.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppUtils {
	public static boolean hasPackage(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for an unknown package, which maps to false.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the package installer for the APK a moment from now, through an alarm. */
	public static void installAppByAlarm(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because the activity is started from an alarm, outside any activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent operation = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires 500 ms from now even if the device is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 500, operation);
	}

	public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	}
}
