package com.veldefen.ui.preferences;

import android.app.Activity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.nfta.NftaTrialManager;

import unnamed.AppNavigation;
import unnamed.BaseTradingSession;

/**
 * Receives trial start and end callbacks and posts the dialog work to the UI thread. The account,
 * session and name are kept for EnableSuccessRunnable to register the trial.
 */
public class TrialStatusListener implements NftaTrialManager.TrialRequestListener {

	public final PushNotificationConfigurationActivity configActivity;
	public final VeldeFenTradingAccount account;
	public final BaseTradingSession session;
	public final String name;
	
	public TrialStatusListener(PushNotificationConfigurationActivity configActivity, VeldeFenTradingAccount acc, BaseTradingSession session, String name) {
		this.configActivity = configActivity;
		this.account = acc;
		this.session = session;
		this.name = name;
	}
	
	@Override
	public void onRequestFailed() {
		Activity activity = AppNavigation.getCurrentActivity();
		
		// With no current activity the callback is dropped and no dialog is shown.
		if (activity != null) {
			// we need to run this in the UI thread since we are adjusting UI components here !!!
			activity.runOnUiThread(new TrialErrorRunnable(this, activity));
		}
	}
	
	@Override
	public void onRequestCompleted() {
		// Uses the config activity while it is resumed, so the dialog appears there; otherwise
		// uses the foreground activity.
		Activity activity = this.configActivity.isResumedState() ? this.configActivity : AppNavigation.getCurrentActivity();
		
		if (activity != null) {
			// we need to run this in the UI thread since we are adjusting UI components here !!!
			activity.runOnUiThread(new EnableSuccessRunnable(this, activity));
		}
	}

}
