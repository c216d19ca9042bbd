package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.dorroLor.wallpaper.speaker.box.R;

import org.json.JSONObject;

/**
 * The dialogs, toasts, tips, rating nag, upgrade prompt, interstitial ads and Facebook calls that
 * the screens share.
 */
public class AdvertDialogs {

	static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

	public static CallbackManager callbackManager = CallbackManager.Factory.create();
	public static AccessTokenTracker accessTokenTracker;

	/** The thread that waits for the page-like activity to return; an idle one until one waits. */
	public static Thread backgroundThread = new Thread();

	public static AlertDialog.Builder createAlertBuilder(String title, String message, Context context) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}

	public static Dialog createDialog(String title, String message, Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.advert_dialog);
		((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(message);
		return dialog;
	}

	/** Shows a toast through the handler, on the context that the settings screen or the wallpaper holds. */
	public static void postToast(Handler handler, final String message, final boolean longToast) {
		final Context context = (Settings.appContext != null ? Settings.appContext : BoomServiceX.instance)
				.getApplicationContext();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows a tip unless its key is set; its "don't show again" box sets the key. */
	public static void openTipsHelp(String message, final String key, Context context) {
		if (BoomServiceX.sharedPrefs.getBoolean(key, false))
			return;
		CheckBox dontShowAgain = new CheckBox(context);
		dontShowAgain.setText("Don't show this again");
		dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				BoomServiceX.sharedPrefs.edit().putBoolean(key, isChecked).commit();
			}
		});
		createAlertBuilder("Tip", message, context).setView(dontShowAgain).setPositiveButton("OK", null).show();
	}

	public static void showUpgradePrompt(final Context context) {
		createAlertBuilder(context.getString(R.string.upgrade),
				context.getString(R.string.this_option_is_only_fully_unlocked_in_the_pro_version_or_through_earned_points_),
				context).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, UpgradeShop.class));
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Every fifth call, until they go, asks the user to rate the app in the store. */
	public static void showRatingNag(final Activity activity) {
		int count = BoomServiceX.sharedPrefs.getInt("ratingNagCount", 0) + 1;
		BoomServiceX.sharedPrefs.edit().putInt("ratingNagCount", count).commit();
		if (BoomServiceX.sharedPrefs.getBoolean("hasRatedUsOnGooglePlay", false) || count % 5 != 0)
			return;
		createAlertBuilder("Rate Speaker Box", "Enjoying Speaker Box? Please take a moment to rate it.", activity)
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BoomServiceX.sharedPrefs.edit().putBoolean("hasRatedUsOnGooglePlay", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				}).setNegativeButton("Later", null).show();
	}

	/**
	 * Shows an interstitial ad to a Lite user; with onTime, at most once in ten minutes (five for
	 * the first). adBuddiz shows an AdBuddiz ad instead, testAd asks for a test ad.
	 */
	public static void showInterstitialAd(Activity activity, boolean onTime, boolean adBuddiz, boolean testAd) {
		if (!BoomServiceX.verifier.getLicenseType(activity).equalsIgnoreCase("Lite"))
			return;
		if (onTime) {
			long adDelay = 10 * 60 * 1000;
			if (!BoomServiceX.sharedPrefs.contains("AdLastShownAt")) {
				BoomServiceX.sharedPrefs.edit().putLong("AdLastShownAt", System.currentTimeMillis()).commit();
				adDelay = 5 * 60 * 1000;
			}
			if (System.currentTimeMillis() - BoomServiceX.sharedPrefs.getLong("AdLastShownAt", 0l) <= adDelay)
				return;
			BoomServiceX.sharedPrefs.edit().putLong("AdLastShownAt", System.currentTimeMillis()).commit();
		}
		if (adBuddiz) {
			AdBuddiz.showAd(activity);
			return;
		}
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(testAd ? "YOUR_TEST_AD_UNIT_ID" : "YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/** The logged-in user's token, or null; starts watching the token on the first call. */
	public static AccessToken getFacebookToken(Context context) {
		if (accessTokenTracker == null)
			accessTokenTracker = new AccessTokenTracker() {
				@Override
				protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
					TextConfig.Logger.debug("Facebook", "Access token changed.", false, true);
				}
			};
		return AccessToken.getCurrentAccessToken();
	}

	/** Posts to the user's timeline in the background; a toast says when it could not. */
	public static void postToFacebookTimeline(final Context context, final Handler handler, final Bundle bundle) {
		new Thread() {
			@Override
			public void run() {
				if (GraphRequest.executeAndWait(getFacebookToken(context), "me/feed", bundle) == null)
					postToast(handler, "Could not post to Facebook, please log in to Facebook and try again.", false);
			}
		}.start();
	}

	public static Intent createFacebookPageIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + FACEBOOK_PAGE_ID));
		intent.putExtra("page_id", FACEBOOK_PAGE_ID);
		return intent;
	}

	public static boolean isFanOfPage(Context context, String pageId) {
		JSONObject likes = GraphRequest.executeAndWait(getFacebookToken(context), "me/likes/" + pageId, null);
		return likes != null && likes.optJSONArray("data") != null && likes.optJSONArray("data").length() > 0;
	}
}
