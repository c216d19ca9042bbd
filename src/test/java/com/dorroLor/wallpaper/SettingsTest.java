/*
 * Drives the Settings preference screen as a user would, clicking rows with the base class's click
 * helper and answering the dialogs they open. It then checks the values stored in
 * BoomServiceX.sharedPrefs and the fields of the running renderer. A fresh Settings is opened
 * before each test. Choices that reload the renderer are awaited with waitFor, because worker
 * threads post their results to the main looper. The slider helpers share the label field: slide
 * records the dialog's label text and checkSlider compares it.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorroLor.wallpaper.speaker.box.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	Settings settings;
	SharedPreferences prefs;
	/**
	 * Text of the slider dialog's first child, set by the latest slide call.
	 */
	String label;

	@Before
	public void open() {
		settings = openSettings();
		prefs = BoomServiceX.sharedPrefs;
	}

	/** Opens the slider dialog of that row and moves its slider. */
	AlertDialog slide(Preference row, int progress) throws Exception {
		click(settings, row);
		AlertDialog dialog = latestDialog();
		// The dialog's view holds the label at child 0 and the SeekBar at child 1. The slider is
		// moved first, so the label read afterwards shows the new value.
		ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
		((SeekBar) content.getChildAt(1)).setProgress(progress);
		label = ((TextView) content.getChildAt(0)).getText().toString();
		return dialog;
	}

	/** OK stores the slider's value under its label; Reset over a moved slider stores the default. */
	void checkSlider(Preference row, String key, int progress, String shown, int moved, int defaultValue)
			throws Exception {
		// OK is pressed after the first slide. Reset, the negative button, is pressed after the
		// slider has moved to another value, so a stored default proves Reset rather than the
		// slider wrote it.
		press(slide(row, progress), DialogInterface.BUTTON_POSITIVE);
		assertEquals(shown, label);
		assertEquals(progress, prefs.getInt(key, 0));
		press(slide(row, moved), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(defaultValue, prefs.getInt(key, 0));
	}

	@Test
	public void slidersStoreTheirValuesResetRestoresThemAndTheWallpaperFollows() throws Exception {
		// Speed 18 is labelled "Very Fast" and resets to 10. Bass progress 4 is labelled "Extreme"
		// and resets to 1. Mid-high 60 is shown as a percentage and resets to 4.
		checkSlider(settings.visualSpeedPref, "viz_speed_value", 18, "Speed: 18 (Very Fast)", 3, 10);
		checkSlider(settings.bassSensitivityPref, "viz_sensi_value", 4, "Extreme", 0, 1);
		checkSlider(settings.midHighSensitivityPref, "viz_high_sensi_value", 60, "Sensitivity: 60%", 90, 4);

		// Progress 48 is labelled 32 bars, so the shown count is not the raw slider progress.
		press(slide(settings.spectrumBarsPref, 48), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Number of bars: 32", label);
		// The bar array does not exist after OK; it is built by the next draw, here on a 48 by 80
		// canvas, with 32 entries.
		assertNull(BoomServiceX.renderer.spectrumBars);
		BoomServiceX.renderer.draw(new Canvas(Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888)), null);
		assertEquals(32, BoomServiceX.renderer.spectrumBars.length);
		press(slide(settings.spectrumBarsPref, 0), DialogInterface.BUTTON_NEGATIVE);
		// Reset stores 32, the same count the label showed for progress 48.
		assertEquals(32, prefs.getInt("viz_spectrum_bars_num", 0));
	}

	@Test
	public void listChoicesAreStoredAndReloadTheRenderer() throws Exception {
		// The renderer is captured once, so each wait checks that the choices update this same
		// object.
		final Renderer renderer = BoomServiceX.renderer;
		click(settings, settings.preconfiguredThemesPref);
		pick(2);
		waitFor(() -> renderer.displayColour == -1556348856);
		// Picking theme 2 stores display colour index 3 and the dark gray centre texture along
		// with the renderer colour.
		assertEquals(3, prefs.getInt("viz_display_color", 0));
		assertEquals("center_piece_dark_gray", prefs.getString("viz_center_texture", null));

		click(settings, settings.stylePref);
		pick(1);
		// List positions are not style values: item 1 gives renderer style 0 and disables the bars
		// row, while item 0 gives style 2 and enables the spectrum colour row.
		waitFor(() -> renderer.style == 0 && !settings.spectrumBarsPref.isEnabled());
		click(settings, settings.stylePref);
		pick(0);
		waitFor(() -> renderer.style == 2 && settings.spectrumColourPref.isEnabled());

		click(settings, settings.displayColourPref);
		pick(1);
		waitFor(() -> renderer.displayColour == Renderer.DISPLAY_COLOURS[1]);

		click(settings, settings.shadowLayersPref);
		pick(2);
		// Shadow item 2 selects the extra shadow bitmap and turns shadows on; item 0 turns the
		// shadow toggle off.
		waitFor(() -> "viz_shadow_extra".equals(prefs.getString("viz_shadow_bitmap", null)) && renderer.shadows);
		click(settings, settings.shadowLayersPref);
		pick(0);
		waitFor(() -> !prefs.getBoolean("toggle_shadows", true));

		click(settings, settings.landscapeTexturePref);
		pick(3);
		waitFor(() -> "center_piece_black".equals(prefs.getString("viz_center_texture", null)));

		// The current surface bitmap is kept so the wait can detect that a new one replaced it.
		final Bitmap surface = renderer.surfaceTexture;
		click(settings, settings.surfaceTexturePref);
		pick(2);
		waitFor(() -> prefs.getInt("viz_wall_colour", 0) == 2 && renderer.surfaceTexture != surface);
	}

	@Test
	public void spectrumColourPickerStoresTheColourAndItsBoxesAtOnce() throws Exception {
		click(settings, settings.spectrumColourPref);
		AlertDialog dialog = latestDialog();
		ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
		picker.setColor(0xFF3366CC);
		CheckBox inverse = (CheckBox) dialog.findViewById(R.id.chkInverseGradient);
		View gradient = dialog.findViewById(R.id.chkUseGradientEffect);
		// The gradient box writes its preference on every click, before OK is pressed. The inverse
		// box is hidden while the gradient is off and shown while it is on.
		gradient.performClick();
		assertTrue(prefs.getBoolean("use_spectrum_gradient", false));
		gradient.performClick();
		assertFalse(prefs.getBoolean("use_spectrum_gradient", true));
		assertEquals(View.GONE, inverse.getVisibility());
		gradient.performClick();
		assertEquals(View.VISIBLE, inverse.getVisibility());
		inverse.performClick();
		assertTrue(prefs.getBoolean("inverse_spectrum_gradient", false));
		// The glare vertical position row is hidden in this picker.
		assertEquals(View.GONE, ((View) dialog.findViewById(R.id.seekGlareVPos).getParent()).getVisibility());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(picker.getColor(), prefs.getInt("spectrum_colour", 0));
		assertTrue(prefs.getBoolean("is_spectrum_colour_set", false));

		click(settings, settings.spectrumColourPref);
		// The neutral button clears is_spectrum_colour_set.
		press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("is_spectrum_colour_set", true));
	}

	@Test
	public void checkBoxesPersistAndTheSpeakerFrameReloadsTheRenderer() {
		// These two boxes start checked, so one click stores false; the next three start
		// unchecked, so one click stores true.
		for (String key : new String[] { "toggle_logo", "toggle_spectrum_dash" }) {
			click(settings, settings.findPreference(key));
			assertFalse(key, prefs.getBoolean(key, true));
		}
		for (String key : new String[] { "toggle_vibrate", "toggle_fps", "toggle_fast_render" }) {
			click(settings, settings.findPreference(key));
			assertTrue(key, prefs.getBoolean(key, false));
		}
		// The speaker frame is switched off and back on, and the renderer shows the frame again.
		click(settings, settings.findPreference("toggle_speaker_frame"));
		assertFalse(prefs.getBoolean("toggle_speaker_frame", true));
		click(settings, settings.findPreference("toggle_speaker_frame"));
		assertTrue(BoomServiceX.renderer.frame);

		CheckBoxPreference lockScreen = (CheckBoxPreference) settings.findPreference("enable_lock_screen_anim");
		// On a Lite licence the lock screen option is disabled and its summary mentions upgrading;
		// the advert test mode row is absent.
		assertFalse(lockScreen.isEnabled());
		assertTrue(lockScreen.getSummary().toString().contains("upgrade"));
		assertNull(settings.findPreference("enable_advert_test_mode"));
	}

	@Test
	public void asksForTheMicrophoneOnlyWhileItIsNotGranted() {
		// The first open requests RECORD_AUDIO; once it is granted, a new Settings requests
		// nothing.
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
				shadowOf(settings).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertNull(shadowOf(openSettings()).getLastRequestedPermission());
	}

	@Test
	public void opensWithItsCategoriesAndTheBannerAndItsLinksOpenTheirScreens() {
		// The root screen holds five entries, and the header's first child is the banner view.
		assertEquals(5, settings.rootScreen.getPreferenceCount());
		assertTrue(((ViewGroup) settings.findViewById(R.id.linPreferencesHeader)).getChildAt(0) instanceof MoPubView);

		click(settings, settings.tellFriendPref);
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		click(settings, settings.moreWallpapersPref);
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("market://search"));
		click(settings, settings.aboutPref);
		assertEquals(About.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, settings.upgradeStorePref);
		assertEquals(UpgradeShop.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
