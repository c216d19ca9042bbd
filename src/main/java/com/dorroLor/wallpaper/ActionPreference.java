package com.dorroLor.wallpaper;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A preference row that acts on a click. Clicking opens its dialog, which the click listeners
 * dismiss before doing their own work.
 */
public class ActionPreference extends DialogPreference {

	public ActionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
