// Stand-in for the Facebook SDK 3 Session (sign-in service): not the SDK. Only the members that
// loginActivity calls. Opening a session signs in at once the phone's one Facebook person, with a
// new random access token that ends with the person's user id.
package com.facebook;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	/** The user id of the person signed in to Facebook on this phone. */
	private static final String person = Long.toString(new SecureRandom().nextLong() >>> 24);
	static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private SessionState state = SessionState.CREATED;
	private String token;

	public static Session getActiveSession() {
		return active;
	}

	static Session getOrCreateActive() {
		if (active == null)
			active = new Session();
		return active;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = getOrCreateActive();
		session.open(callback);
		return session;
	}

	void open(StatusCallback extra) {
		token = String.format("%040x", new BigInteger(160, new SecureRandom())) + "." + person;
		change(SessionState.OPENED, extra);
	}

	public void closeAndClearTokenInformation() {
		token = null;
		change(SessionState.CLOSED, null);
	}

	private void change(SessionState next, StatusCallback extra) {
		state = next;
		for (StatusCallback cb : new ArrayList<StatusCallback>(callbacks))
			cb.call(this, state, null);
		if (extra != null)
			extra.call(this, state, null);
	}

	public String getAccessToken() {
		return token;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}
}
