/*
 * Contract for placing trades from the UI. One method submits a prepared Order; the other submits
 * an order for an existing position in the direction isBuy gives. Both take the originating
 * fragment.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;

public interface TradingOrderHandler {
	public void submitOrder(Order order, AppFragment fragment);
	public void submitPositionOrder(PositionInfoWrapper position,
			VeldeFenTradingAccount account, boolean isBuy, AppFragment stockContextMenuFragment);
}
