/*
 * Base list adapter that renders an order into three text views. The first shows an operator label
 * such as buy limit or sell stop, the second the amount and price, and the third the profit or
 * loss the calculator computes at the order's own price for the current account. buildRow inflates
 * a row layout and binds an order into it, and bindOrder can also refill views that already exist.
 * The account is set separately and may be null, in which case the profit view shows a
 * placeholder.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;

public abstract class BaseOrderRow extends BaseListAdapter {
    public final TradingAccountService calculator;
    public VeldeFenTradingAccount account;

    public BaseOrderRow(Context context, TradingAccountService calculator2) {
        super(context);
        this.calculator = calculator2;
    }

    public final void bindOrder(Order order, TextView viewOperator, TextView viewAmountPrice, TextView viewPnl) {
        // Stays empty when the side is neither BUY nor SELL, so the operator view shows blank
        // text.
        String operatorText = "";
        // A null order hides all three views without clearing their text; a later non-null order
        // makes them visible again.
        if (order == null) {
            viewOperator.setVisibility(View.GONE);
            viewAmountPrice.setVisibility(View.GONE);
            viewPnl.setVisibility(View.GONE);
            return;
        }
        viewOperator.setVisibility(View.VISIBLE);
        viewAmountPrice.setVisibility(View.VISIBLE);
        viewPnl.setVisibility(View.VISIBLE);
        int operatorTextColor = AppNavigation.getAppState().getTextColor();
        // Limit orders use the up colour, stop orders the down colour, and all other orders the
        // plain text colour.
        if (order.isLimit()) {
            operatorTextColor = AppNavigation.getAppState().getCurrentUpColor();
            if (order.getOrderSide() == OrderSide.BUY) {
                operatorText = this.context.getResources().getString(StringRes.buyLimit);
            } else if (order.getOrderSide() == OrderSide.SELL) {
                operatorText = this.context.getResources().getString(StringRes.sellLimit);
            }
        } else if (order.isStop()) {
            operatorTextColor = AppNavigation.getAppState().getCurrentDownColor();
            // The trigger-side wording is used only for stops that have a trigger side and are
            // tied to a position; all other stops get the plain buy stop or sell stop label.
            if (order.getTriggerSide() == null || !order.isRelatedToPosition()) {
                if (order.getOrderSide() == OrderSide.BUY) {
                    operatorText = this.context.getResources().getString(StringRes.buyStop);
                } else if (order.getOrderSide() == OrderSide.SELL) {
                    operatorText = this.context.getResources().getString(StringRes.sellStop);
                }
            } else {
                String stopIf = "Stop-If-Offered";
                // A BUY trigger side reads "Stop-If-Offered" and any other side reads
                // "Stop-If-Bid". For example, a SELL order with a BUY trigger shows the sell
                // string followed by " Stop-If-Offered".
                if (order.getTriggerSide() != OrderSide.BUY) {
                    stopIf = "Stop-If-Bid";
                }
                if (order.getOrderSide() == OrderSide.BUY) {
                    operatorText = this.context.getResources().getString(StringRes.buy) + " " + stopIf;
                } else if (order.getOrderSide() == OrderSide.SELL) {
                    operatorText = this.context.getResources().getString(StringRes.sell) + " " + stopIf;
                }
            }
        } else {
            if (order.getOrderSide() == OrderSide.BUY) {
                operatorText = this.context.getResources().getString(StringRes.buy);
            } else if (order.getOrderSide() == OrderSide.SELL) {
                operatorText = this.context.getResources().getString(StringRes.sell);
            }
        }
        viewOperator.setTextColor(operatorTextColor);
        viewOperator.setText(operatorText);
        // Shows the formatted volume, then the separator string with a space on each side, then
        // the formatted order price.
        viewAmountPrice.setText(TextUtils.concat(TradingUtils.formatVolume(order.getAmount()), " " + AbstractBaseApplication.resources.getString(StringRes.amountPriceSeparator) + " " + TradingOrderUtils.formatOrderPrice(order)));
        // label and numberFormat come from the superclass; without an account, a label or
        // instrument information, the profit cannot be shown, so the placeholder is used.
        if (this.account == null || this.label == null || order.getInstrumentInformation() == null) {
            viewPnl.setText(AppUtils.appLabel);
            return;
        }
        double profitLoss = this.calculator.computeProfitLoss(order, order.getPrice(), this.account);
        // A result of exactly zero falls through to the placeholder; the text colour is set only
        // when the result is nonzero.
        if (profitLoss != 0.0d) {
            viewPnl.setTextColor(profitLoss > 0.0d ? AppNavigation.getAppState().getCurrentUpColor() : AppNavigation.getAppState().getCurrentDownColor());
            // The label is appended as a suffix to the formatted number, for example the formatted
            // 12.5 followed by the label.
            viewPnl.setText(this.numberFormat.format(profitLoss) + this.label);
            return;
        }
        viewPnl.setText(AppUtils.appLabel);
    }

    public final View buildRow(Order order) {
        ViewGroup layout = (ViewGroup) View.inflate(this.context, ResourceIds4.orderRow, null);
        // Children are read by position (0 operator, 1 amount and price, 2 profit), so the row
        // layout must keep that order; only the operator view is styled with true.
        TextView textOperator = (TextView) layout.getChildAt(0);
        TextView textPnl = (TextView) layout.getChildAt(2);
        TextView textAmountPrice = (TextView) layout.getChildAt(1);
        styleText(textOperator, true);
        styleText(textPnl, false);
        styleText(textAmountPrice, false);
        bindOrder(order, textOperator, textAmountPrice, textPnl);
        return layout;
    }

    public void setAccount(VeldeFenTradingAccount account2) {
        this.account = account2;
    }

    public VeldeFenTradingAccount getAccount() {
        return this.account;
    }
}
