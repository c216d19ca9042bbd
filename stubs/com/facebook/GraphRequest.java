// Stand-in for the Facebook SDK (not rebuilt here): the Graph API cannot be reached and no one is
// logged in, so every request comes back without an answer.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

	/** Runs a Graph API request for the token's user; null when it got no answer. */
	public static JSONObject executeAndWait(AccessToken accessToken, String graphPath, Bundle parameters) {
		return null;
	}
}
