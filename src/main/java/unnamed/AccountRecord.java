package unnamed;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;

/**
 * A trade board: a workspace that lists the instruments of a trading account. The account and its
 * instruments are set together once the board's workspace is loaded for that account.
 */
public class AccountRecord extends Workspace {
    public VeldeFenTradingAccount account;

    public AccountRecord(WorkspaceDTO basicWorkspace) {
        super(basicWorkspace);
    }

    /**
     * Binds the board to the account and shows the given instruments.
     */
    public void setWorkspace(VeldeFenTradingAccount account, WorkspaceCollection instruments) {
        this.account = account;
        getBasicWorkspace().setProviderId(account != null ? account.getProviderId() : null);
        setEntries(instruments);
    }

    public VeldeFenTradingAccount getAccount() {
        return account;
    }

    public VeldeFenTradingAccount getTradingAccount() {
        return account;
    }

    public String getId() {
        return getBasicWorkspace().getCode();
    }

    public String getWorkspaceId() {
        return getBasicWorkspace().getWorkspaceKey();
    }

    public String getName() {
        return getBasicWorkspace().getName3();
    }
}
