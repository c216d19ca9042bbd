package com.dorroLor.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the wallpaper over the lock screen while music plays, for a Professional licence only;
 * a touch closes it.
 */
public class LockScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BoomServiceX.verifier.getLicenseType(this).equalsIgnoreCase("Professional")) {
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		View view = new View(this);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		setContentView(view);
	}
}
