/*
 * Extends FlagSet to also keep two accounts, which are captured when flag value 16 is added with
 * arguments and dropped by clear.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

public class ResettableAccountPair extends FlagSet {
    public VeldeFenTradingAccount primaryAccount;
    public VeldeFenTradingAccount secondaryAccount;

    @Override
    public synchronized void clear() {
        super.clear();
        primaryAccount = null;
        secondaryAccount = null;
    }

    @Override
    public synchronized void addFlagsWithArgs(final int n, final Object primaryAccount, final Object secondaryAccount) {
        // The parent runs first. Other flag values leave previously stored accounts in place, and
        // each argument must be a VeldeFenTradingAccount or null, otherwise the cast throws.
        super.addFlagsWithArgs(n, primaryAccount, secondaryAccount);
        if (16 == n) {
            this.primaryAccount = (VeldeFenTradingAccount)primaryAccount;
            this.secondaryAccount = (VeldeFenTradingAccount)secondaryAccount;
        }
    }

    public VeldeFenTradingAccount getSecondaryAccount() {
        return secondaryAccount;
    }

    public VeldeFenTradingAccount getPrimaryAccount() {
        return primaryAccount;
    }
}
