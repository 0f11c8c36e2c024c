package com.jalvaza.wallpaper_demo;

import android.view.GestureDetector;

/** The activity's gesture listener; nothing hands its detector touches. */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	GestureListener(MainActivity activity) {
	}
}
