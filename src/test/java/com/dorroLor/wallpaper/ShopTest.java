/*
 * Tests the upgrade shop's point-earning rows. Before each test the store is installed, the
 * microphone granted and Settings opened once. A shop is then opened and waitFor lets its list and
 * points bar fill in from worker threads. clickRow finds a row by its text prefix and returns the
 * activity it started for a result. result feeds RESULT_OK back for that intent, as when the user
 * returns. points reads the verifier's point store, which the shop's actions update.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorroLor.wallpaper.speaker.box.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTestBase {

	UpgradeShop shop;

	@Before
	public void openShop() throws Exception {
		installStore();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		openSettings();
		shop = Robolectric.buildActivity(UpgradeShop.class).setup().get();
		waitFor(() -> shop.listView.getAdapter() != null && shop.pointsBar != null);
	}

	int points() {
		return BoomServiceX.verifier.getPoint(BoomServiceX.verifier.pointStore);
	}

	/** Clicks the row whose text starts so, and returns what it started for a result. */
	ShadowActivity.IntentForResult clickRow(String text) {
		ListAdapter rows = shop.listView.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (((String) rows.getItem(i)).startsWith(text)) {
				shop.listView.performItemClick(null, i, 0);
				idle();
				// Returns null when the click started nothing for a result; the get-app test
				// relies on this to show that a second click does nothing.
				return shadowOf(shop).getNextStartedActivityForResult();
			}
		throw new AssertionError("no row " + text);
	}

	void result(ShadowActivity.IntentForResult started) {
		shadowOf(shop).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void shareOnFacebookEarns300PointsWithinItsLimitsAndTwoStarsAreCongratulated() {
		// 3800 plus the 300 earned gives 4100, crossing 4000, where LicenceTest sees the first
		// feature unlock, so the congratulation dialog appears.
		BoomServiceX.verifier.putPoint(BoomServiceX.verifier.pointStore, 3800);
		clickRow("Share our Facebook page");
		assertEquals(4100, points());
		assertEquals(4100, shop.pointsBar.getProgress());
		assertEquals("You have gained 300 points", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Congrats you have just fully unlocked the bass sensitivity"));

		// With the share counter set to 10 the limit is treated as reached, so a second share
		// earns nothing and the points stay at 4100.
		BoomServiceX.sharedPrefs.edit().putInt("pts_FBShareCountLimit", 10).commit();
		clickRow("Share our Facebook page");
		assertEquals(4100, points());
		assertEquals("You have already completed this action no points earned.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whatsAppInviteOpensThePickerAndAFailedInviteSaysSo() {
		ShadowActivity.IntentForResult started = clickRow("Invite WhatsApp");
		// The invite uses request code 1111 and a chooser. An OK result with no data counts as
		// failed: an error dialog shows, no points are given and the limit counter still becomes
		// 1.
		assertEquals(1111, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		result(started);
		assertEquals("Oops, something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, points());
		assertEquals(1, BoomServiceX.sharedPrefs.getInt("pts_WhatsAppShareLimit", 0));
	}

	@Test
	public void facebookInviteShowsItsNotesAndItsOkButtonCloses() throws Exception {
		clickRow("Invite Facebook friends");
		// Waits for a custom dialog, not an AlertDialog, because the notes use their own layout
		// with a message view and an OK button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
		Dialog notes = ShadowDialog.getLatestDialog();
		assertEquals("You will gain 300 points each time a friend accepts your App Invite.",
				((TextView) notes.findViewById(R.id.txtDialogMessage)).getText().toString());
		notes.findViewById(R.id.btnOK).performClick();
		assertFalse(notes.isShowing());
	}

	@Test
	public void aPageLikeIsCheckedWhenThePageReturns() throws Exception {
		ShadowActivity.IntentForResult started = clickRow("Like our Facebook page");
		// The like row uses request code 2222 and passes the page id as an extra. The check starts
		// on AdvertDialogs.backgroundThread, so the test waits for it to be alive before returning
		// the result. The failure toast is then awaited.
		assertEquals(2222, started.requestCode);
		assertEquals(AdvertDialogs.FACEBOOK_PAGE_ID, started.intent.getStringExtra("page_id"));
		waitFor(() -> AdvertDialogs.backgroundThread.isAlive());
		result(started);
		waitFor(() -> "Page like action not successful, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, points());
	}

	@Test
	public void getAppPaysOnceWhenThatAppIsInstalled() throws Exception {
		PackageInfo boomPlayer = new PackageInfo();
		boomPlayer.packageName = "dorroLor.beatbox.media.flash";
		// Installing the package makes the app appear present, which is what lets the returned
		// result pay out.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(boomPlayer);

		ShadowActivity.IntentForResult started = clickRow("Get App: Boom Player");
		assertEquals(4444, started.requestCode);
		assertEquals("market://details?id=dorroLor.beatbox.media.flash&referrer=Action_App_BoomPlayer",
				started.intent.getDataString());
		result(started);
		assertEquals(1000, points());
		assertEquals("You have gained 1000 points for installing Boom Music", ShadowToast.getTextOfLatestToast());
		// After paying 1000 once, the row starts nothing more. Replaying the old result with the
		// referrer set also adds nothing, and an app that is not installed pays nothing.
		assertNull(clickRow("Get App: Boom Player"));
		shop.referrer = "Action_App_BoomPlayer";
		result(started);
		assertEquals(1000, points());

		result(clickRow("Get App: SD Card Stats"));
		assertEquals(1000, points());
	}

	@Test
	public void welcomeTipShowsUntilItsDontShowAgainBoxIsTicked() throws Exception {
		// The welcome tip shows on the first open. Its view is the check box; once ticked, a new
		// shop shows no dialog.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(tip).getMessage().toString().startsWith("Welcome"));
		((CheckBox) shadowOf(tip).getView()).performClick();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(UpgradeShop.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
