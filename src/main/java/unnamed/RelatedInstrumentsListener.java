/*
 * Receives the related instruments that RelatedFragment requested, converts each one to a
 * workspace instrument, and caches the collection for the session's account. It removes itself
 * from the bridge on its first message. It then hands display to RelatedRefreshTask on
 * mainHandler, but only if the fragment is resumed.
 */
package unnamed;

import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.List;

public class RelatedInstrumentsListener
extends TradeListenerAdapter {
    public final RelatedFragment fragment;
    public final AccountTradingSession session;

    public RelatedInstrumentsListener(RelatedFragment relatedFragment, AccountTradingSession session) {
        this.fragment = relatedFragment;
        this.session = session;
    }

    @Override
    public void onMessageReceived(String key, List instruments) {
        this.session.getBridge().removeTradingListener(this);
        WorkspaceCollection workspaceCollection = new WorkspaceCollection();
        for (InstrumentInformation instrumentInformation : (List<InstrumentInformation>) instruments) {
            workspaceCollection.addMain(TradingWorkspaceSynchronizer.createInstrument(instrumentInformation, this.session.getAccount(), this.fragment.getComponent().getStreamHandler(), this.fragment.getComponent().getTradingClientOf()));
        }
        this.fragment.getWorkspaceCache().put(this.session.getAccount(), workspaceCollection);
        // The cache is filled regardless of the fragment's state, and only display depends on it
        // being resumed; the task checks again when it runs.
        if (this.fragment.isResumed()) {
            AbstractBaseApplication.mainHandler.post(new RelatedRefreshTask(this, workspaceCollection));
        }
    }
}
