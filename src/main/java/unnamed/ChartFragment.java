/*
 * Gives the base chart fragment a host whose chart controller is the chart view's renderer, cast
 * to TradingChartView, and ignores the chart-ready callback.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

public class ChartFragment extends com.veldefen.ui.chart.BaseChartFragment
{
    public ChartFragment() {
    }
    
    public ChartFragment(final Quote2 resource, final Workspace nfWorkspace) {
        super(resource, nfWorkspace);
    }
    
    @Override
    public com.veldefen.ui.chart.BaseChartHost createChartRenderer() {
        return new com.veldefen.ui.chart.BaseChartHost(this.getActivity()) {
            @Override
            public TradingChartView getChartController() {
                // The renderer is read on each call and not cached, so the controller is whatever
                // renderer the chart view holds right then; the cast throws if it is not a
                // TradingChartView.
                return (TradingChartView)ChartFragment.this.getChartView().getRenderer();
            }
        };
    }
    
    @Override
    public void onChartReady(final TradingChartView tradingChartView) {
    }
}
