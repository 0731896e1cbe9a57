/*
 * Passes a Workspace to its superclass constructor and adds nothing else.
 */
package unnamed;

import com.veldefen.core.data.model.Workspace;

public class WorkspaceAdapter extends WorkspaceTagItem {
	public WorkspaceAdapter(Workspace object) {
		super(object);
	}
}
