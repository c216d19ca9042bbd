/*
 * Checks three prompts reached from the settings activity: the upgrade prompt, the interstitial
 * advert and the rating nag. The upgrade prompt's positive button starts UpgradeShop. The
 * interstitial is gated by the time stored under AdLastShownAt and by ownership of the pro
 * product. The rating nag is driven by a stored open counter and stops once the user has gone to
 * rate. Every test opens Settings through the base class, which clears the app's statics, and then
 * reads the same shared preferences the code under test writes.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvertDialogsTest extends AppTestBase {

	@Test
	public void upgradePromptsUpgradeButtonOpensTheShop() {
		Settings settings = openSettings();
		AdvertDialogs.showUpgradePrompt(settings);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(UpgradeShop.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void interstitialIsForLiteOnlyAndAtMostOnceInItsTime() {
		Settings settings = openSettings();
		long firstShown = BoomServiceX.sharedPrefs.getLong("AdLastShownAt", 0);
		assertTrue(firstShown > 0);
		// Opening Settings already stamped AdLastShownAt. Rewinding it 6 minutes leaves it
		// unchanged after the call. Rewinding 11 minutes with the pro product owned also leaves it
		// unchanged. Only 11 minutes with no products owned lets the advert show and restamp the
		// time.
		BoomServiceX.sharedPrefs.edit().putLong("AdLastShownAt", firstShown - 6 * 60 * 1000).commit();
		AdvertDialogs.showInterstitialAd(settings, true, false, false);
		assertEquals(firstShown - 6 * 60 * 1000, BoomServiceX.sharedPrefs.getLong("AdLastShownAt", 0));
		BoomServiceX.sharedPrefs.edit().putLong("AdLastShownAt", firstShown - 11 * 60 * 1000).commit();
		BoomServiceX.verifier.ownedProducts = java.util.Arrays.asList(Verifier.PRO_PRODUCT);
		AdvertDialogs.showInterstitialAd(settings, true, false, false);
		assertEquals(firstShown - 11 * 60 * 1000, BoomServiceX.sharedPrefs.getLong("AdLastShownAt", 0));
		BoomServiceX.verifier.ownedProducts = java.util.Arrays.<String>asList();
		AdvertDialogs.showInterstitialAd(settings, true, false, false);
		assertTrue(BoomServiceX.sharedPrefs.getLong("AdLastShownAt", 0) >= firstShown);
	}

	@Test
	public void ratingNagAsksEveryFifthOpenUntilTheUserGoesToRate() {
		// With the counter seeded at 3, the test expects no nag on the next open and the nag on
		// the open after it.
		BoomServiceX.sharedPrefs.edit().putInt("ratingNagCount", 3).commit();
		openSettings();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Settings settings = openSettings();
		AlertDialog nag = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Speaker Box", shadowOf(nag).getTitle());
		press(nag, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=com.dorroLor.wallpaper.speaker.box", store.getDataString());
		assertTrue(BoomServiceX.sharedPrefs.getBoolean("hasRatedUsOnGooglePlay", false));

		// reset clears the last dialog, so the null below shows that none of the five later opens
		// brought the nag back once rating was recorded.
		ShadowAlertDialog.reset();
		for (int i = 0; i < 5; i++)
			openSettings();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
