// Stand-in for the QQ SDK's Tencent (sign-in service): not the SDK. Only the members that
// AppCtrlActivity calls. A login signs in at once the phone's one QQ person, with a new random
// access token that ends with the person's openid; a logout forgets the person.
package com.tencent.tauth;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	/** The openid of the person signed in to QQ on this phone. */
	private static final String person = String.format("%032X", new BigInteger(128, new SecureRandom()));
	/** Set to have the user cancel the next login. */
	public static boolean cancelNext;
	private static Tencent instance;
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		if (instance == null)
			instance = new Tencent();
		return instance;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (cancelNext) {
			cancelNext = false;
			listener.onCancel();
			return 0;
		}
		String access = String.format("%040x", new BigInteger(160, new SecureRandom())) + "." + person;
		token.setOpenId(person);
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("openid", person)
					.put("access_token", access).put("expires_in", 7776000));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}

	public QQToken getQQToken() {
		return token;
	}
}
