/*
 * Collects trading log events and lists them in a single alert dialog. onEvent drops events when
 * the account preference turns trading notifications off, then hops to the UI thread. There,
 * filterEvent passes login, order, position and notification events to showEvent. The adapter and
 * builder fields mark an open dialog and are reset on dismiss.
 */
package unnamed;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.login.AbstractLoginActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.List;

public class LogEventDialogController {

    public final ScreenHost host;
    public LogAdapter adapter;
    public AlertDialog.Builder dialogBuilder;

    public LogEventDialogController(ScreenHost host) {
        this.host = host;
    }

    public void onEvent(final LogEvent event) {
        // Without a navigator the preference is never read, so every event goes on to the UI step.
        if (host.getNavigator() != null) {
            final AccountPreferences m = new AccountPreferences(host.getContext(), host.getNavigator());
            if (!m.isShowTradingNotifications()) {
                return;
            }
        }

        host.runOnUi(new Tasks.ValueRunnable<LogEvent>(event) {
            @Override
            public void accept(LogEvent event1) {
                LogEventDialogController.this.filterEvent(event1);
            }
        });
    }

    public final void showEvent(final LogEvent event) {
        if (dialogBuilder != null) {
            // A dialog is already showing, so the newest event goes to the top of its list instead
            // of opening a second dialog.
            adapter.insertItem(0, event);
        } else {
            if (adapter == null) {
                adapter = new LogAdapter(host.getContext(), host.getPresenter());
            }
            final Activity activity = host.getActivity();
            final boolean force = event instanceof LoginLogEvent || event instanceof NotificationLogEvent;
            // On login and splash screens only login and notification events open the dialog.
            // Other events just refresh the host and are not kept.
            if ((activity instanceof AbstractLoginActivity || activity instanceof SplashScreenActivity) && !force) {
                host.refresh();
            } else {
                adapter.getItems().add(event);
                // With no activity the event stays in the adapter and no dialog opens. Later
                // events add to the same list until one arrives while an activity is present.
                if (activity != null) {
                    dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, ThemedAlertDialog.getThemeResId()));
                    dialogBuilder.setTitle(activity.getString(StringRes.logDialogTitle));
                    dialogBuilder.setSingleChoiceItems(adapter, -1, null);
                    dialogBuilder.setPositiveButton(StringRes.ok, (dialog, which) -> dialog.dismiss());
                    // The list is scanned with causeLogout true when the dialog opens, and again
                    // with false on dismiss before it is cleared.
                    showTooManyConnectionsDialog(activity, adapter.getItems(), true);
                    dialogBuilder.setOnDismissListener(dialog -> {
                        final List<LogEvent> list = adapter.getItems();
                        showTooManyConnectionsDialog(activity, list, false);
                        // Clearing the list and nulling both fields lets the next event start a
                        // fresh adapter and dialog.
                        list.clear();
                        adapter.notifyDataSetChanged();
                        adapter = null;
                        dialogBuilder = null;
                        host.refresh();
                    });
                    dialogBuilder.create().show();
                }
            }
        }
    }

    public ScreenHost getHost() {
        return host;
    }

    public final void showTooManyConnectionsDialog(final Activity activity, final List<LogEvent> list, final boolean causeLogout) {
        if (activity.getApplication() instanceof WhiteLabelApplication) {
            // Only runs for WhiteLabelApplication. The scan stops at the first login event
            // disconnected for too many connections, so one call starts at most one LogoutTask.
            for (int i = 0; i < list.size(); i++) {
                final LogEvent event = list.get(i);
                if (event instanceof LoginLogEvent) {
                    final LoginLogEvent loginEvent = (LoginLogEvent) event;
                    if (loginEvent.getLoginError() == LoginError.LOGGED_OFF_TOO_MANY_CONNECTIONS && loginEvent.getLoginState() == LoginState.DISCONNECTED) {
                        new LogoutTask(activity, AppEnvironment2.getInstance(), AppEnvironment2.getInstance().getCallback(), null, causeLogout).start(AppEnvironment2.getInstance().getExecutor());
                        break;
                    }
                }
            }
        }
    }

    public final void filterEvent(LogEvent event) {
        if (event instanceof LoginLogEvent) {
            LoginLogEvent logEvent = (LoginLogEvent)event;
            // Login events with no error and a null or blank message are dropped. Event types not
            // listed below are ignored.
            if ((logEvent.getMessage() == null || logEvent.getMessage().trim().length() <= 0) && logEvent.getLoginError() == null) {
                return;
            }

            showEvent(event);

        } else if (event instanceof OrderLogEvent) {
            showEvent(event);

        } else if (event instanceof PositionLogEvent) {
            showEvent(event);

        } else if (event instanceof NotificationLogEvent) {
            showEvent(event);
        }
    }
}
