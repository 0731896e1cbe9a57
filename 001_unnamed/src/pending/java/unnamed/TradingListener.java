package unnamed;

import cfh.trading.client.notification.ClientNotificationMessage;
import cfh.trading.commons.model.Trade;
import cfh.trading.impl.PasswordChangeStatus;
import cfh.trading.margins.bus.bto.MarginComputedUpdate;
import cfh.trading.orders.bus.bto.OrderStatus;

import android.util.SparseArray;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.chart.OrdersOnChartView;

import org.achartengine.model.Line;

/**
 * Receives every trading event kind. An implementation must supply each callback, even ones it
 * ignores.
 */
public interface TradingListener {


    void onOrdersResponse(OrdersResponse event);

    void onTradingEvent(TradingEvent event);

    void onPasswordChangeStatus(PasswordChangeStatus status);

    /**
     * Delivers three separate strings, not an event object.
     */
    void onMessage(String error, String title, String message);

    void onOrderStatus(OrderStatus event);

    void onUserAvailableInstruments(UserAvailableInstruments event);

    void onTradingMessage(TradingMessage event);

    void onBalanceResponse(BalanceResponse event);

    void onPasswordPolicyResponse(PasswordPolicyResponse event);

    void onTrade(Trade event);

    void onElementContainer(ElementContainer event);

    void onQuote(Quote5 event);

    void onActivityLogResourcesResponse(ActivityLogResourcesResponse event);

    /**
     * The only member that returns a value rather than receiving an event.
     */
    ResettableFlag getHandler();

    void onMarginUpdate(MarginComputedUpdate event);

    void onClientData(ClientData event);

    void onClientNotification(ClientNotificationMessage event);

    void onLoginEvent(LoginEvent2 event);

    void onClientNotificationRemoved(ClientNotificationMessage message);

    // Chart trading layer. Orders are addressed by their external id in selectOrder, focusOrder
    // and cancelOrder.

    public void hideLegend();

    public void addSeries(Line series);

    public void removeSeries(Line series);

    public void updateSeries(Line series);

    public void refresh();

    public void clearSelection();

    public void setCrosshair(boolean value);

    public ToolbarListener getOrderLayer();

    public void setAccount(VeldeFenTradingAccount account);

    public void selectOrder(long extOrderId);

    /**
     * Raw SparseArray, so callers must know the element type themselves.
     */
    public SparseArray getMarkers();

    public void linkSeries(Line s, Line ls, int offset);

    public void highlightSeries(Line series);

    boolean isLoaded();

    void setListener(ChartView listener);

    OrdersOnChartView getOrdersView();

    void scrollToLatest();

    void setRange(long min, long max);

    void setFormatter(ConditionNode pattern);

    void setEditable(boolean ok);

    void reset();

    void focusOrder(long extOrderId);

    void cancelOrder(long extOrderId);
}
