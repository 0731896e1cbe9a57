/*
 * Receives pushed trade updates and turns them into position, trade and order events on the
 * trading link. onUpdate parses each update with a fixed field list into a TradeBean and queues an
 * UpdateTask on the session's main thread, which leads to handleUpdate. handleUpdate builds a
 * position from the bean, matches it by track against the cached positions, and fires opening,
 * closing or amount-change events. closePosition and applyAmendment handle full and partial closes
 * and release pending order references. The remaining callbacks only log.
 */
package unnamed;

import com.almevia.swan.PendingOrdersManager;
import com.almevia.swan.SwanTrading;
import com.almevia.swan.api.soldanor.fields.FieldTrades;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONObject;

public class TradeUpdateListener2
implements SoldanorListener {
    /**
     * The field order used to parse every update into a TradeBean; fieldSignature is built from
     * it.
     */
    public static final ItemIndex TRADE_FIELDS = new ItemIndex(new FieldTrades[]{FieldTrades.ItemKey, FieldTrades.Command, FieldTrades.SequenceNumber_Era, FieldTrades.SequenceNumber_Number, FieldTrades.UpdateType, FieldTrades.InstructionIdentifier_Key, FieldTrades.TradingAccountKey, FieldTrades.MarketKey, FieldTrades.MarketName, FieldTrades.Quantity, FieldTrades.CurrentPrice, FieldTrades.OpenPnl, FieldTrades.CurrencyId, FieldTrades.MarginRequirement, FieldTrades.Status, FieldTrades.BookingTime, FieldTrades.BookingPrice, FieldTrades.HasLinkedOrders});
    /**
     * Computed once when the class loads, so it always reflects TRADE_FIELDS as declared.
     */
    public static String fieldSignature = TRADE_FIELDS.join();
    public SwanTrading trading;

    public TradeUpdateListener2(SwanTrading swanTrading) {
        this.trading = swanTrading;
    }

    public static SwanTrading getTrading(TradeUpdateListener2 tradeUpdateListener) {
        return tradeUpdateListener.trading;
    }

    public static boolean isOpen(PositionWrapper positionWrapper) {
        // Open means not closed; applyAmendment amends only open positions.
        return !positionWrapper.isClosed();
    }

    public static PositionWrapper buildPosition(TradeBean tradeBean, SwanTrading swanTrading) {
        // The market id is turned into a string to look up the symbol and then the instrument
        // info; without instrument info no position is built.
        InstrumentInformation instrumentInformation = swanTrading.getVeldeFenLink().getInstrumentInformation((String)swanTrading.getSymbolByMarketId().get("" + tradeBean.getMarketId()));
        if (instrumentInformation == null) {
            return null;
        }
        if (!swanTrading.isInstrumentLoaded(instrumentInformation)) {
            // Asks for the instrument to be loaded when it is not loaded yet; the position is
            // still built from the info found.
            swanTrading.loadInstrument("" + tradeBean.getMarketId(), instrumentInformation.getSymbol());
        }
        // Expects a date, a space, a time to seconds and a literal Z, read as UTC and then
        // converted to local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.ENGLISH);
        // The current time is kept if both parse attempts fail.
        Date date = new Date();
        String string = tradeBean.getBookingTime();
        try {
            date = simpleDateFormat.parse(string);
            date = SwanOrderUtils.utcToLocal(date);
        }
        catch (ParseException parseException) {
            String string2 = string;
            // A value with a T separator has the T replaced by a space and is cut to 19 characters
            // (date and time to seconds), dropping fractions or offsets. Z is then appended so the
            // same pattern parses.
            if (string2.contains("T")) {
                string2 = string2.replace('T', ' ').substring(0, 19);
                string2 = string2 + "Z";
            }
            try {
                date = simpleDateFormat.parse(string2);
                date = SwanOrderUtils.utcToLocal(date);
            }
            catch (ParseException parseException2) {
                // If the rewritten value also fails, the position keeps the current time.
                parseException2.printStackTrace();
            }
        }
        Double d = tradeBean.getQuantity();
        // A negative quantity means SELL, otherwise BUY. The amount is stored as an absolute
        // value, so -5 becomes a SELL of 5.
        OrderSide orderSide = d < 0.0 ? OrderSide.SELL : OrderSide.BUY;
        // Either a DELETE command or update type "1" marks the trade as closed.
        boolean bl = "DELETE".equals(tradeBean.getCommand()) || "1".equals(tradeBean.getUpdateType());
        ArrayList<Order> arrayList = new ArrayList<Order>();
        PositionWrapper positionWrapper = new PositionWrapper(instrumentInformation, tradeBean.getKey(), new ArrayList(), date, Math.abs(d), orderSide, tradeBean.getBookingPrice(), 0.0, swanTrading.getCurrency("" + tradeBean.getCurrencyId()).getIsoCode(), tradeBean.getMarginRequirement(), 0.0, arrayList);
        // The trade key serves as both order id and track; other methods match positions by track.
        positionWrapper.setOrderID(tradeBean.getKey());
        positionWrapper.setTrack(tradeBean.getKey());
        if (bl) {
            // A closed trade records its current price as the close price.
            positionWrapper.setCloseMarket(tradeBean.getCurrentPrice());
            positionWrapper.setClosed(true);
        }
        return positionWrapper;
    }

    /**
     * Closes the cached position (the fourth argument) with the close price of the incoming one
     * (the second). It then releases any pending order linked to the track and fires an
     * opposite-side trade, a CLOSED position event and a CANCELED event for each related order of
     * the cached position.
     */
    public static void closePosition(SwanTrading swanTrading, PositionWrapper positionWrapper, VeldeFenTradingLink veldeFenTradingLink, PositionWrapper positionWrapper2) {
        String string;
        positionWrapper2.setClosed(true);
        positionWrapper2.setCloseMarket(positionWrapper.getCloseMarket());
        PendingOrdersManager pendingOrdersManager = swanTrading.getPendingOrdersManager();
        // The returned value is used as a pending order id; when it resolves to an order, that
        // order is removed and its client id is kept.
        String string2 = pendingOrdersManager.removeReference(positionWrapper.getTrack());
        String string3 = null;
        if (string2 != null) {
            Order order = pendingOrdersManager.findOrderById(string2);
            if (order != null) {
                pendingOrdersManager.removeOrder(order);
                string3 = order.getClientOrderID();
            }
        }
        // Uses the pending order's client id when one was found, otherwise the incoming position's
        // order id.
        string = string3 == null ? positionWrapper.getOrderID() : string3;
        // The side is the opposite of the cached position's, because this trade closes it; the
        // amount, price and ids come from the incoming position.
        veldeFenTradingLink.fireTradeEvent(new TradeData(positionWrapper.getInstrumentInformation(), positionWrapper2.getDirection().getOpposite(), positionWrapper.getAmount(), positionWrapper.getCloseMarket(), positionWrapper.getTrack(), positionWrapper.getTime(), positionWrapper.getTrack(), positionWrapper.getOrderID(), string));
        veldeFenTradingLink.firePositionOccurred(new PositionEvent(PositionStatus.CLOSED, positionWrapper));
        Iterator iterator = positionWrapper2.getRelatedOrders();
        while (iterator.hasNext()) {
            Order order = (Order)iterator.next();
            veldeFenTradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.CANCELED, order));
        }
    }

    /**
     * Applies a full or partial close, described by closedTradeDto, to the open cached position
     * whose track equals its tracker, using d as the close price. Nothing happens if no open
     * position matches.
     */
    public static void applyAmendment(ClosedTradeDto closedTradeDto, SwanTrading swanTrading, Double d) {
        PositionWrapper positionWrapper;
        String string = closedTradeDto.getTracker();
        VeldeFenTradingLink veldeFenTradingLink = swanTrading.getVeldeFenLink();
        Iterator<PositionWrapper> iterator = veldeFenTradingLink.getOrdersCache().getAllPositions().iterator();
        PositionWrapper positionWrapper2 = null;
        PositionWrapper positionWrapper3 = null;
        while (iterator.hasNext()) {
            positionWrapper = iterator.next();
            // Takes the first open position with a matching track; closed positions with the same
            // track are skipped.
            if (!positionWrapper.getTrack().equals(string) || !TradeUpdateListener2.isOpen(positionWrapper)) continue;
            positionWrapper2 = positionWrapper;
            break;
        }
        if (positionWrapper2 != null) {
            Double remaining = closedTradeDto.getRemainingQuantity();
            // A remaining quantity of zero means a full close. A copy carrying close price d is
            // passed to closePosition, which marks the cached wrapper itself closed.
            if (remaining.doubleValue() == 0.0) {
                positionWrapper = new PositionWrapper(positionWrapper2);
                positionWrapper.setCloseMarket(d);
                TradeUpdateListener2.closePosition(swanTrading, positionWrapper, veldeFenTradingLink, positionWrapper2);
            } else {
                PendingOrdersManager pendingOrdersManager = swanTrading.getPendingOrdersManager();
                // The pending order tied to the tracker is released here as well, the same way
                // closePosition does.
                String reference = pendingOrdersManager.removeReference(string);
                String string2 = null;
                if (reference != null) {
                    Order order = pendingOrdersManager.findOrderById(reference);
                    if (order != null) {
                        pendingOrdersManager.removeOrder(order);
                        string2 = order.getClientOrderID();
                    }
                }
                // An empty string rather than null when no pending order supplied a client id.
                String clientOrderId = string2 == null ? "" : string2;
                JSONObject jSONObject = swanTrading.getRestApi().fetchTrade(string);
                try {
                    // Rebuilds the position from the trade fetched again by tracker; any failure
                    // is printed and the fallback below is used.
                    positionWrapper3 = TradeUpdateListener2.buildPosition(new TradeBean(jSONObject), swanTrading);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (positionWrapper3 == null) {
                    // Fallback built from the cached position's instrument, direction, open price,
                    // currency and margin, with the current time and the remaining amount.
                    positionWrapper3 = new PositionWrapper(positionWrapper2.getInstrumentInformation(), string, new ArrayList(), new Date(), 0.0, positionWrapper2.getDirection(), positionWrapper2.getOpenPrice(), 0.0, positionWrapper2.getCommissionCcy(), positionWrapper2.getMarginUsage(), 0.0, new ArrayList());
                    positionWrapper3.setAmount(remaining);
                }
                // Reports the closed quantity at price d, opposite to the cached direction,
                // against the rebuilt position's track and ids.
                veldeFenTradingLink.fireTradeEvent(new TradeData(positionWrapper3.getInstrumentInformation(), positionWrapper2.getDirection().getOpposite(), closedTradeDto.getClosedQuantity(), d, positionWrapper3.getTrack(), positionWrapper3.getTime(), positionWrapper3.getTrack(), positionWrapper3.getOrderID(), clientOrderId));
                veldeFenTradingLink.firePositionOccurred(new PositionEvent(veldeFenTradingLink.getOrdersCache().getPositionStatus(positionWrapper3), positionWrapper3));
            }
        }
    }

    /**
     * Reconciles one trade update with the cached positions. An unseen trade opens a position. A
     * closed update closes the cached one. A changed amount on UPDATE re-reports the position.
     */
    public static void handleUpdate(TradeBean tradeBean, SwanTrading swanTrading) {
        PositionWrapper positionWrapper;
        PositionWrapper positionWrapper2 = TradeUpdateListener2.buildPosition(tradeBean, swanTrading);
        // Updates whose market has no instrument info are dropped here.
        if (positionWrapper2 == null) {
            return;
        }
        String command = tradeBean.getCommand();
        VeldeFenTradingLink veldeFenTradingLink = swanTrading.getVeldeFenLink();
        String clientOrderId = null;
        PositionWrapper positionWrapper3 = null;
        boolean bl = false;
        // The loop has no break, so if several cached positions share the track, the last match is
        // used.
        for (PositionWrapper positionWrapper4 : veldeFenTradingLink.getOrdersCache().getAllPositions()) {
            if (!positionWrapper4.getTrack().equals(positionWrapper2.getTrack())) continue;
            positionWrapper3 = positionWrapper4;
            bl = true;
        }
        if (!bl) {
            // With no cached match, only UPDATE or ADD open a new position; any other command is
            // ignored.
            if ("UPDATE".equals(command) || "ADD".equals(command)) {
                // The pending request is taken by trade key and market id; its order's client id
                // links the new trade to the order that placed it.
                PendingOrdersManager.PendingRequest pendingEntry = swanTrading.getPendingOrdersManager().takeOrderFromGroup(tradeBean.getKey(), tradeBean.getMarketId());
                Order order = pendingEntry == null ? null : pendingEntry.getOrder();
                if (order != null) {
                    clientOrderId = order.getClientOrderID();
                }
                veldeFenTradingLink.fireTradeEvent(new TradeData(positionWrapper2.getInstrumentInformation(), positionWrapper2.getDirection(), positionWrapper2.getAmount(), positionWrapper2.getOpenPrice(), positionWrapper2.getTrack(), positionWrapper2.getTime(), positionWrapper2.getTrack(), positionWrapper2.getOrderID(), clientOrderId));
                veldeFenTradingLink.firePositionOccurred(new PositionEvent(veldeFenTradingLink.getOrdersCache().getPositionStatus(positionWrapper2), positionWrapper2));
                // Linked orders are parsed onto the cached position found by symbol and track, and
                // each one is reported as PLACED.
                if (tradeBean.getHasLinkedOrders()) {
                    positionWrapper = veldeFenTradingLink.getOrdersCache().getPosition(positionWrapper2.getInstrumentInformation().getSymbol(), positionWrapper2.getTrack());
                    swanTrading.parseRelatedOrders(positionWrapper2.getTrack(), positionWrapper);
                    Iterator<Order> iterator = positionWrapper.getRelatedOrders();
                    while (iterator.hasNext()) {
                        Order relatedOrder = iterator.next();
                        veldeFenTradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.PLACED, relatedOrder));
                    }
                }
                try {
                    // Subscribes to order updates for this trade; push errors are printed, and the
                    // events already fired are not undone.
                    swanTrading.getActivePushSubscriptions().subscribeOrdersByTrade(positionWrapper2.getTrack());
                }
                catch (SubscrException subscrException) {
                    subscrException.printStackTrace();
                }
                catch (PushServerException pushServerException) {
                    pushServerException.printStackTrace();
                }
                catch (PushUserException pushUserException) {
                    pushUserException.printStackTrace();
                }
                catch (PushConnException pushConnException) {
                    pushConnException.printStackTrace();
                }
            }
            return;
        }
        // Incoming closed: the cached position is closed only if it is still open. The cached
        // amount is copied onto the incoming position first, so the trade event reports the whole
        // amount.
        if (positionWrapper2.isClosed()) {
            if (!positionWrapper3.isClosed()) {
                positionWrapper2.setAmount(positionWrapper3.getAmount());
                TradeUpdateListener2.closePosition(swanTrading, positionWrapper2, veldeFenTradingLink, positionWrapper3);
            }
            return;
        }
        // Once the cached position is closed, later open updates for it are ignored.
        if (positionWrapper3.isClosed()) {
            return;
        }
        if ("UPDATE".equals(command)) {
            // A changed amount fires a position event for the incoming wrapper; an ADD for a known
            // track does nothing here.
            if (positionWrapper2.getAmount() != positionWrapper3.getAmount()) {
                swanTrading.getVeldeFenLink().firePositionOccurred(new PositionEvent(veldeFenTradingLink.getOrdersCache().getPositionStatus(positionWrapper2), positionWrapper2));
            } else if (bl && tradeBean.getHasLinkedOrders()) {
                Iterator<Order> relatedOrders = positionWrapper3.getRelatedOrders();
                if (relatedOrders == null || !relatedOrders.hasNext()) {
                    positionWrapper = veldeFenTradingLink.getOrdersCache().getPosition(positionWrapper2.getInstrumentInformation().getSymbol(), positionWrapper2.getTrack());
                    swanTrading.parseRelatedOrders(positionWrapper2.getTrack(), positionWrapper);
                    Iterator<Order> iterator = positionWrapper.getRelatedOrders();
                    while (iterator.hasNext()) {
                        Order relatedOrder = iterator.next();
                        veldeFenTradingLink.fireOrderOccurred(new OrderEvent(OrderStatus.PLACED, relatedOrder));
                    }
                }
            }
        }
    }

    @Override
    public void onUnsubscribed() {
        SwanLog.debug("LIGHT onUnsubscrAll");
    }

    @Override
    public void onLostUpdates(int n, String string, int n2) {
        SwanLog.debug("LIGHT onRawUpdatesLost");
    }

    @Override
    public void onUpdate(int n, String string, LabelProvider labelProvider) {
        // Parsing runs on the thread that delivers the update; all event handling is moved to the
        // session's main thread.
        try {
            TradeBean tradeBean = new TradeBean(labelProvider, TRADE_FIELDS);
            this.trading.runOnMainThread(new UpdateTask(this, tradeBean));
        }
        catch (Exception exception) {
            // updates that cannot be parsed are dropped
            exception.printStackTrace();
        }
    }

    @Override
    public void onItemEnd(int n, String string) {
        SwanLog.debug("LIGHT onUnsubscr");
    }

    @Override
    public void onEndOfSnapshot(int n, String string) {
        SwanLog.debug("LIGHT onSnapshotEnd");
    }
}
