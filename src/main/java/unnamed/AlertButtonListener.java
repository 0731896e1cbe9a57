/*
 * Handles a click that opens the alert manager when the current session allows it, and shows a
 * dialog otherwise. The activity and workspace passed to the constructor are reused on every
 * click, and the session is looked up from the application each time.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;

public class AlertButtonListener
  implements View.OnClickListener
{
  public final Activity activity;
  public final WorkspaceInstrument workspace;
  
  public AlertButtonListener(Activity activity, WorkspaceInstrument workspace)
  {
    this.activity = activity;
    this.workspace = workspace;
  }
  
  @Override
  public void onClick(View view)
  {
    BaseTradingSession session = ((AbstractBaseApplication)this.activity.getApplication()).getCurrentSession();
    // Both conditions must hold to navigate: the session's instruments contain the place-alert
    // entry, and the user is not a guest. Failing either one falls through to the dialog.
    if ((session.getInstruments().contains("com.veldefen.alert.place_alert")) && (!session.getSettings().isGuest()))
    {
      AppNavigation.openAlertManager(this.activity, this.workspace, "com.veldefen.alert.FILTER_ALERT", session.getStreamHandler());
    }
    else
    {
      // The dialog is built fresh on each click with the current session's settings. Its title is
      // resolved to a string here, while the message and button are passed as resource ids.
      DialogHelper dialogHelper = new DialogHelper(this.activity, AppEnvironment2.getInstance(), session.getSettings());
      dialogHelper.showConfirmDialog(this.activity.getString(StringIds2.alertDialogTitle), StringIds2.alertDialogMessage, StringIds2.alertDialogButton);
    }
  }
}
