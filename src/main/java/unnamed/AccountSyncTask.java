/*
 * Runs a background check on two trading accounts that subclasses supply through checkAccounts.
 * runInBackground stops early if the cancel flag is already set. Otherwise it reads the debug,
 * running and read-only flags, the session token and the callback user id from the AppEnvironment2
 * singleton and passes them all to checkAccounts. Event 16 is fired on the AppEventBus, carrying
 * both accounts, only when that call returns TRUE; the same value is then returned to the caller.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * A background task working on two trading accounts.
 *
 */
public abstract class AccountSyncTask extends AbstractAsyncTask {

    /**
     * Cancel flag, checked before the work starts.
     */
    public volatile boolean cancelled;

    /**
     * Both accounts are set once in the constructor and passed unchanged to checkAccounts and to
     * the success event.
     */
    public final VeldeFenTradingAccount primaryAccount;
    public final VeldeFenTradingAccount secondaryAccount;

    public AccountSyncTask(VeldeFenTradingAccount fromAcc, VeldeFenTradingAccount fieldSecondAccTrading) {
        this.primaryAccount = fromAcc;
        this.secondaryAccount = fieldSecondAccTrading;
    }

    @Override
    public final Boolean runInBackground(final Startable taskContext)
        throws IOException, JSONException, SAXException  {

        // exit early..
        if (cancelled) {
            // A cancel requested here skips all environment access; setting the flag after this
            // check does not stop a run already past it.
            return false;
        }

        // These values are read once per run, so checkAccounts sees them as they were at this
        // moment, not any later session change.
        final AppEnvironment2 env = AppEnvironment2.getInstance();
        final AppSettings session = env.getSession();
        final boolean debug = session.isDebug();
        final String tk = env.getSessionToken();
        final String cbid = env.getCallback().getUserId();
        final boolean running = session.isRunning();
        final boolean readOnly = session.isReadOnly();

        final Boolean noError = checkAccounts(taskContext, this.primaryAccount
                                              , this.secondaryAccount
                                              , tk, cbid
                                              , debug, running, readOnly);
        // A null result counts as no success, so no event is fired, and it is returned as null
        // rather than false.
        if (noError != null && noError) {
            AppEventBus.getInstance().fireEvent(16,
                                                this.primaryAccount, this.secondaryAccount);
        }
        return noError;
    }

    public abstract Boolean checkAccounts(final Startable taskContext,
            final VeldeFenTradingAccount primaryAccount,
            final VeldeFenTradingAccount secondaryAccount,
            final String authToken,
            final String callbackId,
            final boolean useDebug, final boolean running, final boolean readOnly)
            throws IOException, JSONException, SAXException;

    public final VeldeFenTradingAccount getSecondaryAccount() {
        return this.secondaryAccount;
    }

}
