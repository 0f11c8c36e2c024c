package com.bobo.livewallpapersetting.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bobo.livewallpapersetting.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

/** Downloads an app's picture into a folder unless it is there, and hands the bitmap to the callback on the UI thread. */
public class IconDownloadTask implements Runnable {
	/** Told the picture on the UI thread. */
	public interface Callback {
		void onIconLoaded(Bitmap icon);
	}

	private final Context context;
	private final String dir;
	private final String url;
	private final Callback callback;

	public IconDownloadTask(Context context, int id, String name, int type, String dir, String url, Callback callback) {
		this.context = context;
		this.dir = dir;
		this.url = url;
		this.callback = callback;
	}

	/** Where a picture's URL is kept in the folder. */
	public static File iconFile(String dir, String url) {
		// The file is named by the URL's hash in hex; a hash of -1 gives "ffffffff.png". URLs with
		// equal hashes share one file.
		return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
	}

	@Override
	public void run() {
		// A null URL does nothing, and the callback is not called.
		if (url == null) {
			return;
		}
		File file = iconFile(dir, url);
		try {
			// A file already on disk is reused, so a picture changed at the same URL is not
			// fetched again.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(AppUtils.httpGet(url));
				out.close();
			}
		} catch (Exception e) {
			// Removes the partial file so that a later run tries again.
			file.delete();
			return;
		}
		// An undecodable file gives null, and then no callback is made.
		final Bitmap icon = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (callback != null && icon != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onIconLoaded(icon);
				}
			});
		}
	}
}
