/*
 * Pairs a fixed quote symbol with a chart ExpandState that can be replaced later through the
 * public field.
 */
package unnamed;

import com.veldefen.ui.ExpandState;

import org.achartengine.finchart.SerializableChartBundle;

public class QuoteChartOptions {

    public final Quote2 symbol;
    public ExpandState chartInfo;

    public QuoteChartOptions(Quote2 symbol, ExpandState info, SerializableChartBundle bundle) {
        this.symbol = symbol;
        this.chartInfo = info;
    }

    public Quote2 getSymbol() {
        return symbol;
    }
}
