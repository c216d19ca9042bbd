/*
 * Records screen on and off broadcasts in static flags. When the screen turns off while music is
 * playing and the lock-screen animation preference is on (default true), it starts the LockScreen
 * activity from a new thread.
 */
package com.dorroLor.wallpaper.speakerbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorroLor.wallpaper.BoomServiceX;
import com.dorroLor.wallpaper.LockScreen;

/**
 * This class implements a screen broadcast receiver. It is used to detect screen state changes and
 * take appropriate actions.
 *
 */
public class ScreenReceiver extends BroadcastReceiver {

    public static boolean active = false;

    /** Indicate whether a screen off event has been seen. */
    public static boolean screenOffSeen = false;

    /** Indicate whether the screen is on. */
    public static boolean screenOn = false;

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {

            // A null action throws here and the outer catch leaves every flag unchanged.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                screenOn = true;
                Log.d("Screen Status", "On");

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                // Nothing here clears screenOffSeen, so it stays true after the first off event.
                screenOffSeen = true;
                screenOn = false;
                Log.d("Screen Status", "Off");

                // audioManager is null-checked but sharedPrefs is not. A null sharedPrefs throws,
                // and the outer catch skips the launch.
                if (BoomServiceX.audioManager != null && BoomServiceX.audioManager.isMusicActive()
                        && BoomServiceX.sharedPrefs.getBoolean("enable_lock_screen_anim", true))
                    new Thread() {

                        @Override
                        public void run() {

                            try {

                                // This local intent shadows the broadcast intent inside run.
                                Intent intent = new Intent(context, LockScreen.class);
                                // A receiver's context is not an activity, and starting an
                                // activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                Log.d("Screen Status", "Start with receiever context");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }.start();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
