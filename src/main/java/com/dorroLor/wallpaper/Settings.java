/*
 * Builds and runs the live wallpaper's settings screen. onCreate points BoomServiceX.sharedPrefs
 * at the "visualbeatssettings" file, creates the license verifier and billing helper, builds a
 * PreferenceScreen in code and binds it to the ListView of an inflated layout, then attaches a
 * click listener to each action preference. Most listeners open an AlertDialog and write the
 * user's choice straight into the shared preferences, often on a new background thread. They then
 * reset BoomServiceX.renderStage and call renderer.reload so the wallpaper picks up the change.
 * Paid options check verifier.unlockedFeatures and featurePrefs and fall back to an upgrade
 * prompt, sometimes with a timed trial. buildPreferenceScreen reads sharedPrefs and verifier, so
 * it must run after onCreate has set both.
 */
package com.dorroLor.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.dorroLor.wallpaper.speaker.box.R;

import java.util.concurrent.TimeUnit;

import billing.BillingHelper;
import billing.PurchaseInfo;

/**
 * Serves as its own OnSharedPreferenceChangeListener: buildPreferenceScreen registers it on the
 * "visualbeatssettings" file and onDestroy unregisters it, so change callbacks are tied to the
 * span between those two calls. Almost every step inside has its own try/catch that prints the
 * stack trace and carries on, so failures show up in the log rather than closing the screen.
 */
