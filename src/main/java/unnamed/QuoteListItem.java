package unnamed;

import com.veldefen.core.data.model.Workspace;

/**
 * A quote list: a workspace whose stored form (the DTO) is one of the app config's quote lists.
 */
public class QuoteListItem extends Workspace {

    public QuoteListItem(WorkspaceDTO basicWorkspace) {
        super(basicWorkspace);
    }

    public WorkspaceDTO getDto() {
        return getBasicWorkspace();
    }

    public WorkspaceDTO getQuoteList() {
        return getBasicWorkspace();
    }

    public WorkspaceDTO getWorkspace() {
        return getBasicWorkspace();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
