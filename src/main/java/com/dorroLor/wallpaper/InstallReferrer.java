package com.dorroLor.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrer extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent datas){
		try
		{
			DebugLog.Logger.warn("Billing", "InstallReferrer has received a broadcast.", false, true);

			String referrer = datas.getExtras().getString("referrer");
			
			if(referrer != null && referrer.equalsIgnoreCase("Action_App_BoomPlayer"))
			{
				if(!BoomServiceX.bR.c.getBoolean("Action_App_BoomPlayer", false) && BoomServiceX.bR.a(context, "dorroLor.beatbox.media.flash"))
				{	
					BoomServiceX.bR.c.putBoolean("Action_App_BoomPlayer", true);
					BoomServiceX.bR.putPoint(BoomServiceX.bR.c, BoomServiceX.bR.getPoint(BoomServiceX.bR.c) + 1000);
					
					AdUtils.postToast(AdUtils.handler, "You have gained 1000 points for installing Boom Music", false);					
					DebugLog.Logger.warn("Billing", "User gained points for installing Boom Music", false, true);
				}
			}
			else if(referrer != null && referrer.equalsIgnoreCase("Action_App_SDStats"))
			{
				if(!BoomServiceX.bR.c.getBoolean("Action_App_SDStats", false) && BoomServiceX.bR.a(context, "com.dorroLor.sd.stat"))
				{	
					BoomServiceX.bR.c.putBoolean("Action_App_SDStats", true);
					BoomServiceX.bR.putPoint(BoomServiceX.bR.c, BoomServiceX.bR.getPoint(BoomServiceX.bR.c) + 300);
					
					AdUtils.postToast(AdUtils.handler, "You have gained 300 points for installing SD Card Stats", false);					
					DebugLog.Logger.warn("Billing", "User gained points for installing SD Card Stats", false, true);
				}
			}
			else if(referrer != null && referrer.equalsIgnoreCase("Action_App_ComboLock"))
			{
				if(!BoomServiceX.bR.c.getBoolean("Action_App_ComboLock", false) && BoomServiceX.bR.a(context, "com.dorrolor.combination.lock"))
				{	
					BoomServiceX.bR.c.putBoolean("Action_App_ComboLock", true);
					BoomServiceX.bR.putPoint(BoomServiceX.bR.c, BoomServiceX.bR.getPoint(BoomServiceX.bR.c) + 300);
					
					AdUtils.postToast(AdUtils.handler, "You have gained 300 points for installing Combination Lock", false);					
					DebugLog.Logger.warn("Billing", "User gained points for installing Combination Lock", false, true);
				}
			}
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
}
