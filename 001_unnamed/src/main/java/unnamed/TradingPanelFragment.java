package unnamed;

import android.app.Activity;

import com.veldefen.core.data.model.Workspace;

/**
 * The phone trading panel of the trading full quote: the account's tabs (positions, orders,
 * history, statement) for the quote's instrument, shown with the quote's chart. The chart view is
 * registered with the tab pager, so gestures that start on the chart move the chart instead of
 * switching tabs.
 */
public class TradingPanelFragment extends TradingTabsFragment {
    public final Workspace workspace;
    public final ViewPagerTouchDelegate chartTouchDelegate = new ViewPagerTouchDelegate();

    public TradingPanelFragment(Workspace workspace) {
        super();
        this.workspace = workspace;
    }

    /**
     * Binds the tabs to the logged-in session of the account.
     */
    public void attachConnection(TradingSessionManager2 connection, boolean fetchTransactions) {
        setAccountState(connection, fetchTransactions);
    }

    /**
     * Shows the quote's instrument in the tabs.
     */
    public void showQuote(Quote2 quote) {
        setSessionAsync(quote);
    }

    /**
     * Registers the chart shown with the panel for the current tab; null releases it. Ignored
     * before the tabs are built.
     */
    public void updateLegend(ChartView chart) {
        if (pager == null) {
            return;
        }
        chartTouchDelegate.setViewPager(pager);
        pager.setTouchInterceptor(chartTouchDelegate);
        chartTouchDelegate.putView(pager.getCurrentItem(), chart);
    }

    /**
     * Whether the panel is shown inside the given activity.
     */
    public boolean isEmbeddedIn(Activity activity) {
        return isAdded() && getActivity() == activity;
    }
}
