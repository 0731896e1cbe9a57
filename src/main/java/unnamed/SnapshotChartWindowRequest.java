/*
 * Describes one chart snapshot request: symbol, time scale, target chart window, whether that
 * window is to be reset, and the callback to notify. The two request ids and the parent window are
 * public and mutable, and the parent starts equal to the chart window. The other fields are fixed
 * at construction. equals, hashCode and toString cover all eight fields, the mutable ones
 * included.
 */
package unnamed;

public class SnapshotChartWindowRequest {

    /**
     * Both ids start at -1 and have no setters, so callers write these fields directly.
     */
    public int requestId = -1;
    public int feedRequestId = -1;

    /**
     * Callback of this request.
     */
    public final SnapshotCallback callback;

    /**
     * Symbol name.
     */
    public final String symbol;

    /**
     * TimeScale.
     */
    public final int timeScale;

    /**
     * Chart window of this request.
     */
    public final ChartWindow chartWindow;

    /**
     * Whether the given {@link ChartWindow} is reset.
     */
    public final boolean resetChartWindow;

    /**
     * Parent ChartWindow.
     */
    public ChartWindow parentChartWindow;

    /**
     * Constructor.
     *
     * @param symbol            Symbol name.
     * @param timeScale         TimeScale.
     * @param chartWindow       Chart window, also used as initial parent.
     * @param resetChartWindow  Indicates whether to reset the {@link ChartWindow}
     *                          or not.
     * @param callback          Chart snapshot callback.
     */
    public SnapshotChartWindowRequest(String symbol, 
                                      int timeScale, 
                                      ChartWindow chartWindow, 
                                      boolean resetChartWindow, 
                                      SnapshotCallback callback) {
        this.symbol = symbol;
        this.timeScale = timeScale;
        this.chartWindow = chartWindow;
        // The parent starts as the chart window itself until setParentChartWindow points it
        // elsewhere.
        this.parentChartWindow = chartWindow;
        this.resetChartWindow = resetChartWindow;
        this.callback = callback;
    }

    /**
     * Get callback.
     *
     * @return Callback.
     */
    public SnapshotCallback getCallback() {
        return callback;
    }
    
    /**
     * Get chart window.
     *
     * @return Chart window.
     */
    public ChartWindow getChartWindow() {
        return chartWindow;
    }
    
    /**
     * Get parent chart window.
     *
     * @return Parent chart window.
     */
    public ChartWindow getParentChartWindow() {
        return parentChartWindow;
    }
    
    /**
     * Get symbol name.
     *
     * @return Symbol name.
     */
    public String getSymbol() {
        return symbol;
    }
    
    /**
     * get Time scale.
     *
     * @return Time scale.
     */
    public int getTimeScale() {
        return timeScale;
    }
    
    public boolean isResetChartWindow() {
        return resetChartWindow;
    }

    /**
     * Set parent chart window.
     *
     * @param chartWindow
     */
    public void setParentChartWindow(ChartWindow chartWindow) {
        parentChartWindow = chartWindow;
    }

    /**
     * Equality needs the same runtime class and matching values in all eight fields, with
     * null-safe checks for the callback, both windows and the symbol. Because the ids and parent
     * window are mutable, two equal requests stop being equal once one of them changes.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SnapshotChartWindowRequest other = (SnapshotChartWindowRequest) obj;
        if (callback == null)
        {
            if (other.callback != null)
                return false;
        }
        else if (!callback.equals(other.callback))
            return false;
        if (chartWindow == null)
        {
            if (other.chartWindow != null)
                return false;
        }
        else if (!chartWindow.equals(other.chartWindow))
            return false;
        if (feedRequestId != other.feedRequestId)
            return false;
        if (resetChartWindow != other.resetChartWindow)
            return false;
        if (parentChartWindow == null)
        {
            if (other.parentChartWindow != null)
                return false;
        }
        else if (!parentChartWindow.equals(other.parentChartWindow))
            return false;
        if (requestId != other.requestId)
            return false;
        if (symbol == null)
        {
            if (other.symbol != null)
                return false;
        }
        else if (!symbol.equals(other.symbol))
            return false;
        if (timeScale != other.timeScale)
            return false;
        return true;
    }

    /**
     * Uses the same eight fields as equals, each folded in as result = 31 * result + part, with
     * 1231 or 1237 for the boolean and 0 for null references. Changing an id or the parent window
     * while the request sits in a hash-based collection changes its hash, and lookups there then
     * miss it.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((callback == null) ? 0 : callback.hashCode());
        result = prime * result + ((chartWindow == null) ? 0 : chartWindow.hashCode());
        result = prime * result + feedRequestId;
        result = prime * result + (resetChartWindow ? 1231 : 1237);
        result = prime * result + ((parentChartWindow == null) ? 0 : parentChartWindow.hashCode());
        result = prime * result + requestId;
        result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
        result = prime * result + timeScale;
        return result;
    }

    @Override
    public String toString()
    {
        // Nested objects such as the callback and windows print through their own toString, and
        // null ones print as "null".
        return "SnapshotChartWindowRequest [requestId=" + requestId + ", feedRequestId=" + feedRequestId
                + ", callback=" + callback + ", symbol=" + symbol + ", timeScale=" + timeScale
                + ", chartWindow=" + chartWindow + ", isResetChartWindow=" + resetChartWindow
                + ", parentChartWindow=" + parentChartWindow + "]";
    }
}
