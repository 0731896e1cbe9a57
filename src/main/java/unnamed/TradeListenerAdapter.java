/*
 * Abstract TradingEventListener whose event callbacks all have empty bodies, so subclasses
 * override only the events they need and ignore the rest. It also holds an AccountTradingSession.
 * The setter and getter synchronize on the instance, so a thread using them sees the value last
 * set through the setter. The field is public, so reads and writes made straight on it skip that
 * lock.
 */
package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

public abstract class TradeListenerAdapter implements TradingEventListener {

    /**
     * Null until setConnection is called.
     */
    public AccountTradingSession connection;


    @Override
    public void onTrade(TradeData tradeData) {
    }

    @Override
    public void onOrderList(List orderList) {
    }

    @Override
    public void onPositionEvent(PositionEvent positionEvent) {
    }

    @Override
    public void onPositionsClosedBatch(List positionBatch, final String message) {
    }

    @Override
    public void onBalances(List balance) {
    }

    @Override
    public void onInstrumentInfo(InstrumentInformation instrumentInfo) {
    }

    @Override
    public void onOrderEvent(OrderEvent orderExecution) {
    }

    @Override
    public void onPositionsLoaded(List positionList) {

    }

    @Override
    public void onOrdersCancelled(List orderList) {
    }

    @Override
    public void onHistoryLoaded(List historyList) {
    }

    @Override
    public void onSubscriptionEvent(InstrumentSubscriptionEvent subscriptionEvent) {
    }

    @Override
    public void onAccountData(AccountData accountData) {
    }

    @Override
    public void onInstrumentUpdate(InstrumentInformation instrumentInfo) {

    }

    @Override
    public void onEntitlementUpdate(OrderEntitlement entitlement, String s) {
    }

    @Override
    public void onQuotesLoaded(List quotes) {
    }

    @Override
    public void onMessageReceived(String corrId, List arg1) {
    }

    @Override
    public void onPricesUpdated(List instrumentInformationList) {
    }

    /**
     * Synchronizing on the instance pairs this write with getConnection, so threads that go
     * through the two methods see a consistent value.
     */
    public final synchronized void setConnection(AccountTradingSession connection) {
        this.connection = connection;

    }

    public final synchronized AccountTradingSession getConnection() {
        return this.connection;
    }

}
