/*
 * Callback notified with the ToolbarChartInner.ChartItem that was selected.
 */
package unnamed;

import com.veldefen.ui.chart.ToolbarChartInner;

public interface ToolbarListener {
    void onSelect(ToolbarChartInner.ChartItem chartItem);
}
