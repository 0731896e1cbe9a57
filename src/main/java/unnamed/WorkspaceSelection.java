/*
 * Mutable holder for one selection: an index, the workspace instrument config, an instrument
 * search result and the workspace, set and read through plain accessors with no validation.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;

public class WorkspaceSelection {
	
	/**
	 * Has a setter but no getter.
	 */
	public int selectedIndex;
	public WorkspaceInstrument workspaceConfig;
	public InstrumentSearchResult session;
	public Workspace workspace;

	public WorkspaceInstrument getWorkspaceConfig() {
		return workspaceConfig;
	}

	public InstrumentSearchResult getSession() {
		return session;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspaceConfig(WorkspaceInstrument workspaceConfig) {
		this.workspaceConfig = workspaceConfig;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setSession(InstrumentSearchResult session) {
		this.session = session;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}
}
