/*
 * Shows instruments related to the current instrument's currency for a trading account.
 * startAccountLoad uses the bridge's cached list when it has one and converts it at once.
 * Otherwise it registers a RelatedInstrumentsListener and requests the list, which the listener
 * converts and delivers later. Both paths store the converted WorkspaceCollection in
 * workspaceCache under the session's account.
 */
package unnamed;

import android.content.Intent;

import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RelatedFragment
extends TradeboardFragment {
    public Quote2 instrument;
    /**
     * The last session passed to startAccountLoad, reused by onResume.
     */
    public AccountTradingSession session;

    /**
     * The related instruments last converted for each account.
     */
    public final Map workspaceCache = new Hashtable();

    public RelatedFragment() {
        this.initFragment();
    }

    public Map getWorkspaceCache() {
        return workspaceCache;
    }

    public void setInstrument(Quote2 instrument) {
        this.instrument = instrument;
    }

    @Override
    public List buildActionItems() {
        return Collections.emptyList();
    }

    @Override
    public Intent createLaunchIntent() {
        return null;
    }

    @Override
    public void startAccountLoad(AccountTradingSession session, boolean reload) {
        this.session = session;
        Quote2 instrument = this.instrument;
        // Nothing loads without an instrument that has a non-blank symbol, although the lookup
        // itself uses the currency.
        if (instrument != null && !StringUtils3.isBlank(instrument.getBasicQuote().getSymbol())) {
            List related = session.getBridge().findRelatedInstruments(this.instrument.getCurrency(), true);
            if (related == null) {
                // Not cached yet: wait for the bridge to deliver the related instruments
                session.getBridge().addTradingListener(new RelatedInstrumentsListener(this, session));
                // Registering before requesting means a reply delivered during the request still
                // reaches the listener.
                session.getBridge().requestRelatedInstruments(this.instrument.getCurrency());
                return;
            }
            WorkspaceCollection workspaceCollection = new WorkspaceCollection();
            for (InstrumentInformation instrumentInformation : (List<InstrumentInformation>) related) {
                workspaceCollection.addMain(TradingWorkspaceSynchronizer.createInstrument(instrumentInformation, session.getAccount(), this.getComponent().getStreamHandler(), this.getComponent().getTradingClientOf()));
            }
            // Caches the same kind of collection the listener path produces, keyed by the
            // session's account, before displaying it.
            this.getWorkspaceCache().put(session.getAccount(), workspaceCollection);
            this.onAccountLoaded(session, workspaceCollection);
        }
    }

    @Override
    public String getFragmentTag() {
        return "Related";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after startAccountLoad has stored a session.
        if (this.session != null) {
            this.deferAccountUpdate(this.session, false);
            this.deferInstrumentLoad(this.session, false);
        }
    }
}
