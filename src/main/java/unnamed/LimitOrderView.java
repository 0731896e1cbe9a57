package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

/**
 * The form of a limit (take-profit) order tied to a position or to another order (StopOrderView is the same
 * form for a stop-loss order). The amount, its cap and
 * the side are kept until initFields puts them into the form; updateLayout then leaves out the
 * controls the account cannot use (the side choice, which only a hedging account has).
 */
public class LimitOrderView extends OrderFormView {

    public double orderAmount;
    /** The largest amount the form accepts, 0 for the instrument's own limit. */
    public double maxAmount;
    public OrderSide orderSide;
    public boolean hedgingControlsShown = true;

    public LimitOrderView(Context context, OrderRequest orderRequest, VeldeFenTradingAccount account, TradingAccountService service) {
        super(context, orderRequest, account, service);
        labelLimit();
    }

    public LimitOrderView(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService service, boolean protectingOrder) {
        super(context, instrument, account, service, protectingOrder);
        labelLimit();
    }

    /** A limit form's level reads Limit (the form's price row is titled Stop, as a stop form keeps it). */
    private void labelLimit() {
        if (!(this instanceof StopOrderView)) {
            orderController.priceView.setLabel(context.getString(R.string.slider_title));
        }
    }

    public void setOrderAmount(double amount) {
        this.orderAmount = amount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setOrderSide(OrderSide side) {
        this.orderSide = side;
    }

    /**
     * Puts the kept amount, cap and side into the form.
     */
    public void initFields() {
        setQuantity(orderAmount);
        if (maxAmount > 0 && orderController.sizeView != null) {
            orderController.sizeView.setSliderValue(maxAmount);
        }
        if (orderSide != null) {
            setSide(orderSide);
        }
    }

    public void hideHedgingControls() {
        this.hedgingControlsShown = false;
    }

    /**
     * Hides the side choice when the account has no hedging control.
     */
    public void updateLayout() {
        if (!hedgingControlsShown) {
            clear();
        }
    }
}
