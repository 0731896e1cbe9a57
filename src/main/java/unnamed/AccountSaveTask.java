/*
 * Saves a trading account off the UI thread. The background step reports a saving message and
 * reads the debug, running and read-only flags from the app settings. It hands those flags, the
 * account, the callback and the id to the repository, and on success fires event 16 on the event
 * bus carrying the account. The repository's boolean becomes the task's result.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * An asynchronous operation to save the trading account.
 *
 */
public abstract class AccountSaveTask extends AbstractAsyncTask {

    public final String accountId;
    public final AccountCallback accountSettings;
    public final AppSettings flagsSource;
    public final AccountRepository accountService;
    public final VeldeFenTradingAccount tradingAccount;
    public final AppEventBus eventBus;

    public AccountSaveTask(VeldeFenTradingAccount tradingAccount, AccountCallback accountSettings, AccountRepository accountService,
                           AppSettings flagsSource, AppEventBus el, String accountId) {
        this.tradingAccount = tradingAccount;
        this.accountSettings = accountSettings;
        this.accountService = accountService;
        this.flagsSource = flagsSource;
        this.eventBus = el;
        this.accountId = accountId;

    }

    @Override
    public final String getLogTag() {
        return "Exception while saving the trading account.";
    }

    @Override
    public final Boolean runInBackground(Startable proxy)
            throws IOException, JSONException, SAXException {
        publishResult(StringRes.savingTradingAccount);
        // The flags are read each time the task runs, not when it is built, so a settings change
        // made between construction and execution is seen.
        boolean debug = flagsSource.isDebug();
        boolean running = flagsSource.isRunning();
        boolean readOnly = flagsSource.isReadOnly();
        boolean ret = accountService.saveAccount(tradingAccount, accountSettings, debug, running, readOnly,
                accountId);
        // The event fires only when the save reports success; a false result or an exception from
        // the repository skips it.
        if (ret) {
            eventBus.fireEvent(16, null, tradingAccount);
        }
        return ret;

    }

    public AccountCallback getAccountSettings() {
        return accountSettings;
    }

    public VeldeFenTradingAccount getTradingAccount() {
        return tradingAccount;
    }

}
