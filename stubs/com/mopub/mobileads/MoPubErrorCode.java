// Stand-in for the MoPub SDK (not rebuilt here): why a banner did not load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
