// Stand-in for the Weibo SDK's IWBAPI (sign-in service): not the SDK. Only the members that
// loginActivity calls; WBAPIFactory makes it.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public interface IWBAPI {

	void registerApp(Context context, AuthInfo authInfo);

	void authorize(Activity activity, WbAuthListener listener);
}
