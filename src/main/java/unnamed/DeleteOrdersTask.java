/*
 * Cancels a list of orders away from the caller's thread: runInBackground hands the whole list to
 * the trading session's bridge in one cancelOrders call and ignores its Startable argument.
 * getLogTag supplies the fixed text paired with a failure.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.List;

public class DeleteOrdersTask extends AbstractAsyncTask {

    public final AccountTradingSession tradingService;
    public final List orders;

    public DeleteOrdersTask(AccountTradingSession tradingService, List orders) {
        this.tradingService = tradingService;
        this.orders = orders;
    }

    @Override
    public final Void runInBackground(Startable params) {
        tradingService.getBridge().cancelOrders(orders);
        return null;
    }

    @Override
    public String getLogTag() {
        return "Exception while deleting the orders.";
    }
}
