/*
 * Handles app broadcasts on a newly started thread so onReceive returns at once. A "Trial" action,
 * matched ignoring case, resets trial options when BoomServiceX.verifier reports a "Lite" license.
 * For each feature flag not yet stored, it stores the flag as false and resets the colour and
 * style preferences. It then zeros the trial count and reloads the renderer at its current
 * position. A "Rate" action reads the rating preference only when shared preferences exist. All
 * work reads and writes static state on BoomServiceX.
 */
package com.dorroLor.wallpaper.speakerbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorroLor.wallpaper.BoomServiceX;
import com.dorroLor.wallpaper.TextConfig;

/**
 * This class implements a broadcast receiver. It handles the "Trial" and "Rate" broadcasts on a
 * background thread.
 *
 */
public class GlobalReceiver extends BroadcastReceiver {

    public static boolean receiverRegistered = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {

            // The work runs on a separate thread, so onReceive returns before the preferences
            // change. Exceptions inside run are caught by run's own catch, not the outer one.
            Thread thread = new Thread() {

                @Override
                public void run() {

                    try {

                        TextConfig.Logger.debug("Viz Engine", "Receiver called.", false, true);

                        // A null action matches neither branch, so the broadcast is ignored.
                        if (intent.getAction() != null
                                && intent.getAction().equalsIgnoreCase("Trial")) {

                            // If getLicenseType returns null, equalsIgnoreCase throws and the
                            // thread's catch skips the whole reset.
                            if (BoomServiceX.verifier.getLicenseType(context).equalsIgnoreCase("Lite")) {

                                TextConfig.Logger.debug("Viz Engine",
                                        "Receiver: Resetting Trial Options", false, true);

                                // The block runs only while the key is absent. After it stores
                                // false, a later Trial broadcast finds the key and skips these
                                // writes.
                                if (!BoomServiceX.verifier.featurePrefs
                                        .contains("allow_vu_meter")) {

                                    // commit writes synchronously; that wait happens on the worker
                                    // thread, not the thread that called onReceive.
                                    BoomServiceX.verifier.featurePrefs.edit().putBoolean(
                                            "allow_vu_meter", false).commit();
                                    BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1)
                                            .commit();
                                    BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 1)
                                            .commit();

                                    // The removal has its own try, so a failure here still lets
                                    // viz_style be written.
                                    try {
                                        BoomServiceX.sharedPrefs
                                                .edit()
                                                .remove("is_spectrum_colour_set")
                                                .commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    BoomServiceX.sharedPrefs.edit().putInt("viz_style",
                                            2).commit();

                                }

                                // Same reset for the second feature key. If both keys are absent,
                                // the colour and style writes repeat with the same values.
                                if (!BoomServiceX.verifier.featurePrefs
                                        .contains("allow_customize_and_themes")) {

                                    BoomServiceX.verifier.featurePrefs.edit().putBoolean(
                                            "allow_customize_and_themes", false).commit();
                                    BoomServiceX.sharedPrefs.edit().putInt("viz_wall_colour", 1)
                                            .commit();
                                    BoomServiceX.sharedPrefs.edit().putInt("viz_display_color", 1)
                                            .commit();

                                    try {
                                        BoomServiceX.sharedPrefs
                                                .edit()
                                                .remove("is_spectrum_colour_set")
                                                .commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    BoomServiceX.sharedPrefs.edit().putInt("viz_style",
                                            2).commit();

                                }

                                // Runs for every Lite license, even when both keys were already
                                // present and no preference changed.
                                BoomServiceX.trialCount = 0;
                                // The casts truncate the renderer's coordinates: an x of 720.6 is
                                // passed as 720.
                                BoomServiceX.renderer.reload((int) BoomServiceX.renderer.x,
                                        (int) BoomServiceX.renderer.y);

                            }

                        } else if (intent.getAction() != null
                                && intent.getAction().equalsIgnoreCase("Rate")) {

                            // Unlike the Trial branch, this one checks sharedPrefs for null before
                            // reading it.
                            if (BoomServiceX.sharedPrefs != null) {

                                if (BoomServiceX.sharedPrefs.getBoolean("hasRatedUsOnGooglePlay", false)) {

                                } else {

                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };

            thread.start();

        } catch (Exception e) {

            // Covers creating and starting the thread; the stack trace is printed only when
            // BoomServiceX.debug is set.
            if (BoomServiceX.debug)
                e.printStackTrace();

        }

    }

}
