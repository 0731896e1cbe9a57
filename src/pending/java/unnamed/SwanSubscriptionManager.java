/*
 * Opens the push subscriptions of one trading account over a shared connector session and keeps
 * the handles the session returns. Each subscribe method builds an item name from a fixed prefix
 * and an id, wraps it in a Subscription5 with an update mode, the listener's field keys and a
 * field schema, and passes it with a listener to session.subscribe. Handles of per-account streams
 * go into single fields. Market summary and orders-by-trade handles go into tables keyed by
 * instrument or trade id, so repeated requests for the same key are skipped.
 */
package unnamed;

import com.almevia.swan.SwanTrading;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.Hashtable;
import java.util.logging.Level;

public class SwanSubscriptionManager {
    /**
     * Handles returned by session.subscribe for the account-wide streams; each stays null until
     * its subscribe method has run, and a later call to that method replaces it.
     */
    public IntegerBox accountResourcesSub;
    public IntegerBox ordersSub;
    public IntegerBox tradesSub;
    public IntegerBox orderBookingSub;
    public IntegerBox orderEditingSub;
    public IntegerBox orderCancellingSub;
    public IntegerBox tradeBookingSub;
    /**
     * Created on the first market summary subscription and reused by every later one, including
     * after unsubscribes, since nothing resets it.
     */
    public SoldanorListener marketSummaryRequest;
    // subscriptions keyed by instrument
    public Hashtable marketSummarySubs;
    // subscriptions keyed by trade
    public Hashtable ordersByTradeSubs;
    /**
     * Ids that form the item names: accountId for account resources, ownerId for orders and
     * trades, tradingId for the booking, editing and cancelling responses.
     */
    public final String accountId;
    public final String ownerId;
    public final SwanSoldanorConnector session;
    public final String tradingId;
    public final SwanTrading trading;

    public SwanSubscriptionManager(SwanTrading swanTrading, SwanSoldanorConnector session, String ownerId, String accountId, String tradingId) {
        this.marketSummarySubs = new Hashtable();
        this.ordersByTradeSubs = new Hashtable();
        this.session = session;
        this.ownerId = ownerId;
        this.accountId = accountId;
        this.tradingId = tradingId;
        this.trading = swanTrading;
    }

    /**
     * Each create method returns a new listener bound to the same trading object, so every
     * subscription that calls one gets its own listener instance.
     */
    public AccountUpdateListener createAccountResourcesRequest() {
        return new AccountUpdateListener(this.trading);
    }

    public OrderBookingResponsesRequest createOrderBookingResponsesRequest() {
        return new OrderBookingResponsesRequest(this.trading);
    }

    public CancelOrderListener createOrderCancellingResponsesRequest() {
        return new CancelOrderListener(this.trading);
    }

    public OrderEditingResponsesRequest createOrderEditingResponsesRequest() {
        return new OrderEditingResponsesRequest(this.trading);
    }

    public OrderUpdateHandler createOrdersRequest() {
        return new OrderUpdateHandler(this.trading);
    }

    public SoldanorListener createMarketSummaryRequest() {
        return new PriceFeedHandler(this.trading);
    }

    public SoldanorOrderListener createOrdersByTradeRequest() {
        return new SoldanorOrderListener(this.trading);
    }

    public BookedOrderListener createTradeBookingResponsesRequest() {
        return new BookedOrderListener(this.trading);
    }


    public TradeUpdateListener2 createTradesRequest() {
        return new TradeUpdateListener2(this.trading);
    }

