/*
 * Loads the trading workspaces for one account as a background task. runInBackground builds an
 * account group and account preferences from the stored context and resources, then passes
 * loadWorkspaces the store's entries and title, the per-account persistence flag, the source
 * config and the quotes. All inputs are fixed at construction, and subclasses get the outcome
 * through onWorkspaceLoaded.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.xml.sax.SAXException;

public abstract class WorkspaceLoadTask extends AbstractAsyncTask
{
	private final ShortMapping quotes;
	private final AccountRecord store;
	private final VeldeFenTradingAccount account;
	private final Context context;
	private final Sized sourceConfig;
	private final UserAccount resources;
	
	public WorkspaceLoadTask(Context context, AccountRecord store, VeldeFenTradingAccount account, Sized sourceConfig, UserAccount resources, ShortMapping quotes)
	{
		this.store = store;
		this.quotes = quotes;
		this.account = account;
		this.context = context;
		this.sourceConfig = sourceConfig;
		this.resources = resources;
	}
	
	protected abstract void onWorkspaceLoaded(Exception exception, VeldeFenTradingAccount account, WorkspaceCollection workspaces);

	@Override
	public final String getLogTag()
	{
		return "Exception while loading the trading workspace quotes.";
	}

	@Override
	public final WorkspaceCollection runInBackground(Startable bg) throws IOException, SAXException
	{
		AccountGroup accounts = new AccountGroup(context, resources);
		AccountPreferences preferences = new AccountPreferences(context, resources);
		return accounts.loadWorkspaces(null, preferences.isPersistTradeboardInstrumentsPerAccount(), account,
			store.getEntries(), sourceConfig, quotes, store.getTitle());
	}

	@Override
	public void onCancelled(Exception ex, Object collection)
	{
		// Passes the exception and the result on unchanged apart from the cast, so the subclass
		// decides how to handle a cancelled load.
		onWorkspaceLoaded(ex, account, (WorkspaceCollection) collection);
	}
}
