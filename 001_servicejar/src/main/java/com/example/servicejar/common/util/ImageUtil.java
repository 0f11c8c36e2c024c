package com.example.servicejar.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {
	/** The bitmap of an image file, or null when there is none. */
	public static Bitmap parseBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The bitmap scaled to width x height, in dip when inDip is set. */
	public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height, boolean inDip) {
		float scale = inDip ? context.getResources().getDisplayMetrics().density : 1f;
		// For example, 48 x 48 dip at density 2 gives 96 x 96 pixels, with any fraction cut off.
		return Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// The drawable's own bitmap is returned, not a copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The size is at least 1 x 1, since a drawable without an intrinsic size reports -1 and
		// createBitmap rejects sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
