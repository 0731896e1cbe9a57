/*
 * Order form that hands its field handling to an OrderEntryPanel. Each constructor passes its
 * arguments to the base form, builds the panel from the same arguments and registers this view as
 * the panel's listener. Quotes given to setSeries reach both the base form and the panel. The
 * panel also supplies the form's view and validation. getOrderRequest copies the panel's current
 * values into the stored request through fillOrder, so the request matches the panel only as of
 * that call.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.trading.OrderType;

/**
 * Order form whose fields are handled by an {@link OrderEntryPanel}.
 */
public class OrderFormView extends com.veldefen.ui.trading.views.OrderFormView {

	/**
	 * Constructor
	 * @param context
	 * @param orderRequest
	 * @param tradingAccount
	 * @param tradingContext
	 */
	public OrderFormView(Context context, OrderRequest orderRequest, VeldeFenTradingAccount tradingAccount, TradingAccountService tradingContext) {
		super(context, orderRequest, tradingAccount, tradingContext);
		// The base constructor runs first, so orderController is still null while it runs.
		orderController = new OrderEntryPanel(context, orderRequest, tradingAccount, tradingContext);
		orderController.setListener(this);
	}

	public OrderFormView(Context context, InstrumentInformation instrument, VeldeFenTradingAccount tradingAccount,
						 TradingAccountService tradingContext, boolean isPartialClose) {
		super(context, instrument, tradingAccount, tradingContext);
		orderController = new OrderEntryPanel(context, instrument, tradingAccount, tradingContext, isPartialClose);
		orderController.setListener(this);
	}

	public OrderEntryPanel orderController;

	/**
	 * The value goes to the panel as its size step, not as a price.
	 */
	public void setPrice(double sizeStep) {
		orderController.setSizeStep(sizeStep);
	}

	@Override
	public void setSeries(Quote2 quote) {
		super.setSeries(quote);
		orderController.onQuoteChanged(quote);
	}

	@Override
	public OrderRequest getOrderRequest() {
		fillOrder(orderRequest, true);
		return orderRequest;

	}

	@Override
	public OrderType getOrderType() {
		// Always returns null; this form reports no order type.
		return null;
	}

	@Override
	public View createView() {
		return orderController.getView2();
	}

	@Override
	public boolean validate(boolean b) {
		return orderController.canExecute(b);
	}


	/**
	 * Copies the panel's values into the given order request; when full is
	 * set, time in force, expiry and size are copied as well.
	 *
	 * @param orderRequest
	 */
	public final void fillOrder(final OrderRequest orderRequest, final boolean full) {
		// The form's value is the related order's level: a limit form's goes to the limit, any other form's to the stop.
		if (this instanceof LimitOrderView && !(this instanceof StopOrderView)) {
			orderRequest.setLimitEnabled(orderController.isPriceAuto());
			orderRequest.setLimitInPips(orderController.isPipsProtected());
			orderRequest.setLimitValue(orderController.getPrice2());
		} else {
		orderRequest.setStopEnabled(orderController.isPriceAuto());
		orderRequest.setStopInPips(orderController.isPipsProtected());
        orderRequest.setStopValue(orderController.getPrice2());
		}
        orderRequest.setTriggerSide(orderController.getStopSide());

		// Without trailing pips, type NONE and zero points are written, so a trailing setting left
		// on a reused request is cleared.
		if(orderController.isTrailingPipsSet()) {
			orderRequest.setTrailingType(orderController.getTrailingType());
			orderRequest.setTrailingPoints(orderController.getTrailingValue());
		}
		else {
			orderRequest.setTrailingType(TrailingType.NONE);
			orderRequest.setTrailingPoints(0d);
		}

		// A null time in force falls back to GTC. Expiry is copied only for GTD or GTT, so other
		// types leave any expiry already on the request as it was.
		if (full) {
			if(orderController.getTimeInForce() != null) {
				orderRequest.setTimeInForce(orderController.getTimeInForce());
			} else {
				orderRequest.setTimeInForce(OrderTimeInForceType.GTC);
			}

			if (orderRequest.getTimeInForce() == OrderTimeInForceType.GTD
					|| orderRequest.getTimeInForce() == OrderTimeInForceType.GTT) {
				orderRequest.setExpiry(orderController.getExpiryDate());
			}

			// A size of exactly zero leaves the request's existing amount unchanged.
			if (orderController.getSize() != 0d) {
				if (this.orderRequest == null) {
					orderRequest.setAmount(orderController.getSize());
				} else {
					orderRequest.setAmount(orderController.getSize());
				}
			}
		}

	}

	public void submit() {
		orderController.hideSizeView();
	}

	public void reset() {
		orderController.resetPrice();
	}

	public void clear() {
		orderController.hideSideView();
	}

	public void setAutoClose(boolean isAutoClose) {
		orderController.setStopSideEnabled(isAutoClose);
	}

	public void setQuantity(double qty) {
		orderController.setSizeValue(qty);
	}

	public void setSide(OrderSide order) {
		orderController.setSide(order, true);
	}
}
