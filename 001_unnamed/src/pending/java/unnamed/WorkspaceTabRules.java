package unnamed;

import com.veldefen.core.data.model.Workspace;

public class WorkspaceTabRules
extends GlobalSearchFragment {
    public WorkspaceTabRules(Workspace workspace, boolean firstFlag, boolean secondFlag) {
        super(workspace, firstFlag, secondFlag);
    }

    @Override
    public String[] getTabKeys() {
        if (this.workspace instanceof AccountRecord) {
            return new String[]{GlobalSearchFragment.addAction};
        }
        return new String[]{GlobalSearchFragment.listAction};
    }
}
