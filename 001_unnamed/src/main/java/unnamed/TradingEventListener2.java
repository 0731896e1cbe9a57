package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * Every callback gets the sending session manager, so one listener can serve several sessions and
 * tell them apart.
 */
public interface TradingEventListener2
{
    void onAccountUpdate(TradingSessionManager2 sender, AccountData account);

    void onOrdersUpdate(TradingSessionManager2 sender, List orders);

    void onPositionEvent( TradingSessionManager2 sender, PositionEvent positionEvent);

    void onMessage(TradingSessionManager2 sender, List list, String reason);

    void onOrderEvent(TradingSessionManager2 sender, OrderEvent orderEvent);

    void onTradesUpdate(TradingSessionManager2 sender, List trades);

    void onPositionsUpdate(TradingSessionManager2 sender, List positions);

    void onHistoryUpdate(TradingSessionManager2 sender,List tradesHistory);

    void onInstrumentInfo( TradingSessionManager2 sender,InstrumentInformation instrumentInformation);
}
