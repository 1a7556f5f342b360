// Stand-in for the Weibo SDK's AuthInfo (sign-in service): not the SDK. The app key, redirect
// address and scope, which the stand-in does not check.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public final class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
