/*
 * Deletes one alert as a thread-pool task: doInBackground calls deleteAlert, which sends the alert
 * id and the account's trading key to PushRequests.syncAlerts. onPostExecute then calls
 * onDeleteFinished, which re-applies the alerts adapter filter and clears
 * AppNavigation.pendingTask if it still points to this task.
 */
package unnamed;

import com.veldefen.ui.notifications.AlertsListView;

public class AlertDeleteTask extends ThreadPoolTask {

    public AlertsListView alertsView = null;

    public final int alertId;

    public final UserAccount request;

    public AlertDeleteTask(int alertId, UserAccount request) {
        this.alertId = alertId;
        this.request = request;
    }

    public void onDeleteFinished(Void aPayload) {

        if (alertsView != null && alertsView.getAlertsAdapter() != null) {
            alertsView.getAlertsAdapter().applyFilter();
        }

        if (AppNavigation.pendingTask == this) {
            AppNavigation.pendingTask = null;
        }
    }

    public Void deleteAlert(Void... aPayloads) {

        // Without a trading key no request is made; the result is null either way.
        if (request.getTradingAccountKey() != null) {

            PushRequests.syncAlerts(alertId, request.getTradingAccountKey());
        }

        return null;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return deleteAlert((Void[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        onDeleteFinished((Void) result);
    }
}
