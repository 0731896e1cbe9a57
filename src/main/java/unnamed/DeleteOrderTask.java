/*
 * Runs an order cancellation on a background executor. It takes the order, the trading service and
 * the account from the OrderDeleteListener that started it. runInBackground always returns null.
 */
package unnamed;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.utils.AbstractAsyncTask;

public class DeleteOrderTask extends AbstractAsyncTask {

    public final OrderDeleteListener listener;

    public DeleteOrderTask(final OrderDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLogTag() {
        return "Error - delete order";
    }

    @Override
    public Void runInBackground(Startable provider) {
        // If the order has a blank id and hangs off a parent entry order, it is cancelled by
        // detaching it (as a limit or a stop) from that parent and sending the edited parent
        // through editOrder2. Every other order goes to submitOrder.
        if (StringUtils3.isBlank(listener.order.getOrderID())) {
            Order entryOrder = listener.order.getParentOrder();
            if (entryOrder == null) {
                listener.service.submitOrder(listener.account, listener.order);
            } else {
                if (listener.order.isLimit()) {
                    entryOrder.removeLimitOrder();
                } else if (listener.order.isStop()) {
                    entryOrder.removeStopOrder();
                }
                listener.service.getCore().editOrder2(listener.account, entryOrder);
            }
        } else {
            listener.service.submitOrder(listener.account, listener.order);
        }
        return null;
    }
}