public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static context variable
	 */
	static Context appContext;

	/**
	 * Are we debuggable?
	 */
	public static boolean debuggable = true;

	// prefs
	ActionPreference upgradeStorePref;
	/**
	 * Each ActionPreference is kept as a field because its click listener, attached in onCreate
	 * after buildPreferenceScreen has filled these fields, refers back to it, mostly to call
	 * getDialog().dismiss() before doing its own work. The listeners depend on that order:
	 * attached before the build, they would find these fields still null.
	 */
	ActionPreference facebookPagePref;
	ActionPreference tellFriendPref;
	ActionPreference moreWallpapersPref;
	ActionPreference aboutPref;
	ActionPreference displayColourPref;
	ActionPreference spectrumColourPref;
	/**
	 * The one checkbox kept as a field, because the style picker enables or disables it together
	 * with spectrumBarsPref and spectrumColourPref whenever is_spectrum_display changes.
	 */
	CheckBoxPreference spectrumBarsStylePref;
	ActionPreference surfaceTexturePref;
	ActionPreference preconfiguredThemesPref;
	ActionPreference landscapeTexturePref;
	ActionPreference shadowLayersPref;
	ActionPreference stylePref;
	ActionPreference bassSensitivityPref;
	ActionPreference midHighSensitivityPref;
	ActionPreference spectrumBarsPref;
	ActionPreference visualSpeedPref;

	/**
	 * Root of the preference tree built in code. buildPreferenceScreen assigns and returns it, and
	 * categories are added to it in display order.
	 */
	PreferenceScreen rootScreen;
	/**
	 * Holds the upgrade store and tell-a-friend entries. It is created first, so it sits at the
	 * top of the list.
	 */
	PreferenceCategory upgradeCategory;
	/**
	 * The view most recently inflated by either colour dialog builder. Each build overwrites it,
	 * and the click listeners look up the ColorPicker on it right after building, so that lookup
	 * must follow the build call. The spectrum dialog's OK button also paints this view's
	 * background with the picked colour.
	 */
	View colourPickerView;

	/**
	 * Created when the activity object is constructed, so it posts to the main thread's looper.
	 * Background threads started by the dialog listeners use it to change views and show dialogs,
	 * which Android permits only on the UI thread.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Header layout that hosts the banner advert
	 */
	private LinearLayout headerLayout;

	/**
	 * ListView which is the root content area
	 */
	private ListView preferenceList;

	/**
	 * Created in onCreate. It stays null if the Verifier or BillingHelper constructor throws;
	 * onDestroy checks for that before release(), and onActivityResult relies on its catch.
	 */
	private BillingHelper billingHelper;
	/**
	 * Set to true by onBillingInitialized. The wait thread started in onCreate polls it once a
	 * second to decide whether to read the owned products.
	 */
	private boolean billingReady = false;

	/**
	 * Banner callbacks that only log under the "Adverts" tag. onCreate attaches them to the
	 * MoPubView. None of them change layout or state.
	 */
	public MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {

		@Override
		public void onBannerClicked(MoPubView banner) {
			TextConfig.Logger.warn("Adverts", "onBannerClicked", false, true);
		}

		@Override
		public void onBannerCollapsed(MoPubView banner) {
			TextConfig.Logger.verbose("Adverts", "onBannerCollapsed", false,
					true);
		}

		@Override
		public void onBannerExpanded(MoPubView banner) {
			TextConfig.Logger.warn("Adverts", "onBannerExpanded", false, true);
		}

		// Logs the error code. Nothing here removes or hides the banner view, so it stays in the
		// header.
		@Override
		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
			TextConfig.Logger.warn("Adverts",
					"onBannerFailed: " + errorCode.toString(), false, true);
		}

		@Override
		public void onBannerLoaded(MoPubView banner) {
			TextConfig.Logger.warn("Adverts", "onBannerLoaded", false, true);
		}
	};

	/**
	 * Builds a colour-picker dialog for the spectrum bars but does not show it. It inflates
	 * R.layout.colour_picker into colourPickerView, links the saturation/value and opacity bars to
	 * the picker, and sets the gradient checkboxes from preferences, wiring them to write back at
	 * once. The caller must then fetch the picker from colourPickerView, set its colour and add
	 * the buttons. The picked colour is stored by the caller's OK button, not here.
	 */
	private AlertDialog.Builder buildSpectrumColourDialog(Context context) {
		AlertDialog.Builder colourPickerDialog = new AlertDialog.Builder(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with a null parent because AlertDialog.setView attaches it later. The result
		// goes into the field so callers can reach the picker.
		colourPickerView = layoutInflater.inflate(R.layout.colour_picker, null);

		ColorPicker picker = (ColorPicker) colourPickerView
				.findViewById(R.id.picker);
		SVBar svBar = (SVBar) colourPickerView.findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) colourPickerView
				.findViewById(R.id.opacitybar);

		// Links the saturation/value and opacity bars to this picker so they act on its colour.
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);

		/*************** Extra Settings **************************/
		try {
			// All extra-setting lookups and casts share one try. If the layout lacks any of these
			// ids, the failing cast or null dereference skips the rest of the block, and the
			// dialog still gets its title and view.
			final SeekBar glarePositionBar = (SeekBar) colourPickerView
					.findViewById(R.id.seekGlareVPos);
			final SeekBar glareRadiusBar = (SeekBar) colourPickerView
					.findViewById(R.id.seekGlareRadius);

			final CheckBox gradientBox = (CheckBox) colourPickerView
					.findViewById(R.id.chkUseGradientEffect);
			final CheckBox inverseBox = (CheckBox) colourPickerView
					.findViewById(R.id.chkInverseGradient);

			// set values
			glarePositionBar.setProgress(BoomServiceX.sharedPrefs.getInt(
					"glare_position", 10));
			// The defaults, 10 and 200, are the same ones buildDisplayColourDialog uses. Here they
			// only position the bars, because the rows holding them are hidden a few lines below.
			glareRadiusBar.setProgress(BoomServiceX.sharedPrefs
					.getInt("glare_radius", 200));

			// use_spectrum_gradient defaults to false here. The display dialog reads its own
			// use_screen_gradient key with a default of true, so the two gradient switches are
			// independent.
			gradientBox.setChecked(BoomServiceX.sharedPrefs.getBoolean(
					"use_spectrum_gradient", false));
			inverseBox.setChecked(BoomServiceX.sharedPrefs.getBoolean(
					"inverse_spectrum_gradient", false));

			// The inverse option only applies while the gradient is on. It starts hidden when the
			// stored flag is false, and the listener below shows it when the box is ticked.
			if (!BoomServiceX.sharedPrefs.getBoolean("use_spectrum_gradient", false)) {
				inverseBox.setVisibility(View.GONE);
			}
			((LinearLayout) glarePositionBar.getParent())
					.setVisibility(View.GONE);
			((LinearLayout) glareRadiusBar.getParent())
					.setVisibility(View.GONE);

			// Writes the flag with commit(), which saves synchronously before returning, and shows
			// or hides the inverse checkbox to match. An exception is printed and the checkbox
			// keeps its new state.
			gradientBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						if (isChecked) {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("use_spectrum_gradient", true)
									.commit();
							inverseBox.setVisibility(View.VISIBLE);
						} else {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("use_spectrum_gradient", false)
									.commit();
							inverseBox.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Stores inverse_spectrum_gradient as soon as the box changes, without waiting for OK,
			// so pressing Cancel on the dialog does not undo it.
			inverseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						if (isChecked) {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("inverse_spectrum_gradient",
											true).commit();
						} else {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("inverse_spectrum_gradient",
											false).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		/****************** End Extra Settings ********************/

		colourPickerDialog.setTitle(R.string.spectrum_bar_colors);

		// Only the title and content are set. The caller adds the positive, neutral and negative
		// buttons before create().
		colourPickerDialog.setView(colourPickerView);
		return colourPickerDialog;
	}

	/**
	 * Sets up the same layout and picker as buildSpectrumColourDialog, but for the display screen.
	 * It reads use_screen_gradient and inverse_screen_gradient. Here the glare position and radius
	 * rows can be visible, and dragging them writes glare_position and glare_radius immediately.
	 * The caller fetches the picker from colourPickerView afterwards and supplies the buttons.
	 */
	private AlertDialog.Builder buildDisplayColourDialog(Context context) {
		AlertDialog.Builder colourPickerDialog = new AlertDialog.Builder(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		colourPickerView = layoutInflater.inflate(R.layout.colour_picker, null);

		ColorPicker picker = (ColorPicker) colourPickerView
				.findViewById(R.id.picker);
		SVBar svBar = (SVBar) colourPickerView.findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) colourPickerView
				.findViewById(R.id.opacitybar);

		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);

		/*************** Extra Settings **************************/
		try {

			final SeekBar glarePositionBar = (SeekBar) colourPickerView
					.findViewById(R.id.seekGlareVPos);
			final SeekBar glareRadiusBar = (SeekBar) colourPickerView
					.findViewById(R.id.seekGlareRadius);

			final CheckBox gradientBox = (CheckBox) colourPickerView
					.findViewById(R.id.chkUseGradientEffect);
			final CheckBox inverseBox = (CheckBox) colourPickerView
					.findViewById(R.id.chkInverseGradient);

			// set values
			glarePositionBar.setProgress(BoomServiceX.sharedPrefs.getInt(
					"glare_position", 10));
			glareRadiusBar.setProgress(BoomServiceX.sharedPrefs
					.getInt("glare_radius", 200));

			// Default true: with no stored value the gradient box starts ticked and the glare rows
			// stay visible.
			gradientBox.setChecked(BoomServiceX.sharedPrefs.getBoolean(
					"use_screen_gradient", true));
			inverseBox.setChecked(BoomServiceX.sharedPrefs.getBoolean(
					"inverse_screen_gradient", false));

			// The glare rows only apply while the screen gradient is on. Hiding each bar's parent
			// LinearLayout hides the row as one unit, and the gradient listener reverses it.
			if (!BoomServiceX.sharedPrefs.getBoolean("use_screen_gradient", true)) {
				((LinearLayout) glarePositionBar.getParent())
						.setVisibility(View.GONE);
				((LinearLayout) glareRadiusBar.getParent())
						.setVisibility(View.GONE);
			}

			// Unlike the spectrum version, toggling this box also shows or hides both glare rows,
			// keeping them in step with the stored use_screen_gradient flag.
			gradientBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						if (isChecked) {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("use_screen_gradient", true)
									.commit();
							inverseBox.setVisibility(View.VISIBLE);
							((LinearLayout) glarePositionBar.getParent())
									.setVisibility(View.VISIBLE);
							((LinearLayout) glareRadiusBar.getParent())
									.setVisibility(View.VISIBLE);
						} else {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("use_screen_gradient", false)
									.commit();
							inverseBox.setVisibility(View.GONE);
							((LinearLayout) glarePositionBar.getParent())
									.setVisibility(View.GONE);
							((LinearLayout) glareRadiusBar.getParent())
									.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Writes inverse_screen_gradient immediately; Cancel on the surrounding dialog does
			// not revert it.
			inverseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						if (isChecked) {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("inverse_screen_gradient", true)
									.commit();
						} else {
							BoomServiceX.sharedPrefs
									.edit()
									.putBoolean("inverse_screen_gradient",
											false).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Only the progress callback does any work; the start and stop callbacks are empty.
			glarePositionBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// fromUser filters out programmatic setProgress calls, so only the
							// user's drags are saved. For example, dragging to 12 commits
							// glare_position = 12 at once, with no OK needed.
							if (fromUser) {
								try {
									BoomServiceX.sharedPrefs.edit()
											.putInt("glare_position", progress)
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

			// Same pattern as the position bar, saving glare_radius on each user-driven change.
			// The stored value is whatever the SeekBar reports, within the max set in the layout.
			glareRadiusBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (fromUser) {
								try {
									BoomServiceX.sharedPrefs.edit()
											.putInt("glare_radius", progress)
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		/****************** End Extra Settings ********************/

		colourPickerDialog.setTitle(R.string.display_screen_colors);

		// Returned unshown; callers attach the button handlers, then create() and show().
		colourPickerDialog.setView(colourPickerView);
		return colourPickerDialog;
	}

	/**
	 * Builds the whole preference tree in code rather than from XML, with categories in this
	 * order: upgrade, visualizer, look and feel, advanced, general. It reads spectrum display
	 * state and the license type through BoomServiceX.sharedPrefs and BoomServiceX.verifier, so
	 * onCreate must have set both first. This method has no try of its own: any exception goes to
	 * onCreate's outer catch, and all listener wiring is skipped.
	 */
	private PreferenceScreen buildPreferenceScreen() {
		// Keyed checkboxes added below persist through this preference manager once they join the
		// tree.
		rootScreen = getPreferenceManager().createPreferenceScreen(this);

		// Points this manager at the same "visualbeatssettings" file BoomServiceX.sharedPrefs
		// uses. The keyed CheckBoxPreferences below then write where the rest of the code reads,
		// and onDestroy can unregister through getPreferenceManager().
		getPreferenceManager().setSharedPreferencesName("visualbeatssettings");

		SharedPreferences prefs = getSharedPreferences("visualbeatssettings",
				Context.MODE_PRIVATE);
		// Registers this activity for change callbacks. onSharedPreferenceChanged then fires for
		// commits to this file, including those made by the dialog listeners.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// Called once by hand with a null key right after registering. onSharedPreferenceChanged
		// then reloads nothing.
		onSharedPreferenceChanged(prefs, null);

		/**
		 * Upgrades
		 */
		upgradeCategory = new PreferenceCategory(this);
		upgradeCategory.setTitle(R.string.upgrade);
		rootScreen.addPreference(upgradeCategory);

		// The upgrade entries are built with this, later entries with appContext. onCreate sets
		// appContext to this same activity before building, so both refer to the same object.
		upgradeStorePref = new ActionPreference(this, null);
		upgradeStorePref.setTitle(R.string.the_upgrade_store);
		upgradeStorePref
				.setSummary(R.string.purchase_upgrades_or_get_free_points_to_unlock_disabled_options_and_hide_ads_);
		// Preference.setIcon exists only from API 11, hence the guard before every icon call. On
		// older devices the entries just show no icon.
		if (Build.VERSION.SDK_INT >= 11)
			upgradeStorePref.setIcon(R.drawable.icon);

		upgradeCategory.addPreference(upgradeStorePref);

		tellFriendPref = new ActionPreference(this, null);
		tellFriendPref.setTitle(R.string.tell_a_friend);
		tellFriendPref
				.setSummary(R.string.support_us_by_telling_a_friend_and_spreading_the_word_about_speaker_box_);
		if (Build.VERSION.SDK_INT >= 11)
			tellFriendPref.setIcon(R.drawable.icon_share);

		upgradeCategory.addPreference(tellFriendPref);

		// Created but not added to any category
		facebookPagePref = new ActionPreference(appContext, null);
		// facebookPagePref gets a title, summary and icon like the other entries. onCreate gives
		// it a click listener that only dismisses its dialog.
		facebookPagePref.setTitle(R.string.like_facebook_fan_page);
		facebookPagePref
				.setSummary(R.string.like_follow_and_share_speaker_box_on_your_facebook_wall_to_unlock_additional_settings_);
		if (Build.VERSION.SDK_INT >= 11)
			facebookPagePref.setIcon(R.drawable.icon_facebook);

		/**
		 * Visualization Preferences
		 */
		PreferenceCategory visualizerCategory = new PreferenceCategory(this);
		visualizerCategory.setTitle(R.string.visualizer);
		rootScreen.addPreference(visualizerCategory);

		// Opens the speed dialog wired in onCreate, which stores viz_speed_value in the range 0 to
		// 20.
		visualSpeedPref = new ActionPreference(appContext, null);
		visualSpeedPref.setTitle(R.string.visual_speed);
		visualSpeedPref
				.setSummary(R.string.adjust_the_speed_of_the_visualizations_default_value_10_);
		if (Build.VERSION.SDK_INT >= 11)
			visualSpeedPref.setIcon(R.drawable.icon_speed_2);

		visualizerCategory.addPreference(visualSpeedPref);

		// Its dialog stores viz_sensi_value from 0 to 4.
		bassSensitivityPref = new ActionPreference(appContext, null);
		bassSensitivityPref.setTitle(R.string.bass_sensitivity);
		bassSensitivityPref
				.setSummary(R.string.adjust_the_sensitivity_of_the_speakers_to_bass_frequencies_);
		if (Build.VERSION.SDK_INT >= 11)
			bassSensitivityPref.setIcon(R.drawable.icon_bass_fq);

		visualizerCategory.addPreference(bassSensitivityPref);

		// Its dialog stores viz_high_sensi_value from 0 to 120 and shows it with a percent sign.
		midHighSensitivityPref = new ActionPreference(appContext, null);
		midHighSensitivityPref.setTitle(R.string.mid_high_sensitivity);
		midHighSensitivityPref
				.setSummary(R.string.adjust_the_sensitivity_of_the_speakers_to_mid_range_and_high_frequencies_such_as_treble_full_version_only_);
		if (Build.VERSION.SDK_INT >= 11)
			midHighSensitivityPref.setIcon(R.drawable.icon_treble_fq);

		visualizerCategory.addPreference(midHighSensitivityPref);

		spectrumBarsPref = new ActionPreference(appContext, null);
		// Starts enabled only when is_spectrum_display is true (default true), since the bar count
		// applies only to the spectrum style. The style picker updates this state later.
		spectrumBarsPref.setEnabled(BoomServiceX.sharedPrefs.getBoolean(
				"is_spectrum_display", true));
		spectrumBarsPref.setTitle(R.string.adjust_spectrum_bars);
		spectrumBarsPref
				.setSummary(R.string.adjust_the_number_of_bars_to_be_drawn_with_the_spectrum_bar_visualizer_);
		if (Build.VERSION.SDK_INT >= 11)
			spectrumBarsPref.setIcon(R.drawable.icon_spectrum_screen);

		visualizerCategory.addPreference(spectrumBarsPref);

		/**
		 * Look and Feel
		 */
		PreferenceCategory lookCategory = new PreferenceCategory(this);
		lookCategory.setTitle(R.string.look_and_feel);
		rootScreen.addPreference(lookCategory);

		// Its dialog lists eleven themes. The first five are applied through applyTheme without
		// checks; the rest go through the unlock checks.
		preconfiguredThemesPref = new ActionPreference(appContext, null);
		preconfiguredThemesPref.setTitle(R.string.preconfigured_themes);
		preconfiguredThemesPref
				.setSummary(R.string.select_from_preconfigured_themes_);
		if (Build.VERSION.SDK_INT >= 11)
			preconfiguredThemesPref.setIcon(R.drawable.icon_theme);

		lookCategory.addPreference(preconfiguredThemesPref);

		// Choosing a style also sets is_spectrum_display, which enables or disables the three
		// spectrum entries below.
		stylePref = new ActionPreference(appContext, null);
		stylePref.setTitle(R.string.style);
		stylePref
				.setSummary(R.string.click_here_to_select_a_different_style_);
		if (Build.VERSION.SDK_INT >= 11)
			stylePref.setIcon(R.drawable.icon_screen_style);

		lookCategory.addPreference(stylePref);

		// Colour choices 0 to 2 are stored without checks; choice 3 opens the custom picker behind
		// the unlock check.
		displayColourPref = new ActionPreference(appContext, null);
		displayColourPref.setTitle(R.string.display_colour);
		displayColourPref
				.setSummary(R.string.click_here_to_select_another_display_colour_);
		if (Build.VERSION.SDK_INT >= 11)
			displayColourPref.setIcon(R.drawable.icon_screen);

		lookCategory.addPreference(displayColourPref);

		spectrumColourPref = new ActionPreference(appContext, null);
		spectrumColourPref.setTitle(R.string.spectrum_bars_colour);
		spectrumColourPref.setEnabled(BoomServiceX.sharedPrefs.getBoolean(
				"is_spectrum_display", true));
		spectrumColourPref
				.setSummary(R.string.click_here_to_change_the_colour_of_the_spectrum_bars_);
		if (Build.VERSION.SDK_INT >= 11)
			spectrumColourPref.setIcon(R.drawable.icon_bass_fq);

		lookCategory.addPreference(spectrumColourPref);

		// The key comes from a string resource. The initial checked state is read under that same
		// key, so the box shows the stored value, or starts checked when nothing is stored.
		spectrumBarsStylePref = new CheckBoxPreference(appContext);
		spectrumBarsStylePref.setEnabled(BoomServiceX.sharedPrefs.getBoolean(
				"is_spectrum_display", true));
		spectrumBarsStylePref
				.setKey(getString(R.string.toggle_spectrum_dash));
		spectrumBarsStylePref
				.setTitle(R.string.spectrum_bars_style);
		spectrumBarsStylePref.setChecked(prefs.getBoolean(
				getString(R.string.toggle_spectrum_dash), true));
		// Unlike its neighbours, this summary is a literal string rather than a resource, so it is
		// not localised.
		spectrumBarsStylePref.setSummary("Enable dash style spectrum bars.");
		if (Build.VERSION.SDK_INT >= 11)
			spectrumBarsStylePref.setIcon(R.drawable.icon_spectrum_style);

		lookCategory.addPreference(spectrumBarsStylePref);

		// Keyed checkboxes like this one save themselves through the preference manager when
		// toggled, so no click listener is needed.
		CheckBoxPreference showLogoPref = new CheckBoxPreference(appContext);
		showLogoPref.setKey("toggle_logo");
		showLogoPref.setTitle(R.string.show_speaker_logo);
		showLogoPref.setChecked(prefs.getBoolean("toggle_logo", true));
		showLogoPref.setSummary(R.string.show_or_hide_speaker_box_logo_);
		if (Build.VERSION.SDK_INT >= 11)
			showLogoPref.setIcon(R.drawable.icon_brand_name);

		lookCategory.addPreference(showLogoPref);

		// Toggling this writes toggle_speaker_frame, the one key that onSharedPreferenceChanged
		// answers with a renderer reload.
		CheckBoxPreference showSpeakerFramePref = new CheckBoxPreference(
				appContext);
		showSpeakerFramePref.setKey("toggle_speaker_frame");
		showSpeakerFramePref.setTitle(R.string.show_speaker_frame);
		showSpeakerFramePref.setChecked(prefs.getBoolean(
				"toggle_speaker_frame", true));
		showSpeakerFramePref.setSummary(R.string.show_or_hide_speaker_frame_);
		if (Build.VERSION.SDK_INT >= 11)
			showSpeakerFramePref.setIcon(R.drawable.icon_border);

		lookCategory.addPreference(showSpeakerFramePref);

		// Its dialog offers none, mild and extra shadows; the shadow handler decides which of
		// these choices trigger a reload.
		shadowLayersPref = new ActionPreference(appContext, null);
		shadowLayersPref.setTitle(R.string.shadow_layers);
		shadowLayersPref
				.setSummary(R.string.enable_or_disable_shadow_rendering_please_disable_shadows_if_you_experience_slow_or_choppy_animations_);
		if (Build.VERSION.SDK_INT >= 11)
			shadowLayersPref.setIcon(R.drawable.icon_shadow);

		lookCategory.addPreference(shadowLayersPref);

		// Its dialog writes viz_center_texture from a list of five names.
		landscapeTexturePref = new ActionPreference(appContext, null);
		landscapeTexturePref.setTitle(R.string.landscape_center_texture);
		landscapeTexturePref
				.setSummary(R.string.click_here_to_select_a_different_texture_for_landscape_orientation_);
		if (Build.VERSION.SDK_INT >= 11)
			landscapeTexturePref.setIcon(R.drawable.icon_centerv);

		lookCategory.addPreference(landscapeTexturePref);

		// Its dialog writes viz_wall_colour. The first three textures need no unlock.
		surfaceTexturePref = new ActionPreference(appContext, null);
		surfaceTexturePref.setTitle(R.string.surface_texture);
		surfaceTexturePref
				.setSummary(R.string.click_here_to_select_a_different_texture_for_the_speaker_surface_);
		if (Build.VERSION.SDK_INT >= 11)
			surfaceTexturePref.setIcon(R.drawable.icon_background);

		lookCategory.addPreference(surfaceTexturePref);

		/**
		 * Advanced Preferences
		 */
		PreferenceCategory advancedCategory = new PreferenceCategory(this);
		advancedCategory.setTitle(R.string.advanced_options);
		rootScreen.addPreference(advancedCategory);

		// The checked state comes from the stored value with a default of true, whether or not the
		// entry is disabled below. Disabling only stops the user from changing it here.
		CheckBoxPreference lockscreenAnimPref = new CheckBoxPreference(
				appContext);
		lockscreenAnimPref.setKey("enable_lock_screen_anim");
		lockscreenAnimPref.setTitle("Enable Lock Screen (Pro)");
		lockscreenAnimPref.setChecked(prefs.getBoolean(
				"enable_lock_screen_anim", true));
		lockscreenAnimPref
				.setSummary("Enable this option to show Speaker Box on your lock screen.");
		if (Build.VERSION.SDK_INT >= 11)
			lockscreenAnimPref.setIcon(R.drawable.icon_screen_style);

		// The entry stays enabled only for a license type equal to "Professional" (case ignored)
		// or in developer mode; otherwise it is disabled and shows an upgrade summary.
		// getLicenseType must return non-null here, or the whole build aborts into onCreate's
		// catch.
		if (!BoomServiceX.verifier.getLicenseType(this).equalsIgnoreCase("Professional")
				&& !TextConfig.isDeveloperMode()) {
			lockscreenAnimPref.setEnabled(false);
			lockscreenAnimPref
					.setSummary("Enable or disable Speaker Box on your lock screen. Please upgrade to access this feature.");
		} else {
			// Licensed users see the title without the "(Pro)" suffix set above.
			lockscreenAnimPref.setTitle("Enable Lock Screen");
		}

		advancedCategory.addPreference(lockscreenAnimPref);

		// Off by default, unlike the look-and-feel toggles, which default to on.
		CheckBoxPreference enableVibrationsPref = new CheckBoxPreference(
				appContext);
		enableVibrationsPref.setKey("toggle_vibrate");
		enableVibrationsPref.setTitle(R.string.enable_vibrations);
		enableVibrationsPref.setChecked(prefs.getBoolean("toggle_vibrate",
				false));
		enableVibrationsPref.setSummary(R.string.enable_vibration_summary);
		if (Build.VERSION.SDK_INT >= 11)
			enableVibrationsPref.setIcon(R.drawable.icon_vibrate);

		advancedCategory.addPreference(enableVibrationsPref);

		CheckBoxPreference fpsCounterPref = new CheckBoxPreference(appContext);
		fpsCounterPref.setKey("toggle_fps");
		fpsCounterPref.setTitle(R.string.enable_fps_counter);
		fpsCounterPref.setChecked(prefs.getBoolean("toggle_fps", false));
		fpsCounterPref.setSummary(R.string.enables_fps_counter_for_animation_analysis_);
		if (Build.VERSION.SDK_INT >= 11)
			fpsCounterPref.setIcon(R.drawable.icon_phone);

		advancedCategory.addPreference(fpsCounterPref);

		CheckBoxPreference fastRenderPref = new CheckBoxPreference(appContext);
		fastRenderPref.setKey("toggle_fast_render");
		fastRenderPref.setTitle(R.string.enable_fast_rendering);
		fastRenderPref.setChecked(prefs.getBoolean("toggle_fast_render",
				false));
		fastRenderPref.setSummary(R.string.enables_slightly_faster_rendering_of_the_wallpaper_during_orientation_changes_may_cause_artifacts_on_some_devices_);
		if (Build.VERSION.SDK_INT >= 11)
			fastRenderPref.setIcon(R.drawable.icon_viz_speed);

		advancedCategory.addPreference(fastRenderPref);

		// The advert test switch exists only in developer mode. onCreate reads
		// enable_advert_test_mode together with developer mode to choose the test banner id.
		if (TextConfig.isDeveloperMode()) {
			CheckBoxPreference intersitialTestPref = new CheckBoxPreference(
					appContext);
			intersitialTestPref.setKey("enable_advert_test_mode");
			intersitialTestPref.setTitle("Enable Advert Testing");
			intersitialTestPref.setChecked(prefs.getBoolean(
					"enable_advert_test_mode", false));
			intersitialTestPref
					.setSummary("Enable this option if appropiate.");
			if (Build.VERSION.SDK_INT >= 11)
				intersitialTestPref.setIcon(R.drawable.icon_rating);

			advancedCategory.addPreference(intersitialTestPref);
		}

		/**
		 * General Preferences
		 */
		PreferenceCategory generalCategory = new PreferenceCategory(this);
		generalCategory.setTitle(R.string.general_information);
		rootScreen.addPreference(generalCategory);

		// Its listener in onCreate opens a store search through an ACTION_VIEW intent.
		moreWallpapersPref = new ActionPreference(appContext, null);
		moreWallpapersPref.setTitle(R.string.get_more_wallpapers);
		moreWallpapersPref
				.setSummary(R.string.click_here_to_get_more_wallpapers_like_this_);
		if (Build.VERSION.SDK_INT >= 11)
			moreWallpapersPref.setIcon(R.drawable.icon_play_sore_96);

		generalCategory.addPreference(moreWallpapersPref);

		// Its listener starts the About activity.
		aboutPref = new ActionPreference(appContext, null);
		aboutPref.setTitle(R.string.about_this_wallpaper);
		aboutPref
				.setSummary(R.string.legal_and_other_information_about_our_visualization_engine_viz_engine_);
		if (Build.VERSION.SDK_INT >= 11)
			aboutPref.setIcon(R.drawable.icon_about);

		generalCategory.addPreference(aboutPref);

		// Returned so onCreate can bind it to the ListView and also pass it to
		// setPreferenceScreen.
		return rootScreen;
	}

	/**
	 * Writes a full preset for theme index 0 to 10 into BoomServiceX.sharedPrefs, in the same
	 * order as the theme list in the themes dialog. It then picks a centre texture, resets
	 * renderStage and reloads the renderer. Each key is written with its own edit().commit(),
	 * which saves to disk before returning. Every caller shown runs this on a background thread,
	 * not the UI thread.
	 */
	private void applyTheme(int theme) {
		// Marks that a preset has been applied. It is written before any theme-specific key, and
		// also when the index is unknown.
		BoomServiceX.sharedPrefs.edit().putBoolean("viz_is_using_themes", true).commit();

		// Holds a theme's spectrum colour before it is stored. It has no initial value because
		// only some branches use it.
		int tmpScreenAudioColor;
		// Selects the centre texture at the end. Themes that leave it at 4 end with
		// center_piece_dark_gray; that covers themes 0 to 5.
		int tmpDisplayType = 4;

		// Theme 0 writes no viz_custom_display_color. It uses built-in display colour 1, unlike
		// themes 2, 3, 4, 6, 7, 9 and 10, which use the custom slot 3.
		if (theme == 0) {
			// viz_wall_colour takes the same index the surface texture dialog writes, so 1 here is
			// the second entry of that dialog's list.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1).commit();
			/* Spectrum Bars */
			BoomServiceX.sharedPrefs.edit().putInt("spectrum_colour", -704643072)
					.commit();
			// viz_display_color uses the indices of the display colour dialog, whose built-in
			// choices 0 to 2 are stored as given.
			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 1).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_display", true)
					.commit();

			// viz_style 2 is the value the style dialog stores for frequency bars. Every theme
			// from 0 to 10 writes it, so each switches to the spectrum style.
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			// use_spectrum_gradient is the flag behind the gradient checkbox in the spectrum
			// colour dialog.
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();
			// toggle_spectrum_dash is written here as a literal key, while the dash checkbox takes
			// its key from R.string.toggle_spectrum_dash.
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", false)
					.commit();

			// Each theme branch sets is_spectrum_colour_set, the same flag the spectrum colour
			// dialog's OK button sets and its Reset clears.
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
		} else if (theme == 1) {
			// Theme 1 uses built-in display colour 0 and stores only a spectrum colour. Unlike
			// theme 0, it does not write use_spectrum_gradient.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1).commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 0).commit();

			// A colour packed into an int constant and passed straight to putInt.
			int custScreenAudioColor = -838835046;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", custScreenAudioColor).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_display", true)
					.commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
		} else if (theme == 2) {
			// Themes 2, 3 and 4 have the same shape. Each stores a custom display colour in slot
			// 3, turns both gradients and the inverse spectrum gradient on, enables the dash
			// style, and sets glare_position 12 and glare_radius 380. Only their two colour
			// constants differ.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1).commit();
			/* Screen */
			int custDisplayColor = -1556348856;
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custDisplayColor)
					.commit();
			// Index 3 is the custom slot, the value the display dialog's custom entry writes. It
			// goes with the viz_custom_display_color written above.
			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();
			/* Screen Audio */
			tmpScreenAudioColor = -325094913;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_display", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();

			// These are the values the display colour dialog loads into its glare bars, so opening
			// that dialog after this theme positions them from 12 and 380.
			BoomServiceX.sharedPrefs.edit().putInt("glare_position", 12).commit();
			BoomServiceX.sharedPrefs.edit().putInt("glare_radius", 380).commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("inverse_spectrum_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
		} else if (theme == 3) {
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1).commit();
			/* Screen */
			int custDisplayColor = -503252838;
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custDisplayColor)
					.commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();
			/* Screen Audio */
			tmpScreenAudioColor = -10158138;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_display", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();

			BoomServiceX.sharedPrefs.edit().putInt("glare_position", 12).commit();
			BoomServiceX.sharedPrefs.edit().putInt("glare_radius", 380).commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("inverse_spectrum_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
		} else if (theme == 4) {
			// Theme 4 uses one constant for both the display colour and the spectrum colour.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1).commit();
			/* Screen */
			int custDisplayColor = -453000700;
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custDisplayColor)
					.commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();
			/* Screen Audio */
			tmpScreenAudioColor = -453000700;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_display", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();

			BoomServiceX.sharedPrefs.edit().putInt("glare_position", 12).commit();
			BoomServiceX.sharedPrefs.edit().putInt("glare_radius", 380).commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("inverse_spectrum_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
		} else if (theme == 5) {
			// Theme 5 uses built-in display colour 2 and wall texture 0. Like themes 0, 1 and 8,
			// it writes no glare or inverse keys, so those keep the values a previous theme or the
			// user left.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 0).commit();
			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 2).commit();
			/* Spectrum Bars */
			tmpScreenAudioColor = 1523450016;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_display", true)
					.commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
		} else if (theme == 6) {
			// Themes 6 to 10 do not write is_spectrum_display, so that flag keeps its previous
			// value.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 6).commit();
			/* Screen */
			int custDisplayColor = -469762048;
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custDisplayColor)
					.commit();
			/* Screen Audio */
			tmpScreenAudioColor = -422903808;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();

			// Theme 6 uses a smaller glare than themes 2 to 4: position 3 and radius 160.
			BoomServiceX.sharedPrefs.edit().putInt("glare_position", 3).commit();
			BoomServiceX.sharedPrefs.edit().putInt("glare_radius", 160).commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
			// Theme 6 ends with tmpDisplayType 3, so its centre texture is center_piece_black.
			tmpDisplayType = 3;
		} else if (theme == 7) {
			/* Background */
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 5).commit();
			/* Screen */
			int custScreenColor = -469762048;
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custScreenColor)
					.commit();

			/* Spectrum Bars */
			tmpScreenAudioColor = -412076032;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			// Theme 7 turns both gradients off. Any earlier glare values stay stored, but the
			// display dialog hides their rows while use_screen_gradient is false.
			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
			tmpDisplayType = 3;
		} else if (theme == 8) {
			// Theme 8 uses built-in display colour 1 and wall texture 2, and sets tmpDisplayType 0
			// to get center_piece.
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 2).commit();

			int custSpectrumColor = -704643072;
			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", custSpectrumColor).commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 1).commit();
			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
			tmpDisplayType = 0;
		} else if (theme == 9) {
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 3).commit();
			/* Screen */
			int custScreenColor = -469762048;
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custScreenColor)
					.commit();

			/* Spectrum Bars */
			tmpScreenAudioColor = -419493623;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", true)
					.commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putInt("glare_position", 3).commit();
			BoomServiceX.sharedPrefs.edit().putInt("glare_radius", 140).commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("inverse_spectrum_gradient", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
			// Writing 4 here repeats the default, so theme 9 ends on center_piece_dark_gray.
			tmpDisplayType = 4;
		} else if (theme == 10) {
			/* Background */
			BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 7).commit();
			/* Screen */
			int custScreenColor = -469762048;
			// Theme 10 matches theme 7 except for wall texture 7 and its spectrum colour constant,
			// which is the one theme 9 uses.
			BoomServiceX.sharedPrefs.edit()
					.putInt("viz_custom_display_color", custScreenColor)
					.commit();

			/* Spectrum Bars */
			tmpScreenAudioColor = -419493623;

			BoomServiceX.sharedPrefs.edit()
					.putInt("spectrum_colour", tmpScreenAudioColor).commit();

			BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 3).commit();

			// Spectrum Bars
			BoomServiceX.sharedPrefs.edit().putInt("viz_style", 2).commit();

			BoomServiceX.sharedPrefs.edit().putBoolean("use_screen_gradient", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("use_spectrum_gradient", false)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("toggle_spectrum_dash", true)
					.commit();
			BoomServiceX.sharedPrefs.edit().putBoolean("is_spectrum_colour_set", true)
					.commit();
			tmpDisplayType = 3;
		} else {
			// For an index outside 0 to 10, only viz_is_using_themes and the default center_piece
			// texture are written before the reload.
			tmpDisplayType = 0;
		}

		// Get Background Texture
		if (tmpDisplayType == 0) {
			// Maps tmpDisplayType to a texture name in the order of the first five landscape
			// texture choices: 0 center_piece, 1 center_piece_smooth, 2 center_piece_texture, 3
			// center_piece_black, 4 center_piece_dark_gray. For example, theme 7 sets 3 and gets
			// center_piece_black.
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece").commit();
		} else if (tmpDisplayType == 1) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_smooth").commit();
		} else if (tmpDisplayType == 2) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_texture").commit();
		} else if (tmpDisplayType == 3) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_black").commit();
		} else if (tmpDisplayType == 4) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_dark_gray").commit();
		} else if (theme == 5) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_red").commit();
		} else if (theme == 6) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_gold").commit();
		} else if (theme == 7) {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece_black_wood").commit();
		} else {
			BoomServiceX.sharedPrefs.edit().putString("viz_center_texture", "center_piece").commit();
		}
		// Force changes
		BoomServiceX.renderStage = 0;
		// Passes the renderer's own x and y, truncated to int, back into reload. This runs on the
		// caller's thread.
		BoomServiceX.renderer.reload((int) BoomServiceX.renderer.x, (int) BoomServiceX.renderer.y);
	}

	/**
	 * Lets the billing helper consume purchase results first and passes results it does not handle
	 * to the superclass. It then forwards the same result to AdvertDialogs.callbackManager. The
	 * two steps have separate try blocks, so a null billingHelper or a billing failure does not
	 * block the second forward.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AdvertDialogs.callbackManager.onActivityResult(requestCode,
					resultCode, data);
		} catch (Exception e) {
			// A failure in the advert callback is printed only when BoomServiceX.debug is on.
			if (BoomServiceX.debug) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Performs setup in a fixed order. It requests the permission, then sets up shared
	 * preferences, the verifier and billing, and the billing wait thread. Next come the layout,
	 * the preference tree and the optional adverts, and finally one click listener per
	 * ActionPreference. Everything after the permission request sits in one outer try, so an
	 * exception stops all remaining steps and any listener not yet attached is never attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in the static before anything else, because buildPreferenceScreen, the listeners
		// and the background threads use appContext, and the dialogs cast it to Activity.
		appContext = this;
		// The wallpaper cannot ask; its Visualizer needs the microphone permission from Android 6 on.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);

		try {
			// Must be set before the verifier and buildPreferenceScreen, which both read
			// BoomServiceX.sharedPrefs.
			BoomServiceX.sharedPrefs = getSharedPreferences("visualbeatssettings",
					Context.MODE_PRIVATE);

			try {
				// The verifier is kept in a static field that the listeners here also read. A new
				// instance replaces it each time this activity is created.
				BoomServiceX.verifier = new Verifier(this, BoomServiceX.sharedPrefs, null);
				// BillingHelper receives the verifier's strings and a listener. The callbacks
				// update BoomServiceX.verifier.ownedProducts, post toasts through uiHandler, and
				// set billingReady.
				billingHelper = new BillingHelper(
						this,
						BoomServiceX.verifier.getStrings(),
						new BillingHelper.Listener() {

							@Override
							public void onPurchaseHistoryRestored() {
								try {
									// Each pass assigns the full list from a fresh
									// listOwnedProducts() call, so the net effect is one
									// assignment. With no owned products the body never runs and
									// ownedProducts keeps its previous value.
									for (String oldSkus : billingHelper
											.listOwnedProducts()) {
										BoomServiceX.verifier.ownedProducts = billingHelper
												.listOwnedProducts();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onBillingError(int response, Throwable error) {
								try {
									// Reports the raw numeric response code in a toast through
									// AdvertDialogs.postToast with uiHandler.
									AdvertDialogs.postToast(
											uiHandler,
											"onBillingError: " + Integer.toString(response),
											true);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}

							@Override
							public void onProductPurchased(String upgradeName,
									PurchaseInfo purchase) {
								try {
									// Reports success with the product name. ownedProducts is
									// refreshed by the history callback and the wait thread, not
									// here.
									AdvertDialogs.postToast(
											uiHandler,
											"Purchase was successful, please close and restart this app if any issues are encountered (" + upgradeName + ").",
											true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onBillingInitialized() {
								// The wait thread polls this flag before it reads owned products.
								billingReady = true;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Waits for the billing service, then refreshes the owned products
				new Thread() {
					@Override
					public void run() {
						try {
							// Worked timing: each pass sleeps one second and then checks attempts
							// > 10, so without readiness the loop breaks on the twelfth pass,
							// after about twelve seconds.
							int attempts = 0;
							while (!billingReady) {
								try {
									TextConfig.Logger.debug("Billing",
											"Waiting for billing response, please wait.",
											false, true);
									// The sleep comes before the attempt check. If billing is not
									// ready on entry, at least one second passes before the flag
									// is checked again.
									Thread.sleep(1000);
									if (attempts > 10) {
										break;
									}
									attempts++;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Owned products are read only from a ready helper. After a timeout
							// this block is skipped and ownedProducts keeps its earlier value.
							if (billingReady) {
								try {
									TextConfig.Logger.debug("Billing",
											"Billing Api is now ready", false,
											true);

									// Logs each owned product id under the "Billing" tag before
									// storing the list.
									for (String oldSkus : billingHelper
											.listOwnedProducts()) {
										TextConfig.Logger.debug("Billing",
												"Owned Managed Product: "
														+ oldSkus, false, true);
									}

									// Stores the owned product list on the shared verifier.
									BoomServiceX.verifier.ownedProducts = billingHelper
											.listOwnedProducts();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							try {
								// Called whether or not billing became ready; the returned license
								// string is not used here.
								BoomServiceX.verifier.getLicenseType(appContext);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

			// Replaces the static default of true with the FLAG_DEBUGGABLE bit from this app's
			// ApplicationInfo.
			debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

			LayoutInflater inflater = (LayoutInflater) appContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			// The layout is looked up by name through getIdentifier rather than through R.layout,
			// so a renamed media_preferences_view fails at run time, not compile time.
			// getIdentifier returns 0 for a missing name, and getLayout(0) then throws into the
			// outer catch.
			final View headView = inflater.inflate(
					appContext.getResources().getLayout(
							appContext
									.getResources()
									.getIdentifier(
											"media_preferences_view",
											"layout",
											appContext.getPackageName())),
					null);
			setContentView(headView);

			// Header that receives the banner, looked up by name in the same way.
			headerLayout = (LinearLayout) headView
					.findViewById(appContext
							.getResources()
							.getIdentifier("linPreferencesHeader", "id",
									appContext.getPackageName()));
			// PreferenceActivity expects a ListView with android.R.id.list in its content view.
			// setContentView above must come first so this lookup finds it.
			preferenceList = (ListView) headView
					.findViewById(android.R.id.list);
			final PreferenceScreen preferenceScreen = buildPreferenceScreen();

			// Bind PreferenceScreen tree to ListView
			preferenceScreen.bind(preferenceList);
			// Sets the root adapter on the list by hand after bind, so the ListView shows the tree
			// built above.
			preferenceList.setAdapter(preferenceScreen.getRootAdapter());

			// Hands the same screen to PreferenceActivity as well.
			setPreferenceScreen(preferenceScreen);

			try {
				// The banner, rating nag and interstitial are set up only when the license type is
				// "Lite" (case ignored).
				if (BoomServiceX.verifier.getLicenseType(this).equalsIgnoreCase("Lite")) {
					try {
						MoPubView moPubView;
						// On armeabi and armeabi-v6 the production ad unit is used. On other ABIs
						// the test unit is chosen only when enable_advert_test_mode is on and
						// developer mode is active.
						if (Build.CPU_ABI.contains("armeabi-v6")
								|| Build.CPU_ABI.equalsIgnoreCase("armeabi")) {
							moPubView = new MoPubView(appContext);
							moPubView.setAdUnitId(getResources().getString(
									R.string.mopub_banner_id));
						} else {
							moPubView = new MoPubView(appContext);
							if (BoomServiceX.sharedPrefs.getBoolean(
									"enable_advert_test_mode", false)
									&& TextConfig.isDeveloperMode()) {
								moPubView.setAdUnitId(getResources().getString(
										R.string.mopub_banner_test_id));
							} else {
								moPubView.setAdUnitId(getResources().getString(
										R.string.mopub_banner_id));
							}
						}

						// Both log lines report getAdHeight(), under different labels.
						TextConfig.Logger.info("Adverts", "adView width: "
								+ moPubView.getAdHeight(), false, true);
						TextConfig.Logger.info("Adverts",
								"adView height: " + moPubView.getAdHeight(), false,
								true);

						moPubView.setBannerAdListener(bannerAdListener);
						// Full width, wrap-content height, plus an align-bottom rule, for the
						// banner added to headerLayout.
						RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						headerLayout.addView(moPubView, adParams);

						TextConfig.Logger.warn("Adverts",
								"adView added to parent.", false, true);

						// Loads and shows the banner when test mode is on or the license is Lite.
						// Otherwise it hides the banner and requests no ad.
						if (BoomServiceX.sharedPrefs.getBoolean("enable_advert_test_mode",
								false)
								|| BoomServiceX.verifier.getLicenseType(appContext).equalsIgnoreCase(
										"Lite")) {
							if (moPubView != null) {
								moPubView.loadAd();
								moPubView.setVisibility(View.VISIBLE);
								TextConfig.Logger.warn("Adverts",
										"adView.loadAd() called", false, true);
							}
						} else {
							moPubView.setVisibility(View.GONE);
							TextConfig.Logger.warn("Adverts",
									"adView.loadAd() not called", false, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Each advert step has its own try, so a failing banner does not stop the
						// rating nag or the interstitial.
						AdvertDialogs.showRatingNag(this);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						// Same interstitial call, with the same flags, that onDestroy makes.
						AdvertDialogs.showInterstitialAd(this, true, false, false);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Opens a dialog with a SeekBar from 0 to 48. Every change stores
			// viz_spectrum_bars_num and shows the resulting bar count, 512 / (64 - value). The
			// dialog is built in code on each click.
			spectrumBarsPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								spectrumBarsPref.getDialog().dismiss();

								boolean showFeature = BoomServiceX.verifier.featurePrefs
										.getBoolean("allow_extra_viz_controls",
												false);
								// The extra controls are shown to everyone
								showFeature = true;

								if (showFeature == true) {
									AlertDialog.Builder spectrumBarsBulder = new AlertDialog.Builder(
											appContext);
									spectrumBarsBulder
											.setIcon(R.drawable.icon_spectrum_screen);
									spectrumBarsBulder
											.setTitle(R.string.spectrum_bars);

									LinearLayout linearLayout = new LinearLayout(
											appContext);

									final TextView spectrumBarsTraker = new TextView(
											appContext);

									final SeekBar spectrumBarsSetter = new SeekBar(
											appContext);

									LinearLayout.LayoutParams tracker = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);

									// BoomServiceX.displayMetrics is a shared static. It is
									// created on first use and refilled from this activity's
									// display each time a dialog opens.
									if (BoomServiceX.displayMetrics == null)
										BoomServiceX.displayMetrics = new DisplayMetrics();

									((Activity) appContext)
											.getWindowManager()
											.getDefaultDisplay()
											.getMetrics(BoomServiceX.displayMetrics);

									// Text size in sp, set from the screen's short side. For
									// example, landscape with heightPixels 1080 gives 14, and
									// portrait with widthPixels 720 stays at 12.
									int trackerSize = 12;
									if (appContext
											.getResources()
											.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
										if (BoomServiceX.displayMetrics.heightPixels >= 800)
											trackerSize = 14;
									} else {
										if (BoomServiceX.displayMetrics.widthPixels >= 800)
											trackerSize = 14;
									}

									// setMargins takes raw pixels, so the 10 px margins are not
									// scaled by screen density.
									tracker.setMargins(10, 0, 10, 0);
									spectrumBarsTraker.setTextSize(trackerSize);
									spectrumBarsTraker
											.setLayoutParams(tracker);

									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.setMargins(10, 0, 10, 10);

									// A max of 48 keeps the divisor 64 - progress between 64 and
									// 16. The label therefore runs from 512 / 64 = 8 bars to 512 /
									// 16 = 32 bars and never divides by zero.
									spectrumBarsSetter.setMax(48);
									spectrumBarsSetter
											.setLayoutParams(layoutParams);
									spectrumBarsSetter
											.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(
														SeekBar seekBar) {
												}

												@Override
												public void onStartTrackingTouch(
														SeekBar seekBar) {
												}

												@Override
												public void onProgressChanged(
														SeekBar seekBar,
														int progress,
														boolean fromUser) {
													try {
														BoomServiceX.sharedPrefs
																.edit()
																.putInt("viz_spectrum_bars_num",
																		progress)
																.commit();
														// Integer division: progress 40 gives 512 / 24 = 21
														// bars, dropping the fraction.
														int barCount = 512 / (64 - progress);
														spectrumBarsTraker
																.setText(getString(R.string.number_of_bars_)
																		+ barCount);
														// Clears renderer.spectrumBars after each stored
														// change.
														BoomServiceX.renderer.spectrumBars = null;
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});

									linearLayout
											.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
									linearLayout
											.setOrientation(LinearLayout.VERTICAL);

									// With nothing stored, the default of 34 gives 512 / 30 = 17
									// bars for the initial label.
									int spectrumBarCustomValue = 512 / (64 - BoomServiceX.sharedPrefs
											.getInt("viz_spectrum_bars_num", 34));

									spectrumBarsTraker
											.setText(getString(R.string.number_of_bars_)
													+ spectrumBarCustomValue);

									// If the stored value differs from the bar's starting 0,
									// setProgress fires the listener above. That listener does not
									// check fromUser, so it writes the same value back and
									// refreshes the label.
									spectrumBarsSetter
											.setProgress(BoomServiceX.sharedPrefs
													.getInt("viz_spectrum_bars_num",
															34));

									linearLayout
											.addView(spectrumBarsTraker);
									linearLayout.addView(spectrumBarsSetter);

									spectrumBarsBulder
											.setView(linearLayout);

									spectrumBarsBulder
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});

									spectrumBarsBulder
											.setNegativeButton(
													R.string.reset,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Reset stores 32, which the formula shows as 512 /
															// 32 = 16 bars. The dialog closes without updating
															// its own bar or label.
															BoomServiceX.sharedPrefs
																	.edit()
																	.putInt("viz_spectrum_bars_num",
																			32)
																	.commit();
															dialog.dismiss();
														}
													});

									spectrumBarsBulder.show();
								} else {
									AdvertDialogs.showUpgradePrompt(appContext);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning true marks the click as handled.
							return true;
						}
					});

			// Opens a speed dialog with a SeekBar from 0 to 20. It stores viz_speed_value on every
			// change and labels it with a named band.
			visualSpeedPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								visualSpeedPref.getDialog().dismiss();
								boolean showFeature = BoomServiceX.verifier.featurePrefs
										.getBoolean("allow_extra_viz_controls",
												false);
								// The extra controls are shown to everyone
								showFeature = true;

								if (showFeature == true) {
									AlertDialog.Builder animSpeedBuilder = new AlertDialog.Builder(
											appContext);
									animSpeedBuilder
											.setIcon(R.drawable.icon_speed_2);
									animSpeedBuilder
											.setTitle("Visualization Beat Speed");

									LinearLayout linearLayout = new LinearLayout(
											appContext);

									final TextView speedTrakerText = new TextView(
											appContext);

									final SeekBar animSpeedGetter = new SeekBar(
											appContext);

									LinearLayout.LayoutParams tracker = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);

									if (BoomServiceX.displayMetrics == null)
										BoomServiceX.displayMetrics = new DisplayMetrics();

									((Activity) appContext)
											.getWindowManager()
											.getDefaultDisplay()
											.getMetrics(BoomServiceX.displayMetrics);

									int chosenSpeedSize = 12;
									if (appContext
											.getResources()
											.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
										if (BoomServiceX.displayMetrics.heightPixels >= 800)
											chosenSpeedSize = 14;
									} else {
										if (BoomServiceX.displayMetrics.widthPixels >= 800)
											chosenSpeedSize = 14;
									}

									tracker.setMargins(10, 0, 10, 0);
									speedTrakerText.setTextSize(chosenSpeedSize);
									speedTrakerText.setLayoutParams(tracker);

									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.setMargins(10, 0, 10, 10);

									if (BoomServiceX.displayMode != 0) {
										animSpeedGetter.setMax(20);
									} else {
										animSpeedGetter.setMax(20);
									}
									animSpeedGetter
											.setLayoutParams(layoutParams);
									animSpeedGetter
											.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(
														SeekBar seekBar) {
												}

												@Override
												public void onStartTrackingTouch(
														SeekBar seekBar) {
												}

												@Override
												public void onProgressChanged(
														SeekBar seekBar,
														int progress,
														boolean fromUser) {
													// Saves on every change, including the programmatic
													// setProgress below. It builds the label by reading
													// the value back from preferences rather than using
													// progress directly.
													BoomServiceX.sharedPrefs
															.edit()
															.putInt("viz_speed_value",
																	progress)
															.commit();
													// Label bands: 0 to 5 Very Slow, 6 to 9 Slow, 10 to
													// 13 Normal, 14 to 16 Fast, 17 to 20 Very Fast. The
													// bar's max of 20 keeps progress inside these bands.
													if (progress >= 0
															&& progress <= 5) {
														speedTrakerText
																.setText(getString(R.string.speed_)
																		+ BoomServiceX.sharedPrefs
																				.getInt("viz_speed_value",
																						10)
																		+ " (Very Slow)");
													} else if (progress > 5
															&& progress <= 9) {
														speedTrakerText
																.setText(getString(R.string.speed_)
																		+ BoomServiceX.sharedPrefs
																				.getInt("viz_speed_value",
																						10)
																		+ " (Slow)");
													} else if (progress > 9
															&& progress <= 13) {
														speedTrakerText
																.setText(getString(R.string.speed_)
																		+ BoomServiceX.sharedPrefs
																				.getInt("viz_speed_value",
																						10)
																		+ " (Normal)");
													} else if (progress > 13
															&& progress <= 16) {
														speedTrakerText
																.setText(getString(R.string.speed_)
																		+ BoomServiceX.sharedPrefs
																				.getInt("viz_speed_value",
																						10)
																		+ " (Fast)");
													} else if (progress > 16
															&& progress <= 20) {
														speedTrakerText
																.setText(getString(R.string.speed_)
																		+ BoomServiceX.sharedPrefs
																				.getInt("viz_speed_value",
																						10)
																		+ " (Very Fast)");
													}
												}
											});

									linearLayout
											.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
									linearLayout
											.setOrientation(LinearLayout.VERTICAL);

									// Labels the stored value before the bar is positioned. The
									// default of 10 reads as Normal.
									int animSpeedIndex = BoomServiceX.sharedPrefs
											.getInt("viz_speed_value", 10);

									if (animSpeedIndex >= 0
											&& animSpeedIndex <= 5) {
										speedTrakerText
												.setText(getString(R.string.speed_)
														+ BoomServiceX.sharedPrefs
																.getInt("viz_speed_value",
																		10)
														+ " (Very Slow)");
									} else if (animSpeedIndex > 5
											&& animSpeedIndex <= 9) {
										speedTrakerText
												.setText(getString(R.string.speed_)
														+ BoomServiceX.sharedPrefs
																.getInt("viz_speed_value",
																		10)
														+ " (Slow)");
									} else if (animSpeedIndex > 9
											&& animSpeedIndex <= 13) {
										speedTrakerText
												.setText(getString(R.string.speed_)
														+ BoomServiceX.sharedPrefs
																.getInt("viz_speed_value",
																		10)
														+ " (Normal)");
									} else if (animSpeedIndex > 13
											&& animSpeedIndex <= 16) {
										speedTrakerText
												.setText(getString(R.string.speed_)
														+ BoomServiceX.sharedPrefs
																.getInt("viz_speed_value",
																		10)
														+ " (Fast)");
									} else if (animSpeedIndex > 16
											&& animSpeedIndex <= 20) {
										speedTrakerText
												.setText(getString(R.string.speed_)
														+ BoomServiceX.sharedPrefs
																.getInt("viz_speed_value",
																		10)
														+ " (Very Fast)");
									}

									// Positions the bar. When the value differs from 0, this fires
									// the listener, which saves the value again and relabels.
									animSpeedGetter.setProgress(BoomServiceX.sharedPrefs
											.getInt("viz_speed_value", 10));

									linearLayout.addView(speedTrakerText);
									linearLayout.addView(animSpeedGetter);

									animSpeedBuilder.setView(linearLayout);

									animSpeedBuilder
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});

									animSpeedBuilder
											.setNegativeButton(
													R.string.reset,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Reset stores the default of 10 (Normal) and closes
															// the dialog. The open controls are not redrawn.
															BoomServiceX.sharedPrefs
																	.edit()
																	.putInt("viz_speed_value",
																			10)
																	.commit();
															dialog.dismiss();
														}
													});

									animSpeedBuilder.show();
								} else {
									AdvertDialogs.showUpgradePrompt(appContext);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});

			// Opens a bass sensitivity dialog with five positions, each mapped to a named label,
			// storing viz_sensi_value.
			bassSensitivityPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								bassSensitivityPref.getDialog().dismiss();
								boolean showFeature = BoomServiceX.verifier.featurePrefs
										.getBoolean("allow_extra_viz_controls",
												false);
								// The extra controls are shown to everyone
								showFeature = true;

								if (showFeature == true) {
									final AlertDialog.Builder bassSensiBuilder = new AlertDialog.Builder(
											appContext);
									bassSensiBuilder
											.setIcon(R.drawable.icon_bass_fq);
									bassSensiBuilder
											.setTitle(R.string.bass_sensitivity);

									LinearLayout linearLayout = new LinearLayout(
											appContext);

									final TextView bassSenseTraker = new TextView(
											appContext);

									final SeekBar bassSenseGetter = new SeekBar(
											appContext);

									LinearLayout.LayoutParams tracker = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);

									if (BoomServiceX.displayMetrics == null)
										BoomServiceX.displayMetrics = new DisplayMetrics();

									((Activity) appContext)
											.getWindowManager()
											.getDefaultDisplay()
											.getMetrics(BoomServiceX.displayMetrics);

									int trackerTextSize = 12;
									if (appContext
											.getResources()
											.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
										if (BoomServiceX.displayMetrics.heightPixels >= 800)
											trackerTextSize = 14;
									} else {
										if (BoomServiceX.displayMetrics.widthPixels >= 800)
											trackerTextSize = 14;
									}

									tracker.setMargins(10, 0, 10, 0);
									bassSenseTraker.setTextSize(trackerTextSize);
									bassSenseTraker.setLayoutParams(tracker);

									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									layoutParams.setMargins(10, 0, 10, 10);

									if (BoomServiceX.displayMode != 0) {
										// Five positions, 0 to 4, one for each sensitivity label
										// in the switch below.
										bassSenseGetter.setMax(4);
									} else {
										bassSenseGetter.setMax(4);
									}
									bassSenseGetter
											.setLayoutParams(layoutParams);
									bassSenseGetter
											.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(
														SeekBar seekBar) {
												}

												@Override
												public void onStartTrackingTouch(
														SeekBar seekBar) {
												}

												@Override
												public void onProgressChanged(
														SeekBar seekBar,
														int progress,
														boolean fromUser) {
													try {
														BoomServiceX.sharedPrefs
																.edit()
																.putInt("viz_sensi_value",
																		progress)
																.commit();
														// Reads back the value just written. A stored value
														// outside 0 to 4 matches no case and leaves the
														// label text unchanged.
														switch (BoomServiceX.sharedPrefs
																.getInt("viz_sensi_value",
																		2)) {
														case 0:
															bassSenseTraker
																	.setText(R.string.sensitivity_none);
															break;
														case 1:
															bassSenseTraker
																	.setText(R.string.sensitivity_normal);
															break;
														case 2:
															bassSenseTraker
																	.setText(R.string.sensitivity_moderate);
															break;
														case 3:
															bassSenseTraker
																	.setText(R.string.sensitivity_very);
															break;
														case 4:
															bassSenseTraker
																	.setText(R.string.sensitivity_exteme);
															break;
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});

									linearLayout
											.setLayoutParams(new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
									linearLayout
											.setOrientation(LinearLayout.VERTICAL);

									try {
										// Sets the label from the stored value before the bar is
										// positioned. The setProgress below may then fire the
										// listener and relabel.
										switch (BoomServiceX.sharedPrefs.getInt(
												"viz_sensi_value", 0)) {
										case 0:
											bassSenseTraker
													.setText(R.string.sensitivity_none);
											break;
										case 1:
											bassSenseTraker
													.setText(R.string.sensitivity_normal);
											break;
										case 2:
											bassSenseTraker
													.setText(R.string.sensitivity_moderate);
											break;
										case 3:
											bassSenseTraker
													.setText(R.string.sensitivity_very);
											break;
										case 4:
											bassSenseTraker
													.setText(R.string.sensitivity_exteme);
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									bassSenseGetter
											.setProgress(BoomServiceX.sharedPrefs
													.getInt("viz_sensi_value",
															2));

									linearLayout
											.addView(bassSenseTraker);
									linearLayout.addView(bassSenseGetter);

									bassSensiBuilder.setView(linearLayout);

									bassSensiBuilder
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});

									bassSensiBuilder
											.setNegativeButton(
													R.string.reset,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Reset stores 1, the sensitivity_normal position.
															BoomServiceX.sharedPrefs
																	.edit()
																	.putInt("viz_sensi_value",
																			1)
																	.commit();
															dialog.dismiss();
														}
													});

									bassSensiBuilder.show();
								} else {
									AdvertDialogs.showUpgradePrompt(appContext);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});

			// Opens a dialog with a label and a SeekBar from 0 to 120 that stores
			// viz_high_sensi_value. Unlike the three visualizer entries above, it has no
			// showFeature step.
			midHighSensitivityPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								midHighSensitivityPref.getDialog().dismiss();
								AlertDialog.Builder midHighSensiBulder = new AlertDialog.Builder(
										appContext);
								midHighSensiBulder
										.setIcon(R.drawable.icon_treble_fq);
								midHighSensiBulder
										.setTitle(R.string.mid_treble_sensitivity);

								LinearLayout linearLayout = new LinearLayout(
										appContext);

								final TextView midHighSenseTraker = new TextView(
										appContext);

								final SeekBar midHighSenseSetter = new SeekBar(
										appContext);

								LinearLayout.LayoutParams tracker = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								if (BoomServiceX.displayMetrics == null)
									BoomServiceX.displayMetrics = new DisplayMetrics();

								((Activity) appContext).getWindowManager()
										.getDefaultDisplay()
										.getMetrics(BoomServiceX.displayMetrics);

								int midHighSizeText = 12;
								if (appContext.getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									if (BoomServiceX.displayMetrics.heightPixels >= 800)
										midHighSizeText = 14;
								} else {
									if (BoomServiceX.displayMetrics.widthPixels >= 800)
										midHighSizeText = 14;
								}

								tracker.setMargins(10, 0, 10, 0);
								midHighSenseTraker.setTextSize(midHighSizeText);
								midHighSenseTraker.setLayoutParams(tracker);

								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(10, 0, 10, 10);

								if (BoomServiceX.displayMode != 0) {
									// Both branches give 120, so the shown percentage runs from 0%
									// to 120%.
									midHighSenseSetter.setMax(120);
								} else {
									midHighSenseSetter.setMax(120);
								}
								midHighSenseSetter
										.setLayoutParams(layoutParams);
								midHighSenseSetter
										.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

											@Override
											public void onStopTrackingTouch(
													SeekBar seekBar) {
											}

											@Override
											public void onStartTrackingTouch(
													SeekBar seekBar) {
											}

											@Override
											public void onProgressChanged(
													SeekBar seekBar,
													int progress,
													boolean fromUser) {
												// Saves and relabels on each change. Dragging to 75,
												// for example, stores 75 and shows the sensitivity
												// prefix followed by 75%.
												BoomServiceX.sharedPrefs
														.edit()
														.putInt("viz_high_sensi_value",
																progress)
														.commit();
												midHighSenseTraker
														.setText(getString(R.string.sensitivity_)
																+ BoomServiceX.sharedPrefs
																		.getInt("viz_high_sensi_value",
																				4)
																+ "%");
											}
										});

								linearLayout
										.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
								linearLayout
										.setOrientation(LinearLayout.VERTICAL);

								// With nothing stored, the default of 4 shows 4% before the bar is
								// positioned.
								midHighSenseTraker
										.setText(getString(R.string.sensitivity_)
												+ BoomServiceX.sharedPrefs
														.getInt("viz_high_sensi_value",
																4) + "%");

								midHighSenseSetter.setProgress(BoomServiceX.sharedPrefs
										.getInt("viz_high_sensi_value", 4));

								linearLayout.addView(midHighSenseTraker);
								linearLayout.addView(midHighSenseSetter);

								midHighSensiBulder.setView(linearLayout);

								midHighSensiBulder
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});

								midHighSensiBulder
										.setNegativeButton(
												R.string.reset,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Reset stores 4, the same default the label and bar
														// use.
														BoomServiceX.sharedPrefs
																.edit()
																.putInt("viz_high_sensi_value",
																		4)
																.commit();
														dialog.dismiss();
													}
												});

								midHighSensiBulder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});

			// Launches a store search and then dismisses the entry's dialog.
			moreWallpapersPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								if (appContext != null) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://search?q=com.example.wallpaper"));
									// Started through appContext, which is this activity, so no
									// NEW_TASK flag is needed. If no app handles the URI, the
									// exception is caught and the dismiss below is skipped.
									appContext.startActivity(intent);
								}
								moreWallpapersPref.getDialog().dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning false leaves the click unhandled, so the default
							// Preference handling continues.
							return false;
						}
					});

			// Starts the About activity, then dismisses the entry's dialog.
			aboutPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								Intent intent = new Intent(appContext,
										About.class);
								startActivity(intent);
								aboutPref.getDialog().dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Shows the three styles. The chosen one is handled on a background thread that takes
			// BoomServiceX.settingsLock, stores is_spectrum_display, updates the spectrum entries
			// on the UI thread, then either applies the style or routes the VU meter through the
			// unlock checks.
			stylePref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								stylePref.getDialog().dismiss();
								AlertDialog.Builder alertBulder = new AlertDialog.Builder(
										appContext);
								alertBulder.setIcon(R.drawable.icon_screen_style);
								alertBulder.setTitle(R.string.choose_style_);
								// Three entries. which indexes into this array, and the thread
								// below matches on the label text, not the index.
								final String[] list = new String[] {
										getString(R.string.frequency_bars),
										getString(R.string.speakers_only),
										getString(R.string.vu_meter), };
								alertBulder.setItems(list,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												// The choice is processed on a new thread because it
												// waits on settingsLock and commits to disk. UI
												// changes go back through uiHandler.
												new Thread() {
													@Override
													public void run() {
														try {
															Thread.currentThread()
																	.setName(
																			"Speakers: SpeakerStylePrefs");
															// Waits up to five seconds for the shared settings
															// lock. If the lock is not acquired in time, nothing
															// is written and the thread ends.
															if (BoomServiceX.settingsLock
																	.tryLock(
																			5,
																			TimeUnit.SECONDS)) {
																int viz_style;
																// Frequency bars map to viz_style 2 with
																// is_spectrum_display true. VU meter maps to 1 and
																// speakers only to 0, and both turn spectrum display
																// off.
																if (list[which]
																		.equalsIgnoreCase(getString(R.string.frequency_bars))) {
																	BoomServiceX.sharedPrefs
																			.edit()
																			.putBoolean(
																					"is_spectrum_display",
																					true)
																			.commit();
																	viz_style = 2;
																} else if (list[which]
																		.equalsIgnoreCase(getString(R.string.vu_meter))) {
																	BoomServiceX.sharedPrefs
																			.edit()
																			.putBoolean(
																					"is_spectrum_display",
																					false)
																			.commit();
																	viz_style = 1;
																} else {
																	BoomServiceX.sharedPrefs
																			.edit()
																			.putBoolean(
																					"is_spectrum_display",
																					false)
																			.commit();
																	viz_style = 0;
																}
																try {
																	uiHandler
																			.post(new Runnable() {
																				@Override
																				public void run() {
																					try {
																						// Runs on the UI thread. It enables the three
																						// spectrum entries only when is_spectrum_display is
																						// now true, then calls notifyDataSetChanged so the
																						// ListView redraws their enabled state.
																						spectrumBarsPref.setEnabled(BoomServiceX.sharedPrefs
																								.getBoolean(
																										"is_spectrum_display",
																										false));
																						spectrumColourPref.setEnabled(BoomServiceX.sharedPrefs
																								.getBoolean(
																										"is_spectrum_display",
																										false));
																						spectrumBarsStylePref.setEnabled(BoomServiceX.sharedPrefs
																								.getBoolean(
																										"is_spectrum_display",
																										false));
																						((BaseAdapter) preferenceScreen
																								.getRootAdapter())
																								.notifyDataSetChanged();
																					} catch (Exception ex) {
																						ex.printStackTrace();
																					}
																				}
																			});
																} catch (Exception e) {
																	e.printStackTrace();
																}

																// This final copy exists because inner classes can
																// only capture a final local. viz_style is assigned
																// in several branches, so it cannot be captured
																// directly.
																final int chosenStyle = viz_style;
																// Styles 0 and 2 are applied at once while this
																// thread still holds the lock. Only the VU meter,
																// style 1, goes through the unlock checks.
																if (viz_style != 1) {
																	BoomServiceX.sharedPrefs.edit()
																			.putInt("viz_style", viz_style)
																			.commit();

																	BoomServiceX.renderStage = 0; // start fresh
																	BoomServiceX.renderer
																			.reload((int) BoomServiceX.renderer.x,
																					(int) BoomServiceX.renderer.y);
																} else if (!BoomServiceX.verifier.unlockedFeatures
																		.contains("allow_vu_meter")) {
																	// When unlockedFeatures lacks allow_vu_meter, shows
																	// Upgrade, Try and Cancel on the UI thread. Try
																	// starts the trial timer and applies chosenStyle on
																	// another new thread.
																	uiHandler
																			.post(new Runnable() {
																				@Override
																				public void run() {
																					AlertDialog.Builder alertDialogBuilder = AdvertDialogs
																							.createAlertBuilder(
																									getString(R.string.upgrade),
																									getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_however_you_can_try_it_for_a_few_minutes_),
																									appContext);
																					alertDialogBuilder
																							.setPositiveButton(
																									R.string.upgrade,
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(
																												DialogInterface upgradeDialog,
																												int button) {
																											try {
																												Intent shopIntent = new Intent(
																														appContext,
																														UpgradeShop.class);
																												startActivity(shopIntent);
																											} catch (Exception ex) {
																												ex.printStackTrace();
																											}
																											upgradeDialog.dismiss();
																										}
																									});
																					alertDialogBuilder
																							.setNeutralButton(
																									"Try",
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(
																												DialogInterface tryDialog,
																												int button) {
																											// This thread did not take settingsLock, so the
																											// isHeldByCurrentThread check in its finally is
																											// false and unlock is skipped. The outer thread's
																											// finally releases the lock once it has posted the
																											// dialog.
																											new Thread() {
																												@Override
																												public void run() {
																													try {
																														try {
																															BoomServiceX.instance
																																	.startTrialTimer();
																														} catch (Exception e) {
																															e.printStackTrace();
																														}
																														BoomServiceX.sharedPrefs
																																.edit()
																																.putInt("viz_style",
																																		chosenStyle)
																																.commit();

																														BoomServiceX.renderStage = 0; // start fresh
																														BoomServiceX.renderer
																																.reload((int) BoomServiceX.renderer.x,
																																		(int) BoomServiceX.renderer.y);
																													} catch (Exception e) {
																														e.printStackTrace();
																													} finally {
																														try {
																															BoomServiceX.instance
																																	.startTrialTimer();
																														} catch (Exception e) {
																															e.printStackTrace();
																														}
																														try {
																															// isHeldByCurrentThread guards unlock, which would
																															// throw IllegalMonitorStateException on a thread
																															// that does not own the lock.
																															if (BoomServiceX.settingsLock
																																	.isHeldByCurrentThread())
																																BoomServiceX.settingsLock
																																		.unlock();
																														} catch (Exception e) {
																															e.printStackTrace();
																														}
																													}
																												}
																											}.start();
																										}
																									});
																					alertDialogBuilder
																							.setNegativeButton(
																									R.string.cancel,
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(
																												DialogInterface cancelDialog,
																												int button) {
																											cancelDialog.cancel();
																										}
																									});
																					alertDialogBuilder
																							.show();
																				}
																			});
																} else if (BoomServiceX.verifier.featurePrefs
																		.getBoolean(
																				"allow_vu_meter",
																				false)) {
																	// When featurePrefs grants allow_vu_meter, applies
																	// chosenStyle on a new thread with no trial timer.
																	new Thread() {
																		@Override
																		public void run() {
																			try {
																				BoomServiceX.sharedPrefs
																						.edit()
																						.putInt("viz_style",
																								chosenStyle)
																						.commit();

																				BoomServiceX.renderStage = 0; // start fresh
																				BoomServiceX.renderer
																						.reload((int) BoomServiceX.renderer.x,
																								(int) BoomServiceX.renderer.y);
																			} catch (Exception e) {
																				e.printStackTrace();
																			} finally {
																				try {
																					if (BoomServiceX.settingsLock
																							.isHeldByCurrentThread())
																						BoomServiceX.settingsLock
																								.unlock();
																				} catch (Exception e) {
																					e.printStackTrace();
																				}
																			}
																		}
																	}.start();
																} else {
																	// When neither unlock source applies, offers only
																	// Upgrade or Cancel, with no Try.
																	uiHandler
																			.post(new Runnable() {
																				@Override
																				public void run() {
																					AlertDialog.Builder alertDialogBuilder = AdvertDialogs
																							.createAlertBuilder(
																									getString(R.string.upgrade),
																									getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_),
																									appContext);
																					alertDialogBuilder
																							.setPositiveButton(
																									R.string.upgrade,
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(
																												DialogInterface upgradeDialog,
																												int button) {
																											try {
																												Intent shopIntent = new Intent(
																														appContext,
																														UpgradeShop.class);
																												startActivity(shopIntent);
																											} catch (Exception ex) {
																												ex.printStackTrace();
																											}
																											upgradeDialog.dismiss();
																										}
																									});
																					alertDialogBuilder
																							.setNegativeButton(
																									R.string.cancel,
																									new DialogInterface.OnClickListener() {
																										@Override
																										public void onClick(
																												DialogInterface cancelDialog,
																												int button) {
																											cancelDialog.cancel();
																										}
																									});
																					alertDialogBuilder
																							.show();
																				}
																			});
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															try {
																// Releases the lock taken by tryLock. If tryLock
																// timed out, the check is false and nothing is
																// unlocked.
																if (BoomServiceX.settingsLock
																		.isHeldByCurrentThread())
																	BoomServiceX.settingsLock
																			.unlock();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}.start();
											}
										});

								alertBulder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Returning false leaves the click to the default Preference handling.
							return false;
						}
					});

			// Builds the spectrum colour dialog and sets its picker to the stored spectrum_colour.
			// OK saves the picked colour. Reset clears is_spectrum_colour_set and leaves the
			// stored colour as it is.
			spectrumColourPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								spectrumColourPref.getDialog().dismiss();
								// Building fills colourPickerView, so the picker lookup that
								// follows finds this dialog's picker.
								AlertDialog.Builder colourPickerDialog = buildSpectrumColourDialog(appContext);

								final ColorPicker picker = (ColorPicker) colourPickerView
										.findViewById(R.id.picker);
								// The picker starts at the int default 0 when spectrum_colour is
								// unset.
								picker.setColor(BoomServiceX.sharedPrefs.getInt(
										"spectrum_colour", 0));

								colourPickerDialog.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													// Stores the colour and the is_spectrum_colour_set
													// flag as two separate commits on the UI thread. No
													// renderer reload happens here.
													BoomServiceX.sharedPrefs
															.edit()
															.putInt("spectrum_colour",
																	picker.getColor())
															.commit();

													BoomServiceX.sharedPrefs
															.edit()
															.putBoolean(
																	"is_spectrum_colour_set",
																	true)
															.commit();
													TextConfig.Logger.debug(
															"Speaker Theme Values",
															"spectrum_colour: "
																	+ picker.getColor(),
															false, true);

													// Paints the dialog's view with the picked colour
													// before it is dismissed.
													colourPickerView
															.setBackgroundColor(picker
																	.getColor());
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										});

								colourPickerDialog.setNeutralButton(
										R.string.reset,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													// Reset only clears the flag. spectrum_colour keeps
													// its last value.
													BoomServiceX.sharedPrefs
															.edit()
															.putBoolean(
																	"is_spectrum_colour_set",
																	false)
															.commit();
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.dismiss();
											}
										});

								colourPickerDialog.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Cancel discards the picker colour, but the
												// gradient checkboxes in the dialog have already
												// saved their changes.
												dialog.cancel();
											}
										});

								AlertDialog alertDialog = colourPickerDialog
										.create();
								alertDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					});

			// Shows four display colours. The chosen one is handled on a background thread:
			// built-in colours are stored and reloaded at once, and the custom colour goes through
			// the unlock checks before the picker opens.
			displayColourPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								displayColourPref.getDialog().dismiss();
								AlertDialog.Builder alertBulder = new AlertDialog.Builder(
										appContext);
								alertBulder.setIcon(R.drawable.icon_screen);
								alertBulder
										.setTitle(R.string.choose_a_display_colour);
								// Four entries: indices 0 to 2 are stored as viz_display_color as
								// given, and 3 opens the custom picker.
								final String[] list = new String[] {
										getString(R.string.blue_default_),
										getString(R.string.red),
										getString(R.string.pink),
										getString(R.string.custom_colour), };
								alertBulder.setItems(list,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												new Thread() {
													@Override
													public void run() {
														try {
															Thread.currentThread()
																	.setName(
																			"Speakers: DisplayColorPrefs");
															// A built-in colour, for example index 1, is stored
															// as viz_display_color = 1 and the renderer reloads
															// straight away.
															if (which != 3) {
																BoomServiceX.sharedPrefs
																		.edit()
																		.putInt("viz_display_color",
																				which)
																		.commit();
																BoomServiceX.renderStage = 0; // start fresh
																BoomServiceX.renderer
																		.reload((int) BoomServiceX.renderer.x,
																				(int) BoomServiceX.renderer.y);
															} else if (!BoomServiceX.verifier.unlockedFeatures
																	.contains("allow_customize_and_themes")) {
																// When unlockedFeatures lacks
																// allow_customize_and_themes, shows Upgrade, Try and
																// Cancel on the UI thread.
																uiHandler.post(new Runnable() {
																	@Override
																	public void run() {
																		AlertDialog.Builder alertDialogBuilder = AdvertDialogs.createAlertBuilder(getString(R.string.upgrade),
																				getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_however_you_can_try_it_for_a_few_minutes_),
																				appContext);
																		alertDialogBuilder
																				.setPositiveButton(
																						R.string.upgrade,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface upgradeDialog,
																									int button) {
																								try {
																									Intent shopIntent = new Intent(
																											appContext,
																											UpgradeShop.class);
																									startActivity(shopIntent);
																								} catch (Exception ex) {
																									ex.printStackTrace();
																								}
																								upgradeDialog.dismiss();
																							}
																						});
																		alertDialogBuilder
																				.setNeutralButton(
																						"Try",
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface tryDialog,
																									int button) {
																								// Try opens the display colour picker straight away,
																								// set to viz_custom_display_color. The trial timer
																								// starts only if OK is pressed.
																								AlertDialog.Builder colourPickerDialog = buildDisplayColourDialog(appContext);

																								final ColorPicker picker = (ColorPicker) colourPickerView
																										.findViewById(R.id.picker);
																								picker.setColor(BoomServiceX.sharedPrefs
																										.getInt("viz_custom_display_color",
																												0));

																								colourPickerDialog
																										.setPositiveButton(
																												"OK",
																												new DialogInterface.OnClickListener() {
																													@Override
																													public void onClick(
																															DialogInterface pickerDialog,
																															int pickerButton) {
																														// Starting the trial timer comes before saving. A
																														// failure there is printed and the colour is still
																														// saved.
																														try {
																															BoomServiceX.instance
																																	.startTrialTimer();
																														} catch (Exception e) {
																															e.printStackTrace();
																														}

																														try {
																															// Updates the picker's old-centre colour to the
																															// picked one before saving it.
																															picker.setOldCenterColor(picker
																																	.getColor());
																															BoomServiceX.sharedPrefs
																																	.edit()
																																	.putInt("viz_custom_display_color",
																																			picker.getColor())
																																	.commit();
																															TextConfig.Logger
																																	.debug("Speaker Theme Values",
																																			"viz_custom_display_color: "
																																					+ picker.getColor(),
																																			false,
																																			true);
																															TextConfig.Logger
																																	.debug("Speaker Theme Values",
																																			"glare_position: "
																																					+ BoomServiceX.sharedPrefs
																																					.getInt("glare_position",
																																							10),
																																			false,
																																			true);
																															TextConfig.Logger
																																	.debug("Speaker Theme Values",
																																			"glare_radius: "
																																					+ BoomServiceX.sharedPrefs
																																					.getInt("glare_radius",
																																							10),
																																			false,
																																			true);
																															// Writes viz_display_color = which, which is 3 here,
																															// and reloads on another new thread so the UI thread
																															// does not commit or reload.
																															new Thread() {
																																@Override
																																public void run() {
																																	try {
																																		BoomServiceX.sharedPrefs
																																				.edit()
																																				.putInt("viz_display_color",
																																						which)
																																				.commit();
																																		BoomServiceX.renderStage = 0; // start fresh
																																		BoomServiceX.renderer
																																				.reload((int) BoomServiceX.renderer.x,
																																						(int) BoomServiceX.renderer.y);
																																	} catch (Exception e) {
																																		e.printStackTrace();
																																	} finally {
																																		try {
																																			if (BoomServiceX.settingsLock
																																					.isHeldByCurrentThread())
																																				BoomServiceX.settingsLock
																																						.unlock();
																																		} catch (Exception e) {
																																			e.printStackTrace();
																																		}
																																	}
																																}
																															}.start();
																														} catch (Exception e) {
																															e.printStackTrace();
																														}

																														pickerDialog.dismiss();
																													}
																												});

																								colourPickerDialog
																										.setNegativeButton(
																												R.string.cancel,
																												new DialogInterface.OnClickListener() {
																													@Override
																													public void onClick(
																															DialogInterface cancelDialog,
																															int cancelButton) {
																														cancelDialog.cancel();
																													}
																												});

																								AlertDialog alertDialog = colourPickerDialog
																										.create();
																								alertDialog
																										.show();
																								// Closes the upgrade dialog once the picker is
																								// showing.
																								tryDialog.dismiss();
																							}
																						});
																		alertDialogBuilder
																				.setNegativeButton(
																						R.string.cancel,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface cancelDialog,
																									int button) {
																								cancelDialog.cancel();
																							}
																						});
																		alertDialogBuilder
																				.show();
																	}
																});
															} else if (BoomServiceX.verifier.featurePrefs
																	.getBoolean(
																			"allow_customize_and_themes",
																			false)) {
																// When featurePrefs grants
																// allow_customize_and_themes, opens the same picker
																// without a trial timer. It is posted to the UI
																// thread because this code runs on the background
																// thread.
																uiHandler.post(new Runnable() {
																	@Override
																	public void run() {
																		AlertDialog.Builder colourPickerDialog = buildDisplayColourDialog(appContext);

																		final ColorPicker picker = (ColorPicker) colourPickerView
																				.findViewById(R.id.picker);
																		picker.setColor(BoomServiceX.sharedPrefs
																				.getInt("viz_custom_display_color",
																						0));

																		colourPickerDialog
																				.setPositiveButton(
																						"OK",
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface pickerDialog,
																									int pickerButton) {
																								try {
																									BoomServiceX.sharedPrefs
																											.edit()
																											.putInt("viz_custom_display_color",
																													picker.getColor())
																											.commit();
																									TextConfig.Logger.debug("Speaker Theme Values", "viz_custom_display_color: " + picker.getColor(), false, true);
																									new Thread() {
																										@Override
																										public void run() {
																											try {
																												BoomServiceX.sharedPrefs
																														.edit()
																														.putInt("viz_display_color",
																																which)
																														.commit();
																												BoomServiceX.renderStage = 0; // start fresh
																												BoomServiceX.renderer
																														.reload((int) BoomServiceX.renderer.x,
																																(int) BoomServiceX.renderer.y);
																											} catch (Exception e) {
																												e.printStackTrace();
																											} finally {
																												try {
																													if (BoomServiceX.settingsLock
																															.isHeldByCurrentThread())
																														BoomServiceX.settingsLock
																																.unlock();
																												} catch (Exception e) {
																													e.printStackTrace();
																												}
																											}
																										}
																									}.start();
																								} catch (Exception e) {
																									e.printStackTrace();
																								}
																								pickerDialog.dismiss();
																							}
																						});

																		colourPickerDialog
																				.setNegativeButton(
																						R.string.cancel,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface cancelDialog,
																									int cancelButton) {
																								cancelDialog.cancel();
																							}
																						});

																		AlertDialog alertDialog = colourPickerDialog.create();
																		alertDialog.show();
																	}
																});
															} else {
																// When neither unlock source applies, offers only
																// Upgrade or Cancel.
																uiHandler.post(new Runnable() {
																	@Override
																	public void run() {
																		AlertDialog.Builder alertDialogBuilder = AdvertDialogs.createAlertBuilder(getString(R.string.upgrade),
																				getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_),
																				appContext);
																		alertDialogBuilder
																				.setPositiveButton(
																						R.string.upgrade,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface upgradeDialog,
																									int button) {
																								try {
																									Intent shopIntent = new Intent(
																											appContext,
																											UpgradeShop.class);
																									startActivity(shopIntent);
																								} catch (Exception ex) {
																									ex.printStackTrace();
																								}
																								upgradeDialog.dismiss();
																							}
																						});
																		alertDialogBuilder
																				.setNegativeButton(
																						R.string.cancel,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface cancelDialog,
																									int button) {
																								cancelDialog.cancel();
																							}
																						});
																		alertDialogBuilder
																				.show();
																	}
																});
															}
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															try {
																if (BoomServiceX.settingsLock
																		.isHeldByCurrentThread())
																	BoomServiceX.settingsLock
																			.unlock();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}.start();
											}
										});

								alertBulder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Shows five centre textures and stores the chosen name as viz_center_texture on a
			// background thread, then reloads.
			landscapeTexturePref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								landscapeTexturePref.getDialog().dismiss();
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
										appContext);
								dialogBuilder.setIcon(R.drawable.icon_centerv);
								dialogBuilder
										.setTitle(R.string.landscape_texture);
								// Five names, so which runs from 0 to 4. The thread maps them to
								// center_piece, center_piece_smooth, center_piece_texture,
								// center_piece_black and center_piece_dark_gray.
								final String[] list = {
										getString(R.string.smooth_gray),
										getString(R.string.metallic),
										getString(R.string.dark_plastic),
										getString(R.string.stripy_black),
										getString(R.string.smooth_dark_gray) };
								dialogBuilder.setItems(list,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												new Thread() {
													@Override
													public void run() {
														try {
															Thread.currentThread()
																	.setName(
																			"Speakers: LandscapeTexturePrefs");
															// Starts as center_piece, so an index with no
															// matching branch still stores a name.
															String centerTextureName = "center_piece";
															if (which == 0) {
																centerTextureName = "center_piece";
															} else if (which == 1) {
																centerTextureName = "center_piece_smooth";
															} else if (which == 2) {
																centerTextureName = "center_piece_texture";
															} else if (which == 3) {
																centerTextureName = "center_piece_black";
															} else if (which == 4) {
																centerTextureName = "center_piece_dark_gray";
															} else if (which == 5) {
																centerTextureName = "center_piece_red";
															} else if (which == 6) {
																centerTextureName = "center_piece_gold";
															} else if (which == 7) {
																centerTextureName = "center_piece_black_wood";
															}

															// Stored and reloaded without the unlock checks the
															// other texture dialogs use.
															BoomServiceX.sharedPrefs
																	.edit()
																	.putString("viz_center_texture",
																			centerTextureName)
																	.commit();
															BoomServiceX.renderStage = 0; // start fresh
															BoomServiceX.renderer
																	.reload((int) BoomServiceX.renderer.x,
																			(int) BoomServiceX.renderer.y);
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															try {
																if (BoomServiceX.settingsLock
																		.isHeldByCurrentThread())
																	BoomServiceX.settingsLock
																			.unlock();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}.start();
											}
										});

								dialogBuilder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Shows three shadow levels and updates toggle_shadows and viz_shadow_bitmap on a
			// background thread.
			shadowLayersPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								shadowLayersPref.getDialog().dismiss();
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
										appContext);
								dialogBuilder.setIcon(R.drawable.icon_shadow);
								dialogBuilder
										.setTitle(R.string.apply_shadow_layer);
								final String[] list = {
										getString(R.string.none),
										getString(R.string.mild_shadow),
										getString(R.string.extra_shadow) };
								dialogBuilder.setItems(list,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												new Thread() {
													@Override
													public void run() {
														try {
															Thread.currentThread()
																	.setName(
																			"Speakers: ShadowLayerPrefs");
															String surfaceShadow = "viz_shadow";
															// None only turns toggle_shadows off.
															// viz_shadow_bitmap is left as it is and no reload
															// happens.
															if (which == 0) {
																BoomServiceX.sharedPrefs
																		.edit()
																		.putBoolean("toggle_shadows",
																				false)
																		.commit();
															} else if (which == 1) {
																surfaceShadow = "viz_shadow";
																BoomServiceX.sharedPrefs
																		.edit()
																		.putBoolean("toggle_shadows",
																				true)
																		.commit();
															} else if (which == 2) {
																surfaceShadow = "viz_shadow_extra";
																BoomServiceX.sharedPrefs
																		.edit()
																		.putBoolean("toggle_shadows",
																				true)
																		.commit();
															}

															// Mild or extra reloads only when the stored bitmap
															// name changes. Going from mild to extra writes
															// viz_shadow_extra and reloads; choosing mild while
															// viz_shadow is stored only sets toggle_shadows. The
															// default "" makes the first choice reload.
															if (which != 0) {
																if (!BoomServiceX.sharedPrefs
																		.getString("viz_shadow_bitmap",
																				"")
																		.equalsIgnoreCase(
																				surfaceShadow)) {
																	BoomServiceX.sharedPrefs
																			.edit()
																			.putString("viz_shadow_bitmap",
																					surfaceShadow)
																			.commit();
																	BoomServiceX.renderStage = 0; // start fresh
																	BoomServiceX.renderer
																			.reload((int) BoomServiceX.renderer.x,
																					(int) BoomServiceX.renderer.y);
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															try {
																if (BoomServiceX.settingsLock
																		.isHeldByCurrentThread())
																	BoomServiceX.settingsLock
																			.unlock();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}.start();
											}
										});

								dialogBuilder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Shows the eleven themes and applies the chosen one through applyTheme on a
			// background thread. Themes from index 5 on go through the unlock checks.
			preconfiguredThemesPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								preconfiguredThemesPref.getDialog().dismiss();
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
										appContext);
								dialogBuilder.setIcon(R.drawable.icon_theme);
								dialogBuilder
										.setTitle(R.string.preconfigured_themes);
								// Eleven names in the same order as applyTheme's branches 0 to 10,
								// so which is passed on unchanged.
								final String[] list = {
										getString(R.string.red_black),
										getString(R.string.blue_black),
										getString(R.string.midnight_purple),
										getString(R.string.green_lantern),
										getString(R.string.black_gold),
										getString(R.string.barbie_pink),
										getString(R.string.red_stripes),
										getString(R.string.rough_brown),
										getString(R.string.metal),
										getString(R.string.glossy_dark_wood),
										getString(R.string.red_fire)
								};
								dialogBuilder.setItems(list,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												new Thread() {
													@Override
													public void run() {
														try {
															Thread.currentThread()
																	.setName(
																			"Speakers: PreConfiguredThemesPrefs");
															// Themes 0 to 4 are applied directly on this thread,
															// with no unlock check.
															if (which < 5) {
																applyTheme(which);
															} else if (!BoomServiceX.verifier.unlockedFeatures
																	.contains("allow_customize_and_themes")) {
																uiHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				AlertDialog.Builder alertDialogBuilder = AdvertDialogs
																						.createAlertBuilder(
																								getString(R.string.upgrade),
																								getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_however_you_can_try_it_for_a_few_minutes_),
																								appContext);
																				alertDialogBuilder
																						.setPositiveButton(
																								R.string.upgrade,
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface upgradeDialog,
																											int button) {
																										try {
																											Intent shopIntent = new Intent(
																													appContext,
																													UpgradeShop.class);
																											startActivity(shopIntent);
																										} catch (Exception ex) {
																											ex.printStackTrace();
																										}
																										upgradeDialog.dismiss();
																									}
																								});
																				alertDialogBuilder
																						.setNeutralButton(
																								"Try",
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface tryDialog,
																											int button) {
																										// Try starts the trial timer and applies the theme
																										// on a new thread. A timer failure is printed and
																										// the theme is still applied.
																										new Thread() {
																											@Override
																											public void run() {
																												try {
																													BoomServiceX.instance
																															.startTrialTimer();
																												} catch (Exception e) {
																													e.printStackTrace();
																												}
																												try {
																													applyTheme(which);
																												} catch (Exception e) {
																													e.printStackTrace();
																												}
																											}
																										}.start();
																										tryDialog.dismiss();
																									}
																								});
																				alertDialogBuilder
																						.setNegativeButton(
																								R.string.cancel,
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface cancelDialog,
																											int button) {
																										cancelDialog.cancel();
																									}
																								});
																				alertDialogBuilder
																						.show();
																			}
																		});
															} else if (BoomServiceX.verifier.featurePrefs
																	.getBoolean(
																			"allow_customize_and_themes",
																			false)) {
																// When featurePrefs grants
																// allow_customize_and_themes, applies the theme on a
																// new thread without a trial timer.
																new Thread() {
																	@Override
																	public void run() {
																		try {
																			applyTheme(which);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																}.start();
															} else {
																// When neither unlock source applies, offers only
																// Upgrade or Cancel.
																uiHandler.post(new Runnable() {
																	@Override
																	public void run() {
																		AlertDialog.Builder alertDialogBuilder = AdvertDialogs
																				.createAlertBuilder(
																						getString(R.string.upgrade),
																						getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_),
																						appContext);
																		alertDialogBuilder
																				.setPositiveButton(
																						R.string.upgrade,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface upgradeDialog,
																									int button) {
																								try {
																									Intent shopIntent = new Intent(
																											appContext,
																											UpgradeShop.class);
																									startActivity(shopIntent);
																								} catch (Exception ex) {
																									ex.printStackTrace();
																								}
																								upgradeDialog.dismiss();
																							}
																						});
																		alertDialogBuilder
																				.setNegativeButton(
																						R.string.cancel,
																						new DialogInterface.OnClickListener() {
																							@Override
																							public void onClick(
																									DialogInterface cancelDialog,
																									int button) {
																								cancelDialog.cancel();
																							}
																						});
																		alertDialogBuilder
																				.show();
																	}
																});
															}
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															try {
																if (BoomServiceX.settingsLock
																		.isHeldByCurrentThread())
																	BoomServiceX.settingsLock
																			.unlock();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}.start();
											}
										});

								dialogBuilder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Shows eight surface textures and stores the chosen index as viz_wall_colour. Indices
			// from 3 on go through the unlock checks.
			surfaceTexturePref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								surfaceTexturePref.getDialog().dismiss();
								AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
										appContext);
								dialogBuilder.setIcon(R.drawable.icon_background);
								dialogBuilder
										.setTitle(R.string.background_texture);
								// Eight entries. which is stored as viz_wall_colour, and indices 0
								// to 2 need no unlock.
								final String[] list = {
										getString(R.string.black_grain),
										getString(R.string.extra_black_grain),
										getString(R.string.smooth_metal),
										getString(R.string.glossy_dark_wood),
										getString(R.string.dark_plastic),
										getString(R.string.brown_wood),
										getString(R.string.dark_red_wood),
										getString(R.string.red_wood) };
								dialogBuilder.setItems(list,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												new Thread() {
													@Override
													public void run() {
														try {
															Thread.currentThread()
																	.setName(
																			"Speakers: BackgroundColorPrefs");
															// A free texture, for example index 2, is stored as
															// viz_wall_colour = 2 and reloaded at once.
															if (which < 3) {
																BoomServiceX.sharedPrefs
																		.edit()
																		.putInt("viz_wall_colour",
																				which)
																		.commit();
																BoomServiceX.renderStage = 0; // start fresh
																BoomServiceX.renderer
																		.reload((int) BoomServiceX.renderer.x,
																				(int) BoomServiceX.renderer.y);
															} else if (!BoomServiceX.verifier.unlockedFeatures
																	.contains("allow_customize_and_themes")) {
																uiHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				AlertDialog.Builder alertDialogBuilder = AdvertDialogs
																						.createAlertBuilder(
																								getString(R.string.upgrade),
																								getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_however_you_can_try_it_for_a_few_minutes_),
																								appContext);
																				alertDialogBuilder
																						.setPositiveButton(
																								R.string.upgrade,
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface upgradeDialog,
																											int button) {
																										try {
																											Intent shopIntent = new Intent(
																													appContext,
																													UpgradeShop.class);
																											startActivity(shopIntent);
																										} catch (Exception ex) {
																											ex.printStackTrace();
																										}
																										upgradeDialog.dismiss();
																									}
																								});
																				alertDialogBuilder
																						.setNeutralButton(
																								"Try",
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface tryDialog,
																											int button) {
																										// Try starts the trial timer and stores the texture
																										// on a new thread. A timer failure is printed and
																										// the texture is still stored.
																										new Thread() {
																											@Override
																											public void run() {
																												try {
																													BoomServiceX.instance
																															.startTrialTimer();
																												} catch (Exception e) {
																													e.printStackTrace();
																												}
																												try {
																													BoomServiceX.sharedPrefs
																															.edit()
																															.putInt("viz_wall_colour",
																																	which)
																															.commit();
																													BoomServiceX.renderStage = 0; // start fresh
																													BoomServiceX.renderer
																															.reload((int) BoomServiceX.renderer.x,
																																	(int) BoomServiceX.renderer.y);
																												} catch (Exception e) {
																													e.printStackTrace();
																												}
																											}
																										}.start();
																										tryDialog.dismiss();
																									}
																								});
																				alertDialogBuilder
																						.setNegativeButton(
																								R.string.cancel,
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface cancelDialog,
																											int button) {
																										cancelDialog.cancel();
																									}
																								});
																				alertDialogBuilder
																						.show();
																			}
																		});
															} else if (BoomServiceX.verifier.featurePrefs
																	.getBoolean(
																			"allow_customize_and_themes",
																			false)) {
																new Thread() {
																	@Override
																	public void run() {
																		try {
																			BoomServiceX.sharedPrefs
																					.edit()
																					.putInt("viz_wall_colour",
																							which)
																					.commit();
																			BoomServiceX.renderStage = 0; // start fresh
																			BoomServiceX.renderer
																					.reload((int) BoomServiceX.renderer.x,
																							(int) BoomServiceX.renderer.y);
																		} catch (Exception ex) {
																			ex.printStackTrace();
																		}
																	}
																}.start();
															} else {
																uiHandler
																		.post(new Runnable() {
																			@Override
																			public void run() {
																				AlertDialog.Builder alertDialogBuilder = AdvertDialogs
																						.createAlertBuilder(
																								getString(R.string.upgrade),
																								getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_),
																								appContext);
																				alertDialogBuilder
																						.setPositiveButton(
																								R.string.upgrade,
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface upgradeDialog,
																											int button) {
																										try {
																											Intent shopIntent = new Intent(
																													appContext,
																													UpgradeShop.class);
																											startActivity(shopIntent);
																										} catch (Exception ex) {
																											ex.printStackTrace();
																										}
																										upgradeDialog.dismiss();
																									}
																								});
																				alertDialogBuilder
																						.setNegativeButton(
																								R.string.cancel,
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface cancelDialog,
																											int button) {
																										cancelDialog.cancel();
																									}
																								});
																				alertDialogBuilder
																						.show();
																			}
																		});
															}
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															try {
																if (BoomServiceX.settingsLock
																		.isHeldByCurrentThread())
																	BoomServiceX.settingsLock
																			.unlock();
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}
												}.start();
											}
										});

								dialogBuilder.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Only dismisses this entry's dialog.
			facebookPagePref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								facebookPagePref.getDialog().dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Sends a share intent with a promotional message. Only Resources.NotFoundException is
			// caught here, so other exceptions from this handler are not caught in it.
			tellFriendPref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								tellFriendPref.getDialog().dismiss();
								// ACTION_SEND with text/plain lets the user pick any app that
								// accepts shared text. The text is a string resource followed by a
								// store link.
								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										getString(R.string.check_out_this_cool_new_live_wallpaper_for_android_it_animates_a_realistic_speaker_bouncing_to_the_beat_of_your_music_trust_me_its_beautiful_you_ll_love_it_)
												+ "\n\n https://play.google.com/store/apps/details?id=com.example.wallpaper.speaker.box");
								appContext.startActivity(shareIntent);
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							}
							return false;
						}
					});

			// Opens UpgradeShop after dismissing the entry's dialog.
			upgradeStorePref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							try {
								upgradeStorePref.getDialog().dismiss();
								try {
									Intent shopIntent = new Intent(appContext,
											UpgradeShop.class);
									startActivity(shopIntent);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return false;
						}
					});
		} catch (Exception e) {
			// Last catch for all of onCreate's setup. Anything thrown above ends up here, and the
			// activity stays open with whatever was built so far.
			e.printStackTrace();
		}

	}

	/**
	 * Releases billing, stops preference callbacks, finishes destruction, then asks AdvertDialogs
	 * for an interstitial.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (billingHelper != null) {
				// Skipped when the billing helper was never created.
				billingHelper.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unregisters from the same "visualbeatssettings" file, which buildPreferenceScreen made
		// this manager's file.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();

		// Called after super.onDestroy, passing this activity as the context.
		AdvertDialogs.showInterstitialAd(this, true, false, false);
	}

	/**
	 * Schedules an interrupt of the advert background thread each time the screen returns to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// After four seconds on BoomServiceX.handler, interrupts
			// AdvertDialogs.backgroundThread. A null handler throws here and is caught by the
			// outer catch.
			BoomServiceX.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// A null background thread throws here and is printed by the inner catch.
						AdvertDialogs.backgroundThread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 4000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered in buildPreferenceScreen and unregistered in onDestroy. It reacts only to the
	 * speaker frame checkbox.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		try {
			// Only toggle_speaker_frame triggers a reload here; other keys rely on the reload
			// calls in their own handlers. A null key reloads nothing.
			if ("toggle_speaker_frame".equalsIgnoreCase(key)) {
				BoomServiceX.renderStage = 0; // start fresh
				// Runs on the main thread, where SharedPreferences delivers change callbacks, and
				// passes the renderer's own x and y, truncated to int.
				BoomServiceX.renderer.reload((int) BoomServiceX.renderer.x,
						(int) BoomServiceX.renderer.y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
