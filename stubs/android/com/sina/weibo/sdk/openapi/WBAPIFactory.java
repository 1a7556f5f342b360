// Stand-in for the Weibo SDK's WBAPIFactory (sign-in service): not the SDK. Only the members that
// loginActivity calls. authorize signs in at once the phone's one Weibo person, with a new random
// access token that ends with the person's uid.
package com.sina.weibo.sdk.openapi;

import java.math.BigInteger;
import java.security.SecureRandom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class WBAPIFactory {

	/** The uid of the person signed in to Weibo on this phone. */
	private static final String person = Long.toString(1000000000L + new SecureRandom().nextInt(Integer.MAX_VALUE));
	/** Set to have the user cancel the next sign-in. */
	public static boolean cancelNext;

	public static IWBAPI createWBAPI(Context context) {
		return new IWBAPI() {
			public void registerApp(Context context, AuthInfo authInfo) {
			}

			public void authorize(Activity activity, WbAuthListener listener) {
				if (cancelNext) {
					cancelNext = false;
					listener.onCancel();
					return;
				}
				String access = String.format("%040x", new BigInteger(160, new SecureRandom())) + "." + person;
				Bundle values = new Bundle();
				values.putString("uid", person);
				values.putString("access_token", access);
				values.putString("screen_name", "Weibo user " + person);
				listener.onComplete(Oauth2AccessToken.parseAccessToken(values));
			}
		};
	}
}
