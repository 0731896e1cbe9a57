/*
 * Handles updates for order-cancellation items by moving each one to the main thread. There its
 * fields are read by position in cancelFields and the matching pending request is removed. The
 * outcome becomes a CANCELED or COMMAND_REJECTED order event, or a trading notification. The other
 * listener callbacks do nothing.
 */
package unnamed;

import com.almevia.swan.PendingOrdersManager;
import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.OrderRejectionReasons;
import com.almevia.swan.api.soldanor.fields.FieldOrderCancelling;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.notification.NotificationType;
import com.veldefen.trade.commons.order.Order;

/**
 * Turns order-cancellation updates from a Soldanor subscription into order events or user
 * notifications.
 */
public class CancelOrderListener implements SoldanorListener {
	public SwanTrading trading;
	/**
	 * The order of this list fixes each value's position in an update; labels are read with
	 * indexOf on the same list, and cancelFieldNames is built from it once at class load, so both
	 * stay in step.
	 */
	public static final ItemIndex cancelFields = new ItemIndex(new FieldOrderCancelling[]{
			FieldOrderCancelling.ItemKey,
			FieldOrderCancelling.Command,
			FieldOrderCancelling.Key,
			FieldOrderCancelling.MarketName,
			FieldOrderCancelling.MarketKey,
			FieldOrderCancelling.RejectionReason,
			FieldOrderCancelling.CancelledOrder_InstructionIdentifier_Key
			});

	public static final String cancelFieldNames = cancelFields.join();
	public static ItemIndex getCancelFields()
	{
		return cancelFields;
	}
	public CancelOrderListener(SwanTrading trading) {
		super();
		this.trading = trading;
	}

	@Override
	public void onUpdate(final int itemPos, String itemName, final LabelProvider labels) {
		// All reads and event firing happen inside this Runnable, so they run on the thread
		// runOnMainThread chooses, not the caller's.
		trading.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				SwanLog.log("LIGHT Cancelled: " + labels.label(cancelFields.indexOf(FieldOrderCancelling.MarketName)));

				PendingOrdersManager pendingMgr = trading.getPendingOrdersManager();

				String masterInstructionId = labels.label(cancelFields.indexOf(FieldOrderCancelling.Key));
				// Both codes are parsed with Long.valueOf, so a missing or non-numeric label
				// throws NumberFormatException inside the Runnable.
				Long rejectionCode = Long.valueOf(labels.label(cancelFields.indexOf(FieldOrderCancelling.RejectionReason)));
				Long marketId = Long.valueOf(labels.label(cancelFields.indexOf(FieldOrderCancelling.MarketKey)));

				Order cancelledOrder = null;
				// The cached order is looked up only for code 0; any other code leaves
				// cancelledOrder null.
				if (rejectionCode == 0) {
					String instructionId = labels.label(cancelFields.indexOf(FieldOrderCancelling.CancelledOrder_InstructionIdentifier_Key));
					cancelledOrder = trading.getVeldeFenLink().getOrdersCache().getOrderById(instructionId);
				}

				// removeRequest consumes the pending request, so a second update with the same key
				// and market finds none. deleted can be true only when linkedOrder was set.
				PendingOrdersManager.PendingRequest req = pendingMgr.removeRequest(masterInstructionId, marketId);
				Order linkedOrder = null;
				boolean deleted = false;
				if (req != null && req.getOrder() instanceof Order) {
					linkedOrder = (Order) req.getOrder();
					deleted = req.getType() == PendingOrdersManager.PendingRequestType.DELETE_ORDER;
				}

				// No pending request for this cancellation: report the cached order as cancelled
				if (linkedOrder == null && !deleted) {
					if (cancelledOrder != null) {
						OrderEvent event = new OrderEvent(OrderStatus.CANCELED, cancelledOrder);
						trading.getVeldeFenLink().fireOrderOccurred(event);
					}
					return;
				}

				// Known codes map to a template from OrderRejectionReasons, while an unknown one,
				// say 42, falls back to "Rejected with code 42". The message is filled with the
				// support team and trading desk names.
				if (rejectionCode > 0) {
					SwanParams endpointsConfig = trading.getEndpointsConfig();
					MessageTemplate errMsg = new OrderRejectionReasons().get(rejectionCode.intValue());
					if (errMsg == null) {
						errMsg = new MessageTemplate(rejectionCode.intValue(), "Rejected with code " + rejectionCode);
					}
					if (linkedOrder != null) {
						trading.getVeldeFenLink().fireOrderOccurred(new OrderEvent(
								OrderStatus.COMMAND_REJECTED, linkedOrder,
								errMsg.formatMessage(
										endpointsConfig.getSupportTeamName(),
										endpointsConfig.getTradingDeskName())));
					}
					else {
						trading.getVeldeFenLink().fireTradingNotification(new ClientNotificationMessage(
								NotificationType.MESSAGE,
								errMsg.formatMessage(
										endpointsConfig.getSupportTeamName(),
										endpointsConfig.getTradingDeskName())));
					}
				}
				else  {
					// Reached for code 0 or below. A negative code left cancelledOrder null, so no
					// event fires; for 0 the event carries the order from the pending request, not
					// the cached one.
					if (cancelledOrder != null) {
						OrderEvent event = new OrderEvent(OrderStatus.CANCELED, linkedOrder);
						trading.getVeldeFenLink().fireOrderOccurred(event);
					}
				}
			}
		});
	}

	/**
	 * Snapshot, unsubscribe, lost-update and item-end callbacks are ignored.
	 */
	@Override
	public void onEndOfSnapshot(int itemPos, String itemName) {
	}

	@Override
	public void onUnsubscribed() {
	}

	@Override
	public void onLostUpdates(int itemPos, String itemName, int lostCount) {
	}

	@Override
	public void onItemEnd(int itemPos, String itemName) {
	}

}
