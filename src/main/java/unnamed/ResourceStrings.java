package unnamed;

import com.veldefen.stocks.R;

/**
 * Strings of the trades screen, by the names it reads: each field points at R.string.
 */
public final class ResourceStrings {
    public static final int empty_trades = R.string.empty_trades;
    public static final int trades_title = R.string.trades_title;
    public static final int trading_not_available = R.string.trading_not_available;

    private ResourceStrings() {
    }
}
