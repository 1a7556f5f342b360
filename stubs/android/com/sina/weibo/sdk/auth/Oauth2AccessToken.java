// Stand-in for the Weibo SDK's Oauth2AccessToken (sign-in service): not the SDK. What a sign-in
// gives: the person's uid and name, and the access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	private String uid, screenName, accessToken;

	public String getUid() {
		return uid;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.uid = values.getString("uid");
		token.screenName = values.getString("screen_name");
		token.accessToken = values.getString("access_token");
		return token;
	}
}
