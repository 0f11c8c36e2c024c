/*
 * Decodes a bitmap from an asset packaged with the app, closing the stream even when decoding
 * throws.
 */
package com.example.servicejar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class MyAssets {
	/** The bitmap of an asset bundled with the library. */
	public static Bitmap getDrawableBitmap(Context context, String path) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
