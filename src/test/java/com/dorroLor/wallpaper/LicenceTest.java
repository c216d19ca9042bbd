/*
 * Exercises the licence rules held in BoomServiceX.verifier. It checks how stored points map to
 * unlocked features, and how locked options in Settings offer Upgrade, Try or Cancel. It checks
 * that those options apply directly once enough points are stored. It also checks that a pro
 * product reported as owned by BillingHelper makes the licence professional. Points are written
 * straight into the verifier's point store, and the tests then read its features, the settings
 * screen and the renderer fields that worker threads update.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.dorroLor.wallpaper.speaker.box.R;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import billing.BillingHelper;
import billing.ProductDetails;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends AppTestBase {

	@Test
	public void starsFollowThePointsAndUnlockTheOptions() {
		Verifier verifier = BoomServiceX.verifier;
		String[] features = { "allow_extra_viz_controls", "allow_customize_and_themes", "allow_vu_meter" };
		// Each points value is paired with the number of features expected unlocked, in the listed
		// order. Below 4000 none unlock, 4000 unlocks one, 6000 two and 10000 all three, while the
		// licence stays Lite throughout.
		int[] points = { 0, 3999, 4000, 6000, 10000 };
		int[] unlocked = { 0, 0, 1, 2, 3 };
		for (int i = 0; i < points.length; i++) {
			verifier.putPoint(verifier.pointStore, points[i]);
			assertEquals("Lite", verifier.getLicenseType(RuntimeEnvironment.getApplication()));
			assertEquals(new HashSet<String>(Arrays.asList(features).subList(0, unlocked[i])), verifier.unlockedFeatures);
			for (int f = 0; f < 3; f++)
				assertEquals(f < unlocked[i], verifier.featurePrefs.contains(features[f]));
			// getAppVersionBool's index runs opposite to the features array: index 3 tracks the
			// first feature and index 1 the last.
			assertEquals(unlocked[i] >= 1, verifier.getAppVersionBool(verifier.pointStore, 3));
			assertEquals(unlocked[i] >= 2, verifier.getAppVersionBool(verifier.pointStore, 2));
			assertEquals(unlocked[i] >= 3, verifier.getAppVersionBool(verifier.pointStore, 1));
		}
	}

	@Test
	public void lockedOptionsOfferUpgradeTryAndCancelAndApplyOnceUnlocked() throws Exception {
		Settings settings = openSettings();
		for (ActionPreference row : new ActionPreference[] { settings.preconfiguredThemesPref, settings.surfaceTexturePref,
				settings.displayColourPref, settings.stylePref }) {
			click(settings, row);
			// Each row takes a different list position, chosen so the pick is locked and the next
			// dialog is the Upgrade, Try and Cancel offer.
			AlertDialog offer = pickForDialog(row == settings.preconfiguredThemesPref ? 7 : row == settings.surfaceTexturePref ? 5 : 3 - (row == settings.stylePref ? 1 : 0));
			assertEquals("Upgrade", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			assertEquals("Try", offer.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
			assertEquals("Cancel", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		// None of the cancelled offers stored a style.
		assertEquals(0, BoomServiceX.sharedPrefs.getInt("viz_style", 0));
		// latestDialog still returns the style row's offer, so its positive button is used to
		// check that Upgrade starts the shop.
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(UpgradeShop.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		click(settings, settings.surfaceTexturePref);
		// Try applies the locked surface texture as a trial: the stored colour becomes the picked
		// index 5 and the trial counter goes to 1.
		pickForDialog(5).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> BoomServiceX.sharedPrefs.getInt("viz_wall_colour", 0) == 5);
		assertEquals(1, BoomServiceX.trialCount);

		// At 10000 points every feature is unlocked, so the picks below apply at once with no
		// offer dialog.
		BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore, 10000);
		settings = openSettings();
		click(settings, settings.preconfiguredThemesPref);
		pick(9);
		waitFor(() -> BoomServiceX.renderer.surfaceTexture != null && BoomServiceX.sharedPrefs.getInt("viz_wall_colour", 0) == 3);
		click(settings, settings.stylePref);
		pick(2);
		waitFor(() -> BoomServiceX.renderer.style == 1);
		click(settings, settings.displayColourPref);
		AlertDialog picker = pickForDialog(3);
		// The glare radius row is visible in the display colour picker once that option is
		// unlocked.
		assertEquals(View.VISIBLE, ((View) picker.findViewById(R.id.seekGlareRadius).getParent()).getVisibility());
		((ColorPicker) picker.findViewById(R.id.picker)).setColor(0xFF00AA55);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The colour is read back from the picker after OK, and the wait compares the renderer
		// against that value.
		final int colour = ((ColorPicker) picker.findViewById(R.id.picker)).getColor();
		waitFor(() -> BoomServiceX.renderer.displayColour == colour);
		assertEquals(3, BoomServiceX.sharedPrefs.getInt("viz_display_color", 0));
		// The counter stays at 1, so the unlocked choices did not start another trial.
		assertEquals(1, BoomServiceX.trialCount);
	}

	@Test
	public void proBoughtInTheStoreMakesTheLicenceProfessional() throws Exception {
		// The pro product is registered as owned and priced before any activity opens, so the
		// first Settings open can find it; installStore makes the store reachable.
		BillingHelper.addOwnedProduct(Verifier.PRO_PRODUCT);
		BillingHelper.addProductDetails(new ProductDetails(Verifier.PRO_PRODUCT, "$1.99"));
		installStore();
		openSettings();
		// The first open only lets the verifier learn of the purchase; a second Settings is opened
		// to see the screen built for a Professional licence.
		waitFor(() -> BoomServiceX.verifier.ownedProducts.contains(Verifier.PRO_PRODUCT));
		Settings settings = openSettings();
		assertEquals("Professional", BoomServiceX.verifier.getLicenseType(settings));
		assertTrue(settings.findPreference("enable_lock_screen_anim").isEnabled());
		// An empty header means no banner is added for a Professional licence.
		assertEquals(0, ((ViewGroup) settings.findViewById(R.id.linPreferencesHeader)).getChildCount());
		assertEquals(new HashSet<String>(Arrays.asList("allow_extra_viz_controls", "allow_customize_and_themes",
				"allow_vu_meter")), BoomServiceX.verifier.unlockedFeatures);

		final UpgradeShop shop = Robolectric.buildActivity(UpgradeShop.class).setup().get();
		waitFor(() -> shop.listView.getAdapter() != null);
		assertEquals("Speaker Box Pro (purchased)", shop.listView.getAdapter().getItem(1));
		shop.billingHelper.consumePurchase(Verifier.PRO_PRODUCT);
	}
}
