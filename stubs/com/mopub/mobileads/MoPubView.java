// Stand-in for the MoPub SDK (not rebuilt here): an empty banner view; loadAd loads nothing and
// tells the listener that no ad filled it.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener bannerAdListener;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public int getAdHeight() {
		return getHeight();
	}

	public void setBannerAdListener(BannerAdListener bannerAdListener) {
		this.bannerAdListener = bannerAdListener;
	}

	public void loadAd() {
		if (bannerAdListener != null)
			bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
	}
}
