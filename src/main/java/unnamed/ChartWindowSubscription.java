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

    /**
     * Asks the window for the bars of request (e.g. older bars when the chart scrolls back); they
     * are merged into the window's data when the feed answers. False when there is nothing to ask.
     */
    public boolean ensureInterest(ChartWindow request) {
        if (request == null) {
            return false;
        }
        window.requestSnapshot(request, false);
        return true;
    }
}
