/*
 * Feeds workspace quotes into QuotesConfigParser, optionally restricted to one trading account's
 * market. Before a quote is passed on, the first instrument with the same symbol enriches it
 * through TradingUtils. The provider id and trading username come from the account when one is
 * set; otherwise the parent's values are used.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * Adds quotes with matching instrument information, limited to the market of the given trading account.
 */
public class InstrumentAccountFilter extends QuotesConfigParser {

    public final List instruments;
    public final VeldeFenTradingAccount account;

    public InstrumentAccountFilter(List instruments, VeldeFenTradingAccount account, WorkspaceDTO checkExisting, Sized maxContentSize, ShortMapping existingQuotes) {
        super(checkExisting, maxContentSize, existingQuotes);

        this.instruments = instruments;
        this.account = account;
    }

    @Override
    public void addQuote(WorkspaceInstrument quote) {
        // With no account, every quote passes; otherwise the quote's market must equal the account
        // provider's code, or it is dropped without reaching the parent.
        if (account == null || quote.getMarket().equals(account.getProvider().getProviderCode())) {
            // check instruments first
            if (instruments != null && instruments.size() > 0) {
                // Elements are cast to InstrumentInformation, so the list must hold only that
                // type.
                for (int i = 0; i < instruments.size(); i++) {
                    InstrumentInformation instrument = (InstrumentInformation) instruments.get(i);

                    if (instrument.getSymbol().equals(quote.getSymbol())) {
                        TradingUtils.applyInstrumentInfo(instrument, quote, account);
                        // Only the first symbol match is applied; later duplicates are ignored.
                        break;
                    }
                }
            }

            // Reached whether or not an instrument matched, so unmatched quotes are still added,
            // just without extra instrument info.
            super.addQuote(quote);
        }
    }

    @Override
    public String getTradingProviderId() {
        // The account, when present, overrides the parent's provider id; getTradingUsername below
        // follows the same rule.
        if (account == null) {
            return super.getTradingProviderId();
        } else {
            return account.getProviderId();
        }
    }

    @Override
    public String getTradingUsername() {
        if (account == null) {
            return super.getTradingUsername();
        } else {
            return account.getTradingUsername();
        }
    }
}
