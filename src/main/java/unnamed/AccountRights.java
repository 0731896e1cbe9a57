/*
 * Mutable holder pairing an Account with a UserAccountAccess.Access value, exposed both as public
 * fields and through plain getters and setters.
 */
package unnamed;

import cfh.trading.commons.model.Account;
import cfh.trading.commons.model.UserAccountAccess;

public class AccountRights {

    public AccountRights() {
    }

    @Override
    public String toString() {
        // Needs account to be set, since it reads the account's display name; a null access prints
        // as null.
        return "AccountRights [account=" + this.account.getDisplayName() + ", access=" + this.access + "]";
    }

    public Account account;
    public UserAccountAccess.Access access;


    public UserAccountAccess.Access getAccess() {
        return this.access;
    }


    public Account getAccount() {
        return this.account;
    }


    public void setAccess(UserAccountAccess.Access access) {
        this.access = access;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
