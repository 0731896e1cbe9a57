/*
 * Search fragment whose single action option depends on the workspace: an AccountRecord workspace
 * offers the add action, and any other workspace offers the list action.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

public class WorkspaceTabRules
extends GlobalSearchFragment {
    public WorkspaceTabRules(Workspace workspace, boolean firstFlag, boolean secondFlag) {
        super(workspace, firstFlag, secondFlag);
    }

    @Override
    public String[] getActionOptions() {
        if (this.workspace instanceof AccountRecord) {
            return new String[]{GlobalSearchFragment.actionAdd};
        }
        return new String[]{GlobalSearchFragment.actionList};
    }
}
