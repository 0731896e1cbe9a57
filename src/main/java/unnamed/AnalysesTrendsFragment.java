/*
 * Shows market trends beside a quote list and, when chart options were given, a chart.
 * onCreateView picks the layout, binds the trends view and adds an upsell banner. It then places a
 * QuoteListFragment and a ChartFragment into their containers through one child transaction. The
 * visible flag gates every trends update: updateTrends and onResume push a symbol only while
 * visible, and setUserVisible forwards visibility to the chart fragment and pushes the argument's
 * symbol when the fragment becomes visible.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.analysis.AnalysesTrendsView;

public class AnalysesTrendsFragment extends AppFragment {

    FullQuoteEntry chartArgs;
    private QuoteChartOptions chartProvider;
    public AnalysesTrendsView trendsView;
    Workspace workspace;
    private ChartFragment chartFragment;
    /**
     * Starts false, so the trends view ignores quotes until setUserVisible(true) is called.
     */
    boolean visible = false;

    public AnalysesTrendsFragment(FullQuoteEntry args, QuoteChartOptions provider, Workspace workspace) {
        this.workspace = workspace;
        this.chartArgs = args;
        this.chartProvider = provider;
    }

    /**
     * Show the updated quote in the trends view while visible.
     */
    public void updateTrends(Quote2 quote) {
        // Quotes that arrive before the view is bound or while it is hidden are dropped, not
        // queued.
        if (trendsView == null || !visible)
            return;

        // only quotes accepted by the component's configuration update the trends
        if (AppUtils.hasConfigEntry(quote, getComponent())) {
            trendsView.setSymbol(quote);
        }
    }

    @Override
    public String getFragmentTag() {
        // Before the fragment is attached the fixed trends title is returned; afterwards the child
        // quote list's tag is used when that child is an AppFragment.
        if (!isAdded())
            return AbstractBaseApplication.resources.getString(StringRes.analysesTrendsTitle);

        final Fragment currentQuoteList = getChildFragmentManager().findFragmentById(ViewIds.quoteListContainer);
        if (currentQuoteList instanceof AppFragment)
            return ((AppFragment) currentQuoteList).getFragmentTag();
        else
            return super.getFragmentTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result;

        // Without chart options only a bare container is made, so the later steps place the quote
        // list alone and skip the chart.
        if (chartProvider != null) {
            result = inflater.inflate(ResourceIds4.analysesTrendsLayout, null, false);

            // The trends view is bound only when this check passes; otherwise trendsView stays
            // null and every update is skipped. The host activity must implement QuoteListener, or
            // the cast fails.
            if (AppUtils.runAsyncIfEnabled(workspace, getComponent())) {
                trendsView = result.findViewById(ViewIds.analysesTrendsView);
                if (trendsView != null) {
                    trendsView.setClickListener((QuoteListener) getActivity());
                }
            }
            if (getComponent().getFilterSet().shouldShowUpsell()) {
                View header = getApp().createBannerView(inflater.getContext());
                if (header != null) {
                    // Banner height is 48 density-independent pixels, for example 96 pixels at
                    // density 2.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (48 * AbstractBaseApplication.density));



                    header.setLayoutParams(lp);
                    header.setId(ViewIds.headerView);

                    LinearLayout buttonLayout = (LinearLayout)result.findViewById(ViewIds.buttonLayout);

                    // Index 1 puts the banner after the first child of the button row, or of the
                    // root when there is no button row; in that case the root must be a ViewGroup.
                    if (buttonLayout != null) {
                        buttonLayout.addView(header, 1);
                    } else {
                        ((ViewGroup)result).addView(header, 1);
                    }
                }
            }
        } else {
            result = new FrameLayout(getActivity());
            result.setId(ViewIds.quoteListContainer);
        }

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // Matches either a container inside the inflated layout or the bare FrameLayout, which is
        // itself the container.
        if (result.findViewById(ViewIds.quoteListContainer) != null
                || result.getId() == ViewIds.quoteListContainer) {
            // the quote list panel
            final QuoteListFragment quotelist = new QuoteListFragment(
                    chartArgs.selected, chartArgs.name, chartArgs.quotePage, workspace);
            ft.replace(ViewIds.quoteListContainer, quotelist);
        }

        if (result.findViewById(ViewIds.chartContainer) != null
                && chartProvider != null) {
            // hand the renderer of the previous chart fragment over to the new one
            TradingChartView renderer = null;
            com.veldefen.ui.chart.BaseChartFragment old = chartFragment;
            // Only a previous fragment that still has a chart view yields a renderer; on first
            // creation there is none and the new fragment starts without one.
            if (old != null) {
                ChartView chartView = old.getChartView();
                if (chartView != null) {
                    renderer = (TradingChartView) chartView.getRenderer();
                }
            }

            // register the layout container id before the chart fragment is created
            chartProvider.chartInfo.collapseIntoId = ViewIds.chartContainer;

            chartFragment = new ChartFragment(chartProvider.getSymbol(), workspace);
            // The new chart fragment starts with the current visibility rather than its own
            // default.
            chartFragment.setUserVisible(visible);

            if (renderer != null) {
                chartFragment.setPendingChart(renderer);
            }

            ft.replace(ViewIds.chartContainer, chartFragment);
        }

        // Both replacements are committed together in one transaction.
        ft.commit();

        result.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // take the first symbol available from the provider, the arguments or the chart
        Quote2 item = chartProvider != null ? chartProvider.getSymbol() : null;
        if (item == null) {
            item = chartArgs != null ? chartArgs.getGroup() : null;
        }
        if (item == null) {
            item = chartFragment != null ? chartFragment.getCurrentInstrument() : null;
        }

        // The symbol is pushed only when the trends view is bound and the fragment is visible.
        if (trendsView != null && item != null && visible) {
            trendsView.setSymbol(item);
        }
    }

    public ChartFragment getChartFragment() {
        return chartFragment;
    }

    public void setUserVisible(boolean visible) {
        // Visibility is always forwarded to the chart, but the listener rebinding and the symbol
        // push happen only on a real change: two calls with true push once.
        boolean change = (this.visible != visible);
        this.visible = visible;

        if (chartFragment != null)
            chartFragment.setUserVisible(visible);

        if (change) {
            if (trendsView != null) {
                trendsView.setClickListener((QuoteListener) getActivity());

                if (chartArgs != null && visible) {
                    trendsView.setSymbol(chartArgs.getGroup());
                }
            }
        }
    }
}
