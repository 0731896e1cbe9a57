package unnamed;

import android.view.View;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.chart.BaseChartHost;
import com.veldefen.ui.chart.ChartFragment;

/**
 * The chart of one quote inside another screen (the analysis panel, the trading chart screen). It
 * loads and updates through ChartFragment. Trading on the chart (the orders control and the
 * account's orders and positions) stays on only while trading is enabled.
 */
public class ChartQuoteController extends ChartFragment {
    public boolean tradingEnabled;

    public ChartQuoteController(Quote2 quote2, Workspace workspace) {
        super(quote2, workspace);
    }

    public void setTradingEnabled(boolean tradingEnabled) {
        this.tradingEnabled = tradingEnabled;
    }

    @Override
    public BaseChartHost createChartRenderer() {
        return new BaseChartHost(getActivity()) {
            @Override
            public TradingChartView getChartController() {
                return ChartQuoteController.this.getChartModel();
            }
        };
    }

    /**
     * The realtime start has subscribed the chart's trading account; without trading enabled it is
     * unsubscribed again and the orders control hidden.
     */
    @Override
    public void onChartReady(TradingChartView chart) {
        if (tradingEnabled) {
            return;
        }
        ChartTradingController helper = chart.getTradingHelper();
        if (helper != null) {
            helper.unsubscribe();
        }
        if (toolBar != null && toolBar.getOrdersView() != null) {
            toolBar.getOrdersView().setVisibility(View.GONE);
        }
    }
}
