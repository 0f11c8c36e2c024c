package com.example.servicejar.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded APKs live in one folder as <package><mark>.apk, where the mark "_push" tells an APK downloaded
 * for a push ad; while downloading, the file carries TEMP_SUFFIX after that name.
 */
public class DownloadHelper {
	public static final String APK = ".apk";
	public static final String TEMP_SUFFIX = ".tmp";
	static final String PUSH_MARK = "_push";

	public static File getDownloadDir(Context context) {
		// The folder is on external storage, and mkdirs runs on every call so it exists even after
		// being removed.
		File dir = new File(Environment.getExternalStorageDirectory(), "servicejar/download");
		dir.mkdirs();
		return dir;
	}

	public static String makeDownloadFileTempName(String mark, String packageName) {
		// For example, mark "_push" and package com.ad.one give com.ad.one_push.apk.tmp.
		return packageName + mark + APK + TEMP_SUFFIX;
	}

	public static boolean isLoadedFromPush(String fileName) {
		// Only a finished name matches, so a file still ending in .tmp never counts.
		return fileName.endsWith(PUSH_MARK + APK);
	}

	/** The package a downloaded APK's name tells, or null for a file still downloading or not an APK. */
	static String packageOf(String fileName) {
		if (!fileName.endsWith(APK)) {
			return null;
		}
		String name = fileName.substring(0, fileName.length() - APK.length());
		// For example, com.ad.two_push.apk gives com.ad.two and com.ad.one.apk gives com.ad.one.
		return name.endsWith(PUSH_MARK) ? name.substring(0, name.length() - PUSH_MARK.length()) : name;
	}

	public static File getLoadedFileByPackName(Context context, String packageName) {
		File[] files = getDownloadDir(context).listFiles();
		// listFiles gives null when the folder cannot be listed, which counts as no files.
		if (files != null) {
			for (File f : files) {
				// The first match in listing order is returned, and that order is not fixed.
				if (packageName.equals(packageOf(f.getName()))) {
					return f;
				}
			}
		}
		return null;
	}

	public static boolean hasApkDownloaded(Context context, String packageName) {
		return getLoadedFileByPackName(context, packageName) != null;
	}

	/** The downloaded APKs whose package is not installed yet. */
	public static List<DownloadedFile> getPenddingInstallList(Context context) {
		List<DownloadedFile> list = new ArrayList<DownloadedFile>();
		File[] files = getDownloadDir(context).listFiles();
		if (files != null) {
			for (File f : files) {
				String pkg = packageOf(f.getName());
				// Partial downloads and files that are not APKs give null and are skipped.
				if (pkg != null && !AppUtils.hasPackage(context, pkg)) {
					list.add(new DownloadedFile(f.getAbsolutePath()));
				}
			}
		}
		return list;
	}
}
