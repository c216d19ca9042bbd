/*
 * Activity that reports whether it is in the foreground through the static flag
 * BoomServiceX.adsScreenVisible, setting it on resume and clearing it on pause.
 */
package com.dorroLor.wallpaper.speakerbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorroLor.wallpaper.BoomServiceX;

public class AdsScreen extends Activity {
	
	boolean resumed = false;
	
	static Context appContext = null;
	
	public static Activity current;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		current = null;
				
	}


	@Override
	protected void onPause() {
				
		super.onPause();
		
		// Cleared on pause, so the flag is false whenever another activity covers this one.
		BoomServiceX.adsScreenVisible = false;
		
	}
	
	
	
	@Override
	protected void onResume() {  
				
		super.onResume();
				
		// Nothing here resets resumed, so it stays true after the first resume.
		resumed = true;
		BoomServiceX.adsScreenVisible = true;
		
	}

	
	@Override
    protected void onStop() {
		
          super.onStop();
         
    }

}
