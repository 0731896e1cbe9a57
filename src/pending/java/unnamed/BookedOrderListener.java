/*
 * Handles trade booking updates from a subscription, reading fields by their position in
 * BOOKED_FIELDS. onUpdate parses the rejection reason, market key and key on the calling thread,
 * then on the main thread finds the matching pending request. A positive reason removes the
 * request and fires a rejection for its order or a general notification; zero means booked, so
 * closed trades are parsed and registered, the order gets the opened trade key, deferred data is
 * flushed and each closed trade is applied as an amendment. The other callbacks only log.
 */
package unnamed;

import com.almevia.swan.PendingOrdersManager;
import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.TradeRejectionReasons;
import com.almevia.swan.api.soldanor.fields.FieldTradeBooking;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.notification.NotificationType;
import com.veldefen.trade.commons.order.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BookedOrderListener implements SoldanorListener {

	public SwanTrading trading;
	
	public BookedOrderListener(SwanTrading trading) {
		this.trading = trading;
	}
	
	/**
	 * The order of this list fixes the label positions used by indexOf in onUpdate.
	 */
	public static final ItemIndex BOOKED_FIELDS = new ItemIndex(new FieldTradeBooking[] {
			FieldTradeBooking.ItemKey,
			FieldTradeBooking.Command,
			FieldTradeBooking.Key,
			FieldTradeBooking.MarketKey,
			FieldTradeBooking.MarketName,
			FieldTradeBooking.RejectionReason,
			FieldTradeBooking.OpenedTrade_InstructionIdentifier_Key,
			FieldTradeBooking.OpenedTrade_TradePrice,
			FieldTradeBooking.ClosedTrades
	});

	/**
	 * Joined form of the same field list, computed once when the class loads.
	 */
	public static String fieldsKey = BOOKED_FIELDS.join();
	
	@Override
	public void onUnsubscribed() {
		SwanLog.log("LIGHT BOOKED onUnsubscrAll");
	}

	@Override
	public void onLostUpdates(int itemPos, String itemName, int lostUpdates) {
		SwanLog.log("LIGHT BOOKED onRawUpdatesLost");
	}

	@Override
	public void onUpdate(int itemPos, String itemName, LabelProvider lp) {
		// Long.valueOf throws on a missing or non-numeric label, before any work is queued.
		final Long rejectionReason = Long.valueOf(lp.label(BOOKED_FIELDS.indexOf(FieldTradeBooking.RejectionReason)));
		final Long marketId = Long.valueOf(lp.label(BOOKED_FIELDS.indexOf(FieldTradeBooking.MarketKey)));
		final String key = lp.label(BOOKED_FIELDS.indexOf(FieldTradeBooking.Key));
		
		trading.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				PendingOrdersManager pRequests = getTrading(BookedOrderListener.this).getPendingOrdersManager();
				PendingOrdersManager.PendingRequest pr = pRequests.findRequest(key, marketId);
				
				// The order is kept only when the pending request exists and holds an Order.
				Order order = pr != null && pr.getOrder() instanceof Order ? (Order) pr.getOrder() : null;

				//
				// Rejection : firing error response to the user
				//
				if (rejectionReason > 0) {

					SwanParams ec = getTrading(BookedOrderListener.this).getEndpointsConfig();
					TradeRejectionReasons rejections = new TradeRejectionReasons();
					MessageTemplate mswTemplate = rejections.get(rejectionReason.intValue());
					if (mswTemplate == null) {
						// Codes without a template get a plain message, e.g. 17 gives "Rejected
						// with code 17".
						mswTemplate = new MessageTemplate(rejectionReason.intValue(), "Rejected with code " + rejectionReason);
					}
					// The request is removed before the rejection is fired.
					pRequests.removeRequest(key, marketId);
					if (order != null) {
						getTrading(BookedOrderListener.this).getVeldeFenLink().fireOrderOccurred(new OrderEvent(OrderStatus.COMMAND_REJECTED, order, mswTemplate.formatMessage(ec.getSupportTeamName(), ec.getTradingDeskName())));
					} else {
						getTrading(BookedOrderListener.this).getVeldeFenLink().fireTradingNotification(new ClientNotificationMessage(NotificationType.MESSAGE, mswTemplate.formatMessage(ec.getSupportTeamName(), ec.getTradingDeskName())));
					}
				} else if (rejectionReason == 0){
					//
					// Retrieving the opened trade key
					//
					String tradeKey = lp.label(BOOKED_FIELDS.indexOf(FieldTradeBooking.OpenedTrade_InstructionIdentifier_Key));
					
					//
					// Parsing closed trades
					//
					String s_closedTrades = lp.label(BOOKED_FIELDS.indexOf(FieldTradeBooking.ClosedTrades));
					List<ClosedTradeDto> closedTrades = null;
					// The literal text "null" is treated like a missing value; closedTrades stays
					// null and no amendments run.
					if (s_closedTrades != null && !"null".equals(s_closedTrades)) {
						JSONArray arr = (JSONArray)JsonUtils.parseString(s_closedTrades);
						closedTrades = new ArrayList<ClosedTradeDto>();
						for(Object o : arr) {
							ClosedTradeDto parsed = ClosedTradeDto.fromJson((JSONObject) o);
							// Entries that fromJson cannot parse are skipped.
							if (parsed == null) continue;
							//
							// adding to deferred reference indexer
							//
							pRequests.putReference(parsed.getTracker(), tradeKey);
							closedTrades.add(parsed);
						}
					}
					//
					// Assigning access key to the internal order instance
					//
					if (order != null) {
						order.setOrderID(tradeKey);
					}
					//
					// flushing temporary storage
					//
					pRequests.flushDeferred(tradeKey, marketId);
					
					//
					// Dispatching parsed closed trades for further processing
					//
					if (closedTrades != null) {
						for(ClosedTradeDto dto : closedTrades) {
							// The opened trade price is parsed from the same label on each pass;
							// Double.valueOf throws if it is missing.
							TradeUpdateListener2.applyAmendment(dto, getTrading(BookedOrderListener.this), Double.valueOf(lp.label(BOOKED_FIELDS.indexOf(FieldTradeBooking.OpenedTrade_TradePrice))));
						}
					}
				}
			}
		});
	}

	@Override
	public void onItemEnd(int itemPos, String itemName) {
		SwanLog.log("LIGHT BOOKED onUnsubscr");
	}

	@Override
	public void onEndOfSnapshot(int itemPos, String itemName) {
		SwanLog.log("LIGHT BOOKED onSnapshotEnd");
	}

	/**
	 * Static accessor the anonymous Runnable uses to reach the trading instance.
	 */
	public static SwanTrading getTrading(BookedOrderListener comp) {
		return comp.trading;
	}
}
