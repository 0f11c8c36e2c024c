package com.bobo.livewallpapersetting;

import com.bobo.livewallpapersetting.model.AppResource;

import java.util.List;

/** The banner apps, handed to the settings screen. */
public class SharedData {
	/**
	 * Null until some code assigns it, so readers must check.
	 */
	public static List<AppResource> bannerApps;
}
