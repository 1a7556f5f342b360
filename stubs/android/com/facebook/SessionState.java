// Stand-in for the Facebook SDK 3 SessionState (sign-in service): not the SDK.
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
