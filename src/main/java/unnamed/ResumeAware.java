package unnamed;

import com.veldefen.core.data.model.Workspace;

/**
 * A quote page whose display mode (list, table, trade) the footer spinner changes.
 */
public interface ResumeAware {
    void onDisplayModeChanged(Workspace.DisplayMode displayMode);
}
