package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.veldefen.ui.termsandcond.TradingCentralTCActivity;

/**
 * The Trading Central disclaimer of the signed-in user: whether the user has accepted it, the
 * service that loads the disclaimer and records the acceptance (the session's ApiClient, null when
 * the config gives no trading URL), and the screen (TradingCentralTCActivity) that shows it.
 */
public class DisclaimerRepository implements StateChangeListener {

    /** Told when a connect or show request has finished. */
    public interface CompletionListener {
        void onComplete();
    }

    public static final int REQUEST_DISCLAIMER = 4711;

    public final ApiClient client;
    public final Context context;
    /** Null while the acceptance is not known. */
    public volatile Boolean accepted;
    public volatile boolean connected;

    public DisclaimerRepository(ApiClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    public ApiClient getDisclaimerService() {
        return client;
    }

    /**
     * Asks the service for the user's acceptance; null without a service or when the request fails.
     */
    public DisclaimerAcceptance getAcceptance(String userId, String appId, String language) {
        if (client == null) {
            return null;
        }
        return client.fetchUserInfo(userId, appId, language, null);
    }

    public boolean isAccepted() {
        return Boolean.TRUE.equals(accepted);
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public void setDisclaimerAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Without a service (the config gives no trading URL) the connection is disabled. */
    public boolean isDisabled() {
        return client == null;
    }

    /**
     * Registered on the analysis client: when a partner's connection drops, the acceptance is
     * treated as not loaded, so the next use connects again.
     */
    @Override
    public void onStateChanged(Partner partner, boolean connected) {
        if (!connected) {
            this.connected = false;
        }
    }

    /**
     * Loads the user's acceptance in the background. When it is still missing and showIfNeeded is
     * set, the disclaimer screen is opened. The listener is told on the main thread at the end.
     */
    public void connect(final Activity caller, final Context context, final String userId, final String language,
                        final boolean showIfNeeded, final CompletionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DisclaimerAcceptance acceptance = getAcceptance(userId, context.getPackageName(), language);
                if (acceptance != null) {
                    connected = true;
                    if (acceptance.getAccepted() != null) {
                        accepted = acceptance.getAccepted();
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (showIfNeeded && !isAccepted()) {
                            showDisclaimer(caller, context, userId, language, true, listener);
                        } else if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        }, "DisclaimerRepository").start();
    }

    /**
     * Opens the disclaimer screen, for a result when a calling activity is given. With force unset
     * an accepted disclaimer is not shown again. The listener is told once the screen is started.
     */
    public void showDisclaimer(Activity caller, Context context, String userId, String language, boolean force,
                               CompletionListener listener) {
        if (force || !isAccepted()) {
            Intent intent = new Intent(context, TradingCentralTCActivity.class);
            if (caller != null) {
                caller.startActivityForResult(intent, REQUEST_DISCLAIMER);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
        if (listener != null) {
            listener.onComplete();
        }
    }
}
