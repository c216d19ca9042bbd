/*
 * Robolectric tests for the About screen. Each test builds the activity, clicks its preference
 * rows through AppTestBase and reads the dialog that opens. The checks cover the licence texts,
 * the download button and the intent it starts, and the version and change-log rows.
 */
package com.dorroLor.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Expects the dialog's view to hold a container whose first child is the message TextView;
	 * every text check depends on that layout.
	 */
	static String text(AlertDialog dialog) {
		ViewGroup content = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void licenceRowsOpenTheirTextsWithADownloadButton() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();

		AppTestBase.click(about, about.ffmpegPreference);
		AlertDialog dialog = AppTestBase.latestDialog();
		assertTrue(text(dialog).contains("GNU Lesser General Public License"));
		assertEquals("Download modified sources", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Pressing the positive button should start a view of the modified-sources archive.
		AppTestBase.press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(about).getNextStartedActivity();
		assertTrue(download.getDataString().endsWith("FFMPEG_Source.rar"));

		AppTestBase.click(about, about.taglibPreference);
		assertEquals("TagLib", about.taglibPreference.getTitle());
		assertTrue(text(AppTestBase.latestDialog()).contains("Mozilla Public License"));

		AppTestBase.click(about, about.libflacPreference);
		dialog = AppTestBase.latestDialog();
		assertTrue(text(dialog).contains("Xiph.Org"));
		// The libflac dialog hides its positive button instead of leaving it out.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void aboutShowsTheVersionAndTheChangeLog() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		ListAdapter rows = ((ListView) about.findViewById(android.R.id.list)).getAdapter();
		Preference version = null, changelog = null;
		// Rows are found by title, so renaming one leaves its variable null, and the test fails
		// where that row is used.
		for (int i = 0; i < rows.getCount(); i++) {
			Preference row = (Preference) rows.getItem(i);
			if ("Version".equals(String.valueOf(row.getTitle())))
				version = row;
			if ("Changes log".equals(String.valueOf(row.getTitle())))
				changelog = row;
		}
		assertEquals("v1.0 build 1", version.getSummary());
		AppTestBase.click(about, changelog);
		// The change log should begin with the same version string that the Version row shows.
		assertTrue(text(AppTestBase.latestDialog()).startsWith("v1.0 build 1"));
	}
}
