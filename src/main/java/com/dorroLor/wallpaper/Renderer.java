/*
 * Draws each wallpaper frame from a snapshot of the settings and from smoothed audio levels.
 * reload copies the preferences into fields, clamps the indexes, loads the drawables by name and
 * clears the bars so that draw rebuilds them. draw turns the FFT into decaying bass, bar and VU
 * levels, then paints the background, the display and the speaker in that order. Both methods are
 * synchronized, so a reload never lands in the middle of a frame. One Paint serves every step,
 * which is why draw resets its shader and style first and the display clears shaders after use.
 */
package com.dorroLor.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.os.Vibrator;

/**
 * Draws the speaker: the surface texture, the display with its spectrum bars or VU meter, and the
 * speaker cone that moves with the bass. reload reads the settings; draw makes one frame.
 */
public class Renderer {

	/** The surface textures, in the order of the surface texture list. */
	static final String[] SURFACE_TEXTURES = { "surface_black_grain", "surface_extra_black_grain",
			"surface_smooth_metal", "surface_glossy_dark_wood", "surface_dark_plastic",
			"surface_brown_wood", "surface_dark_red_wood", "surface_red_wood" };

	/** The display colour presets: blue, red, pink. */
	static final int[] DISPLAY_COLOURS = { 0xFF1565C0, 0xFFC62828, 0xFFD81B60 };

	/** The surface size. */
	public float x, y;

	/** The bar levels; null makes the next frame rebuild them. */
	public float[] spectrumBars;

	/**
	 * Used to find drawables by name and to reach the vibrator.
	 */
	private final Context context;
	private final Paint paint = new Paint();

	/**
	 * Settings copied by reload. Frames read these fields rather than the preferences, except for
	 * the bar count.
	 */
	int style, displayColour, spectrumColour, glarePosition, glareRadius, sensitivity, highSensitivity;
	boolean screenGradient, inverseScreenGradient, spectrumGradient, inverseSpectrumGradient, dash, shadows,
			logo, frame, fps, vibrate, fastRender;
	/**
	 * Each is null when its drawable name is not found, and draw then skips it or draws a plain
	 * shape instead.
	 */
	Bitmap surfaceTexture, centerTexture, shadowBitmap, logoBitmap;

	/**
	 * Both run from 0 to 1 and decay from frame to frame; readLevels sets them.
	 */
	private float bass, vuLevel;
	private long fpsSince;
	private int framesCounted, framesPerSecond;

	Renderer(Context context) {
		this.context = context;
	}

	/**
	 * Stores the surface size and copies every option into the fields. The bars are cleared so
	 * that the next draw resizes them to the current bar count.
	 */
	public synchronized void reload(int width, int height) {
		x = width;
		y = height;
		SharedPreferences prefs = BoomServiceX.sharedPrefs;
		style = prefs.getInt("viz_style", 2);
		int chosen = prefs.getInt("viz_display_color", 0);
		// Choice 3 means the custom colour; any other choice is clamped to 0..2, so 5 gives the
		// pink preset.
		displayColour = chosen == 3 ? prefs.getInt("viz_custom_display_color", DISPLAY_COLOURS[0])
				: DISPLAY_COLOURS[Math.max(0, Math.min(chosen, 2))];
		screenGradient = prefs.getBoolean("use_screen_gradient", true);
		inverseScreenGradient = prefs.getBoolean("inverse_screen_gradient", false);
		glarePosition = prefs.getInt("glare_position", 10);
		glareRadius = prefs.getInt("glare_radius", 200);
		sensitivity = prefs.getInt("viz_sensi_value", 2);
		highSensitivity = prefs.getInt("viz_high_sensi_value", 4);
		// The saved spectrum colour applies only once is_spectrum_colour_set is true; otherwise
		// the bars are white.
		spectrumColour = prefs.getBoolean("is_spectrum_colour_set", false) ? prefs.getInt("spectrum_colour", Color.WHITE)
				: Color.WHITE;
		spectrumGradient = prefs.getBoolean("use_spectrum_gradient", false);
		inverseSpectrumGradient = prefs.getBoolean("inverse_spectrum_gradient", false);
		dash = prefs.getBoolean("toggle_spectrum_dash", true);
		shadows = prefs.getBoolean("toggle_shadows", true);
		logo = prefs.getBoolean("toggle_logo", true);
		frame = prefs.getBoolean("toggle_speaker_frame", true);
		fps = prefs.getBoolean("toggle_fps", false);
		vibrate = prefs.getBoolean("toggle_vibrate", false);
		fastRender = prefs.getBoolean("toggle_fast_render", false);
		// The index is clamped to 0..7, and the default 1 picks surface_extra_black_grain.
		surfaceTexture = load(SURFACE_TEXTURES[Math.max(0, Math.min(prefs.getInt("viz_wall_colour", 1), 7))]);
		// Texture names come from the preferences and are looked up as drawable resources.
		centerTexture = load(prefs.getString("viz_center_texture", "center_piece"));
		shadowBitmap = load(prefs.getString("viz_shadow_bitmap", "viz_shadow"));
		logoBitmap = load("logo");
		// Fast render turns off anti-aliasing and bitmap filtering on the shared paint.
		paint.setAntiAlias(!fastRender);
		paint.setFilterBitmap(!fastRender);
		spectrumBars = null;
	}

