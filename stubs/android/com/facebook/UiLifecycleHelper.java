// Stand-in for the Facebook SDK 3 UiLifecycleHelper (sign-in service): not the SDK. It hands the
// session's state changes to the activity's callback while the activity is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.getOrCreateActive();
	}

	public void onResume() {
		if (callback != null && !Session.callbacks.contains(callback))
			Session.callbacks.add(callback);
	}

	public void onPause() {
		Session.callbacks.remove(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback dialogCallback) {
	}
}
