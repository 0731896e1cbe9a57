/*
 * Checks a username and password against a trading provider off the calling thread and, on
 * success, returns them with the platform the login reported. runInBackground builds an API for
 * the provider through the manager, tests authentication, and destroys the API whether or not the
 * test throws. For an authenticated live account whose provider name passes the TradingOrderUtils
 * name check, it also asks a statistics client, using the URLs fetched in the constructor, for the
 * account's status. A failed login yields null.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.AccountStatusInfo;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

/**
 * Asynchronously checks an account's credentials.
 */
public abstract class AccountLoginTask extends AbstractAsyncTask {
	public final TradingProviderManager apiProvider;
	public final TradingProvider provider;
	public final String username;
	public final String password;
	public final Context context;

	public final String[] serviceNames;

	public AccountLoginTask(Context context,
					 String username,
					 String password,
					 TradingProviderManager apiProvider,
					 TradingProviderInfo provider) {
		this.apiProvider = apiProvider;
		// The cast requires the passed TradingProviderInfo to be a TradingProvider; any other
		// implementation throws ClassCastException here.
		this.provider = (TradingProvider) provider;
		this.username = username;
		this.password = password;
		this.context = context;

		// The application context must be an AbstractBaseApplication, or the cast throws; the URLs
		// are read once, here, on the constructing thread.
		serviceNames = TradingOrderUtils.getStatisticsUrls((AbstractBaseApplication) context.getApplicationContext());
	}


	@Override
	public final AccountStatusHolder runInBackground(Startable caller) {
		// Each run gets its own API instance, released in the finally block below.
		final VeldeFenTradingAPI api = apiProvider.createApi(provider);
		final VeldeFenTradingAccount account = new VeldeFenTradingAccount(provider, username, password);
		new AccountTradingSession(
			account,
			api,
			(ScreenHost) context.getApplicationContext()
		);

		final LoginAuthenticationResult result;
		try {
			result = api.testAuthentication(username, password);
		} finally {
			// Errors while destroying are only printed, so they never replace the authentication
			// result or an exception thrown by the test itself.
			try {
				api.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Any login state other than AUTHENTICATED falls through to return null.
		if (LoginState.AUTHENTICATED == result.getLoginEvent().getLoginState()) {
			AccountStatusInfo status = null;

			if (account.isLiveAccount() && TradingOrderUtils.isFxcmName(provider.getProviderName())) {
				final TradingStatisticsClient accountApi = new TradingStatisticsClient(serviceNames);
				final CheckTradingAccountResponse response = accountApi.checkTradingAccount(new CheckTradingAccountRequest(username), null);

				// The checks run in order, so closed wins over locked, locked over not found, and
				// not found over open; a null response or no flag set leaves status null.
				if (response != null) {
					if (response.isClosed()) {
						status = AccountStatusInfo.CLOSED;
					} else if (response.isLocked()) {
						status = AccountStatusInfo.LOCKED;
					} else if (response.isNotFound()) {
						status = AccountStatusInfo.NOT_FOUND;
					} else if (response.isOpen()) {
						status = AccountStatusInfo.OPEN;
					}
				}
			}

			// status is still null for demo accounts, for other providers, or when the check gave
			// no answer.
			AccountStatusHolder accountStatus = new AccountStatusHolder(username, password, result.getPlatform());
			accountStatus.setAccountStatus(status);

			return accountStatus;
		}
		return null;

	}

	@Override
	public final String getLogTag() {
		return "Exception while testing the trading account connection.";
	}
}
