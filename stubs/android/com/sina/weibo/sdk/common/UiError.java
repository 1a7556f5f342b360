// Stand-in for the Weibo SDK's UiError (sign-in service): not the SDK. The stand-in gives no errors.
package com.sina.weibo.sdk.common;

public class UiError {
}
