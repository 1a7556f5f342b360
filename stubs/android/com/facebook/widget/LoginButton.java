// Stand-in for the Facebook SDK 3 LoginButton (sign-in service): not the SDK. A click signs in
// through the active session, or signs out when it is open.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened())
					session.closeAndClearTokenInformation();
				else
					Session.openActiveSession(null, true, null);
			}
		});
	}
}
