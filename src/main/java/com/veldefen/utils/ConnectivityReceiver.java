/*
 * Reacts to broadcasts by checking for an active network and records the outcome in two shared
 * flags: the AppEnvironment2 locked state and AppNavigation.pushEnabled. The check uses the
 * application's stored context, not the context passed to onReceive.
 */
package com.veldefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AppEnvironment2;
import unnamed.AppNavigation;

public class ConnectivityReceiver extends BroadcastReceiver {

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AbstractBaseApplication.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// False when there is no active network at all, and also when one exists but is neither
		// connected nor connecting.
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!isNetworkAvailable()) {
			AppEnvironment2.getInstance().setLocked(false);
			// With no network, pushEnabled ends up true only when no current activity is set; with
			// a network it is always set to false.
			if (AppNavigation.getCurrentActivity() != null) {
				AppNavigation.pushEnabled = false;
			} else {
				AppNavigation.pushEnabled = true;
			}
		} else {
			AppEnvironment2.getInstance().setLocked(true);
			AppNavigation.pushEnabled = false;
			if (AppNavigation.isVisible()) {
				AppNavigation.getCurrentActivity();
			}
		}
	}
}
