package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

/**
 * No-op listener. Subclasses override only the callbacks they need, and every other event is
 * ignored.
 */
public abstract class TradeEventAdapter2 implements TradingEventListener2 {
    @Override
    public void onAccountUpdate(TradingSessionManager2 manager, AccountData data) {
    }

    @Override
    public void onOrderEvent(TradingSessionManager2 manager, OrderEvent event) {
    }

    @Override
    public void onInstrumentInfo(TradingSessionManager2 manager, InstrumentInformation information) {
    }

    @Override
    public void onPositionEvent(TradingSessionManager2 manager, PositionEvent event) {
    }

    @Override
    public void onMessage(TradingSessionManager2 manager, List items, String message) {
    }

    @Override
    public void onPositionsUpdate(TradingSessionManager2 manager, List items) {
    }

    @Override
    public void onHistoryUpdate(TradingSessionManager2 manager, List items) {
    }

    @Override
    public void onTradesUpdate(TradingSessionManager2 manager, List items) {
    }
}
