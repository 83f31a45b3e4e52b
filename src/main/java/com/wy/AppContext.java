/*
 * Application base that keeps string settings in the private "app_config" preferences and reports
 * whether a network is usable.
 */
package com.wy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application base: kept key/value settings and the network state.
 */
public class AppContext extends Application {

	private static final String CONFIG = "app_config";

	private SharedPreferences config() {
		return getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return config().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		config().edit().putString(key, value).commit();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A connection still being set up counts as connected; no active network gives false.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
