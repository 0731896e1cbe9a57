/*
 * Looks up Quote2 items by symbol or by position and exposes the backing Workspace.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

public interface WorkspaceAccess {
    Quote2 findItem(String symbol);

    Quote2 getItemAt(int position);

    Workspace getWorkspace();
}
