package com.veldefen.ui.chart;

import com.veldefen.core.data.model.Workspace;

import unnamed.Quote2;

/**
 * The chart fragment that the app's chart screens extend (quote list, snapshot, order ticket and
 * workspace charts); all of its work stands in ChartFragment.
 */
public abstract class BaseChartFragment extends ChartFragment {

    public BaseChartFragment() {
    }

    public BaseChartFragment(Quote2 quote2, Workspace workspace) {
        super(quote2, workspace);
    }
}
