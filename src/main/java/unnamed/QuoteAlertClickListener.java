/*
 * On click, opens the alerts screen for the wrapped quote only when the session's instrument list
 * contains the alert-placing entry and the account settings are not restricted. Otherwise it shows
 * a confirm dialog built from the message and button string resources.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

public class QuoteAlertClickListener implements View.OnClickListener {
	public final Activity activity;
	public final Quote2 alertTarget;
	public final Workspace workspace;

	public QuoteAlertClickListener( Activity a,  Quote2 quote,  Workspace w) {
		this.activity = a;
		this.alertTarget = quote;
		this.workspace = w;
	}

	@Override
	public void onClick( View view) {
		// The activity's application must be an AbstractBaseApplication, or this cast throws.
		AbstractBaseApplication baseApp = (AbstractBaseApplication) activity.getApplication();
		BaseTradingSession session = baseApp.getCurrentSession();
		if (session.getInstruments().contains("com.veldefen.alert.place_alert") && !session.getSettings().isRestricted()) {
			AppNavigation.openAlertsForItem(alertTarget.getBasicQuote(), this.activity, null, null, session.getStreamHandler(), this.workspace);
		} else {
			DialogHelper dh = new DialogHelper(this.activity, AppEnvironment2.getInstance(), session.getSettings());
			dh.showConfirmDialog(this.activity.getString(StringRes.alertDialogMessage), StringRes.alertDialogPositive, StringRes.alertDialogNegative);
		}
	}
}
