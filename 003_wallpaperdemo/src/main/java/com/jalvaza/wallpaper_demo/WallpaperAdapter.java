/*
 * Feeds the wallpaper Gallery straight from MainActivity.wallpaperItems, so count, items and ids
 * always reflect that list's current positions. getView inflates a gallery_item only when no
 * recycled view is given, caches the thumbnail ImageView in a GalleryViewHolder tag, and binds
 * each item's thumbBitmap.
 */
package com.jalvaza.wallpaper_demo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myproject3.wallpaper.app.R;

class WallpaperAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	final MainActivity activity;

	public WallpaperAdapter(MainActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
		// The cast requires context to be an Activity; MainActivity passes itself for both
		// arguments.
		inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return activity.wallpaperItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.wallpaperItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GalleryViewHolder holder;
		if (convertView == null) {
			holder = new GalleryViewHolder();
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.wallpaper_item_thumb);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so no new lookup by id is needed.
			holder = (GalleryViewHolder) convertView.getTag();
		}

		WallpaperItem item = activity.wallpaperItems.get(position);
		holder.thumbView.setImageBitmap(item.thumbBitmap);

		return convertView;
	}

}
