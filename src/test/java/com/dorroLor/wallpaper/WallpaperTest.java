/*
 * Runs the live-wallpaper engine on a BitmapHolder surface under native graphics and checks what
 * it draws as the looper clock advances. startEngine creates an engine from the shared service,
 * sizes it to 480 by 800 and makes it visible. It also feeds the engine's visualizer an FFT filled
 * with the loudness field, so raising that field simulates music. Other tests follow settings,
 * trials, the lock screen on screen-off and the ads screen flag through the static state of
 * BoomServiceX.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Looper;

import com.dorroLor.wallpaper.speaker.box.R;
import com.dorroLor.wallpaper.speakerbox.AdsScreen;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest extends AppTestBase {

	/**
	 * The value every FFT byte is filled with; 0 is silence and tests raise it to 90.
	 */
	byte loudness = 0;

	BitmapHolder holder = new BitmapHolder(480, 800);

	BoomServiceX.SpeakerEngine startEngine() {
		BoomServiceX.SpeakerEngine engine = (BoomServiceX.SpeakerEngine) service.get().onCreateEngine();
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// getFft reads loudness on each call, so changing the field affects the next frames
		// without replacing the source.
		shadowOf(engine.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				Arrays.fill(fft, loudness);
				return 0;
			}
		});
		return engine;
	}

	/**
	 * Advances the main looper's clock so that frame callbacks due within that time run.
	 */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void engineDrawsFramesThatFollowTheMusicAndTheStyle() {
		BoomServiceX.SpeakerEngine engine = startEngine();
		run(500);
		assertTrue(holder.frames > 10);
		Bitmap quiet = holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		loudness = 90;
		run(100);
		Bitmap loud = holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// Louder input changes the frame, and the first bar rises above half height.
		assertFalse(quiet.sameAs(loud));
		assertTrue(BoomServiceX.renderer.spectrumBars[0] > 0.5f);

		// A new style written to prefs only takes effect after reload, which redraws a different
		// frame.
		BoomServiceX.sharedPrefs.edit().putInt("viz_style", 1).commit();
		BoomServiceX.renderer.reload(480, 800);
		run(100);
		assertFalse(loud.sameAs(holder.bitmap));

		// Once hidden, the engine draws no frames over 500 ms, and destroying it releases the
		// visualizer.
		engine.onVisibilityChanged(false);
		int frames = holder.frames;
		run(500);
		assertEquals(frames, holder.frames);
		engine.onDestroy();
		assertNull(engine.visualizer);
	}

	@Test
	public void optionsStoredInSettingsReachTheWallpaperWhenItShowsAgain() throws Exception {
		BoomServiceX.SpeakerEngine engine = startEngine();
		loudness = 90;
		run(100);
		// Samples the logo position before the logo is switched off.
		int logoBefore = holder.bitmap.getPixel(240, 756);
		Settings settings = openSettings();
		click(settings, settings.findPreference("toggle_fps"));
		click(settings, settings.findPreference("toggle_logo"));
		click(settings, settings.spectrumColourPref);
		AlertDialog dialog = latestDialog();
		((ColorPicker) dialog.findViewById(R.id.picker)).setColor(0xFF00C000);
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		// Stored options reach the engine only when its visibility goes off and on again.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		Bitmap frame = holder.bitmap;
		// The bar pixel takes the chosen green. The logo pixel changes and matches the background
		// at 140,756. Yellow pixels are expected in the top-left 150 by 40 area once toggle_fps is
		// switched on.
		assertEquals(0xFF00C000, frame.getPixel(52, 238));
		assertNotEquals(logoBefore, frame.getPixel(240, 756));
		assertEquals(frame.getPixel(140, 756), frame.getPixel(240, 756));
		boolean yellow = false;
		for (int x = 0; x < 150; x++)
			for (int y = 0; y < 40; y++)
				yellow |= frame.getPixel(x, y) == Color.YELLOW;
		assertTrue(yellow);
	}

	@Test
	public void trialEndsWithTheTrialOptionsReset() throws Exception {
		Settings settings = openSettings();
		click(settings, settings.stylePref);
		// Style item 2 is locked, and Try applies it as renderer style 1 with the trial counter at
		// 1.
		pickForDialog(2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> BoomServiceX.renderer.style == 1);
		assertEquals(1, BoomServiceX.trialCount);

		// After TRIAL_MILLIS the trial ends: style returns to 2, wall colour to 1 and the counter
		// to 0.
		run(BoomServiceX.TRIAL_MILLIS);
		waitFor(() -> BoomServiceX.renderer.style == 2);
		assertEquals(2, BoomServiceX.sharedPrefs.getInt("viz_style", 0));
		assertEquals(1, BoomServiceX.sharedPrefs.getInt("viz_wall_colour", 0));
		assertEquals(0, BoomServiceX.trialCount);
	}

	@Test
	public void screenOffWhileMusicPlaysShowsTheLockScreenForProfessionalOnly() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Screen-off while music is active starts LockScreen. On a Lite licence it finishes at
		// once; with the pro product owned it stays open.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());

		assertTrue(Robolectric.buildActivity(LockScreen.class, started).setup().get().isFinishing());
		BoomServiceX.verifier.ownedProducts = Arrays.asList(Verifier.PRO_PRODUCT);
		LockScreen lockScreen = Robolectric.buildActivity(LockScreen.class, started).setup().get();
		assertFalse(lockScreen.isFinishing());
	}

	@Test
	public void adsScreenIsMarkedVisibleWhileShown() {
		ActivityController<AdsScreen> adsScreen = Robolectric.buildActivity(AdsScreen.class).setup();
		// adsScreenVisible is true once the activity is set up and false after it pauses.
		assertTrue(BoomServiceX.adsScreenVisible);
		adsScreen.pause();
		assertFalse(BoomServiceX.adsScreenVisible);
	}
}
