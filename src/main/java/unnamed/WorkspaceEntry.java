/*
 * Named wrapper around a workspace instrument and its item group, with a mutable visibility flag
 * that starts false.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

public class WorkspaceEntry {

    public final String name;
    public final WorkspaceInstrument workspace;
    public final WorkspaceItemGroup layout;

    public boolean visible;

    public WorkspaceEntry( final String name, final WorkspaceInstrument instrument, final WorkspaceItemGroup layout ) {
        this.name = name;
        this.workspace = instrument;
        this.layout = layout;
    }

    public String getName() {
        // A null name falls back to the workspace's own name, so the workspace must be non-null
        // whenever no name is given.
        return this.name == null ? this.workspace.getName() : this.name;
    }

    public WorkspaceItemGroup getLayout() {
        return this.layout;
    }

    public WorkspaceInstrument getWorkspace() {
        return this.workspace;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible( boolean visible ) {
        this.visible = visible;
    }
}
