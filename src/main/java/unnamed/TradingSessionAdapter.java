/*
 * Gives all eight of its session callbacks an empty body. A subclass then overrides only the
 * events it handles, such as order or position events, and silently ignores the rest.
 */
package unnamed;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.List;

public abstract class TradingSessionAdapter implements TradingSessionListener {
    @Override
    public void onAccountUpdate(AccountTradingSession manager, AccountData data) {
    }

    @Override
    public void onOrderEvent(AccountTradingSession manager, OrderEvent event) {
    }

    @Override
    public void onInstrumentInfo(AccountTradingSession manager, InstrumentInformation information) {
    }

    @Override
    public void onPositionEvent(AccountTradingSession manager, PositionEvent event) {
    }

    @Override
    public void onMessage(AccountTradingSession manager, List items, String message) {
    }

    @Override
    public void onPositionsUpdate(AccountTradingSession manager, List items) {
    }

    @Override
    public void onHistoryUpdate(AccountTradingSession manager, List items) {
    }

    @Override
    public void onTradesUpdate(AccountTradingSession manager, List items) {
    }
}
