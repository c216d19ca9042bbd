/*
 * Fills the upgrade shop's list off the UI thread and wires up its click handling. The run waits
 * for the activity's billingReady flag, builds the row labels from string resources and billing
 * prices, then posts to the activity's handler so the adapter and click listener are installed on
 * the UI thread. Clicks are decided by row index and row text. Point-earning rows set the
 * activity's shared pendingPoints to 0 (nothing earned), a positive award (credited at once) or -1
 * (outcome settled later by UpgradeShop.onActivityResult or a background thread). It must be
 * started after the activity has assigned listView, context and billingHelper, because run reads
 * all three.
 */
package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.dorroLor.wallpaper.speaker.box.R;

import java.util.ArrayList;

import billing.ProductDetails;

/**
 * Holds only the activity it fills; every field read, preference change and UI update goes through
 * that one reference.
 */
class ShopItemsLoader extends Thread {
	    			final  UpgradeShop shop;

	
				    ShopItemsLoader(UpgradeShop shop){
				    	super();
				    	this.shop = shop;
				    }
	
					@Override
					public void run() {

						try{
					
							 // Polls once a second until billing reports ready. It gives up after
							 // twelve sleeps (count 0 through 11, about 12 s) or when a sleep
							 // throws. The list is built either way, whatever the billing state.
							 int count = 0;
					 		 while(!shop.billingReady){
					 		 	 if(shop.billingReady)
					 		 		 break;
					 		 	 try {
										Thread.sleep(1000);
									 } catch (Exception e) {
										e.printStackTrace();
										break;
									 }
					 		 	 if(count>10)
					 		 		 break;
					 		 	 count++;
					 		  }
							
							shop.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
				/*
								 * 
								 * Setup List
								 */
				
							
								final ArrayList<String> items = new ArrayList<String>();
								// Row indices follow this order and are reused by onItemClick and
								// ShopItemAdapter.getView: 0 header, 1 pro upgrade, 2 blank
								// spacer, 3 earn-points header, 4 points tally, 5 to 8 the social
								// actions, then the three optional app rows.
								items.add(shop.getString(R.string.available_addons));
								/*
								 * Getting Prices
								 */
								try{
								// The pro row gets one of three labels. It shows as owned, or
								// priced from ProductDetails.price, or not available when
								// AppManager(2, ...) is true or the lookup returns no matching
								// sku. An exception inside this try leaves the row out.
								if(!BoomServiceX.verifier.AppManager(2,"",shop.context.getPackageManager())){			
									ProductDetails newReleaseproduct = shop.billingHelper.getProductDetails(BoomServiceX.verifier.getAppVersionString(1));
									if((newReleaseproduct!=null)&&newReleaseproduct.sku.equalsIgnoreCase(BoomServiceX.verifier.getAppVersionString(1)))
									{
										
										if(shop.billingHelper.isOwned(BoomServiceX.verifier.getAppVersionString(1)))
											items.add(shop.getString(R.string.speaker_box_pro_));
										else
											items.add(shop.getString(R.string.speaker_box_pro) + " ("+newReleaseproduct.price+")");
									}else
										items.add(shop.getString(R.string.speaker_box_pro_not_yet_available_));
								}else
									items.add(shop.getString(R.string.speaker_box_pro_not_yet_available_));
								}catch(Exception e){e.printStackTrace();}
								// A single space keeps the spacer row non-empty, since getView
								// only fills rows whose text length is above zero; clicking
								// position 2 does nothing.
								items.add(" ");
								items.add(shop.getString(R.string.earn_points_to_upgrade));
								items.add(shop.getString(R.string.points));
								items.add(shop.getString(R.string.invite_whatsapp_friends_60_pts_each_));
								items.add(shop.getString(R.string.invite_facebook_friends_50_pts_each_));
								items.add(shop.getString(R.string.share_our_facebook_page_300_pts_));
								items.add(shop.getString(R.string.like_our_facebook_page_300_pts_));
								// Same check as the pro row. These three app rows are appended
								// last so the click and view code can find them at size-3, size-2
								// and size-1.
								if(!BoomServiceX.verifier.AppManager(2,"",shop.context.getPackageManager()))
								{
									items.add(shop.getString(R.string.get_app_boom_player_1000_pts_));
									items.add(shop.getString(R.string.get_app_sd_card_stats_300_pts_));
									items.add(shop.getString(R.string.get_app_combination_lock_300_pts_));
								}
								/*
								 * Populate list
								 */
								
								shop.handler.post(new Runnable() {
								
									@Override
									public void run() {
								
										try {
											if (items != null) {
												// Runs on the handler's thread, so the adapter and
												// listener are attached on the UI thread; items is
												// final so this posted Runnable can capture it.
												final UpgradeShop.ShopItemAdapter adapter = shop.new ShopItemAdapter(
														shop,
														items);
												shop.listView.setAdapter(adapter);
						
												shop
														.listView
														.setSelection(0);
												shop.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
													@SuppressWarnings({ "deprecation", "unused" })
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position, long id) {
								
														try{
															// Position 1 is the pro upgrade row. It reports
															// unavailable when AppManager(2, ...) is true;
															// otherwise an owned item gets a message and an
															// unowned one starts the billing flow for sku
															// getAppVersionString(1).
															if(position==1)
															{
																if(!BoomServiceX.verifier.AppManager(2,"",shop.context.getPackageManager()))	
																{
																	if(shop.billingHelper.isOwned(BoomServiceX.verifier.getAppVersionString(1))){
																		// Only debug builds offer to consume the owned
																		// purchase so it can be bought again; other builds
																		// just show a toast.
																		if(TextConfig.isDebugEnabled())
																		{
																			AlertDialog.Builder alert = AdvertDialogs.createAlertBuilder(shop.getString(R.string.item_already_owned),shop.getString(R.string.you_have_already_purchased_this_item_would_you_like_to_consume_and_make_it_available_for_purchase_again_), shop.context);
																			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					try{
																						// Consuming, then notifyDataSetChanged, redraws the
																						// rows; the dialog is dismissed in finally whether
																						// or not the consume throws.
																						shop.billingHelper.consumePurchase(BoomServiceX.verifier.getAppVersionString(1));
																						AdvertDialogs.postToast(shop.handler, shop.getString(R.string.item_consumed_you_can_now_re_purchase_), false);
																						adapter.notifyDataSetChanged();
																					}catch(Exception e){e.printStackTrace();}finally{try{dialog.dismiss();}catch(Exception e){e.printStackTrace();}}
																				}
																			});
																			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
										
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					try{dialog.dismiss();}catch(Exception e){e.printStackTrace();}
																				}
																			});
																			alert.show();
																		}else{
																			AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_already_purchased_this_item_), false);
																		}
																	}else
																	{
																		// Make a purchase
																		shop.billingHelper.launchPurchase((Activity)shop.context, BoomServiceX.verifier.getAppVersionString(1));
																	}
																}
																else
																{
																	AdvertDialogs.postToast(shop.handler, shop.getString(R.string.this_item_is_not_currently_available_for_purchase_), false);
																}
															}else if((position==2))
															{
								
															}else 
															if(position>3)
																{
															
																	
																	// Every row from position 4 up, the points tally
																	// included, goes through this block. pointsBar is
																	// the RatingBar that getView created for the tally
																	// row and stays null until that row has been drawn.
																	if(shop.pointsBar!=null)
																	{
																		// The listener is replaced on each click rather than
																		// stacked, since a RatingBar holds a single change
																		// listener.
																		shop.pointsBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
										
																			@Override
																			public void onRatingChanged(RatingBar ratingBar,float rating, boolean onInitialiseProgress) {
										
																				try{
																					// The third argument is the framework's fromUser
																					// flag, so this branch runs for programmatic changes
																					// such as the setProgress calls made after points
																					// are credited.
																					if(onInitialiseProgress==false)
																					{
																						adapter.notifyDataSetChanged();
																					// Checks reward levels 1, 2 and 3 of pointStore in
																					// that order and shows only the first one that is
																					// set; each tip has its own hide key.
																					if(BoomServiceX.verifier.getAppVersionBool(BoomServiceX.verifier.pointStore,1))
																					{
																						AdvertDialogs.openTipsHelp(shop.getString(R.string.congrats_you_have_just_gained_5_stars_the_vu_meter_is_now_completely_unlocked_enjoy_),"hide_last_reward_tips",shop.context);
																					}else if(BoomServiceX.verifier.getAppVersionBool(BoomServiceX.verifier.pointStore, 2)){
																						AdvertDialogs.openTipsHelp(shop.getString(R.string.congrats_you_have_just_fully_unlocked_the_premium_themes_along_with_other_options_to_help_you_fully_customize_speaker_box_enjoy_),"hide_second_reward_tips",shop.context);
														                    		 }else if(BoomServiceX.verifier.getAppVersionBool(BoomServiceX.verifier.pointStore, 3)){
																						AdvertDialogs.openTipsHelp(shop.getString(R.string.congrats_you_have_just_fully_unlocked_the_bass_sensitivity_and_visualisation_speed_options_you_can_now_adjust_these_functions_from_the_preference_screen_enjoy_),"hide_first_reward_tips",shop.context);
																					}
																					}
																					}catch(Exception e){e.printStackTrace();}
																			}
										
																		});
																	}						
															
																	// Reset before each action, so an unmatched row or
																	// an already-completed one reaches the final check
																	// with 0 and gets the already-completed toast.
																	shop.pendingPoints = 0;
																	// The branches from here match on row text rather
																	// than index, so editing the string resources
																	// changes which action a row runs.
																	if((adapter.items.get(position)).contains(shop.getString(R.string.invite)))
																	{
																		if((adapter.items.get(position)).contains(shop.getString(R.string.whatsapp)))
																		{
																			// WhatsApp invites stop opening the picker once the
																			// counter reaches 50; UpgradeShop.onActivityResult
																			// increments that counter under requestShare.
																			if(BoomServiceX.sharedPrefs.getInt("pts_WhatsAppShareLimit", 0)<50)
																			{
																				Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
																				whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
																				whatsappIntent.setType("text/plain");
																				// The shared Play Store link carries the device's
																				// ANDROID_ID as its referrer parameter.
																				whatsappIntent.putExtra(Intent.EXTRA_TEXT, shop.getString(R.string.check_out_this_cool_new_live_wallpaper_for_android_it_animates_a_realistic_speaker_bouncing_to_the_beat_of_your_music_trust_me_its_beautiful_you_ll_love_it_)+"\n\n https://play.google.com/store/apps/details?id=com.dorroLor.wallpaper.speaker.box&referrer="+Secure.getString(shop.context.getContentResolver(), Secure.ANDROID_ID));
																				// The chooser result comes back with requestShare,
																				// and onActivityResult decides the award; -1 below
																				// keeps onItemClick from showing any toast
																				// meanwhile.
																				shop.startActivityForResult(Intent.createChooser(whatsappIntent, shop.getString(R.string.share_speaker_box)),shop.requestShare);																							
																				shop.pendingPoints = -1;
																			}else{
																				shop.pendingPoints = 0;
																			}
																		}else if((adapter.items.get(position)).contains(shop.getString(R.string.facebook)))
																		{
																			
																			// Facebook invites are offered while
																			// pts_FacebookInviteLimit is below 200. No points
																			// are credited in this branch, and -1 suppresses the
																			// final toast.
																			if(BoomServiceX.sharedPrefs.getInt("pts_FacebookInviteLimit", 0)<200)
																			{
																				shop.pendingPoints = -1;
										
																					new Thread(){
																						public void run(){
																								try{
																									// Token setup runs on this worker thread; only
																									// building and showing the dialog is posted back to
																									// the UI thread.
																									if(AdvertDialogs.accessTokenTracker==null)
														 												 AdvertDialogs.getFacebookToken(shop.context);
										
																								shop.handler.post(new Runnable() {
									  												    
									  												    @Override
									  												    public void run() {    
								  												    	try{
								  												    		final Dialog dialog = AdvertDialogs.createDialog("Invitation Notes","You will gain 300 points each time a friend accepts your App Invite.", shop.context);
								  														    // The OK button and the dialog parent are found by
								  														    // resource name through getIdentifier, so the layout
								  														    // behind AdvertDialogs.createDialog must keep the
								  														    // ids btnOK and dialogParent.
								  														    final Button dialogBtnOK = (Button) dialog.findViewById(shop.context.getResources().getIdentifier("btnOK", "id", shop.getPackageName()));
								  														    dialogBtnOK.setText(shop.getString(R.string.activity__dialog__ok_));
								  														    dialogBtnOK.setOnClickListener(new View.OnClickListener() {
								  																
								  																@Override
								  																public void onClick(View v) {
								  																	    try{
								  																	    	 String invite_friend_url = "https://fb.me/YOUR_APP_LINK_ID";
																													    		  String previewImageURL = "http://media.example/images/app_invite_image_"+"1"+".png";
																													    		  // When AppInviteDialog.canShow() is false, pressing
																													    		  // OK only dismisses the notes dialog, through the
																													    		  // finally block.
																													    		  if(AppInviteDialog.canShow()){
																													              AppInviteContent content = new AppInviteContent.Builder()
																													                      .setApplinkUrl(invite_friend_url)
																													                      .setPreviewImageUrl(previewImageURL)
																													                      .build();
																													              AppInviteDialog inviteDialog = new AppInviteDialog((Activity)shop.context);
																													              inviteDialog.show(content); 		
																													        	}
								  																	    	} catch (Exception e) {e.printStackTrace();}finally{dialog.dismiss();}
								  																}
								  															});
									  														   
									  											    	 		 // The dialog is shown before looking up
									  											    	 		 // dialogParent, so the fade-in starts on a view that
									  											    	 		 // is already in its window.
									  											    	 		 dialog.show();
									  											    	 		 LinearLayout dialogHolder = (LinearLayout)dialog.findViewById(shop.context.getResources().getIdentifier("dialogParent",  "id", shop.getPackageName()));
									  										    				 Animation fadeIn = AnimationUtils.loadAnimation(shop.context, R.anim.contextmenu_anim);
																																 dialogHolder.startAnimation(fadeIn);
								  												    	} catch (Exception ee) {
								  												    		ee.printStackTrace();
								  														}
									  												    }
									  												});
																						}catch(Exception e){e.printStackTrace();}
																					}
																			}.start();
																			
																		
																	}
																}
															}else if((adapter.items.get(position)).contains(shop.getString(R.string.share)))
															{
																
																// 40 minutes is 2,400,000 ms. The very first share
																// stores the current time as the baseline and drops
																// the delay to 0 for this check.
																long shareDelay = 40 * 60 * 1000 ;
																if(!BoomServiceX.sharedPrefs.contains("pts_lastFBShareAt")){
																	BoomServiceX.sharedPrefs.edit().putLong("pts_lastFBShareAt",System.currentTimeMillis()).commit();
																	shareDelay = 0;
																}
																													
																// Because && binds tighter than ||, a share is
																// allowed while fewer than 5 are counted, or while
																// fewer than 10 are counted and more than 40 minutes
																// have passed since pts_lastFBShareAt. For example,
																// a count of 7 with 10 minutes elapsed is refused
																// and falls through to the wait toast.
																if(((System.currentTimeMillis()-BoomServiceX.sharedPrefs.getLong("pts_lastFBShareAt",0l))>shareDelay)&&(BoomServiceX.sharedPrefs.getInt("pts_FBShareCountLimit", 0)<10)
																		||(BoomServiceX.sharedPrefs.getInt("pts_FBShareCountLimit",0)<5))
																{
																	Bundle bundle = new Bundle();
																	bundle.putString("name", shop.getString(R.string.speaker_box_visualize_the_bass_from_your_android_home_screen_));
																	bundle.putString(shop.getString(R.string.caption), shop.getString(R.string.bring_your_android_home_screen_to_life_with_speaker_box_live_wallpaper_));
																	bundle.putString("message", shop
																					.getString(R.string.check_out_this_cool_new_live_wallpaper_for_android_it_animates_a_realistic_speaker_bouncing_to_the_beat_of_your_music_trust_me_its_beautiful_you_ll_love_it_));
																	bundle.putString("description", shop.getString(R.string.inject_some_musical_life_into_your_android_home_screen_with_speaker_box_personalise_it_to_your_own_taste_then_watch_your_home_screen_come_to_life_));
																	bundle.putString("link","https://play.google.com/store/apps/details?id=com.dorroLor.wallpaper.speaker.box");
																	bundle.putString("picture","https://fbcdn-photos-f-a.akamaihd.net/hphotos-ak-xpf1/t39.2081-0/p128x128/10734300_292260584308860_2081531850_n.png");
																	AdvertDialogs.postToFacebookTimeline(shop.context,  shop.handler, bundle);
										
																	// pts_FBShareCount counts shares in batches. With
																	// counts 0 to 4 each allowed share earns 300. The
																	// share that finds 5 restarts the 40-minute clock,
																	// zeroes the batch and earns nothing. The increment
																	// below then makes the batch 1.
																	if(BoomServiceX.sharedPrefs.getInt("pts_FBShareCount", 0)>=5)
																	{
																		BoomServiceX.sharedPrefs.edit().putLong("pts_lastFBShareAt",System.currentTimeMillis()).commit();
																		BoomServiceX.sharedPrefs.edit().putInt("pts_FBShareCount", 0).commit();
																		AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_completed_this_action_5_times_so_far_you_must_wait_atleast_40_mins_before_you_can_use_this_action_to_get_points_again_), false);
																		shop.pendingPoints = -1;
																	}else{
																		shop.pendingPoints = 300;
																	}
																
																	// Both counters move on every allowed share,
																	// including the one that earned nothing, and
																	// pts_FBShareCountLimit is never reset in this
																	// method.
																	BoomServiceX.sharedPrefs.edit().putInt("pts_FBShareCount",BoomServiceX.sharedPrefs.getInt("pts_FBShareCount", 0)+1).commit();
																	BoomServiceX.sharedPrefs.edit().putInt("pts_FBShareCountLimit",BoomServiceX.sharedPrefs.getInt("pts_FBShareCountLimit", 0)+1).commit();
																}else if(BoomServiceX.sharedPrefs.getInt("pts_FBShareCountLimit", 0)>=10)
																{
																	// At 10 or more shares in total there is nothing
																	// left to earn, so the already-completed toast
																	// follows.
																	shop.pendingPoints = 0;
																}else
																{
																	AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_completed_this_action_5_times_so_far_you_must_wait_atleast_40_mins_before_you_can_use_this_action_to_get_points_again_), false);
																	shop.pendingPoints = -1;
																}
																}
														else if((adapter.items.get(position)).contains("Like"))
														{
															// The page like pays only once; the
															// Action_FaceBookPageLike flag in pointStore marks
															// it as done.
															if(BoomServiceX.verifier.pointStore.getBoolean("Action_FaceBookPageLike", false)){
															shop.pendingPoints = 0;
															}else{															
																
															    final Intent likePage = AdvertDialogs.createFacebookPageIntent(shop.context);
															    ((Activity)shop.context).startActivityForResult(likePage,shop.requestPageLike);	
															    
															    shop.pendingPoints = -1;
									
															  new Thread(){
																	public void run(){
																		try{
																			Intent localLikePage = AdvertDialogs.createFacebookPageIntent(shop.context);
																			// Registers itself as AdvertDialogs.backgroundThread
																			// so that UpgradeShop.onActivityResult can interrupt
																			// it when requestPageLike returns.
																			AdvertDialogs.backgroundThread = this;
																			// Wait until the page like activity returns and interrupts this thread
																			try {
															                    // 100,000,000 ms is about 27.8 hours, so in practice
															                    // the thread wakes through that interrupt, and the
															                    // caught InterruptedException is the normal path.
															                    Thread.sleep(100000000);
															                } catch (InterruptedException e) {
															                    e.printStackTrace();
															                }
										
																			// The page id comes from a fresh copy of the same
																			// intent built above; a failed fan check sets -1 and
																			// leads to the try-again toast.
																			if(AdvertDialogs.isFanOfPage(shop.context, localLikePage.getStringExtra("page_id"))){
																				shop.pendingPoints = 300;
										
																				BoomServiceX.verifier.pointStore.putBoolean("Action_FaceBookPageLike", true);	
																			}else{																			
																			  shop.pendingPoints = -1;
																			}									
																			// Credits points here because onItemClick's final
																			// block has already run with -1 by the time this
																			// thread wakes.
																			if(shop.pendingPoints>0){
																				BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore,shop.pendingPoints+BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
																				AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_gained_) + shop.pendingPoints + " points", false);
																				// setProgress goes through the handler so the
																				// RatingBar is touched on the UI thread rather than
																				// on this worker.
																				shop.handler.postDelayed(new Runnable() {
																					public void run() {
										
																						try{
																							// called after 200 milliseconds
																							shop.pointsBar.setProgress(BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
																						}catch(Exception e){e.printStackTrace();}
																					}
																				}, 200);
																			}else if(shop.pendingPoints==0)
																				AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_already_completed_this_action_no_points_earned_), false);
																			else if(shop.pendingPoints==-1)
																				AdvertDialogs.postToast(shop.handler, "Page like action not successful, please try again.", false);
										
																		}catch(Exception e){e.printStackTrace();}
										
																	}
																	
																}.start();
															}
									
														}
														else if((adapter.items.get(position)).contains("Ads"))
														{
															// Rows containing Ads only suppress the final toast;
															// nothing is credited for them here.
															shop.pendingPoints = -1;
								
														}else if((adapter.items.get(position)).contains(shop.getString(R.string.get_app))){
															String appName ="";
															shop.referrer = "";
															// The three app rows are told apart by distance from
															// the list end. Each opens its Play Store page with
															// the action name as referrer. A row whose action is
															// already done leaves pendingPoints at 0.
															if (position==adapter.items.size()-3)
															{
																if(!BoomServiceX.verifier.pointStore.getBoolean("Action_App_BoomPlayer", false)){
																	// shop.referrer is read again in
																	// UpgradeShop.onActivityResult for requestInstall,
																	// which broadcasts it to this package.
																	shop.referrer = "Action_App_BoomPlayer";
																	appName = "dorroLor.beatbox.media.flash";
																	((Activity)shop.context).startActivityForResult(new Intent(
																			"android.intent.action.VIEW", Uri.parse("market://details?id="+appName+"&referrer="+shop.referrer)), shop.requestInstall);	
																	shop.pendingPoints = -1;
																}			
								
															}else if (position==adapter.items.size()-2)
															{
																if(!BoomServiceX.verifier.pointStore.getBoolean("Action_App_SDStats", false)){
																	shop.referrer = "Action_App_SDStats";
																	appName = "com.dorroLor.sd.stat";
																	((Activity)shop.context).startActivityForResult(new Intent(
																			"android.intent.action.VIEW", Uri.parse("market://details?id="+appName+"&referrer="+shop.referrer)), shop.requestInstall);
																	shop.pendingPoints = -1;
																}
															}
															else if (position==adapter.items.size()-1)
															{
																if(!BoomServiceX.verifier.pointStore.getBoolean("Action_App_ComboLock", false)){
																	shop.referrer = "Action_App_ComboLock";
																	appName = "com.dorrolor.combination.lock";
																	((Activity)shop.context).startActivityForResult(new Intent(
																			"android.intent.action.VIEW", Uri.parse("market://details?id="+appName+"&referrer="+shop.referrer)), shop.requestInstall);
																	shop.pendingPoints = -1;
																}
															}
															
															
														}
								
													
						     							// This is the outcome for every row from position 4
						     							// up. A positive value is added to the stored points
						     							// and announced, 0 gives the already-completed
						     							// toast, and -1 shows nothing because the result
						     							// arrives later.
						     							if(shop.pendingPoints>0)
						     							{
						     								BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore,shop.pendingPoints+BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
						     								AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_gained_)+shop.pendingPoints+" points", false);
						     								// pointsBar is assigned only when getView builds the
						     								// tally row; here it takes the new total so the
						     								// stars update.
						     								shop.pointsBar.setProgress(BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore));
						     								
						     							}
						     							else if(shop.pendingPoints==0)
						     								AdvertDialogs.postToast(shop.handler, shop.getString(R.string.you_have_already_completed_this_action_no_points_earned_), false);
								
													
								
														}
													}catch(Exception e){e.printStackTrace();}
								
													}
											});
											}
										} catch (Exception e) {
											e.printStackTrace();
										} 
										
									}
								});}catch(Exception e){e.printStackTrace();} 
									}
					
					}
