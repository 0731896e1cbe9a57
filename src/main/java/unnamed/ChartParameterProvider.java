/*
 * Most of this contract is keyed by account. findAccount turns an account id and provider id into
 * a VeldeFenTradingAccount, and most other methods take that account as their first argument.
 * getSessionFor takes the same pair of ids directly, and getProvider takes no argument at all.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * What charts and trading screens ask of the trading accounts (TradingAccountService): accounts,
 * their settings, orders, positions, prices and instrument details.
 */
public interface ChartParameterProvider {

    PositionInfoWrapper findPosition(VeldeFenTradingAccount account, String positionId, String userId);

    /**
     * Orders come back as an untyped List. The same TradingEventListener type is passed to
     * cancelFilteredOrders and getFilteredPositions.
     */
    List getFilteredOrders(VeldeFenTradingAccount account, TradingEventListener listener);

    InstrumentChartParameters getChartParameters(VeldeFenTradingAccount account, String instrumentId);

    VeldeFenTradingSettings getTradingSettings(VeldeFenTradingAccount account);

    DataRange getSessionFor(String accountId, String providerId);

    OrderEntitlement getEntitlement(VeldeFenTradingAccount account, String orderType);

    void cancelFilteredOrders(VeldeFenTradingAccount account, TradingEventListener listener);

    AccountData getAccountInfo(VeldeFenTradingAccount account);

    /**
     * Takes both the account object and a separate account id.
     */
    void closeAccount(VeldeFenTradingAccount account, String accountId);

    VeldeFenTradingAccount findAccount(String accountId, String providerId);

    TradingAccountProvider getProvider();

    List getFilteredPositions(VeldeFenTradingAccount account, TradingEventListener listener);

    /**
     * Here the account comes last, after the order and the price at which the order is valued.
     */
    double computeProfitLoss(Order order, double orderPrice, VeldeFenTradingAccount account);

    InstrumentInformation getInstrumentInfo(VeldeFenTradingAccount account, String instrumentId);

    PriceBook getPriceBook(VeldeFenTradingAccount account, String instrumentId);

    boolean isConnected(VeldeFenTradingAccount account);
}
