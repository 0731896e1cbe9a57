package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.core.data.model.Workspace;

/**
 * The phone trading panel of the trading full quote: the account's tabs (positions, orders,
 * history, statement) for the quote's instrument, and the quote's chart as the last tab, which the
 * full quote's menu and chart open in full (ChartFragment.openChartDetails, addSeries). The chart
 * view is registered with the tab pager, so gestures that start on the chart move the chart
 * instead of switching tabs.
 */
public class TradingPanelFragment extends TradingTabsFragment {
    public final Workspace workspace;
    public final ViewPagerTouchDelegate chartTouchDelegate = new ViewPagerTouchDelegate();
    public ChartQuoteController chartPage;

    public TradingPanelFragment(Workspace workspace) {
        super();
        this.workspace = workspace;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chartPage = new ChartQuoteController(currentSession, workspace);
        return buildView(chartPage);
    }

    /**
     * Binds the tabs to the logged-in session of the account.
     */
    public void attachConnection(AccountTradingSession connection, boolean fetchTransactions) {
        setAccountState(connection, fetchTransactions);
    }

    /**
     * Shows the quote's instrument in the tabs and its chart.
     */
    public void showQuote(Quote2 quote) {
        setSessionAsync(quote);
        if (chartPage != null) {
            chartPage.loadWhenReady(quote);
        }
    }

    /**
     * Registers the chart shown in the chart tab; null releases it. Ignored before the tabs are
     * built.
     */
    public void updateLegend(ChartView chart) {
        if (pager == null) {
            return;
        }
        chartTouchDelegate.setViewPager(pager);
        pager.setTouchInterceptor(chartTouchDelegate);
        chartTouchDelegate.putView(((FragmentTabAdapter) pager.getAdapter()).indexOfFragment(chartPage), chart);
    }

    /**
     * Whether the full quote shows only the quote's chart (its embedded mode, in which the chart screen opens at once,
     * leaves on a configuration change and takes the full quote with it): with the phone held sideways. Upright, this
     * panel is the full quote's own page, which the chart screen's collapse (result 3) shows again.
     */
    public boolean isEmbeddedIn(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
