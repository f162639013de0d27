/*
 * Runs under Robolectric's native graphics and draws the decor view onto an ARGB bitmap of the
 * window's size, then compresses it to PNG. The test asserts nothing, so it fails only if setup,
 * drawing or the file write throws.
 */
package com.valdafen.birthday;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The start example: builds the launcher activity on Robolectric and writes its window to target/launch.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Activity activity = Robolectric.setupActivity(BirthdayActivity.class);
		View window = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so setupActivity must have laid out the
		// window.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, where target must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

}
