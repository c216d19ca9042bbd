package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	static byte[] level = new byte[0];

	@Test
	public void engineDrawsFramesThatFollowTheMusicAndTheStyle() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		BoomServiceX service = Robolectric.buildService(BoomServiceX.class).create().get();
		BoomServiceX.SpeakerEngine engine = (BoomServiceX.SpeakerEngine) service.onCreateEngine();
		BitmapHolder holder = new BitmapHolder(480, 800);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		shadowOf(engine.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				for (int i = 2; i < fft.length; i++)
					fft[i] = (byte) (level.length > 0 ? 100 : 0);
				return 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(holder.frames > 5);
		Bitmap quiet = holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		level = new byte[1];
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(quiet.sameAs(holder.bitmap));
	}
}
