package com.jalvaza.wallpaper_demo;

import com.bobo.livewallpapersetting.AppConfig;
import com.bobo.livewallpapersetting.model.AppResource;
import com.bobo.livewallpapersetting.util.AppUtils;

import org.json.JSONArray;

import java.util.List;

/** Fetches the recommended apps from the server and hands them to the UI; a failed fetch changes nothing. */
class StartupLoader implements Runnable {
	private final MainActivity activity;

	StartupLoader(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// The body is decoded as UTF-8; any failure, whether network, decoding or JSON, only
			// prints.
			String json = new String(AppUtils.httpGet(AppConfig.appListUrl()), "UTF-8");
			List<AppResource> apps = AppResource.fromJson(new JSONArray(json));
			// The list reaches the UI thread as MSG_APPS_LOADED; UiHandler casts obj back to
			// List<AppResource>.
			activity.handler.obtainMessage(UiHandler.MSG_APPS_LOADED, apps).sendToTarget();
		} catch (Exception e) {
			System.out.println("app list not loaded: " + e);
		}
	}
}
