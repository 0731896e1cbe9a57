/*
 * Callbacks for updates from an account trading session; every method gets the
 * AccountTradingSession that raised the event as its first argument, followed by the data. List
 * parameters are raw, so their element types are not fixed by this interface, and onMessage also
 * carries a reason string.
 */
package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

public interface TradingSessionListener
{
    void onAccountUpdate(AccountTradingSession sender, AccountData account);

    void onOrdersUpdate(AccountTradingSession sender, List orders);

    void onPositionEvent( AccountTradingSession sender, PositionEvent positionEvent);

    void onMessage(AccountTradingSession sender, List list, String reason);

    void onOrderEvent(AccountTradingSession sender, OrderEvent orderEvent);

    void onTradesUpdate(AccountTradingSession sender, List trades);

    void onPositionsUpdate(AccountTradingSession sender, List positions);

    void onHistoryUpdate(AccountTradingSession sender,List tradesHistory);

    void onInstrumentInfo( AccountTradingSession sender,InstrumentInformation instrumentInformation);
}
