/*
 * On a click, opens the alert manager screen for the current session. If the session lacks the
 * place-alert instrument or its settings are restricted, it shows an explanatory dialog instead.
 * The activity supplies the application, the strings and the screen transition.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertManagerActivity;

public class AlertButtonClickListener implements View.OnClickListener {
    public final Activity activity;

    public AlertButtonClickListener(Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View v) {
        BaseTradingSession session = ((AbstractBaseApplication) this.activity.getApplication()).getCurrentSession();
        // Either condition alone leads to the dialog, and the method returns before any intent is
        // built; getCurrentSession must not return null.
        if (!session.getInstruments().contains("com.veldefen.alert.place_alert") || session.getSettings().isRestricted()) {
            new DialogHelper(this.activity, AppEnvironment2.getInstance(), session.getSettings()).showConfirmDialog(this.activity.getString(StringRes.alertDialogTitle), StringRes.alertDialogMessage, StringRes.alertDialogButton);
            return;
        }
        Intent alertManagerIntent = new Intent();
        alertManagerIntent.setClass(this.activity, AlertManagerActivity.class);
        this.activity.startActivity(alertManagerIntent);
        // An exit animation of 0 means the screen being left plays no animation.
        this.activity.overridePendingTransition(AnimRes.enterAnimation, 0);
    }
}
