// Stand-in for the Facebook SDK (not rebuilt here): watches the access token, which never changes
// because no login succeeds.
package com.facebook;

public abstract class AccessTokenTracker {

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
			AccessToken currentAccessToken);
}
