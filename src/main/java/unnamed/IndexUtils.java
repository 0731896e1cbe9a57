package unnamed;

import java.util.Collection;

/**
 * Hands out series ids (TradingChartView.requestOverlay: a new overlay takes an id that no series
 * of the chart uses yet).
 */
public final class IndexUtils {

    private IndexUtils() {
    }

    /**
     * The smallest index above after that is neither reserved nor used (either may be null).
     */
    public static IndexResult allocate(int after, Collection reserved, Collection used) {
        int index = after + 1;
        while ((reserved != null && reserved.contains(Integer.valueOf(index)))
                || (used != null && used.contains(Integer.valueOf(index)))) {
            index++;
        }
        return new IndexResult(Integer.valueOf(index));
    }
}
