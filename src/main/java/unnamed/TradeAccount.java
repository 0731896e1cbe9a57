package unnamed;

import java.util.Set;

/**
 * The trading account of the current session as the currency list sees it: the codes of the
 * currencies it trades in.
 */
public class TradeAccount {
    public final Set currencyCodes;

    public TradeAccount(Set currencyCodes) {
        this.currencyCodes = currencyCodes;
    }

    public Set getCurrencyCodes() {
        return currencyCodes;
    }
}
