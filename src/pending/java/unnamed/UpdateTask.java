/*
 * Handles one trade update on the trading session's main thread. While the session is not
 * internally connected, the update cache may keep the update for later. Otherwise the update is
 * handled at once if no place-order request is pending for its market, and handed off in a
 * CallbackTask if one is.
 */
package unnamed;

import com.almevia.swan.PendingOrdersManager;

public class UpdateTask
implements Runnable {
    public final TradeUpdateListener2 listener;
    public final TradeBean tradeBean;

    public UpdateTask(TradeUpdateListener2 tradeUpdateListener, TradeBean tradeBean) {
        this.listener = tradeUpdateListener;
        this.tradeBean = tradeBean;
    }

    @Override
    public void run() {
        try {
            // addPositionUpdate returning true means the update was kept for later, so it is not
            // handled now; false falls through to normal handling.
            if (!TradeUpdateListener2.getTrading(this.listener).isInternalConnected() && TradeUpdateListener2.getTrading(this.listener).getUpdateCache().addPositionUpdate(this.tradeBean)) {
                return;
            }
            PendingOrdersManager pendingOrdersManager = TradeUpdateListener2.getTrading(this.listener).getPendingOrdersManager();
            if (pendingOrdersManager.noPendingPlaceOrder(this.tradeBean.getMarketId())) {
                TradeUpdateListener2.handleUpdate(this.tradeBean, TradeUpdateListener2.getTrading(this.listener));
            } else {
                // The trade key and market id go with the CallbackTask to the pending-orders
                // manager, which then decides when handleUpdate runs.
                pendingOrdersManager.runOrDefer(this.tradeBean.getKey(), this.tradeBean.getMarketId(), new CallbackTask(this));
            }
        }
        catch (Exception exception) {
            // failures while handling an update are logged
            exception.printStackTrace();
        }
    }
}
