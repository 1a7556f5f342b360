package com.mh.remo;

import android.content.Context;
import android.content.pm.PackageManager;

public class tool {

	/**
	 * Whether the package is installed on this phone.
	 */
	public static boolean isPkgInstalled(String pkg, Context context) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
