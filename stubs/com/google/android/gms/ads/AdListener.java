// Stand-in for the Google Mobile Ads SDK (not rebuilt here): the listener of an ad's events.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
