/*
 * Supplies an AccountPositionsWindow built from the workspace wherever MultiChartFragment asks for
 * a chart fragment.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

public class WorkspaceViewFactory extends MultiChartFragment {

    @Override
    public OrderTicketFragment createChartFragment(Workspace workspace) {

        AccountPositionsWindow fragment = new AccountPositionsWindow(workspace);

        return fragment;
    }
}
