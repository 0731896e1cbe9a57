package unnamed;

import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, for one trading bridge, the state of the order requests and positions that the bridge's
 * events report: the rejection still standing for each client order id, the rejection text of
 * each rejected order, the last event of each position (by order id) and the symbols whose
 * positions changed.
 */
public class TradeTracker {

    public final VeldeFenTradingBridge bridge;

    public final VeldeFenTradingAPI broker;

    private final Map<String, OrderEvent> rejections = new HashMap<String, OrderEvent>();

    private final Map<String, String> rejectionDetails = new HashMap<String, String>();

    private final Map<String, PositionEvent> positions = new HashMap<String, PositionEvent>();

    private final Set<String> changedSymbols = new LinkedHashSet<String>();

    public TradeTracker(VeldeFenTradingBridge bridge, VeldeFenTradingAPI broker) {
        this.bridge = bridge;
        this.broker = broker;
    }

    /**
     * A null event settles the request (done, cancelled or traded) and forgets it; a non-null
     * one (a rejection) is kept for its client order id. A null id is ignored.
     */
    public synchronized void onOrderEvent(String clientOrderId, OrderEvent event) {
        if (clientOrderId == null) {
            return;
        }
        if (event == null) {
            rejections.remove(clientOrderId);
            rejectionDetails.remove(clientOrderId);
        } else {
            rejections.put(clientOrderId, event);
        }
    }

    /** Keeps the server's text for the order's answer under its client order id. */
    public synchronized void onOrderAccepted(Order order, String details) {
        if (order.getClientOrderID() != null) {
            rejectionDetails.put(order.getClientOrderID(), details);
        }
    }

    /** Keeps the last event per position; a closed position is forgotten. */
    public synchronized void onPositionUpdated(PositionWrapper position, PositionEvent event) {
        String id = position.getOrderID();
        if (id == null) {
            return;
        }
        if (event.getPositionStatus() == com.veldefen.trade.api.event.PositionStatus.CLOSED) {
            positions.remove(id);
        } else {
            positions.put(id, event);
        }
    }

    /** Marks the symbol as one whose positions changed. */
    public synchronized void notifySymbol(String symbol) {
        if (symbol != null) {
            changedSymbols.add(symbol);
        }
    }
}
