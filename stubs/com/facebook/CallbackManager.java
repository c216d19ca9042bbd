// Stand-in for the Facebook SDK (not rebuilt here): hands activity results to the SDK's dialogs;
// none is ever open, so no result is taken.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
