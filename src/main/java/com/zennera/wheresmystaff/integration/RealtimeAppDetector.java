package com.zennera.wheresmystaff.integration;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This class is used to detect if the realtime app is installed or not.
 */
public class RealtimeAppDetector {

	/**
	 * Check if the realtime app is installed on this device
	 *
	 * @param context used for package manager
	 * @return true if we have the app , false otherwise
	 */
	public static boolean isRealtimeAppInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed;
		try {
			// Only whether the lookup succeeds matters; the returned info is discarded, and
			// NameNotFoundException is the only signal that the package is absent.
			pm.getPackageInfo("com.zennera.wheresmystaff_realtime", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

}
