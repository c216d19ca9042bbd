// Stand-in for the Facebook SDK (not rebuilt here): app invites need the Facebook app and a login,
// which this build never has, so the dialog can't show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return false;
	}

	public void show(AppInviteContent content) {
	}
}
