/*
 * Holds the absolute path of one pending APK; TopActivity shows its file name and installs from
 * the path.
 */
package com.example.servicejar.common.util;

import java.io.Serializable;

/** A downloaded APK waiting for install. */
public class DownloadedFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String absFilename;

	public DownloadedFile(String absFilename) {
		this.absFilename = absFilename;
	}

	public String getAbsFilename() {
		return absFilename;
	}
}
