/*
 * Handles messages on the main looper for background jobs. An app list is split by retype into the
 * activity's three lists, which are then persisted and shown before local downloads start. The two
 * wallpaper messages each show only a toast.
 */
package com.jalvaza.wallpaper_demo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bobo.livewallpapersetting.model.AppResource;

import java.util.List;

/** What the background work tells the UI: a fetched app list, or that the wallpaper was set. */
class UiHandler extends Handler {
	static final int MSG_APPS_LOADED = 1;
	static final int MSG_WALLPAPER_SET = 2;
	static final int MSG_WALLPAPER_FAILED = 3;
	private final MainActivity activity;

	UiHandler(MainActivity activity) {
		// Bound to the main looper whatever thread builds it, so handleMessage may touch views and
		// the activity's lists.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_APPS_LOADED) {
			// All three lists are cleared first, so a later list replaces the earlier one rather
			// than adding to it; an app whose retype is not 0, 1 or 2 is dropped.
			activity.localApps.clear();
			activity.downloadApps.clear();
			activity.bannerApps.clear();
			for (AppResource app : (List<AppResource>) msg.obj) {
				if (app.retype == 0) {
					activity.localApps.add(app);
				} else if (app.retype == 1) {
					activity.downloadApps.add(app);
				} else if (app.retype == 2) {
					activity.bannerApps.add(app);
				}
			}
			// Runs after the loop, so persistAppLists, refreshAppViews and startLocalDownload all
			// see the refilled lists, in that order.
			activity.persistAppLists();
			activity.refreshAppViews();
			activity.startLocalDownload();
		} else if (msg.what == MSG_WALLPAPER_SET) {
			Toast.makeText(activity, "壁纸设置成功", Toast.LENGTH_SHORT).show();
		} else if (msg.what == MSG_WALLPAPER_FAILED) {
			Toast.makeText(activity, "壁纸设置失败", Toast.LENGTH_SHORT).show();
		}
	}
}
