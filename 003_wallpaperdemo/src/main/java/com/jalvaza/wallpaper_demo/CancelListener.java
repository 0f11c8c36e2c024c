package com.jalvaza.wallpaper_demo;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	CancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
