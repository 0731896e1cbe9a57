package unnamed;

import com.veldefen.stocks.R;

/**
 * Ids of the views of the orders-on-chart control: the order count, the orders button and the
 * position count.
 */
public abstract class OrderViewIds {

    public static final int ordersCount = R.id.ordersCount;
    public static final int ordersButton = R.id.ordersButton;
    public static final int positionsCount = R.id.positionsCount;
}
