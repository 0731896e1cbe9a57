package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;

/**
 * The form of the close-position dialog: the order form in partial-close mode for one position of
 * an account. The amount to close is the form's size, which starts at the bound position's amount.
 */
public class ClosePositionView extends OrderFormView {

    public ClosePositionView(Context context, VeldeFenTradingAccount account, PositionInfoWrapper position, TradingAccountService service) {
        super(context, position.getInstrumentInformation(), account, service, true);
        // a market close takes the amount alone: the form's side, stop price, pips and trailing stop are a new order's
        orderController.hideSideView();
        orderController.priceView.getView().setVisibility(android.view.View.GONE);
        orderController.hidePipsToggle();
        orderController.hideTrailingView();
    }

    /**
     * Binding a position (again, after an update) offers its whole amount for closing.
     */
    @Override
    public void updatePosition(PositionInfoWrapper position, VeldeFenTradingAccount account, boolean refresh) {
        super.updatePosition(position, account, refresh);
        setQuantity(position.getAmount());
    }

    /** The amount the user chose to close. */
    public double getOrderAmount() {
        return orderController.getSize();
    }
}