	private Bitmap load(String name) {
		// getIdentifier returns 0 for an unknown name, which becomes null here instead of a
		// decode.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}

	/** Draws one frame from the FFT of the sound now playing (null when there is none). */
	public synchronized void draw(Canvas canvas, byte[] fft) {
		// Stage 0 asks for a fresh start: the levels clear and the stage becomes 1, so this runs
		// only once per request.
		if (BoomServiceX.renderStage == 0) {
			spectrumBars = null;
			bass = vuLevel = 0;
			BoomServiceX.renderStage = 1;
		}
		if (spectrumBars == null)
			spectrumBars = new float[512 / (64 - BoomServiceX.sharedPrefs.getInt("viz_spectrum_bars_num", 34))];
		float lastBass = bass;
		readLevels(fft);
		// Vibrates only when the bass rises past 0.8, so a held bass gives one buzz rather than
		// one per frame.
		if (vibrate && bass > 0.8f && lastBass <= 0.8f)
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);

		float w = canvas.getWidth(), h = canvas.getHeight();
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		if (surfaceTexture != null)
			canvas.drawBitmap(surfaceTexture, null, new RectF(0, 0, w, h), paint);
		else
			canvas.drawColor(Color.BLACK);

		// The display spans 80% of the width and runs from 6% to 30% of the height.
		RectF display = new RectF(w * 0.1f, h * 0.06f, w * 0.9f, h * 0.3f);
		drawDisplay(canvas, display);
		// The cone is centred at 64% of the height. Its radius is 42% of the smaller of the width
		// and 60% of the height: on 1080x1920 that is min(1080, 1152) * 0.42 = 453.6 px.
		drawSpeaker(canvas, w / 2, h * 0.64f, Math.min(w, h * 0.6f) * 0.42f, w > h);

		if (logo && logoBitmap != null)
			canvas.drawBitmap(logoBitmap, null, new RectF(w * 0.4f, h * 0.92f, w * 0.6f, h * 0.97f), paint);
		if (fps) {
			framesCounted++;
			long now = SystemClock.uptimeMillis();
			// Each second the count becomes the shown FPS and restarts. The first counted frame
			// sees fpsSince at 0, so it resets at once.
			if (now - fpsSince >= 1000) {
				framesPerSecond = framesCounted;
				framesCounted = 0;
				fpsSince = now;
			}
			paint.setColor(Color.YELLOW);
			paint.setTextSize(h * 0.03f);
			canvas.drawText("FPS: " + framesPerSecond, w * 0.02f, h * 0.04f, paint);
		}
	}

