package com.example.servicejar.common;

import android.content.Context;

public class FileManager {
	/** The folder of cached ad icons, with a closing slash. */
	public static String getImageCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/images/";
	}

	/** The file name a URL is cached under: its last path segment. */
	public static String parseNameOf(String url) {
		// A URL without a slash is returned whole, because lastIndexOf gives -1 and substring then
		// starts at 0.
		return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
	}
}
