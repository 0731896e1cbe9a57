/*
 * Computes stop and limit distances and target prices for order protection, and tells a standalone
 * order apart from a child order linked to a parent position or parent order. calculatePips turns
 * a price into a pip distance and calculateTargetPrice turns a distance into a price, both through
 * TradingUtils and the instrument's pip decimals. For children of a position, both measure from
 * the parent's open price, which is cached in parentOpenPrice on first use. The constructor chosen
 * fixes isChildOrder.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

public abstract class OrderProtectionBase extends OrderContext {

    /**
     * True only for objects built from an OrderRequest; it selects the parent-relative branches
     * below.
     */
    public boolean isChildOrder;
    public boolean useProtection;

    public double currentPrice;
    /**
     * Cached parent open price; 0 means not yet read, so the lookup repeats while the value is
     * still 0.
     */
    public double parentOpenPrice;

    public boolean enabled;
    public Listener listener3;

    public boolean isEnabled2() {
        return this.enabled;

    }

    /**
     * Returns true by default; only for orders linked to a position or to another order do the
     * account's trading settings decide, and missing settings give false.
     */
    public final boolean canProtectOrderQuantity() {
        boolean result = true;

        if (this.instrumentSource != null && (this.instrumentSource.getOrder().isRelatedToPosition()
                || this.instrumentSource.getOrder().isRelatedToOrder())) {

            VeldeFenTradingSettings settings = this.settings.getTradingSettings(this.account);
            result = settings != null && settings.isProtectingOrderQuantitySupported();
        }
        return result;
    }

    public final double calculatePips(boolean isStop, double distance, double price) {
        double pips;

        if (this.isChildOrder) {

            Order order = this.instrumentSource.getOrder();

            if (order.isRelatedToPosition()) {

                // With no parent position, parentOpenPrice stays 0 and the difference is taken
                // from 0.
                if (parentOpenPrice == 0 && order.getParentPosition() != null)
                    parentOpenPrice = order.getParentPosition().getOpenPrice();

                pips = TradingUtils.priceDifference(distance, parentOpenPrice, this.instrument.getPipDecimals());

            } else {
                double pipsDistance;
                if (order.isRelatedToOrder()) {
                    pipsDistance = (isStop ? order.getParentOrder().getStopPipsDistance() : order.getParentOrder().getLimitPipsDistance());
                } else {
                    pipsDistance = isStop ? order.getStopPipsDistance() : order.getLimitPipsDistance();
                }
                // The stored pip distance is truncated to an int; the 1e-7 nudge keeps a value
                // such as 14.9999999 from dropping to 14.
                return (int) (pipsDistance + 1e-7);
            }

        } else {
            pips = TradingUtils.priceDifference(distance, price, this.instrument.getPipDecimals());
        }
        return pips;
    }

    public final double calculateTargetPrice(boolean isStop, double distance, double price, OrderSide side) {
        double result;
        if (this.isChildOrder) {

            double openPrice = 0;

            if (this.instrumentSource.getOrder().isRelatedToPosition()) {
                // Children of a position or of an order flip the side before offsetting, so the
                // target is computed for the opposite side.
                side = side.getOpposite();

                if (this.instrumentSource.getOrder().getParentPosition() != null) {
                    if (parentOpenPrice == 0)
                        parentOpenPrice = this.instrumentSource.getOrder().getParentPosition().getOpenPrice();
                    openPrice = parentOpenPrice;
                }
            } else if (this.instrumentSource.getOrder().isRelatedToOrder()) {
                side = side.getOpposite();

                if (this.instrumentSource.getOrder().getParentOrder() != null) {
                    openPrice = this.instrumentSource.getOrder().getParentOrder().getPrice();
                }
            } else {
                // A child order linked to neither offsets from its own price.
                openPrice = this.instrumentSource.getOrder().getPrice();
            }

            // If the parent is missing, openPrice stays 0 and the offset starts from 0.
            result = TradingUtils.offsetPrice(openPrice, distance, this.instrument.getPipDecimals(), side, isStop);

        } else {
            result = TradingUtils.offsetPrice(price, distance, this.instrument.getPipDecimals(), side, isStop);
        }

        return result;
    }

    public void setProtectionListener(Listener l) {
        this.listener3 = l;
    }

    /**
     * The standalone constructor takes the instrument directly and sets useProtection; the child
     * constructor leaves it false.
     */
    public OrderProtectionBase(Context context,
                               InstrumentInformation instrument,
                               VeldeFenTradingAccount account,
                               TradingAccountService tradingAccountService,
                               boolean useProtection) {
        super(context, instrument, account, tradingAccountService);
        this.isChildOrder = false;
        this.enabled = true;
        this.useProtection = useProtection;
    }

    public OrderProtectionBase(Context context,
                               OrderRequest instrumentSource,
                               VeldeFenTradingAccount account,
                               TradingAccountService tradingAccountService) {
        super(context, instrumentSource, account, tradingAccountService);
        this.isChildOrder = true;
        this.enabled = true;
    }

    public interface Listener extends PriceControl.ValueListener, SliderControl.SliderListener {

    }
}
