// Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad loads, so the listener hears
// only that the request was not filled, and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null)
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	}

	public void show() {
	}
}
