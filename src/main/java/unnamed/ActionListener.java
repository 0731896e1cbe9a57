package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;

/**
 * Actions the trading detail panels (OrderViewBase) ask of their host for the shown order or
 * position.
 */
public interface ActionListener {

    void onClosePosition(PositionInfoWrapper position);

    /** Cancels the order. */
    void onModifyOrder(Order order);

    void onAddTakeProfitPosition(PositionInfoWrapper position);

    void onAddTakeProfitOrder(Order order);

    void onAddStopLossPosition(PositionInfoWrapper position);

    void onAddStopLossOrder(Order order);

    void onEditOrder(Order order);

    void onEditPosition(PositionInfoWrapper position);

    /** Cancels every order attached to the position. */
    void onCancelAllOrders(PositionInfoWrapper position);
}
