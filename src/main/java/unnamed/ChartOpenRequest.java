/*
 * Bundles a chart view, a quote and a workspace with an Integer tag. The first three are final and
 * set once, while the tag can be replaced through setTag.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

/**
 * Holds a workspace together with its chart settings, quote and tag.
 */

public class ChartOpenRequest {

    public final TradingChartView settings;

    public final Quote2 quote;

    public final Workspace workspace;

    public Integer tag;


    /**
     * No argument is checked, so any of the four may be null.
     */
    public ChartOpenRequest(Integer tag, TradingChartView settings, Quote2 quote, Workspace workspace) {
        this.tag = tag;
        this.settings = settings;
        this.quote = quote;
        this.workspace = workspace;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }


    public Workspace getWorkspace() {
        return workspace;
    }

    public Quote2 getQuote() {
        return quote;
    }

    public TradingChartView getSettings() {
        return settings;
    }
}
