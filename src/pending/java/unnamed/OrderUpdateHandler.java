/*
 * Receives order updates from a Soldanor subscription, parses each into an OrderBean and applies
 * it to the trading session on its main thread. A static schema fixes the field order for both the
 * subscription item and the reading of updates. Updates that fail to parse fall back to a lookup
 * by instruction id, where a DELETE for a known order becomes a cancel event. The remaining
 * callbacks only log.
 */
package unnamed;

import com.almevia.swan.PendingOrdersManager;
import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.fields.FieldOrder;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.logging.Level;

public class OrderUpdateHandler implements SoldanorListener {

	public static final ItemIndex orderFieldSchema;
	public static final String subscriptionItem;

	static {
		// Array position sets each field's index within an update, as read through indexOf, so
		// reordering shifts how updates are read.
		orderFieldSchema = new ItemIndex(new FieldOrder[]{
				FieldOrder.ItemKey
				, FieldOrder.Command
				, FieldOrder.SequenceNumber_Era
				, FieldOrder.SequenceNumber_Number
				, FieldOrder.UpdateType
				, FieldOrder.InstructionIdentifier_Key
				, FieldOrder.AccountKey
				, FieldOrder.TradingAccountKey
				, FieldOrder.MarketKey
				, FieldOrder.MarketName
				, FieldOrder.OrderType
				, FieldOrder.Quantity
				, FieldOrder.TriggerPrice
				, FieldOrder.Status
				, FieldOrder.CurrencyId
				, FieldOrder.Level
				, FieldOrder.ContingentStopDistance
				, FieldOrder.ContingentLimitDistance
				, FieldOrder.BookingDate
				, FieldOrder.TrailingStep
				, FieldOrder.ExpiryDateTime
		});
		subscriptionItem = orderFieldSchema.join();
	}

	@Override
	public void onUnsubscribed() {
		SwanLog.log("LIGHT onUnsubscrAll");
	}

	@Override
	public void onLostUpdates(int i, String s, int i1) {
		SwanLog.log("LIGHT onRawUpdatesLost");
	}

	@Override
	public void onUpdate(int i, String itemName, final LabelProvider update) {
		OrderBean b = null;
		try {
			b = OrderBean.fromItemUpdate(update, orderFieldSchema);
		} catch (Exception e) {
			try {
				String instrId = update.label(orderFieldSchema.indexOf(FieldOrder.InstructionIdentifier_Key));
				String command = update.label(orderFieldSchema.indexOf(FieldOrder.Command));
				// Pending orders are searched first, then the link's order cache.
				Order order = trading.getPendingOrdersManager().findOrderById(instrId);
				if (order == null) {
					order = trading.getVeldeFenLink().getOrdersCache().getOrderById(instrId);
				}
				// Only a DELETE for a known order fires a CANCELED event; anything else is logged
				// at INFO.
				if (order != null && "DELETE".equals(command)) {
					OrderEvent orderEvent = new OrderEvent(OrderStatus.CANCELED, order);
					trading.getVeldeFenLink().fireOrderOccurred(orderEvent);
				} else {
					if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
						TradingUtilities.LOGGER.log(Level.INFO, "Abnormal order update from server info=" + update);
					}
				}
			} catch (Exception e2) {
				// If the fallback also fails, both stack traces are printed and the update is
				// dropped.
				System.err.println("Could not process order update from " + update);
				e.printStackTrace();
				e2.printStackTrace();
			}
		}

		// b stays null whenever parsing failed, so fallback-handled updates end here.
		if(b == null){
			return;
		}
		// The anonymous Runnables need a final variable to capture.
		final OrderBean bean = b;
		trading.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PendingOrdersManager pendingOrdersManager = trading.getPendingOrdersManager();
				// With a place-order pending for this market, handling goes through runOrDefer,
				// keyed by the bean's tracker and market id.
				if (pendingOrdersManager.noPendingPlaceOrder(bean.getMarketId())) {
					SwanOrderUtils.handleOrderUpdate(trading, bean);
				} else {
					pendingOrdersManager.runOrDefer(bean.getTracker(), bean.getMarketId(), new Runnable() {
						@Override
						public void run() {
							SwanOrderUtils.handleOrderUpdate(trading, bean);
						}
					});
				}
			}
		});
	}

	@Override
	public void onItemEnd(int i, String s) {
		SwanLog.log("LIGHT onUnsubscr");
	}

	@Override
	public void onEndOfSnapshot(int i, String s) {
		SwanLog.log("LIGHT onSnapshotEnd");
	}

	public SwanTrading trading;

	public OrderUpdateHandler(SwanTrading trading) {
		this.trading = trading;
	}
}
