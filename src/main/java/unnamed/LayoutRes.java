package unnamed;

import com.veldefen.stocks.R;

/**
 * Layout resources of the trading screens (order dialog, trade detail, instrument picker rows), by the
 * names those screens read: each field points at R.layout.
 */
public final class LayoutRes {
    public static final int orderDialog = R.layout.order_dialog;
    public static final int TRADE_DETAIL_CONTAINER = R.layout.trade_detail_container;
    public static final int instrumentSelectRow = R.layout.instrument_select_row;

    private LayoutRes() {
    }
}
