/*
 * Shows the trial error message in a dialog on the given activity; TrialStatusListener posts it to
 * the UI thread when a trial request fails.
 */
package com.veldefen.ui.preferences;

import android.app.Activity;

import unnamed.AppUtils;
import unnamed.StringRes;

public class TrialErrorRunnable implements Runnable {

	public final TrialStatusListener listener;
	public final Activity activity;
	
	public TrialErrorRunnable(TrialStatusListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		AppUtils.showDialogWithBundle( this.activity, null, activity.getString( StringRes.trialErrorMessage ) );
	}

}
