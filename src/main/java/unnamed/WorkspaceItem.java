/*
 * Pairs a WorkspaceInstrument with a display name and a selected flag that starts false; all three
 * fields are public and can also be set directly.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

public class WorkspaceItem {
    public String name;
    public WorkspaceInstrument workspace;
    public boolean selected = false;

    public WorkspaceItem(WorkspaceInstrument workspace, String name) {
        this.workspace = workspace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public WorkspaceInstrument getWorkspace() {
        return workspace;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
