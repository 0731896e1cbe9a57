package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * Listener interface for receiving events from trading sessions.
 */
public interface TradingEventListener {

    /**
     * None of these callbacks carries the session that produced the event.
     */
    void onTrade(final TradeData trade);

    void onOrderList(List<OrderData2> response);

    void onPositionEvent(final PositionEvent positionEvent);

    /**
     * Closed positions arrive as one batch together with the account id they belong to.
     */
    void onPositionsClosedBatch(List<PositionEvent> events, String accountId);

    void onBalances(List<Balance> balances);

    void onInstrumentInfo(InstrumentInformation information);

    void onOrderEvent(OrderEvent event);

    void onPositionsLoaded(List<TradePosition> positions);

    void onOrdersCancelled(List<String> orderIds);

    void onHistoryLoaded(List<HistoricPosition> history);

    void onSubscriptionEvent(InstrumentSubscriptionEvent event);

    void onAccountData(AccountData data);

    void onInstrumentUpdate(InstrumentInformation information);

    void onEntitlementUpdate(OrderEntitlement entitlement, String id);

    /**
     * The wildcard accepts a list of any PricedQuote subtype. Implementations can read from it but
     * cannot add anything except null.
     */
    void onQuotesLoaded(List<? extends PricedQuote> quotes);
    
    void onMessageReceived(String command, List<MessageData> messages);

    void onPricesUpdated(List<? extends PricedQuote> prices);
}
