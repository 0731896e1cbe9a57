/*
 * Looks up a trading account by provider symbol and account id.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

public interface TradingAccountProvider {
    VeldeFenTradingAccount getAccount(String providerSymbol, String accountId);
}