	/** Smoothed levels: the bass from the lowest bins, the bars from the rest, the VU from all. */
	private void readLevels(byte[] fft) {
		// The FFT holds real/imaginary byte pairs, so a 512-byte capture gives 256 bins. A null
		// FFT gives 0 bins, and the levels only decay.
		int bins = fft == null ? 0 : fft.length / 2;
		float bassNow = 0, total = 0;
		// The default highSensitivity of 4 gives a gain of 1; 9 gives 2.
		float gain = (highSensitivity + 1) / 5f;
		for (int i = 0; i < spectrumBars.length; i++)
			spectrumBars[i] *= 0.85f;
		// Bin 0 is skipped because its byte pair holds the DC and Nyquist terms, not one complex
		// value.
		for (int k = 1; k < bins; k++) {
			// The bytes are signed (-128..127), so dividing by 128 scales each component to about
			// -1..1.
			float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]) / 128f;
			total += magnitude * magnitude;
			// Bins 1 to 4 are averaged into the bass.
			if (k <= 4) {
				bassNow += magnitude / 4;
			} else {
				// Spreads bins 5..bins-1 evenly over the bars: with 256 bins and 17 bars, bin 5
				// goes to bar 0 and bin 255 to 250 * 17 / 251 = 16.
				int bar = (k - 5) * spectrumBars.length / Math.max(1, bins - 5);
				spectrumBars[bar] = Math.max(spectrumBars[bar], Math.min(1f, magnitude * gain));
			}
		}
		// The bass jumps up at once but falls by at most 20% a frame.
		bass = Math.max(Math.min(1f, bassNow), bass * 0.8f);
		// The VU level is twice the RMS magnitude over bins 1..bins-1, capped at 1, and it falls
		// by 10% a frame; with 0 or 1 bin it only decays.
		vuLevel = Math.max(bins > 1 ? Math.min(1f, (float) Math.sqrt(total / (bins - 1)) * 2) : 0, vuLevel * 0.9f);
	}

	/**
	 * Paints the display background, then the bars for style 2 or a VU needle for style 1, then
	 * the glare. Any other style leaves the display empty.
	 */
	private void drawDisplay(Canvas canvas, RectF display) {
		// The gradient's dark end is the display colour at a quarter of each channel: blue
		// 0x1565C0 becomes 0x051930.
		int dark = Color.rgb(Color.red(displayColour) / 4, Color.green(displayColour) / 4, Color.blue(displayColour) / 4);
		if (screenGradient)
			paint.setShader(new LinearGradient(0, display.top, 0, display.bottom, inverseScreenGradient ? dark : displayColour,
					inverseScreenGradient ? displayColour : dark, Shader.TileMode.CLAMP));
		else
			paint.setColor(displayColour);
		canvas.drawRect(display, paint);
		paint.setShader(null);

		if (style == 2) {
			float barWidth = display.width() / spectrumBars.length;
			for (int i = 0; i < spectrumBars.length; i++) {
				// A bar's top rises with its level, from the display bottom at 0 to the top at 1.
				float top = display.bottom - spectrumBars[i] * display.height();
				float left = display.left + i * barWidth;
				if (spectrumGradient)
					paint.setShader(new LinearGradient(0, display.top, 0, display.bottom,
							inverseSpectrumGradient ? Color.TRANSPARENT : spectrumColour,
							inverseSpectrumGradient ? spectrumColour : Color.TRANSPARENT, Shader.TileMode.CLAMP));
				else
					paint.setColor(spectrumColour);
				if (dash) {
					// Dashes sit a sixteenth of the height apart, each 60% of that step tall.
					// Drawing stops when the next dash would rise above the bar's top, so a level
					// of 0.5 shows 8 dashes.
					float step = display.height() / 16;
					for (float bottom = display.bottom; bottom - step * 0.6f >= top; bottom -= step)
						canvas.drawRect(left + 1, bottom - step * 0.6f, left + barWidth - 1, bottom, paint);
				} else {
					// The 1 px inset on each side leaves a gap between bars.
					canvas.drawRect(left + 1, top, left + barWidth - 1, display.bottom, paint);
				}
			}
			paint.setShader(null);
		} else if (style == 1) {
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(display.height() * 0.03f);
			float radius = display.height() * 0.8f;
			float cx = display.centerX(), cy = display.bottom - display.height() * 0.05f;
			// The arc runs from 210° to 330°, a 120° sweep centred straight up, because angles
			// grow clockwise on the canvas.
			canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 210, 120, false, paint);
			// The needle points at -150° for silence and -30° at full level, the two ends of the
			// arc; a vuLevel of 0.5 points straight up at -90°.
			double angle = Math.toRadians(-150 + 120 * vuLevel);
			paint.setColor(Color.RED);
			canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, paint);
			// Restores fill for the speaker, which draws its circles with the same paint.
			paint.setStyle(Paint.Style.FILL);
		}

		if (screenGradient) {
			// glarePosition counts twentieths of the height: the default 10 centres the glare
			// vertically in the display.
			float glareY = display.top + display.height() * glarePosition / 20f;
			// glareRadius is in thousandths of the width, so 200 gives a fifth; the gradient below
			// takes at least 1 px.
			float radius = display.width() * glareRadius / 1000f;
			paint.setShader(new RadialGradient(display.centerX(), glareY, Math.max(1, radius), 0x66FFFFFF,
					Color.TRANSPARENT, Shader.TileMode.CLAMP));
			canvas.drawRect(display, paint);
			paint.setShader(null);
		}
	}

	/**
	 * Draws the shadow, the frame ring, the surround, the cone and the centre cap, back to front,
	 * all scaled by radius.
	 */
	private void drawSpeaker(Canvas canvas, float cx, float cy, float radius, boolean landscape) {
		if (shadows && shadowBitmap != null)
			canvas.drawBitmap(shadowBitmap, null, new RectF(cx - radius * 1.1f, cy - radius * 1.02f, cx + radius * 1.2f,
					cy + radius * 1.2f), paint);
		if (frame) {
			paint.setColor(Color.DKGRAY);
			canvas.drawCircle(cx, cy, radius * 1.08f, paint);
		}
		// The bass pushes the cone outward: the default sensitivity 2 at full bass gives 0.08,
		// taking the cone from 0.6 to 0.68 of the radius and the surround from 0.9 to 0.94.
		float push = bass * sensitivity * 0.04f;
		paint.setColor(Color.rgb(30, 30, 30));
		canvas.drawCircle(cx, cy, radius * (0.9f + push / 2), paint);
		paint.setColor(Color.rgb(60, 60, 60));
		canvas.drawCircle(cx, cy, radius * (0.6f + push), paint);
		float cap = radius * (0.3f + push);
		// The centre texture is used only in landscape; portrait gets a plain grey cap.
		if (landscape && centerTexture != null) {
			canvas.drawBitmap(centerTexture, null, new RectF(cx - cap, cy - cap, cx + cap, cy + cap), paint);
		} else {
			paint.setColor(Color.GRAY);
			canvas.drawCircle(cx, cy, cap, paint);
		}
	}
}
