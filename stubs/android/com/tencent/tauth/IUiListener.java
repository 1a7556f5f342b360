// Stand-in for the QQ SDK's IUiListener (sign-in service): not the SDK. The answer to a QQ call.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
