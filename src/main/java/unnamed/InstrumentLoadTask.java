package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Loads a trade board for a trading session off the main thread: first the board's saved
 * instruments for the session's account (handed to onAccountLoaded as soon as they are read), then
 * the instrument categories the session offers (handed to onInstrumentsLoaded at the end).
 */
public abstract class InstrumentLoadTask extends AbstractAsyncTask {
    private final Context context;
    private final AccountRecord store;
    private final AccountTradingSession session;
    private final Sized sourceConfig;
    private final BaseTradingSession appSession;
    private final ShortMapping quotes;
    private final boolean selectsOnEmpty;

    /**
     * @param selectsOnEmpty whether a board without saved instruments is filled with the instruments
     *                       the session offers
     */
    public InstrumentLoadTask(Context context, AccountRecord store, AccountTradingSession session, Sized sourceConfig,
                              BaseTradingSession appSession, ShortMapping quotes, boolean selectsOnEmpty) {
        this.context = context;
        this.store = store;
        this.session = session;
        this.sourceConfig = sourceConfig;
        this.appSession = appSession;
        this.quotes = quotes;
        this.selectsOnEmpty = selectsOnEmpty;
    }

    /**
     * The instrument categories of the session, or null when none were loaded; exception is set
     * when the load failed.
     */
    public abstract void onInstrumentsLoaded(Exception exception, AccountTradingSession session, List instruments);

    /**
     * The board's saved instruments, merged with the entries it already had.
     */
    public abstract void onAccountLoaded(AccountTradingSession session, WorkspaceCollection mergedInstruments);

    @Override
    public final String getLogTag() {
        return "Exception while loading the trade board instruments.";
    }

    @Override
    public final Object runInBackground(Startable startable) throws IOException, SAXException {
        final UserAccount user = appSession.getSettings();
        final VeldeFenTradingAccount account = session.getAccount();
        final AccountGroup accounts = new AccountGroup(context, user);
        final AccountPreferences preferences = new AccountPreferences(context, user);
        final WorkspaceCollection saved = accounts.loadWorkspaces(null, preferences.isPersistTradeboardInstrumentsPerAccount(),
                account, store.getEntries(), sourceConfig, quotes, store.getTitle());
        publishResult(saved);
        // A board with saved instruments gets the offered ones merged in; an empty one only when
        // selectsOnEmpty is set.
        if (saved.isEmpty() && !selectsOnEmpty) {
            return null;
        }
        return session.getAvailableInstruments();
    }

    @Override
    public void onResultPublished(Object result) {
        onAccountLoaded(session, (WorkspaceCollection) result);
    }

    /** The task's result (AbstractAsyncTask hands a finished run's result to onCancelled). */
    @Override
    public void onCancelled(Exception error, Object result) {
        onInstrumentsLoaded(error, session, (List) result);
    }
}
