/*
 * Starts MainActivity with mounted storage and a connected network, then prints the first dialog's
 * title, message and button labels. It draws the dialog's decor view into an ARGB_8888 bitmap and
 * saves it as a PNG under target. Robolectric's native graphics mode is needed for the drawing to
 * produce real pixels.
 */
package com.jalvaza.theme.lfagocfbaleaYQdVDhG;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the theme app (README: the start command): prints its screen and saves target/theme-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStart {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ThemeJobsTest.connectNetwork();
		// The activity shows its dialog while it is being set up, so the latest dialog is the one
		// to render.
		Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("title:   " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
		System.out.println("message: " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
		System.out.println("buttons: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " | "
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The decor view has been laid out by showing the dialog. Bitmap.createBitmap throws if
		// its width or height is zero.
		View screen = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory. FileOutputStream fails if the
		// target folder does not exist.
		File png = new File("target/theme-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
