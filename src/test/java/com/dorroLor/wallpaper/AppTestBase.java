package com.dorroLor.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorroLor.wallpaper.speakerbox.GlobalReceiver;
import com.dorroLor.wallpaper.speakerbox.ScreenReceiver;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

/** Starts each test on a fresh app: the statics that the program keeps are cleared. */
abstract class AppTestBase {

	ServiceController<BoomServiceX> service;

	@Before
	public void freshApp() {
		BoomServiceX.verifier = null;
		BoomServiceX.renderer = null;
		BoomServiceX.instance = null;
		BoomServiceX.renderStage = 0;
		BoomServiceX.trialCount = 0;
		Settings.appContext = null;
		ScreenReceiver.active = false;
		GlobalReceiver.receiverRegistered = false;
		AdvertDialogs.backgroundThread = new Thread();
		service = Robolectric.buildService(BoomServiceX.class).create();
	}

	/** Installs an app that opens the store's links, so that the store can be reached. */
	static void installStore() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(store);
		packageManager.addIntentFilterForActivity(store, filter);
	}

	Settings openSettings() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Runs the main looper until the condition holds, as the worker threads post to it. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row of that preference in the activity's list, as a user does. */
	static void click(Activity activity, Preference preference) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == preference) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		throw new AssertionError("no row for " + preference.getTitle());
	}

	/** Clicks that button of the dialog and runs what the click posts. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static AlertDialog latestDialog() throws Exception {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void pick(int which) throws Exception {
		AlertDialog dialog = latestDialog();
		dialog.getListView().performItemClick(null, which, 0);
	}

	/** Picks an item of the newest list dialog and waits for the dialog that the choice brings. */
	static AlertDialog pickForDialog(int which) throws Exception {
		final AlertDialog list = latestDialog();
		list.getListView().performItemClick(null, which, 0);
		waitFor(() -> latestDialog() != list);
		return latestDialog();
	}
}
