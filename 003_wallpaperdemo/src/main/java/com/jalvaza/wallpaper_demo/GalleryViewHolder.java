/*
 * Holds one ImageView, kept in the field thumbView, and has no behaviour of its own.
 */
package com.jalvaza.wallpaper_demo;

import android.widget.ImageView;

class GalleryViewHolder {
	ImageView thumbView;
}
