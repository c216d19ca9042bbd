/*
 * Broadcast receiver that accepts broadcasts and takes no action on them.
 */
package com.dorroLor.wallpaper.speakerbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
