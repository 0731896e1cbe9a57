/*
 * Gives access to a trading account and a refresh trigger.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;

public interface TradingAccountSource extends DetailProvider {

    VeldeFenTradingAccount getTradingAccount();


    void refresh2();
}
