/*
 * Implements the two fragment factories: a new SnapshotChartFragment as the default and, as the
 * alternate, a WorkspaceTagItem built from the workspace; neither factory reads the quote.
 */
package com.veldefen.ui.chart;

import com.veldefen.core.data.model.Workspace;

import unnamed.Quote2;
import unnamed.SnapshotChartFragment;
import unnamed.WorkspaceTagItem;

public class DefaultChartInstrumentActivity extends AbstractChartInstrumentActivity {

    @Override
    public ChartFragment createDefaultFragment(Quote2 quote, Workspace workspace) {
        return new SnapshotChartFragment();
    }

    @Override
    public WorkspaceTagItem createAlternateFragment(Quote2 quote, Workspace workspace) {
        return new WorkspaceTagItem(workspace);
    }
}
