// Stand-in for the QQ SDK's UiError (sign-in service): not the SDK. The stand-in gives no errors.
package com.tencent.tauth;

public class UiError {
}
