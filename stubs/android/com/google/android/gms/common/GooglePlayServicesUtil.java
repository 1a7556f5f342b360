// Stand-in for Play services' GooglePlayServicesUtil: not the library. It reports the services
// as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
