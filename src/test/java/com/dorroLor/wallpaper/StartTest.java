package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, as the wallpaper picker makes it: binds the wallpaper, creates its engine
 * on a surface, lets it draw for a second (the last frame is saved to target/wallpaper-frame.png),
 * then opens the wallpaper's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	@Test
	public void wallpaperStartsDrawsItsFramesAndOpensItsSettings() throws Exception {
		service.bind();
		BitmapHolder surface = new BitmapHolder(720, 1280);
		BoomServiceX.SpeakerEngine engine = (BoomServiceX.SpeakerEngine) service.get().onCreateEngine();
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 720, 1280);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(surface.frames >= 25);
		try (FileOutputStream out = new FileOutputStream("target/wallpaper-frame.png")) {
			surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Settings settings = openSettings();
		assertTrue(((ListView) settings.findViewById(android.R.id.list)).getAdapter().getCount() > 20);
	}
}