    /**
     * The item name is the prefix plus the account id; for an account id of A1 it is
     * PAPI.V1.ARs#A1.
     */
    public final void subscribeAccountResources() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.ARs#" + this.accountId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", AccountUpdateListener.ACCOUNT_FIELD_KEYS, false);
        subscriptionObject.setFieldSchema("PublicApiV1AccountResources");
        AccountUpdateListener accountUpdateListener = this.createAccountResourcesRequest();
        this.accountResourcesSub = this.session.subscribe(subscriptionObject, accountUpdateListener, true);
    }

    /**
     * Hashtable rejects null keys, so a null instrument throws NullPointerException at the lookup
     * before anything is subscribed.
     */
    public final void subscribeMarketSummary(String instrument) throws PushConnException, PushServerException, PushUserException, SubscrException {
        // A second request for an instrument already in the table returns here, so each instrument
        // has at most one live subscription.
        if (this.marketSummarySubs.get(instrument) != null) {
            return;
        }
        String itemName = "PAPI.V1.MS#" + instrument;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", PriceFeedHandler.fieldListKey, false);
        subscriptionObject.setFieldSchema("PublicApiV1MarketSummary");
        // one listener is shared by all market summary subscriptions
        if (this.marketSummaryRequest == null) {
            this.marketSummaryRequest = this.createMarketSummaryRequest();
        }
        // Unlike the other subscribe methods, this one passes false as the last argument to
        // session.subscribe. The handle is stored only after subscribe returns, so a throwing call
        // leaves no table entry.
        this.marketSummarySubs.put(instrument, this.session.subscribe(subscriptionObject, this.marketSummaryRequest, false));
    }

    /**
     * The booking, editing and cancelling response streams use DISTINCT mode and are keyed by the
     * trading id, while orders, trades, account resources and market summaries use MERGE mode.
     */
    public final void subscribeOrderBookingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.OBRs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", OrderBookingResponsesRequest.fieldNames, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrderBookingResponses");
        OrderBookingResponsesRequest orderBookingResponsesRequest = this.createOrderBookingResponsesRequest();
        this.orderBookingSub = this.session.subscribe(subscriptionObject, orderBookingResponsesRequest, true);
    }

    public final void subscribeOrderCancellingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.OCRs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", CancelOrderListener.cancelFieldNames, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrderCancellingResponses");
        CancelOrderListener cancelOrderListener = this.createOrderCancellingResponsesRequest();
        this.orderCancellingSub = this.session.subscribe(subscriptionObject, cancelOrderListener, true);
    }

    public final void subscribeOrderEditingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.OERs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", OrderEditingResponsesRequest.fieldNames, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrderEditingResponses");
        OrderEditingResponsesRequest orderEditingResponsesRequest = this.createOrderEditingResponsesRequest();
        this.orderEditingSub = this.session.subscribe(subscriptionObject, orderEditingResponsesRequest, true);
    }

    public final void subscribeOrders() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.Os#" + this.ownerId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", OrderUpdateHandler.subscriptionItem, false);
        subscriptionObject.setFieldSchema("PublicApiV1Orders");
        OrderUpdateHandler orderUpdateHandler = this.createOrdersRequest();
        this.ordersSub = this.session.subscribe(subscriptionObject, orderUpdateHandler, true);
    }

    public final void subscribeOrdersByTrade(String tradeId) throws PushConnException, PushServerException, PushUserException, SubscrException {
        // This checks with containsKey rather than by value, but both work the same because
        // Hashtable stores no null values. A null tradeId throws NullPointerException here.
        if (this.ordersByTradeSubs.containsKey(tradeId)) {
            // The isLoggable guard keeps the message from being concatenated when INFO is
            // disabled.
            if (TradingUtilities.LOGGER.isLoggable(Level.INFO)) {
                TradingUtilities.LOGGER.log(Level.INFO, "Already subscribed orders for trade " + tradeId);
            }
            return;
        }
        String itemName = "PAPI.V1.OBT#" + tradeId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", SoldanorOrderListener.orderFieldSchema, false);
        subscriptionObject.setFieldSchema("PublicApiV1OrdersByTrade");
        // Unlike market summaries, each trade gets its own listener instance.
        SoldanorOrderListener orderListener = this.createOrdersByTradeRequest();
        // The table entry is written only after subscribe succeeds, so a failed attempt can be
        // retried with the same trade id.
        this.ordersByTradeSubs.put(tradeId, this.session.subscribe(subscriptionObject, orderListener, true));
    }

    public final void subscribeTradeBookingResponses() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.TBRs#" + this.tradingId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "DISTINCT", BookedOrderListener.fieldsKey, false);
        subscriptionObject.setFieldSchema("PublicApiV1TradeBookingResponses");
        BookedOrderListener bookedOrderListener = this.createTradeBookingResponsesRequest();
        this.tradeBookingSub = this.session.subscribe(subscriptionObject, bookedOrderListener, true);
    }

    public final void subscribeTrades() throws PushConnException, PushServerException, PushUserException, SubscrException {
        String itemName = "PAPI.V1.Ts#" + this.ownerId;
        Subscription5 subscriptionObject = new Subscription5(itemName, "MERGE", TradeUpdateListener2.fieldSignature, false);
        subscriptionObject.setFieldSchema("PublicApiV1Trades");
        TradeUpdateListener2 tradeUpdateListener = this.createTradesRequest();
        this.tradesSub = this.session.subscribe(subscriptionObject, tradeUpdateListener, true);
    }

    /**
     * Instruments without a stored handle are ignored. The entry is removed only after
     * unsubscribeTable returns, so if that call throws, the handle stays in the table and the next
     * subscribeMarketSummary for the instrument still returns early.
     */
    public final void unsubscribeMarketSummary(String instrument) throws PushConnException, PushServerException, SubscrException {
        IntegerBox integerBox = (IntegerBox)this.marketSummarySubs.get(instrument);
        if (integerBox != null) {
            this.session.unsubscribeTable(integerBox);
            this.marketSummarySubs.remove(instrument);
        }
    }
}
