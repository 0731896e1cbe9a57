package com.veldefen.ui.quotelist;

import com.veldefen.ui.ExpandState;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.fullquote.FullQuoteActivity;

import java.util.List;

import unnamed.ActionMenuBuilder;
import unnamed.ChartOpenRequest;

/**
 * The plain full quote of a quote-list quote (one no trading account lists; AbstractBaseApplication.openQuoteScreen):
 * the quote's pages (WorkspaceListFragment, as beside a list on a large screen), the plain quote menu, and its chart
 * opened in the quote-list chart screen.
 */
public final class QuoteListFullQuoteActivity extends FullQuoteActivity {

    @Override
    public boolean isEmbeddedMode() {
        return false;
    }

    @Override
    public List buildMenuItems(ChartFragment chartPage) {
        ActionMenuBuilder menuBuilder = new ActionMenuBuilder(this);
        menuBuilder.setQuote(quote);
        // The chart reported here is the plain chart of the quote's pages.
        return menuBuilder.buildItems((unnamed.ChartFragment) chartPage);
    }

    @Override
    public void applyViewState(ChartOpenRequest entry, int tag, boolean expanded) {
        getAppInstance().openQuoteListChart(this, entry, tag, expanded);
    }

    @Override
    public ExpandableFragment createChartFragment() {
        return getAppInstance().createChart(quote, workspace, new ExpandState());
    }

    @Override
    public void initLayout() {
    }
}
