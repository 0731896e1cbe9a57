package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One of the account lists of AccountRepository (local or remote accounts). The list stays null
 * until it is loaded or the first account is added; AccountRepository locks the store around each
 * use.
 */
public class AccountStore {
    public List accounts;

    public List getAccounts() {
        return accounts;
    }

    public void setAccounts(List accounts) {
        this.accounts = accounts;
    }

    public void add(VeldeFenTradingAccount account) {
        if (accounts == null) {
            accounts = new ArrayList();
        }
        accounts.add(account);
    }

    /**
     * The account of the provider with that trading user name, or null.
     */
    public VeldeFenTradingAccount find(String providerId, String username) {
        if (accounts != null) {
            for (Object o : accounts) {
                VeldeFenTradingAccount account = (VeldeFenTradingAccount) o;
                if (account.getProviderId().equals(providerId) && account.getTradingUsername().equals(username)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Every account with that trading user name, of any provider; empty when there is none.
     */
    public Set findByUser(String username) {
        Set result = new HashSet();
        if (accounts != null) {
            for (Object o : accounts) {
                VeldeFenTradingAccount account = (VeldeFenTradingAccount) o;
                if (account.getTradingUsername().equals(username)) {
                    result.add(account);
                }
            }
        }
        return result;
    }

    /**
     * No account of this list logs in by itself any more.
     */
    public void clearAutoLogin() {
        if (accounts != null) {
            for (Object o : accounts) {
                ((VeldeFenTradingAccount) o).setAutoLogin(false);
            }
        }
    }
}
