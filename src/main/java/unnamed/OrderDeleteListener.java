/*
 * Handles the positive button of the cancel-order dialog. It holds the order, service, account and
 * activity, and a click starts a DeleteOrderTask that reads all four from its public fields.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.ui.AbstractBaseApplication;

public class OrderDeleteListener implements DialogInterface.OnClickListener {
    public final Order order;
    public final TradingAccountService service;
    public final VeldeFenTradingAccount account;
    public final Activity activity;

    public OrderDeleteListener(Order order2, TradingAccountService service2, VeldeFenTradingAccount account2, Activity activity2) {
        this.order = order2;
        this.service = service2;
        this.account = account2;
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both parameters are ignored. The activity's Application must be an
        // AbstractBaseApplication, because its executor runs the task.
        new DeleteOrderTask(this).start(((AbstractBaseApplication) this.activity.getApplication()).getExecutor());
    }
}
