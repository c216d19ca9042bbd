// Stand-in for the Facebook SDK (not rebuilt here): no one can log in, so there is never a
// current access token.
package com.facebook;

public class AccessToken {

	private AccessToken() {
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}
