package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

/**
 * Background task that selects, on the trading service, the account of a session that is already
 * open (AccountsFragment runs it when the tapped account already has the active session). The
 * account is selected under the id it connects to.
 */
public class SelectAccountTask extends AbstractAsyncTask {
    public final TradingAccountService service;
    public final AccountTradingSession session;

    public SelectAccountTask(TradingAccountService service, AccountTradingSession session) {
        this.service = service;
        this.session = session;
    }

    @Override
    public Object runInBackground(Startable startable) {
        VeldeFenTradingAccount account = session.getAccount();
        service.selectAccount(account, account.getAccountToConnect());
        return null;
    }

    @Override
    public String getLogTag() {
        return "Exception while selecting the trading account.";
    }
}
