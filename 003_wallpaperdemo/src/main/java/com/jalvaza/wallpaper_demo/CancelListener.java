/*
 * Closes the dialog it is attached to; the activity passed to the constructor is not kept.
 */
package com.jalvaza.wallpaper_demo;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	CancelListener(MainActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
