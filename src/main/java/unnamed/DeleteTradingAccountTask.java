/*
 * Background task that calls the service for one account and returns that call's boolean result.
 * Only when the call returns true does the task remove the account from the settings store, clear
 * the stored password for a live account, and publish event 16 with the account on the bus.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class DeleteTradingAccountTask extends AbstractAsyncTask {
	public final VeldeFenTradingAccount account;
	public final TradingAccountService service;
	public final AccountSettingsStore store;
	public final Context context;
	public final UserAccount tradeAccount;
	public final AppEventBus pubsubBus;

	public DeleteTradingAccountTask(VeldeFenTradingAccount account, TradingAccountService service, AccountSettingsStore store, Context context, UserAccount tradeAccount, AppEventBus pubsubBus) {
		this.account = account;
		this.service = service;
		this.store = store;
		this.context = context;
		this.tradeAccount = tradeAccount;
		this.pubsubBus = pubsubBus;
	}

	@Override
	public Boolean runInBackground(Startable startable) throws IOException, JSONException, SAXException {
		boolean removed = this.service.loadAccount(startable, this.account);
		if (removed) {
			this.store.removeEntry(this.account);
			if (this.account.isLiveAccount()) {
				// A failure while clearing the password is printed and swallowed, so it neither
				// changes the returned result nor stops the event from firing.
				try {
					CredentialsCache.getInstance(context, tradeAccount, account).clearPassword();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (removed)
				pubsubBus.fireEvent(16, account, null);
		}
		return removed;
	}

	public VeldeFenTradingAccount getAccount() {
		return account;
	}

	@Override
	public String getLogTag() {
		// Used as the log tag; here it is a sentence describing the failure rather than a short
		// tag.
		return "Exception while deleting the trading account.";
	}
}
