package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;

/**
 * The form of a stop (stop-loss) order tied to a position or to another order: the same form as a limit
 * (take-profit) order's, with the amount set as the stop amount.
 */
public class StopOrderView extends LimitOrderView {

    public StopOrderView(Context context, OrderRequest orderRequest, VeldeFenTradingAccount account, TradingAccountService service) {
        super(context, orderRequest, account, service);
    }

    public StopOrderView(Context context, InstrumentInformation instrument, VeldeFenTradingAccount account, TradingAccountService service, boolean protectingOrder) {
        super(context, instrument, account, service, protectingOrder);
    }

    public void setStopAmount(double amount) {
        setOrderAmount(amount);
    }
}
