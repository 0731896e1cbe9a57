package unnamed;

import com.veldefen.stocks.R;

/**
 * The views of a candle stick row (LayoutIds.candleStickItem): each field points at R.id.
 */
public final class CandleViewIds {
    public static final int icon = R.id.icon;
    public static final int label = R.id.label;
    public static final int subtitle = R.id.subtitle;

    private CandleViewIds() {
    }
}
