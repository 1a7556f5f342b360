// Stand-in for the QQ SDK's UserInfo (sign-in service): not the SDK. The signed-in person's
// nickname, made from the openid.
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("ret", 0)
					.put("nickname", "QQ user " + token.getOpenId().substring(0, 6)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
