/*
 * Runs the live wallpaper. onCreate fills the static fields that the other screens read
 * (preferences, verifier, renderer, audio manager) and registers the screen and broadcast
 * receivers, each only once, guarded by their static flags; onDestroy undoes both. Each engine
 * captures the FFT of the global audio output through a Visualizer and hands it to the shared
 * renderer. It posts the next frame on the main-thread handler only while the wallpaper is
 * visible. startTrialTimer queues one delayed "Trial" broadcast at a time.
 */
package com.dorroLor.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.dorroLor.wallpaper.speakerbox.GlobalReceiver;
import com.dorroLor.wallpaper.speakerbox.ScreenReceiver;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The live wallpaper: its engine draws the speaker from the sound now playing, frame after frame
 * while it is visible.
 */
public class BoomServiceX extends WallpaperService {

	/** How long a trial of a locked option lasts. */
	static final long TRIAL_MILLIS = 3 * 60 * 1000;

	public static SharedPreferences sharedPrefs;
	public static Verifier verifier;
	public static Renderer renderer;
	/**
	 * Renderer.draw clears its levels when this is 0 and then sets it to 1, so setting it back to
	 * 0 clears the bars and the cone on the next frame.
	 */
	public static int renderStage = 0;
	public static final ReentrantLock settingsLock = new ReentrantLock();
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this service, so an
	 * older service's teardown cannot clear a newer one.
	 */
	public static BoomServiceX instance;
	/**
	 * The frame loop and the trial timer both run on the main looper.
	 */
	public static final Handler handler = new Handler(Looper.getMainLooper());
	public static DisplayMetrics displayMetrics;
	public static int displayMode = 0;
	public static boolean debug = false;
	public static AudioManager audioManager;
	/**
	 * Rises only when startTrialTimer actually starts a trial, not on calls made while one is
	 * pending.
	 */
	public static int trialCount = 0;
	public static boolean adsScreenVisible = false;

	private final ScreenReceiver screenReceiver = new ScreenReceiver();
	private final GlobalReceiver globalReceiver = new GlobalReceiver();
	/**
	 * Allows one queued trialEnd at a time; trialEnd clears it when it fires.
	 */
	private boolean trialPending = false;

	private final Runnable trialEnd = new Runnable() {
		@Override
		public void run() {
			trialPending = false;
			// setPackage limits the broadcast to this app's own receivers.
			sendBroadcast(new Intent("Trial").setPackage(getPackageName()));
		}
	};

	/** The configuration's screen size: 1 small, 2 normal, 3 large, 4 extra large. */
	public static int getScreenSize(Context context) {
		// Keeps only the size bits of screenLayout, so the result is one of the SCREENLAYOUT_SIZE
		// constants, with 0 when the size is undefined.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sharedPrefs = getSharedPreferences("visualbeatssettings", Context.MODE_PRIVATE);
		// The statics live as long as the process, so a service created again keeps the existing
		// verifier and renderer.
		if (verifier == null)
			verifier = new Verifier(this, sharedPrefs, null);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (renderer == null)
			renderer = new Renderer(this);
		// The static flag stops a second registration while an earlier one is active; onDestroy
		// clears it after unregistering.
		if (!ScreenReceiver.active) {
			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			register(screenReceiver, screenFilter);
			ScreenReceiver.active = true;
		}
		if (!GlobalReceiver.receiverRegistered) {
			IntentFilter globalFilter = new IntentFilter("Trial");
			globalFilter.addAction("Rate");
			register(globalReceiver, globalFilter);
			GlobalReceiver.receiverRegistered = true;
		}
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, a receiver registered at runtime must say whether it is exported.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Drops a pending trial end so it cannot fire after the service is gone.
		handler.removeCallbacks(trialEnd);
		if (ScreenReceiver.active) {
			unregisterReceiver(screenReceiver);
			ScreenReceiver.active = false;
		}
		if (GlobalReceiver.receiverRegistered) {
			unregisterReceiver(globalReceiver);
			GlobalReceiver.receiverRegistered = false;
		}
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/** Sends the "Trial" broadcast when the trial ends; a call while one is pending adds none. */
	public synchronized void startTrialTimer() {
		if (trialPending)
			return;
		trialPending = true;
		trialCount++;
		// With TRIAL_MILLIS at 3 minutes, a call at time t sends Trial at t + 180000 ms.
		handler.postDelayed(trialEnd, TRIAL_MILLIS);
	}

	@Override
	public Engine onCreateEngine() {
		return new SpeakerEngine();
	}

	/**
	 * One engine per wallpaper surface. It holds its surface, its visibility and its own
	 * Visualizer, and it draws every frame through the shared static renderer.
	 */
	class SpeakerEngine extends Engine {

		private SurfaceHolder surfaceHolder;
		private boolean visible = false;
		Visualizer visualizer;
		/**
		 * Sized to the capture size in startVisualizer; getFft fills it in place on each frame.
		 */
		private byte[] fft;

		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surfaceHolder = holder;
			// The renderer takes the new surface size and rereads the settings before the first
			// frame is drawn.
			renderer.reload(width, height);
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				startVisualizer();
				// Settings stores many options without a reload; the wallpaper takes them when it shows again.
				renderer.reload((int) renderer.x, (int) renderer.y);
				drawFrame();
			} else {
				// Stops the frame loop; drawFrame also stops reposting once visible is false.
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			surfaceHolder = null;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawRunner);
			if (visualizer != null) {
				visualizer.release();
				visualizer = null;
			}
		}

		private void startVisualizer() {
			// The visualizer is kept across visibility changes and released only in onDestroy.
			if (visualizer != null)
				return;
			try {
				// Session 0 captures the global output mix. If creation fails, visualizer stays
				// null and frames are drawn with no FFT.
				visualizer = new Visualizer(0);
				// The capture size is set before enabling. A 512-byte capture holds 256 FFT bins.
				visualizer.setCaptureSize(512);
				visualizer.setEnabled(true);
				fft = new byte[visualizer.getCaptureSize()];
			} catch (Exception e) {
				TextConfig.Logger.warn("Viz Engine", "No audio to visualise: " + e, false, true);
				visualizer = null;
			}
		}

		void drawFrame() {
			// Removing any queued runner first keeps a single loop when the callbacks call
			// drawFrame directly.
			handler.removeCallbacks(drawRunner);
			if (surfaceHolder == null)
				return;
			if (visualizer != null)
				visualizer.getFft(fft);
			// lockCanvas can return null when the surface is not ready; that frame is skipped, but
			// the loop still reposts.
			Canvas canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				try {
					renderer.draw(canvas, visualizer != null ? fft : null);
				} finally {
					// Unlocking in finally returns the canvas to the surface even if draw throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			// The delay in ms comes from viz_speed_value: the default 10 gives 1000 / 30 = 33 ms,
			// about 30 frames a second, and 0 gives 100 ms.
			if (visible)
				handler.postDelayed(drawRunner, 1000 / (10 + 2 * sharedPrefs.getInt("viz_speed_value", 10)));
		}
	}
}
