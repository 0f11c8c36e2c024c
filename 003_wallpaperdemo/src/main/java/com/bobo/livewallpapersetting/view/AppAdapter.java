/*
 * Adapts one page of a shared app list to a grid. The page number fixes the first index, page ×
 * PAGE_SIZE, and positions are offsets from it. Views and ids are looked up by resource name at
 * run time. Icons come only from files IconDownloadTask has already stored in AppConfig.iconDir;
 * otherwise the system's default app icon is shown.
 */
package com.bobo.livewallpapersetting.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bobo.livewallpapersetting.AppConfig;
import com.bobo.livewallpapersetting.download.IconDownloadTask;
import com.bobo.livewallpapersetting.model.AppResource;

import java.io.File;
import java.util.List;

/** One page of the app grid: PAGE_SIZE apps from page * PAGE_SIZE on, each its icon and name. */
public class AppAdapter extends BaseAdapter {
	/**
	 * Four apps per page; this also sets the offset of every page.
	 */
	public static final int PAGE_SIZE = 4;
	private final Context context;
	private final List<AppResource> apps;
	private final int page;

	public AppAdapter(Context context, List<AppResource> apps, int page) {
		this.context = context;
		this.apps = apps;
		this.page = page;
	}

	@Override
	public int getCount() {
		// With 10 apps, page 0 has 4 items, page 2 has min(4, 2) = 2, and page 3 has max(0, -2) =
		// 0.
		return Math.max(0, Math.min(PAGE_SIZE, apps.size() - page * PAGE_SIZE));
	}

	@Override
	public Object getItem(int position) {
		// Maps a grid position to an index in the shared list.
		return apps.get(page * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		return page * PAGE_SIZE + position;
	}

	private int id(String name, String type) {
		// Returns 0 when no resource has that name, which makes the inflate or the view lookup
		// fail.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is reused as it is; only a new one is inflated.
			convertView = LayoutInflater.from(context).inflate(id("app_item", "layout"), parent, false);
		}
		AppResource app = (AppResource) getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(id("app_item_icon", "id"));
		// The stored icon is found by the same hashed name IconDownloadTask writes. Nothing is
		// downloaded here.
		File stored = app.iconurl == null ? null : IconDownloadTask.iconFile(AppConfig.iconDir, app.iconurl);
		if (stored != null && stored.exists()) {
			icon.setImageBitmap(BitmapFactory.decodeFile(stored.getAbsolutePath()));
		} else {
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		((TextView) convertView.findViewById(id("app_item_name", "id"))).setText(app.name);
		return convertView;
	}
}
