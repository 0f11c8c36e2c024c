package com.jalvaza.wallpaper_demo;

import android.view.View;
import android.widget.AdapterView;

import com.bobo.livewallpapersetting.model.AppResource;
import com.bobo.livewallpapersetting.util.AppUtils;

/** A tap on an app of the grid: an installed one opens; else straight on, or through the download dialog. */
class ItemClickListener implements AdapterView.OnItemClickListener {
	private final MainActivity activity;

	ItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be AppResource, or this cast throws.
		AppResource app = (AppResource) parent.getAdapter().getItem(position);
		if (AppUtils.isInstalled(activity, app.package_name)
				|| Boolean.parseBoolean(activity.getString(activity.getResourceId("open_direct_downloads", "string")))) {
			activity.handleAppResource(app);
		} else {
			activity.confirmDownload(app);
		}
	}
}
