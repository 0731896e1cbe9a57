package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;

/**
 * Actions an order list row offers on its order or position; the list's host carries them out.
 */
public final class OrderActions {

    private OrderActions() {
    }

    public interface Listener {
        void onEditOrder(Order order);

        void onCancelOrder(Order order);

        void onOrderModify(Order order);

        void onOrderClose(Order order);

        void onPositionDetail(PositionInfoWrapper position);

        void onPositionModify(PositionInfoWrapper position);

        void onPositionClose(PositionInfoWrapper position);
    }
}
