package com.example.servicejar.common.util;

public class FileUtils {
	/** A size in megabytes, such as "1.50M". */
	public static String formatSizeM(long size) {
		// For example, 1572864 bytes gives 1.50M; the decimal mark follows the default locale.
		return String.format("%.2fM", size / 1024f / 1024f);
	}
}
