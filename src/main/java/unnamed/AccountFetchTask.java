/*
 * Asks a remote service for a trading account for the given user name and password, using the app
 * user's settings, and registers the account it gets back. runInBackground builds a request URL
 * from the stored settings and constructor values, fetches JSON, and on success parses the first
 * element of "v" into an account. It adds that account to the repository and returns it; any other
 * reply returns null. Cancellation passes through handleError to the abstract onAccountError,
 * which receives the callback held since construction.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountFetchTask
		extends
			AbstractAsyncTask {
	public final AppServices context;
	public final String userName;
	public final String password;
	public final AccountCallback callback;
	public final boolean demoMode;
	public final String server;
	public final AppEventBus tradingEvents;

	public AccountFetchTask(String userName,
			String password,
			AppServices settings,
			AccountCallback option,
			boolean demoMode,
			String server,
			final AppEventBus tradingEvents) {
		super();
		this.userName = userName;
		this.password = password;
		this.context = settings;
		this.callback = option;
		this.demoMode = demoMode;
		this.server = server;
		this.tradingEvents = tradingEvents;
	}

	public abstract void onAccountError(Exception e,
			VeldeFenTradingAccount w,
			AccountCallback callback);

	@Override
	public final String getLogTag() {
		return "Exception while generating a trading account.";
	}

	@Override
	public void onCancelled(Exception result, Object w) {
		// The cast fails with ClassCastException if the cancelled result is not a
		// VeldeFenTradingAccount.
		handleError(result, (VeldeFenTradingAccount) w);
	}

	@Override
	public final VeldeFenTradingAccount runInBackground(Startable params) throws IOException,
			JSONException {
		final UserAccount instance = (UserAccount) context.getSettings();
		// The real user group wins; the group name is used only when it is null.
		String userGroup = instance.getRealUserGroup();

		if (userGroup == null)
			userGroup = instance.getGroupName();

		final String mail = instance.getEmail();
		final String appPassword = instance.getPassword();

		final String url = UserAccountApi.buildRequestDemoAccountUrl(userName,
				mail,
				appPassword,
				userGroup,
				callback,
				0,
				demoMode,
				server,
				password);

		final JSONObject obj = UserAccountApi.requestJsonFromUrls(url);

		if (UserAccountApi.isSuccess(obj)) {
			final AccountRepository registry = context.getTradingClientOf()
					.getAccountProvider();
			// Only the first element of "v" is read; org.json throws JSONException if "v" is
			// missing or empty.
			final JSONArray array = obj.getJSONArray("v");
			final JSONObject json = array.getJSONObject(0);

			final VeldeFenTradingAccount w = ListUtils2.parseAccount(registry.getProvider(), json);

			// Event 16 fires only when addRemoteAccount returns true, but the account is returned
			// either way.
			if (registry.addRemoteAccount(w)) {
				tradingEvents.fireEvent(16,
						null,
						w);
			}
			return w;
		}
		else
			return null;

	}

	public final void handleError(Exception e, VeldeFenTradingAccount w) {
		onAccountError(e, w, callback);

	}

}
