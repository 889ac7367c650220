/*
 * Saves the Play Store install referrer in the app's private preferences file, which is named
 * after the package. Static calls read and clear it through the AppBase context taken from
 * ConfigManager. Only INSTALL_REFERRER broadcasts write anything.
 */
package com.belratix.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belratix.base.ConfigManager;

public class InstallReferrerReceiver extends BroadcastReceiver {

	/**
	 * Set true after any INSTALL_REFERRER broadcast, even one with no referrer, so callers can
	 * tell that the broadcast arrived.
	 */
	public static final String HAS_SET_INSTALL_REFERRER_KEY = "has_set_install_referrer";

	public static String getReferrer() {
		Context con = (Context)ConfigManager.instance().getValue("AppBase");
		String packageName = con.getApplicationInfo().packageName;
		SharedPreferences prefs = con.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		// Returns null when no referrer was saved or it has been cleared.
		return prefs.getString("install_referrer", null);
	}
	
	public static void clearReferrer() {
		Context con = (Context)ConfigManager.instance().getValue("AppBase");
		String packageName = con.getApplicationInfo().packageName;
		SharedPreferences prefs = con.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		synchronized (prefs) {
			prefsEditor.remove("install_referrer");
			prefsEditor.commit();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Read and save the referrer in the preferences
		String packageName = context.getApplicationInfo().packageName;
		SharedPreferences prefs = context.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);


		try {
			// Touch the extras so that unreadable ones fail here
			Bundle extras = intent.getExtras();
			if (extras != null) {
				extras.containsKey(null);
			}
		} catch (Exception x) {
			// A broadcast whose extras cannot be read is dropped before the preferences are
			// touched.
			return;
		}

		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent.getStringExtra("referrer");

			// A missing or empty referrer leaves any saved one in place.
			if (referrer != null && referrer.length() > 0) {
				SharedPreferences.Editor prefsEditor = prefs.edit();
				synchronized (prefs) {
					prefsEditor.putString("install_referrer", referrer);
					// commit writes synchronously, so the value is stored before onReceive
					// returns.
					prefsEditor.commit();
				}
			}
			SharedPreferences.Editor empty_prefsEditor = prefs.edit();
			synchronized (prefs) {
				empty_prefsEditor.putBoolean(HAS_SET_INSTALL_REFERRER_KEY, true);
				empty_prefsEditor.commit();
			}
		}
	}
}
