/*
 * Handles an install referrer broadcast by matching its "referrer" extra, ignoring case, against
 * three fixed strings and granting a one-time points bonus for each match. The award state lives
 * in BoomServiceX.verifier.pointStore, which holds both a flag per referrer string and the point
 * total. Any exception, including a broadcast without extras, is caught and only logged.
 */
package com.dorroLor.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
		try
		{
			TextConfig.Logger.warn("Billing", "InstallReferrer has received a broadcast.", false, true);

			String referrer = intent.getExtras().getString("referrer");
			
			if(referrer != null && referrer.equalsIgnoreCase("Action_App_BoomPlayer"))
			{
				// Awards only if the flag named after the referrer is still false and verifier.a
				// returns true for the matching package name; the flag is set before the points
				// are added, so a repeated broadcast grants nothing.
				if(!BoomServiceX.verifier.pointStore.getBoolean("Action_App_BoomPlayer", false) && BoomServiceX.verifier.a(context, "dorroLor.beatbox.media.flash"))
				{	
					BoomServiceX.verifier.pointStore.putBoolean("Action_App_BoomPlayer", true);
					// Adds to the current total, so 250 points become 1250.
					BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore, BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore) + 1000);
					
					AdvertDialogs.postToast(BoomServiceX.handler, "You have gained 1000 points for installing Boom Music", false);					
					TextConfig.Logger.warn("Billing", "User gained points for installing Boom Music", false, true);
				}
			}
			else if(referrer != null && referrer.equalsIgnoreCase("Action_App_SDStats"))
			{
				if(!BoomServiceX.verifier.pointStore.getBoolean("Action_App_SDStats", false) && BoomServiceX.verifier.a(context, "com.dorroLor.sd.stat"))
				{	
					BoomServiceX.verifier.pointStore.putBoolean("Action_App_SDStats", true);
					// Same one-time pattern, worth 300 points.
					BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore, BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore) + 300);
					
					AdvertDialogs.postToast(BoomServiceX.handler, "You have gained 300 points for installing SD Card Stats", false);					
					TextConfig.Logger.warn("Billing", "User gained points for installing SD Card Stats", false, true);
				}
			}
			else if(referrer != null && referrer.equalsIgnoreCase("Action_App_ComboLock"))
			{
				if(!BoomServiceX.verifier.pointStore.getBoolean("Action_App_ComboLock", false) && BoomServiceX.verifier.a(context, "com.dorrolor.combination.lock"))
				{	
					BoomServiceX.verifier.pointStore.putBoolean("Action_App_ComboLock", true);
					// Same pattern again, worth 300 points, guarded by its own flag.
					BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore, BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore) + 300);
					
					AdvertDialogs.postToast(BoomServiceX.handler, "You have gained 300 points for installing Combination Lock", false);					
					TextConfig.Logger.warn("Billing", "User gained points for installing Combination Lock", false, true);
				}
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
}
