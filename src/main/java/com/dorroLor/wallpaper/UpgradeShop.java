/*
 * Hosts the upgrade store screen: a ListView of paid and point-earning rows, Google Play billing
 * through BillingHelper, and interstitial ads for Lite licenses. onCreate builds the billing
 * helper, whose listener raises billingReady, then assigns context and the list and starts
 * ShopItemsLoader, which waits on that flag and fills the list. Point actions started from the
 * list report back through onActivityResult, keyed by the three request codes. pendingPoints,
 * referrer and pointsBar carry state between the loader's click handler, this activity and the
 * adapter. ShopItemAdapter builds each row from scratch and marks completed actions with a check
 * mark taken from stored counters and flags.
 */
package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.dorroLor.wallpaper.speaker.box.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import billing.BillingHelper;
import billing.PurchaseInfo;
import tracking.ActivityTracker;

/**
 * ShopItemsLoader and its handlers read and write the package-private fields below directly, so
 * changing their names or access changes that class too.
 */
public class UpgradeShop extends Activity {

	BillingHelper billingHelper;
	/**
	 * Created during construction on the UI thread, so posts from the loader and its worker
	 * threads run on the UI thread.
	 */
	Handler handler = new Handler();
	private Intent launchIntent;
	ListView listView;
	private DisplayMetrics displayMetrics;
	/**
	 * Only Lite licenses see ads. With onTime true the ad is gated by AdLastShownAt in shared
	 * preferences; with false an ad is attempted on every call.
	 */
	public void showAdvert(boolean onTime) {
		try{
			if (BoomServiceX.verifier.getLicenseType(context).equalsIgnoreCase("Lite")) {
			if (onTime) {
				/*
				 * Declare and initialise the delay condition
				 */
				long AdDelay = 10 * 60 * 1000;
				// The first call ever stores the current time and uses a 5-minute delay, so it
				// shows nothing because elapsed is about 0. Later calls need 10 minutes (600,000
				// ms) since the last ad.
				if (!BoomServiceX.sharedPrefs.contains("AdLastShownAt")) {
					BoomServiceX.sharedPrefs.edit()
							.putLong("AdLastShownAt", System.currentTimeMillis())
							.commit();
					AdDelay = 5 * 60 * 1000;// 5 minutes
				}
				// Calculate the time elapsed since we last showed our ad
				long durationSinceLastAdShown = System.currentTimeMillis()
						- (BoomServiceX.sharedPrefs.getLong("AdLastShownAt", 0l));
				/*
				 * Determine if time elapsed is more than the delay and hit the ad
				 */
				if (durationSinceLastAdShown > AdDelay) {
					// Update the AdLastShown time
					BoomServiceX.sharedPrefs.edit()
							.putLong("AdLastShownAt", System.currentTimeMillis())
							.commit();
					// Log the event
					TextConfig.Logger
							.verbose("Speaker Box",
									"Elapsed Advert Time: " + durationSinceLastAdShown,
									false, true);

					/*
					 * Swap ads
					 */
					int RandomAd = (int) (Math.random() * 3) + 1;

					// RandomAd is 1, 2 or 3 with equal chance. A 1 picks AdBuddiz and a 2 or 3 an
					// AdMob interstitial, so about one call in three goes to AdBuddiz.
					if (RandomAd == 1) {
						// Show adbuddiz
						AdBuddiz.showAd(this);
					} else {
						// A new InterstitialAd is created each time and shown from onAdLoaded,
						// after loading has finished; a failed load shows nothing.
						interstitialAd = new InterstitialAd(this);
						interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
						final AdRequest adReq = new AdRequest.Builder().build();
						interstitialAd.loadAd(adReq);
						interstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
							}

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();

								try {
									interstitialAd.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

					}

				}
			} else {
				/*
				 * Swap ads
				 */
				int RandomAd = (int) (Math.random() * 3) + 1;

				if (RandomAd == 1) {
					// Show adbuddiz
					AdBuddiz.showAd(this);
				} else {
					interstitialAd = new InterstitialAd(this);
					interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
					final AdRequest adReq = new AdRequest.Builder().build();
					interstitialAd.loadAd(adReq);
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							try {
								interstitialAd.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

				}

			}
			}
		}catch(Exception e){e.printStackTrace();}
		}
	private InterstitialAd interstitialAd;
	Context context = null;
	/**
	 * Set only by onBillingInitialized. ShopItemsLoader and the logging thread in onCreate each
	 * poll it once a second for about 12 s at most.
	 */
	boolean billingReady = false;
	
	/**
	 * Request codes the loader passes to startActivityForResult and onActivityResult matches; they
	 * must stay distinct from one another.
	 */
	final int requestShare = 1111;
	final int requestPageLike = 2222;
	final int requestInstall = 4444;
	
	
	/**
	 * Each result passes through three separate try blocks, so a failure in billing handling does
	 * not stop the ad counter or the points handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try{
		// BillingHelper gets the first look; only results it does not claim go to the default
		// handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		}catch(Exception e){e.printStackTrace();}
		try{
		// AdShowCounter counts results. Values 0 to 4 are incremented, and a result that finds 5
		// resets it and shows an ad without the time gate, so one ad follows every sixth result.
		if (BoomServiceX.sharedPrefs.getInt("AdShowCounter", 0) >= 5) {
			BoomServiceX.sharedPrefs.edit().putInt("AdShowCounter", 0).commit();
			showAdvert(false);
		} else {
			BoomServiceX.sharedPrefs.edit()
					.putInt("AdShowCounter",
							BoomServiceX.sharedPrefs.getInt("AdShowCounter", 0) + 1)
					.commit();
		}
		}catch(Exception e){e.printStackTrace();}

	try{	
		if(requestCode==requestShare)
		{
			// The roll is 1 to 5, and points need a roll other than 1 with ShownBluff already set.
			// So the first WhatsApp return takes the else branch, sets ShownBluff and shows the
			// try-again dialog. Later returns earn 60 points four times in five.
			if (((int) (Math.random() * 5) + 1) != 1 && BoomServiceX.sharedPrefs.getBoolean("ShownBluff", false)) {
				pendingPoints  = 60;
				AlertDialog.Builder alert = AdvertDialogs.createAlertBuilder(getString(R.string.invitation_successful),
						getString(R.string.please_note_that_you_can_earn_an_extra_500_points_for_each_friend_that_installs_our_app_), context);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							dialog.dismiss();
							// Points are credited only when OK is pressed; pointsBar can be null
							// when the tally row has not been built.
							if(pendingPoints>0)
							{
								BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore,pendingPoints+BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
								AdvertDialogs.postToast(handler, getString(R.string.you_have_gained_) + pendingPoints + " points", false);
								if(pointsBar!=null)
									pointsBar.setProgress(BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
							}else if(pendingPoints==0)
								AdvertDialogs.postToast(handler, getString(R.string.you_have_already_completed_this_action_no_points_earned_), false);
						}catch(Exception e){e.printStackTrace();}
						
						
					}
				});
				alert.show();
			}else{
				BoomServiceX.sharedPrefs.edit().putBoolean("ShownBluff", true).commit();
				AlertDialog.Builder alert = AdvertDialogs.createAlertBuilder(getString(R.string.opps_something_went_wrong)	,
						getString(R.string.please_try_again_by_inviting_a_different_friend_), context);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
				pendingPoints = -1;
			}
			// Counted on every return, whatever the outcome; the loader stops offering WhatsApp
			// invites at 50, and getView adds the check mark at that count.
			BoomServiceX.sharedPrefs.edit().putInt("pts_WhatsAppShareLimit",BoomServiceX.sharedPrefs.getInt("pts_WhatsAppShareLimit", 0)+1).commit();
		}else if(requestCode == requestPageLike)
		{
			// Wakes the loader's page-like thread so it can check the like; if no thread is set,
			// the failure is caught and printed.
			try{AdvertDialogs.backgroundThread.interrupt();}catch(Exception e){e.printStackTrace();}
		}else if(requestCode==requestInstall)
		{
			// The referrer stored by the loader's app row is broadcast with action
			// dorroLor.INSTALL_REFERRER, limited to this package by setPackage.
			Intent referrerIntent = new Intent("dorroLor.INSTALL_REFERRER");
			referrerIntent.setPackage(this.getPackageName());
			referrerIntent.putExtra("referrer", referrer);
			context.sendBroadcast(referrerIntent);
			BoomServiceX.handler.postDelayed(new Runnable() {
				public void run() {
					// called after 2500 milliseconds
					try{if(pointsBar!=null)
						pointsBar.setProgress(BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
					}catch(Exception e){e.printStackTrace();}
				}
			}, 2500);
		}
		else{
		AdvertDialogs.callbackManager.onActivityResult(requestCode, resultCode, data);
		}}catch(Exception e){e.printStackTrace();}
	}
	
	
	@Override
    public void onBackPressed(){
     try {
    	 finish();
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    

	/**
	 * Order matters here. The billing helper and its wait thread come first, then context and
	 * listView are assigned before ShopItemsLoader starts, because the loader reads both. The
	 * outer finally shows the welcome tip and a timed ad even if setup throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			/*
			 * Load display metrics
			 */
			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(
					displayMetrics);
			
			try{
			// Instantiate helper 
	    	billingHelper = new BillingHelper(this, BoomServiceX.verifier.getStrings(), new BillingHelper.Listener() {
	    		
	            public void onBillingInitialized() {
	            	try{
	            		// The only place billingReady becomes true, which releases both polling
	            		// threads.
	            		billingReady = true;
	            	}catch(Exception e){e.printStackTrace();}
	            }
	    		
	    		@Override
	    		public void onProductPurchased(String sku, PurchaseInfo info) {
	    			try{
	    				AdvertDialogs.postToast(handler, "Purchase was successful, please close and restart this app if any issues are encountered", false);
	    				BoomServiceX.verifier.ownedProducts = billingHelper.listOwnedProducts();
	    				((ShopItemAdapter)listView.getAdapter()).notifyDataSetChanged();
	    			}catch(Exception e){e.printStackTrace();}
	    		}
	    		
	    		@Override
	    		public void onPurchaseHistoryRestored() {
	    			try{
						for(String productID : billingHelper.listOwnedProducts())
							TextConfig.Logger.debug("Billing", "Owned Managed Product: "+productID, false, true);
						BoomServiceX.verifier.ownedProducts = billingHelper.listOwnedProducts();
	    			}catch(Exception e){e.printStackTrace();}
	    		}
	    		
	    		@Override
				public void onBillingError(int errorCode, Throwable arg1) {
	    			try{
	    				if(TextConfig.isDebugEnabled()){
	    					AdvertDialogs.postToast(handler, "onBillingError: " + Integer.toString(errorCode), true);
	    	    		}
	    				// Make a purchase
	    				try{
	    					// On a billing error the purchase flow for the pro sku is started
	    					// again, then owned products and the list are refreshed.
	    					billingHelper.launchPurchase((Activity)context, BoomServiceX.verifier.getAppVersionString(1));
	    				}catch(Exception e){e.printStackTrace();}
	    				BoomServiceX.verifier.ownedProducts = billingHelper.listOwnedProducts();
	    				((ShopItemAdapter)listView.getAdapter()).notifyDataSetChanged();
	    			}catch(Exception e){e.printStackTrace();}
				}
	       
	        });
	        
				}finally
				{
					/*
					 * Wait for billing to become ready and log the owned products
					 */
					new Thread()
					{
						// Uses the same twelve-sleep wait as ShopItemsLoader. If billing comes up,
						// it logs the owned products and caches them in verifier.ownedProducts. It
						// calls getLicenseType either way.
						public void run()
						{
							try{
							int count = 0;
							while(!billingReady)
							{
								try{
										TextConfig.Logger.debug("Billing", "Waiting for billing response, please wait.", false, true);
										 Thread.sleep(1000);
										 if(count>10)
										 {
											 break;
										 }
										 count++;
									} catch (Exception e) {
										 e.printStackTrace();
									}
							}
							
							if(billingReady)
							{
								try{
									TextConfig.Logger.debug("Billing", "Billing Api is now ready", false, true);
									for(String productID : billingHelper.listOwnedProducts())
										TextConfig.Logger.debug("Billing", "Owned Managed Product: "+productID, false, true);
									BoomServiceX.verifier.ownedProducts = billingHelper.listOwnedProducts();
								}catch(Exception e){e.printStackTrace();}
								}
							try{BoomServiceX.verifier.getLicenseType(context);
							}catch(Exception e){e.printStackTrace();}
							}catch(Exception e){e.printStackTrace();} 
						}
						}.start();} 
		launchIntent = getIntent();
		context = this;
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		AdBuddiz.cacheAds(this);
		listView = new ListView(context);
		setContentView(listView);
		// Started last so listView, context and billingHelper are already set when the loader
		// reads them.
		new ShopItemsLoader(this).start();
		} finally {
			/*
			 * Show user help message
			 */
			try{
				AdvertDialogs.openTipsHelp(getString(R.string.welcome_to_the_upgrade_store)+getString(R.string._here_you_can_purchase_upgrades_or_earn_points_to_unlock_various_features_in_speaker_box_in_regards_to_unlocking_features_with_earned_points_please_note_that_we_reserve_the_right_to_change_or_even_stop_this_points_scheme_at_anytime_without_notice_please_also_note_that_if_you_uninstall_speaker_box_or_clear_its_data_cache_any_points_you_have_earned_will_also_be_discarded_),"hide_in_app_tips",context);
			}catch(Exception e){e.printStackTrace();}
			/*
			 * Initialise and load ads
			 */
			
			showAdvert(true);
		}

	}
	
	
	@Override
	protected void onDestroy() {

		try {
			// billingHelper is null if its constructor threw, so release is guarded; it runs
			// before super.onDestroy.
			if (billingHelper != null)

				billingHelper.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		
		context = null;
		launchIntent = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Re-reads owned products and redraws every visible row, so check marks reflect
			// changes made while the screen was away.
			BoomServiceX.verifier.ownedProducts = billingHelper.listOwnedProducts();
			listView.invalidateViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        try{
	    ActivityTracker.getInstance(this).activityStart(this);
        }catch(Exception e){e.printStackTrace();}
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        try{ActivityTracker.getInstance(this).activityStop(this);
        }catch(Exception e){e.printStackTrace();}
    }
	
	/**
	 * Builds rows on demand from the label list the loader created. Each row's meaning comes from
	 * its text and, for app rows, from its distance to the end of the list.
	 */
	public class ShopItemAdapter extends ArrayAdapter<String> {
		ArrayList<String> items;
		HashMap<String, Integer> listSectionPositions;
		float screenSum = displayMetrics.widthPixels+displayMetrics.heightPixels;
		float textSize = 0;
		String[] letters;
		public ShopItemAdapter(Context context,
								ArrayList<String> items) {
			super(context, 0, items);
			this.items = items;
			try {
			/*
			 * For sectioning the ListView
		 	*/
				listSectionPositions = new HashMap<String, Integer>();
				
				// Walking backwards leaves each first character mapped to its lowest index: labels
				// starting A, B, A at 0, 1, 2 give A to 0 and B to 1.
				for (int i = items.size() - 1; i >= 0; i--) {
					String section = items.get(i).substring(0, 1);
					listSectionPositions.put(section, i);
				}
				
				Set<String> keys = listSectionPositions.keySet();
				Iterator<String> it = keys.iterator();
				ArrayList<String> sections = new ArrayList<String>();
				
				while (it.hasNext()) {
				String piece = it.next();
				sections.add(piece);
				}
				// letters ends up holding the distinct first characters in sorted order.
				Collections.sort(sections);
				letters = new String[sections.size()];
				sections.toArray(letters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}

		/**
		 * convertView is ignored and a new row is built on every call, so each redraw of the tally
		 * row creates a fresh RatingBar and republishes pointsBar.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout optionHolder = null;
			try {
			if (Build.CPU_ABI.contains("armeabi-v6")
					|| Build.CPU_ABI.equalsIgnoreCase("armeabi")) {				
				 
				Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			}else{
				Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			}
				/*
				 * Debug log
				 */
				 TextConfig.Logger.warn("Engine", "Getting list view content.", false,true);
				 
				 String option = items.get(position);
				 
				 /*
				  * Instantiate views
				  */
				
				 optionHolder =  new LinearLayout(context);	
					
					try{
					/*
					 * Specifying the height of the row in dip units keeps its
					 * apparent size the same on different density screens.
					 */ 
					
					int pixels = (int) (45 * displayMetrics.density + 0.5f);
					// 45 dp rounded to pixels: at density 1.5 that is 45 * 1.5 + 0.5 = 68 px.
					optionHolder.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, pixels));
					
					int additionalPadding = (int) (4 * displayMetrics.density);
					optionHolder.setPadding(additionalPadding, 0, additionalPadding, 0);
					}catch(Exception e){e.printStackTrace();}
					
					LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					optionParams.gravity = Gravity.CENTER_VERTICAL;
				final TextView optionText = new TextView(context);
					
					optionHolder.addView(optionText, optionParams);
					
					/*
					 * Remember the default text size.
					 */
				if(textSize==0){
						
					// Captured once, in pixels, from a fresh TextView. Later sizes divide by
					// density before scaling: 28 px at density 2 becomes 14, and headers use 14 *
					// 1.5 = 21.
					textSize = optionText.getTextSize();
				}
					
					/*
					 * Set the text content and style the row.
					 */
					if (option.length()>0) {
						try{
						if (option.length()>0)
							optionText.setText(option);
						// Header rows, matched by the addons and earn-points labels, get the
						// gradient background and white centred text at 1.5 times the base size.
						if(option.equalsIgnoreCase("")||option.contains(getContext().getString(R.string.addons))){
							optionHolder.setBackgroundResource(context.getResources().getIdentifier("blue_gradients", "drawable", context.getPackageName()));
							try{
							optionText.setTextSize((textSize/displayMetrics.density)*1.5f);
							optionText.setTextColor(Color.WHITE);
							}catch(Exception e){e.printStackTrace();}
							optionText.setGravity(Gravity.CENTER);
							optionText.getLayoutParams().width = LayoutParams.MATCH_PARENT;
						}else if(option.contains(getContext().getString(R.string.earn_points)))
						{
							
							optionHolder.setBackgroundResource(context.getResources().getIdentifier("blue_gradients", "drawable", context.getPackageName()));
							try{
							optionText.setTextSize((textSize/displayMetrics.density)*1.5f);
							optionText.setTextColor(Color.WHITE);
							}catch(Exception e){e.printStackTrace();}
							optionText.setGravity(Gravity.CENTER);
							optionText.getLayoutParams().width = LayoutParams.MATCH_PARENT;
						}else if(option.contains(getContext().getString(R.string.points)))
						{
							try{
							// The tally row is taller, 59 dp, to fit the stars and the three
							// reward lines.
							int pixels = (int) (59 * displayMetrics.density + 0.5f);
							optionHolder.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, pixels));
							}catch(Exception e){e.printStackTrace();}
							optionHolder.setBackgroundResource(context.getResources().getIdentifier("blue_gradients", "drawable", context.getPackageName()));
							LinearLayout starHolder = new LinearLayout(context);
							LinearLayout starContainer = new LinearLayout(context);
							LinearLayout pointsContainer = new LinearLayout(context);
							
							final RatingBar pointStars;
							TextView pointsCount, fiveStars, threeStars, twoStars;
							pointsCount = new TextView(context);
							twoStars = new TextView(context);
							threeStars = new TextView(context);
							fiveStars = new TextView(context);
							// The small star style is used when BoomServiceX.getScreenSize returns
							// 1 or 2 and density is at most 240 dpi; the same test picks the
							// layout params below.
							if(((BoomServiceX.getScreenSize(context)==2)||(BoomServiceX.getScreenSize(context)==1))
									&&(displayMetrics!=null)&&(displayMetrics.densityDpi<=240))
								pointStars = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);							
							else
								pointStars = new RatingBar(context, null, android.R.attr.ratingBarStyleIndicator);
							pointStars.setTag("pointStars");
								/*
								 * Add StarredView
								 */
								 pointsCount.setText(getString(R.string.points_tally_)+BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
								 twoStars.setText("2 Stars = Sensitivity Options");
								 threeStars.setText("3 Stars = Extra Themes");
								 fiveStars.setText("5 Stars = VU Meter");
								
								 pointsCount.setTextColor(Color.WHITE);
								 twoStars.setTextColor(Color.WHITE);
								 threeStars.setTextColor(Color.WHITE);
								 fiveStars.setTextColor(Color.WHITE);
								// A max of 10000 over 5 stars makes each star worth 2000 points,
								// so 6000 points shows 3 stars. The 2, 3 and 5 star rewards sit at
								// 4000, 6000 and 10000 points.
								pointStars.setMax(10000);
								pointStars.setProgress(BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
								pointStars.setNumStars(5);
								/*
								 * Bind starred view to parent
								 */								
								
								 LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								 starContainer.addView(twoStars, starParams);
								 starContainer.addView(threeStars, starParams);
								 starContainer.addView(fiveStars, starParams);
								
								 ViewGroup.LayoutParams rootParam = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								 LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								 pointParams.gravity = Gravity.CENTER;
								 pointsContainer.setLayoutParams(rootParam);
								 pointsContainer.setOrientation(LinearLayout.HORIZONTAL);
								 starContainer.setOrientation(LinearLayout.VERTICAL);
								 starHolder.setOrientation(LinearLayout.VERTICAL);
								 pointsContainer.addView(starContainer, pointParams);
								 if(((BoomServiceX.getScreenSize(context)==2)||(BoomServiceX.getScreenSize(context)==1))
											&&(displayMetrics!=null)&&(displayMetrics.densityDpi<=240)){									
									 pointParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									 pointParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;										 
								}
								 pointsCount.setGravity(Gravity.CENTER_HORIZONTAL);
								starHolder.addView(pointsCount, pointParams);
								 pointsContainer.addView(starHolder, pointParams);
								 if(((BoomServiceX.getScreenSize(context)==2)||(BoomServiceX.getScreenSize(context)==1))
											&&(displayMetrics!=null)&&(displayMetrics.densityDpi<=240)){
									 pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									 pointParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;										 
								}
								 starHolder.addView(pointStars, pointParams);								 
								 // Publishes this bar to the activity so the loader and
								 // onActivityResult can update it after crediting points; it
								 // refers to the most recently built tally row.
								 pointsBar = pointStars;
							((ViewGroup) optionText.getParent()).addView(pointsContainer);
							optionText.setVisibility(View.GONE);
						}else{
					// Action rows get black text at 1.2 times the base size, plus a check mark
					// once that action's counter limit or done-flag is reached.
					optionText.setTextSize((textSize/displayMetrics.density)*1.2f);
					optionText.setTextColor(Color.BLACK);
					if (option.contains(getContext().getString(R.string.invite)))
					{
						if (option.contains(getContext().getString(R.string.whatsapp)))
						{
							if(BoomServiceX.sharedPrefs.getInt("pts_WhatsAppShareLimit", 0)>=50)
								optionText.setText(optionText.getText()+" \u2713");
						}else if (option.contains(getContext().getString(R.string.facebook)))
						{
							if(BoomServiceX.sharedPrefs.getInt("pts_FacebookInviteLimit", 0)>=20)
								optionText.setText(optionText.getText()+" \u2713");
						}
					}else if (option.contains(getContext().getString(R.string.share)))
					{
						if(BoomServiceX.sharedPrefs.getInt("pts_FBShareCountLimit", 0)>=10)
							optionText.setText(optionText.getText()+" \u2713");
					}else if (option.contains("Like"))
					{
						if(BoomServiceX.verifier.pointStore.getBoolean("Action_FaceBookPageLike", false))
							optionText.setText(optionText.getText()+" \u2713");
					}else if (option.contains("View"))
					{
						
					}else if (option.contains("App"))
					{
						
						// App rows are matched by distance from the end of the list, the same rule
						// the loader's click handler uses.
						if(position==items.size()-3)
						{
							if(BoomServiceX.verifier.pointStore.getBoolean("Action_App_BoomPlayer", false))
								optionText.setText(optionText.getText()+" \u2713");
						}else if(position==items.size()-2)
						{
							if(BoomServiceX.verifier.pointStore.getBoolean("Action_App_SDStats", false))
								optionText.setText(optionText.getText()+" \u2713");
						}
						else if(position==items.size()-1)
						{
							if(BoomServiceX.verifier.pointStore.getBoolean("Action_App_ComboLock", false))
								optionText.setText(optionText.getText()+" \u2713");
						}
					
					}
						
					}}catch(Exception e){e.printStackTrace();}
					}
			} catch (RuntimeException e) {

				// A row that fails partway through is still returned, but hidden.
				e.printStackTrace();
				// Hide the row that failed to build
				if (optionHolder != null) {
					optionHolder.setVisibility(View.GONE);
				}
			} catch (Exception e) {

				// Hide the row that failed to build
				if (optionHolder != null) {
					optionHolder.setVisibility(View.GONE);
				}
				e.printStackTrace();
			}
			
			// Null only if creating the LinearLayout itself threw.
			return optionHolder;
		}	

	}
	
	/**
	 * Null until getView builds the tally row.
	 */
	RatingBar pointsBar = null;
	
	
	
	/**
	 * Set by the loader's app-row click and broadcast by onActivityResult for requestInstall.
	 */
	String referrer = "";
	
	/**
	 * 0 means nothing earned, a positive value is an award to credit, and -1 means the outcome
	 * comes later from an activity result or a background thread.
	 */
	int pendingPoints = 0;
}
