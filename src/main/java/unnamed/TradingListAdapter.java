package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;

/**
 * The trading lists' row callbacks: what a row of orders or positions asks its host to do. A
 * Listener also receives the positions list's row action (PositionsView.ActionListener).
 */
public final class TradingListAdapter {

    private TradingListAdapter() {
    }

    public interface Listener extends PositionsView.ActionListener {
        void onCancelOrder(Order order);

        void onModifyOrder(Order order);

        void onClosePosition(PositionInfoWrapper position);

        void onOrderClicked(Order order);

        void onPositionDetails(PositionInfoWrapper position);

        void onOrderDetails(Order order);

        void onModifyPosition(PositionInfoWrapper position);
    }
}
