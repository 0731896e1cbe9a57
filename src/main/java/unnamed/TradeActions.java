package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;

/**
 * What an open-positions list does for its rows and for the trade events of its positions' orders.
 */
public final class TradeActions {

    private TradeActions() {
    }

    /**
     * A positions list's handler. The row's action button (PositionsView.ActionListener) closes the
     * row's position.
     */
    public interface Listener extends PositionsView.ActionListener {
        void onPositionSelected(PositionInfoWrapper position);

        void closePosition(PositionInfoWrapper position);

        void onOrderAccepted(Order order);

        void onOrderUpdated(Order order);

        void onOrderRejected(Order order);

        void onPositionUpdated(PositionInfoWrapper position);

        void onOrderFilled(Order order);
    }
}
