/*
 * Finishes a successful trial request on the UI thread. It refreshes the configuration activity's
 * trial state and switch, shows the user a confirmation, then registers the account or the user.
 */
package com.veldefen.ui.preferences;

import android.app.Activity;

import unnamed.AppUtils;
import unnamed.StringRes;

public class EnableSuccessRunnable implements Runnable {

	public final TrialStatusListener listener;
	public final Activity activity;
	
	public EnableSuccessRunnable(TrialStatusListener listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		listener.configActivity.loadTrialState();
		listener.configActivity.enableSwitch.setChecked( true );
		
		// AND SHOW A SIMPLE DIALOG TO CONFIRM THIS TO THE USER		
		AppUtils.showDialogWithBundle( this.activity, null, listener.configActivity.getString( StringRes.trialStartedMessage, AppUtils.parseIntWithoutSuffix(listener.configActivity.trial.getTrialPeriod()) ) );
		
		// The account takes precedence. The name is used only when no account was given, and with
		// neither nothing is registered.
		if ( listener.account != null )
			listener.session.getNftaAccess().addAccount( listener.account );
		else if ( listener.name != null )
			listener.session.getNftaAccess().activateUser( listener.name );
	}

}
