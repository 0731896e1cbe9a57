/*
 * Async task that hands an account, an OCO group name and a list of orders to
 * TradingAccountService.submitOcoOrders on the background path, returning null as its Void result.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.List;

/**
 * Async task for placing oco orders
 */
public class PlaceOcoTask extends AbstractAsyncTask {
    public final VeldeFenTradingAccount account;
    public final String ocoName;
    public final List orders;
    public final TradingAccountService orderPlacer;

    public PlaceOcoTask(final VeldeFenTradingAccount account,
                 final String ocoName,
                 final List orders,
                 final TradingAccountService orderPlacer) {
        this.account = account;
        this.ocoName = ocoName;
        this.orders = orders;
        this.orderPlacer = orderPlacer;
    }

    @Override
    public String getLogTag() {
        return "Place OCO Exception";
    }

    /**
     * The orders list is passed exactly as stored, without a copy, so the submit call sees
     * whatever the caller's list holds when this runs.
     */
    @Override
    public final Void runInBackground(Startable target) {
        orderPlacer.submitOcoOrders(account, ocoName, orders);
        return null;
    }
}
