package unnamed;

import com.veldefen.core.data.model.Workspace;

/**
 * A trade board: a workspace that lists the instruments of a trading account.
 */
public class AccountRecord extends Workspace {

    public AccountRecord(WorkspaceDTO basicWorkspace) {
        super(basicWorkspace);
    }

    public String getName() {
        return getBasicWorkspace().getName3();
    }
}
