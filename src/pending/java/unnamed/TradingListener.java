package unnamed;

import cfh.trading.client.notification.ClientNotificationMessage;
import cfh.trading.commons.model.Trade;
import cfh.trading.impl.PasswordChangeStatus;
import cfh.trading.margins.bus.bto.MarginComputedUpdate;
import cfh.trading.orders.bus.bto.OrderStatus;

/**
 * Declares the callbacks one receiver implements for trading traffic: orders and their status,
 * trades, quotes, balances, margin updates, password policy and change results, client data and
 * notifications, login events and plain messages.
 */
public interface TradingListener {

    void onOrdersResponse(OrdersResponse event);

    void onTradingEvent(TradingEvent event);

    void onPasswordChangeStatus(PasswordChangeStatus status);

    /**
     * Unlike the other callbacks, this one receives raw text as three strings instead of one event
     * object.
     */
    void onMessage(String error, String title, String message);

    void onOrderStatus(OrderStatus event);

    void onUserAvailableInstruments(UserAvailableInstruments event);

    void onTradingMessage(TradingMessage event);

    void onBalanceResponse(BalanceResponse event);

    void onPasswordPolicyResponse(PasswordPolicyResponse event);

    void onTrade(Trade event);

    void onElementContainer(ElementContainer event);

    void onQuote(IndicativePriceBook event);

    void onActivityLogResourcesResponse(ActivityLogResourcesResponse event);

    /**
     * The only member that returns a value instead of receiving one; the implementer supplies the
     * ResettableFlag.
     */
    ResettableFlag getHandler();

    void onMarginUpdate(MarginComputedUpdate event);

    void onClientData(ClientData event);

    void onClientNotification(ClientNotificationMessage event);

    void onLoginEvent(CfhLoginEvent event);

    void onClientNotificationRemoved(ClientNotificationMessage message);
}
