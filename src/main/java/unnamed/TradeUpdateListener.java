package unnamed;

import java.util.List;

/**
 * Receives trading updates: order lists, position lists, single position updates, trade events and
 * account info. Most of these calls carry a request id and a total count.
 */
public interface TradeUpdateListener extends ChartEventListener, ItemsCallback {

    void onOrdersChanged(final String requestId, final int total, final List orders, final Integer level);

    void onPositionsChanged(final String requestId, final int total, final List positions);

    void onPositionUpdated(final String requestId, final int total, final AnalysisDetail position);

    void onTradeEvent(final String requestId, final int total, final AnalysisHeadline trade);

    void onAccountInfo(final RequestWrapper account);
}
