/*
 * Holds an array of account records and prints them all in toString for logging.
 */
package unnamed;

import java.util.Arrays;

public class SimpleAccountInfo {

    public AccountInfo[] accounts;

    public AccountInfo[] getAccounts() {
        return accounts;
    }

    public void setAccounts(AccountInfo[] accounts) {
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        return "simpleAccountinfo: " + Arrays.toString(accounts);
    }

}
