/*
 * Callback contract with one method per kind of trading-session update: trades, order lists and
 * order events, position events, loads and batched closes, balances, instrument info and
 * instrument updates, subscriptions, account data, entitlements, quotes, command messages and
 * prices. Some methods take typed lists and others raw Lists. Closed positions and entitlements
 * arrive together with a string id.
 */
package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * Listener interface for receiving events from trading sessions.
 */
public interface TradingEventListener {

    void onTrade(final TradeData trade);

    void onOrderList(List<Order> response);

    void onPositionEvent(final PositionEvent positionEvent);

    void onPositionsClosedBatch(List<PositionEvent> events, String accountId);

    void onBalances(List<String> balances);

    void onInstrumentInfo(InstrumentInformation information);

    void onOrderEvent(OrderEvent event);

    void onPositionsLoaded(List<PositionWrapper> positions);

    void onOrdersCancelled(List<String> orderIds);

    void onHistoryLoaded(List history);

    void onSubscriptionEvent(InstrumentSubscriptionEvent event);

    void onAccountData(AccountData data);

    void onInstrumentUpdate(InstrumentInformation information);

    void onEntitlementUpdate(OrderEntitlement entitlement, String id);

    void onQuotesLoaded(List<PositionWrapper> quotes);
    
    void onMessageReceived(String command, List<String> messages);

    void onPricesUpdated(List prices);
}
