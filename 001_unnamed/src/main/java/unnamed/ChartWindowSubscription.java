package unnamed;

import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.ChartWindowDataHandler;

/**
 * Interest in a chart data window (InstrumentInterest.newDataWindow): a ChartInterest on the
 * window's ChartWindowDataHandler. A window loads the bars it is asked for, so it needs no
 * interest points of its own.
 */
public class ChartWindowSubscription extends ChartInterest {

    public final ChartWindowDataHandler window;

    public ChartWindowSubscription(ChartWindowDataHandler window, ChartDataListener listener, boolean visible) {
        super(window, 0, listener, visible);
        this.window = window;
    }

    public final ChartWindowDataHandler getWindow() {
        return window;
    }
}
