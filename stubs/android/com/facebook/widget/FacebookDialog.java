// Stand-in for the Facebook SDK 3 FacebookDialog (sign-in service): not the SDK. Only the types
// that loginActivity names.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}
}
