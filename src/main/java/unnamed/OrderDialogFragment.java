/*
 * Builds an order-entry view for one account and instrument, shows it either in an AlertDialog or
 * inline in the fragment's own layout, and submits the entered order in the background. The
 * constructor fixes the order, account, workspace item and side. onCreate resolves the instrument
 * and wires a request handler, monitor and data listener. The view is created in onCreateDialog or
 * onActivityCreated. Each onResume subscribes to account, position and analysis feeds, and each
 * onPause releases them. Feed callbacks post to the main handler before touching orderView, and
 * the submit task reports back through onSubmitFailed or onOrderSaved.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.datastorage.statistics.StatisticsOrderType;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.ui.trading.views.BaseOrderView;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogFragment that presents order input as a dialog or embedded view.
 */
public class OrderDialogFragment extends DialogFragment implements OrderDialogHost {

    public VeldeFenTradingAccount account;
    public InstrumentInformation instrument;
    public Order order;
    public OrderType orderType;
    /**
     * True only for an order with a blank ID, no parent order and no position link; false when the
     * fragment is built without an order. It selects the new-order path in createOrderView.
     */
    public boolean isNewOrder;
    public TradeListenerAdapter dataListener;
    public AbstractAsyncTask monitorTask;
    public AsyncRequestDispatcher monitor;
    public AbstractAsyncTask positionTask;
    public WorkspaceInstrument workspaceItem;
    /**
     * Side preselected on the ticket; when the caller passes none, it is taken from the order, if
     * there is one.
     */
    public OrderSide side;
    public BaseOrderView orderView;
    /**
     * Request id returned by the chart engine in subscribeEntitlements; it stays 0 until a request
     * starts, and unsubscribeData skips the release while it is 0.
     */
    public int entitlementId;
    public MarketEventListener priceListener;
    /**
     * Raised when an analysis request or a price item could not be built yet; the message handler
     * from onCreate clears it and retries subscribeEntitlements when a quote arrives.
     */
    public boolean priceSetPending;
    /**
     * Analysis entry to select automatically once its price item shows up in addPriceItems; it is
     * nulled after it is applied, so it applies at most once.
     */
    public AnalysisDetail pendingEntry;

    /**
     * Leaves every field null; onCreate dereferences account and workspaceItem, so both must be
     * assigned before the fragment is created.
     */
    public OrderDialogFragment() {
    }

    /**
     * The delegated constructor resets pendingEntry to null, so the entry is stored only after
     * delegation. With a null order, isNewOrder is false and side is null.
     */
    public OrderDialogFragment(VeldeFenTradingAccount account, WorkspaceInstrument instrument, AnalysisDetail entry) {
        this(null, account, instrument, null, null);
        this.pendingEntry = entry;
    }

    public OrderDialogFragment(Order order, VeldeFenTradingAccount account, WorkspaceInstrument workspaceItem) {
        this(order, account, workspaceItem, null, null);
    }

    /**
     * Side resolution example: an order with side SELL and a null side argument gives SELL, while
     * an explicit BUY argument overrides the order's side.
     */
    public OrderDialogFragment(Order order, VeldeFenTradingAccount account, WorkspaceInstrument instrument, OrderType orderType, OrderSide side) {
        this.order = order;
        this.account = account;
        this.workspaceItem = instrument;
        this.orderType = orderType;
        if (this.order != null) {
            // an order without ID, parent order or position is treated as a new order
            this.isNewOrder = StringUtils3.isBlank(order.getOrderID()) && order.getParentOrder() == null && !order.isRelatedToPosition();
        } else {
            this.isNewOrder = false;
        }

        if (this.order != null && side == null) {
            this.side = this.order.getOrderSide();
        } else {
            this.side = side;
        }
        this.pendingEntry = null;
    }

    /**
     * Needs an attached activity, because createOrderView builds views with getActivity(). The
     * host is attached before the view is inserted into the container.
     */
    private void addOrderView(ViewGroup v) {
        orderView = createOrderView();
        orderView.attachHost(this);
        v.addView(orderView.getView());

    }

    /**
     * Instrument info that arrives before orderView exists is dropped, and the instrument field is
     * also left unchanged in that case.
     */
    private void setInstrument(InstrumentInformation instrument) {
        if (orderView != null) {
            this.instrument = instrument;
            orderView.setInstrument(instrument);
        }
    }

    /**
     * Resolved through the current session on every call, so it follows a session change.
     */
    public final TradingAccountService getOrderService() {
        return getTradingContext().getTradingClientOf();
    }

    public final BaseTradingSession getTradingContext() {
        return getApplicationInstance().getCurrentSession();
    }

    /**
     * Chooses the view class from the order. An existing order that is tied to an order or
     * position gets a limit, stop or generic ticket view. Any other existing order gets an OCO
     * view when canEditOco allows it, otherwise a ticket view. A null order or a new order takes
     * the new-order path, which builds default settings. Dialog mode is set last for every branch.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public BaseOrderView createOrderView() {
        OrderRequest orderRequest = TradingOrderUtils.createOrderEditModel(order);
        TradingAccountService service = getTradingContext().getTradingClientOf();
        VeldeFenTradingSettings settings = service.getTradingSettings(account);

        BaseOrderView orderView;
        // An existing order whose edit model could not be built falls through to the new-order
        // path.
        if (order != null && orderRequest != null && !isNewOrder) {
            if (order.isRelatedToOrder() || order.isRelatedToPosition()) {
                PositionWrapper position = order.getParentPosition();
                Order parentOrder = orderRequest.getOrder().getParentOrder();
                // Related limit order: the view is cleared and reset before the price is set, so
                // no earlier input survives.
                if (order.isLimit()) {
                    final LimitOrderView limitView = new LimitOrderView(getActivity(), orderRequest, account, service);
                    orderView = limitView;
                    limitView.clear();
                    limitView.reset();
                    limitView.setPrice(order.getAmount());
                    orderView.setEmbedded(true);
                    if (position != null) {
                        // set the quantity for the related position.
                        double quantity = position.getAmount();
                        position.getAmount();
                        PositionInfoWrapper positionInfo = getOrderService().findPosition(account, position.getTrack(),
                                position.getInstrumentInformation().getSymbol());
                        // here add the related order quantity. (updating related order)
                        quantity = quantity - TradingOrderUtils.sumRelatedOrderAmounts(positionInfo, false, true)
                                + order.getAmount();

                        // Below the instrument's minimum order size, the quantity the view already
                        // holds is kept.
                        if (quantity >= position.getInstrumentInformation().getMinOrderSize()) {
                            limitView.setQuantity(quantity);
                        }
                        orderView.updatePosition(service.findPosition(account, position.getTrack(),
                                position.getInstrumentInformation().getSymbol()), account, true);
                    } else if (parentOrder != null) {
                        limitView.setQuantity(parentOrder.getAmount());
                        orderView.setRelated(TradingOrderUtils.createOrderEditModel(parentOrder), account, false);
                    } else {
                        orderView.setRelated(orderRequest, account, false);
                    }
                } else if (order.isStop()) {
                    // Mirrors the limit branch with a stop view, but reuses the positionInfo
                    // already looked up for updatePosition.
                    final StopOrderView stopView = new StopOrderView(getActivity(), orderRequest, account, service);
                    orderView = stopView;
                    stopView.clear();
                    stopView.reset();
                    stopView.setPrice(order.getAmount());
                    orderView.setEmbedded(true);
                    if (position != null) {
                        // set the quantity for the related position.
                        double quantity = position.getAmount();
                        position.getAmount();
                        PositionInfoWrapper positionInfo = service.findPosition(account, position.getTrack(),
                                position.getInstrumentInformation().getSymbol());
                        // here add the related order quantity. (updating related order)
                        quantity = quantity - TradingOrderUtils.sumRelatedOrderAmounts(positionInfo, true, false)
                                + order.getAmount();


                        if (quantity >= position.getInstrumentInformation().getMinOrderSize()) {
                            stopView.setQuantity(quantity);
                        }
                        orderView.updatePosition(positionInfo, account, true);
                    } else if (parentOrder != null) {
                        stopView.setQuantity(parentOrder.getAmount());
                        orderView.setRelated(TradingOrderUtils.createOrderEditModel(parentOrder), account, false);
                    } else {
                        orderView.setRelated(orderRequest, account, false);
                    }
                } else {
                    // A related order that is neither limit nor stop opens a plain ticket that
                    // defaults to MARKET. It is tradable only when the clock flag and
                    // isSoundEnabled are both true.
                    orderView = new OrderTicketView(getActivity(), instrument, account, (orderType == null) ? OrderType.MARKET:orderType, service);
                    orderView.setTradable(
                            getTradingContext().getClock().isFlagged(account) && getApplicationInstance().isSoundEnabled());
                }
            } else {
                if (canEditOco(orderRequest.getOrder(), settings)) {
                    orderView = new OcoOrderView(getActivity(), orderRequest, account, service);
                } else {
                    orderView = new OrderTicketView(getActivity(), orderRequest, account, service);
                }
            }
        } else {
            // new order
            PriceBook quoteWrapper = service.getAccountSession(account).getBridge().getPriceBook(instrument.getSymbol());
            // Default ticket settings come from the instrument's minimum size, its pip decimals,
            // the account settings, the chosen side and the live price book.
            OrderSettings orderSettings = getApplicationInstance().createOrder(instrument.getMinOrderSize(), settings, side,
                    quoteWrapper, instrument.getPipDecimals());
            // Limit and stop the order does not carry are switched off, but are still prefilled
            // with the default pip distances for when the user enables them.
            if (isNewOrder) {
                if (!orderRequest.getOrder().hasLimit()) {
                    orderRequest.setLimitEnabled(false);
                    orderRequest.setLimitValue(orderSettings.getLimitPips());
                }

                if (!orderRequest.getOrder().hasStop()) {
                    orderRequest.setStopEnabled(false);
                    orderRequest.setStopValue(orderSettings.getStopPips());
                }

                OrderTicketView standardOrderView = new OrderTicketView(getActivity(), orderRequest, account, service);
                if (side != null) {
                    standardOrderView.setSide(side);

                }
                orderView = standardOrderView;
            } else {
                final OrderTicketView standardOrderView = new OrderTicketView(getActivity(), instrument, account, (orderType == null) ? OrderType.MARKET:orderType, service);
                orderView = standardOrderView;
                // Analysis config is looked up for the account's provider and falls back to the
                // general entry; the view is marked available only when a config was found.
                AnalysesConfig config = getTradingContext().getThemeProvider().getEntry(account.getProviderId());
                if (config == null) {
                    config = getTradingContext().getThemeProvider().getEntry("Veldefen_General");
                }
                orderView.setAvailable(config != null);
                if (config != null) {
                    standardOrderView.resetController();
                }
                if (side != null) {
                    standardOrderView.setSide(side);
                }
                String symbol = (instrument != null) ? instrument.getSymbol() : "";
                AccountSettingsStore clock = getTradingContext().getClock();
                orderView.setTradable(clock.isFlagged(account) && getApplicationInstance().isSoundEnabled());
                // Last ticket stored for this account and symbol by sendOrderRequest; it is null
                // until an order has been sent for the pair.
                OrderSettings tradingEntry = clock.getValue(account, symbol);
                boolean isPrefillOnClock = isFeatureEnabled(getActivity(), getTradingContext(), getApplicationInstance());
                // restore settings
                ItemSelector.SelectorItem lastOrderItem = null;
                ItemSelector.SelectorItem tradingItem = null;
                // The "last ticket" item uses the stored entry, or the defaults when nothing is
                // stored. The "default ticket" item always uses the defaults, so both can show the
                // same values.
                if (tradingEntry != null) {
                    tradingItem = new ItemSelector.SelectorItem(tradingEntry, getString(StringRes.lastTicket), ItemSelector.SelectorItem.ID_NONE);
                    standardOrderView.updateQuote(tradingItem);
                } else if (orderSettings != null) {
                    tradingItem = new ItemSelector.SelectorItem(orderSettings, getString(StringRes.lastTicket), ItemSelector.SelectorItem.ID_NONE);
                    standardOrderView.updateQuote(tradingItem);
                }
                if (orderSettings != null) {
                    lastOrderItem = new ItemSelector.SelectorItem(orderSettings, getString(StringRes.defaultTicket), ItemSelector.SelectorItem.ID_ALL);
                    standardOrderView.updateQuote(lastOrderItem);
                }
                // Example: with the prefill preference on and a stored last ticket, the last
                // ticket is applied; with the preference off, the default ticket is applied even
                // if a stored ticket exists.
                if (isPrefillOnClock && tradingItem != null) {
                    standardOrderView.applyQuote(tradingItem);
                } else if (lastOrderItem != null) {
                    standardOrderView.applyQuote(lastOrderItem);
                }
            }
        }
        // Passes true when the fragment is embedded rather than shown as a dialog.
        orderView.setDialogMode(!getShowsDialog());
        return orderView;
    }

    /**
     * Starts the analysis price request for the ticket view. The quote comes from the monitor's
     * pending request, or from the workspace stream when no monitor exists. Only onMessage and
     * onSeriesUpdated act; both post to the main thread and treat orderView as an OrderTicketView.
     */
    public final void subscribeEntitlements() {
        Quote2 quoteWrapper;
        if (monitor != null) {
            quoteWrapper = monitor.getPendingRequest();
        } else {
            quoteWrapper = getTradingContext().getStreamHandler().getOrCreateWorkspace(workspaceItem);
        }
        BaseTradingSession tradingContext = getTradingContext();
        AnalysesConfig config = tradingContext.getThemeProvider().getEntry(account.getProviderId());
        if (config == null) {
            config = tradingContext.getThemeProvider().getEntry("Veldefen_General");
        }
        if (config != null) {
            priceListener = new MarketEventListener() {
                @Override
                public void onQuoteUpdated(final String jobId, int headlineType, AnalysisHeadline update, final List changes) {
                    // no implementation
                }

                @Override
                public void onSeriesLoaded(String jobId, int headlineType, List historical, boolean success) {
                    // no implementation
                }

                @Override
                public void onMessage(final String jobId, int headlineType, final AnalysisDetail change) {
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((OrderTicketView) OrderDialogFragment.this.orderView).updateQuote(buildPriceItem(change));
                        }
                    });
                }

                @Override
                public void onRequestFailed(String s, int i) {
                    // no implementation
                }

                @Override
                public void onSeriesUpdated(String s, int i, final List list, boolean b) {
                    // Only the first element of the updated series becomes a selector item.
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((OrderTicketView) OrderDialogFragment.this.orderView).updateQuote(buildPriceItem((AnalysisDetail) list.get(0)));
                        }
                    });
                }
            };
            // Fills the selector from the latest analyses already cached, before the live request
            // is started.
            addPriceItems();
            MonitorAnalysisParams params = new MonitorAnalysisParams(config, priceListener);
            // When the profile cannot be applied yet, priceSetPending makes the message handler
            // retry this method on the next quote.
            if (AnalysisUtils.applyProfileForInstrument(quoteWrapper, params, tradingContext.getSymbolLists())) {
                entitlementId = tradingContext.getChartEngine().startRequest(params);
                orderView.setSeries(quoteWrapper);
            } else {
                priceSetPending = true;
            }
        }
    }

    // Updates the instrument if present.
    public final void applyCategories(List<InstrumentCategory> categories) {
        // Categories arrive from the monitor task or the data listener; a null list or a missing
        // workspace item ends the call.
        if (categories == null || workspaceItem == null) {
            return;
        }
        String symbol = workspaceItem.getSymbol();
        for (InstrumentCategory category : categories) {
            for (InstrumentInformation i : category.getAllInstruments()) {
                if (i == null) {
                    continue;
                }
                String s = i.getSymbol();
                if (symbol.equals(s)) {
                    setInstrument(i);
                    // The break leaves only the inner loop, so later categories are still scanned,
                    // and another match there calls setInstrument again.
                    break;
                }
            }
        }
    }

    /**
     * Runs in two passes. For an order tied to a position, each matching position updates the
     * view. Then a ticket view receives the distinct tracks of the positions on the current
     * instrument, in first-seen order.
     */
    public void applyPositions(List<PositionInfoWrapper> all) {
        if (order != null && order.getParentPosition() != null) {
            PositionWrapper wrapper = order.getParentPosition();
            for(PositionInfoWrapper p : all) {
                if (TradingUtils.isSamePosition(wrapper, p)) {
                    orderView.updatePosition(p, account, true);
                }
            }
        }
        if (orderView instanceof OrderTicketView && instrument != null) {
            List<String> filtered = new ArrayList<String>();
            for(PositionWrapper p : all) {
                // The contains check removes duplicate tracks; example: tracks A, B, A on this
                // instrument give [A, B].
                if (!filtered.contains(p.getTrack()) && p.getInstrumentInformation().equals(instrument)) {
                    filtered.add(p.getTrack());
                }
                
            }
            
            ((OrderTicketView)orderView).setLevels(filtered);
        }
    }

    /**
     * Receives entitlement updates posted to the main thread by the data listener.
     */
    public final void onEntitlementUpdate(final OrderEntitlement result, final String error) {
        // no implementation
    }

    /**
     * Called on completion of the submit task when it produced no status text.
     */
    public void onSubmitFailed() {

	}

	/**
	 * Called on completion of the submit task when a status text came back; order may be null
	 * after an OCO submission.
	 */
	public void onOrderSaved(@SuppressWarnings("unused") Order order) {
	}

    /**
     * Rebuilds the price selector items; the message handler calls it for quotes whose source is
     * SideQuotes.
     */
    public final void refreshPrices() {
        addPriceItems();
    }

    /**
     * Only a ticket view has a price selector. Items that buildPriceItem cannot produce yet (null)
     * are skipped, and pendingEntry is applied when an analysis equal to it appears.
     */
    public final void addPriceItems() {
        if (!(orderView instanceof OrderTicketView)) {
            return;
        }
        List<AnalysisDetail> analysisChanges = getTradingContext().getChartEngine().getAllLatest(workspaceItem.getFullKey());
        for (AnalysisDetail analysis : analysisChanges) {
            ItemSelector.SelectorItem priceItem = buildPriceItem(analysis);
            if (priceItem == null) {
                continue;
            }
            ((OrderTicketView) orderView).updateQuote(priceItem);
            if (analysis.equals(pendingEntry)) {
                ((OrderTicketView) orderView).applyQuote(priceItem);
                pendingEntry = null;
            }
        }
    }

    /**
     * Sends nothing. It stores the order's settings as the last ticket for the account and symbol,
     * and createOrderView reads this back on the next new order.
     */
    public final void sendOrderRequest(Order order, BaseTradingSession session) {
        AccountSettingsStore clock = session.getClock();
        String symbol = order.getInstrumentInformation().getSymbol();
        clock.putEntry(account, symbol, OrderSettings.fromOrder(order));
    }

    /**
     * A read-only account gets an explanatory page and no submission. Otherwise the order is
     * validated on the calling thread, then sent on the session executor.
     */
    public void submitOrder() {
		if(account.isReadOnly()) {
			AppUtils.openDetailPage(getString(StringRes.readOnlyAccountMessage),
					StringRes.readOnlyAccountTitle, StringRes.cancel, (BaseActivity) getActivity());
			return;
		}
        final BaseTradingSession session = this.getTradingContext();
        getApplicationInstance();
        getActivity();
        if (!validateOrder()) {
            return;
        }
        final TradingAccountService orderService = session.getTradingClientOf();
        AbstractAsyncTask sendTask = new AbstractAsyncTask() {

            @Override
            public String getLogTag() {
                return AbstractBaseApplication.resources.getString(StringRes.sendOrderFailed);
            }

            @Override
            public String runInBackground(final Startable caller) {
                String statusText = null;
                if (order != null) {
                    // An order tied to another order is sent from the parent's current details,
                    // refilled from the form.
                    if (order.isRelatedToOrder()) {
                        OrderRequest orderRequest = orderService.getOrderDetails(account, order.getParentOrder().getOrderID());
                        if (orderRequest != null) {
                            ((OrderFormView) orderView).fillOrder(orderRequest, false);
                            statusText = (String) orderService.placeOrder(account, orderRequest).first;
                        }
                    } else {
                        if (StringUtils3.isBlank(order.getOrderID())) {
                            // An unsaved order tied to a position is created as a related order
                            // from the form contents.
                            if (order.isRelatedToPosition()) {
                                PositionInfoWrapper position = (PositionInfoWrapper) order.getParentPosition();
                                OrderRequest orderRequest = TradingOrderUtils.createOrderEditModel(order);
                                ((OrderFormView) orderView).fillOrder(orderRequest, true);
                                statusText = (String) getOrderService().createRelatedOrder(account, orderRequest, position, order.getOrderType()).first;
                            } else {
                                OrderRequest params = orderView.getParams();
                                // Both branches rebuild the order from the form and copy it into
                                // the existing order object, so the order reported afterwards
                                // carries the new values.
                                if (orderView.getOrderType() == OrderType.MARKET) {
                                    order.editFrom(TradingAccountService.createOrder(params, com.veldefen.trade.commons.order.OrderType.MARKET));
                                    statusText = orderService.getOrderReference(account, order);
                                } else {
                                    order.editFrom(orderService.buildMarketOrder(account, params));
                                    statusText = orderService.getOrderReference(account, order);
                                }
                            }
                        } else {
                            // A saved order is replaced as an OCO batch when canEditOco allows it;
                            // otherwise its edited parameters are placed.
                            VeldeFenTradingSettings settings = orderService.getTradingSettings(account);
                            if (canEditOco(order, settings)) {
                                List<Order> orders = ((OcoOrderView) orderView).getOcoOrders();
                                statusText = orderService.submitOrderBatch(account, orders);
                            } else {
                                OrderRequest params = orderView.getParams();
                                statusText = (String) orderService.placeOrder(account, params).first;
                            }
                        }
                    }
                } else {
                    // new order
                    OrderType type = orderView.getOrderType();
                    // MARKET and ENTRY orders are assigned to the order field, then recorded as
                    // the last ticket. OCO yields the literal "success" only when the submission
                    // reports success. Any other type leaves the status null, which counts as
                    // failure.
                    if (type == OrderType.MARKET) {
                        OrderRequest orderRequest = orderView.getParams();
                        order = TradingAccountService.createOrder(orderRequest, com.veldefen.trade.commons.order.OrderType.MARKET);
                        statusText = orderService.getOrderReference(account, order);
                        sendOrderRequest(order, session);
                    } else if (type == OrderType.ENTRY) {
                        OrderRequest orderRequest = orderView.getParams();
                        order = orderService.buildMarketOrder(account, orderRequest);
                        statusText = orderService.getOrderReference(account, order);
                        sendOrderRequest(order, session);
                    } else if (type == OrderType.OCO) {
                        boolean ok = orderService.submitOcoOrders(account, null, ((OrderTicketView) orderView).getItems());
                        if (ok) {
                            statusText = "success";
                        }
                    }
                }
                return statusText;
            }

            @Override
            public void onCancelled(Exception e, Object result) {
                final String statusText = (String) result;
                if (statusText == null) {
                    onSubmitFailed();
                } else {
                    if (order != null) {
                        reportOrder(order);
                    }
                    onOrderSaved(order);
                }
                super.onCancelled(e, statusText);
            }
        };
        sendTask.start(session.getExecutor());
    }

    /**
     * Sends analytics only when startup tabs are configured. The instrument key joins symbol and
     * market with "|", e.g. "EURUSD|FX".
     */
    public final void reportOrder(Order order) {
        String orderType = statisticsTypeName(order.getOrderType());
        if (getApplicationInstance().getStartupTabs() != null) {
            String key = OrderRequestFactory.getPlaceOrderAction();
            Quote2 snapshot = getTradingContext().getStreamHandler().getOrCreateWorkspace(workspaceItem);
            String instrument = workspaceItem.getSymbol() + "|" + workspaceItem.getMarket();
            AbstractBaseApplication.sendAnalyticsEvent(key, OrderRequestFactory.buildOrderParams(orderType, account, order, instrument, workspaceItem.getName(), AlertMarketInfo.getMarket(snapshot)));
        }
    }

    /**
     * The positive button follows canSubmit(false), not the enabled argument. Without a view, it
     * is enabled for related orders and left unchanged for any other order.
     */
    @Override
    public void setOrderEnabled(boolean enabled) {
        ThemedAlertDialog dialog = (ThemedAlertDialog) getDialog();
        if (dialog != null && orderView != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(orderView.canSubmit(false));
        } else {
            if (dialog != null && order != null && (order.isRelatedToOrder() || order.isRelatedToPosition())) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    /**
     * In embedded mode the order view is added here; in dialog mode onCreateDialog adds it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!getShowsDialog()) {
            addOrderView((ViewGroup) getView());
        }
    }

    /**
     * Back-press and outside-touch cancels reach the same hook as the negative button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDialogCancelled();
    }

    /**
     * Only the embedded view is refreshed here with the current instrument and series.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!getShowsDialog()) {
            orderView.setInstrument(instrument);
            orderView.setSeries(getTradingContext().getStreamHandler().getOrCreateWorkspace(workspaceItem));
        }
    }

    /**
     * If the account does not know the instrument, the method returns early and leaves monitor and
     * dataListener null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        instrument = getTradingContext().getTradingClientOf().getInstrumentInfo(account, workspaceItem.getSymbol());
        if (instrument == null) {
            return;
        }
        if (account.isReadOnly()) {
            instrument.setName(workspaceItem.getName());
        }
        // Created on the thread that runs onCreate, so messages are handled on that thread's
        // looper. Message 1 carries a Quote2: it updates the series, retries a pending
        // subscription, and refreshes prices for SideQuotes sources.
        final Handler requestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (OrderDialogFragment.this.orderView != null) {
                        OrderDialogFragment.this.orderView.setSeries((Quote2) msg.obj);
                    }
                    if (priceSetPending) {
                        priceSetPending = false;
                        subscribeEntitlements();
                    }
                    if (((Quote2) msg.obj).getSource() instanceof SideQuotes) {
                        refreshPrices();
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };
        monitor = new AsyncRequestDispatcher(requestHandler, this.getTradingContext());
        // Built once per fragment and reused across resumes. Most callbacks post to the main
        // handler, but onPricesUpdated calls applyCategories on the calling thread.
        if (dataListener == null) {
            dataListener = new TradeListenerAdapter() {

                @Override
                public void onOrderList(final List c) {
                    super.onOrderList(c);
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyPositions(c);
                        }
                    });
                }

                @Override
                public void onInstrumentInfo(final InstrumentInformation c) {
                    // Instrument info for other symbols is ignored.
                    WorkspaceInstrument instrument = workspaceItem;
                    if (instrument != null && c != null && instrument.getSymbol().equals(c.getSymbol())) {
                        AbstractBaseApplication.mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                OrderDialogFragment.this.setInstrument(c);
                            }
                        });
                    }
                }

                @Override
                public void onEntitlementUpdate(final OrderEntitlement c, final String d) {
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            OrderDialogFragment.this.onEntitlementUpdate(c, d);
                        }
                    });
                }

                @Override
                public void onQuotesLoaded(List quotes) {
                    super.onQuotesLoaded(quotes);
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the refresh when the fragment is no longer attached to an
                            // activity.
                            if (getActivity() != null) {
                                applyPositions(OrderDialogFragment.this.getTradingContext().getTradingClientOf().getCore().getPositions(account));
                            }
                        }
                    });
                }

                @Override
                public void onPricesUpdated(final List c) {
                    applyCategories(c);
                }
            };
        }
    }

    /**
     * The positive button stays open unless validateOrder passes, and submitOrder repeats the
     * validation before sending.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = getActivity().getLayoutInflater().inflate(LayoutRes.orderDialog, null, false);
        final ContextThemeWrapper contextTheme = new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId());
        final ThemedAlertDialog dialog = new ThemedAlertDialog(contextTheme) {

            @Override
            public boolean shouldDismiss(DialogInterface dialog, int button) {
                if (button == AlertDialog.BUTTON_POSITIVE) {
                    return validateOrder();
                }
                return super.shouldDismiss(dialog, button);
            }

            /**
             * Sizes the dialog window to the measured content width when the content fits on the screen.
             */
            @Override
            public void onStart() {
                super.onStart();
                final Window window = getWindow();
                WindowManager.LayoutParams lparams = window.getAttributes();
                int size = ViewStyles.makeMeasureSpec(WindowManager.LayoutParams.WRAP_CONTENT,
                        View.MeasureSpec.UNSPECIFIED);
                dialogView.measure(size, size);
                // Example: a measured content width of 600 px, a window width of -1 and a screen
                // 1080 px wide narrow the window to 600 px. On a 480 px screen the window keeps
                // its size. Clearing the two flags lets the window take focus and use the soft
                // keyboard.
                if ((lparams.width < 1 || lparams.width > dialogView.getMeasuredWidth())
                        && Resources.getSystem().getDisplayMetrics().widthPixels > dialogView.getMeasuredWidth()) {
                    lparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lparams.width = dialogView.getMeasuredWidth();
                    window.setAttributes(lparams);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        };
        // The order view must exist before the button handlers run, since they read orderView.
        addOrderView((ViewGroup) dialogView);
        dialog.setView(dialogView);
        String title = getTitleText();
        dialog.setTitle(title);
        String buttonText = AbstractBaseApplication.resources.getString(StringRes.placeOrder);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitOrder();
            }
        });
        buttonText = AbstractBaseApplication.resources.getString(StringRes.cancel);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, buttonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCancelled();
            }
        });
        // Sets the initial button state once the dialog is shown and its buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(orderView.canSubmit(false));
            }
        });
        return dialog;
    }

    /**
     * In dialog mode the content view belongs to the dialog built in onCreateDialog; embedded mode
     * inflates the same layout and fills it in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(LayoutRes.orderDialog, null, false);
    }

    @Override
    public void onDestroy() {
        if (monitor != null) {
            // The monitor is null if onCreate returned early.
            monitor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions follow the resume/pause cycle, so feeds run only while the fragment is in
        // the foreground.
        unsubscribeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the focus-blocking flags so text fields in the dialog can bring up the keyboard.
        if (getShowsDialog()) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Does nothing without a session. The chart request is released only when one was started.
     */
    private void unsubscribeData() {
        BaseTradingSession session = getTradingContext();
        if (session == null) {
            return;
        }
        session.getTradingClientOf().setAccountData(account, dataListener);
        if (monitor != null) {
            monitor.unsubscribe();
        }

        if (entitlementId != 0) {
            session.getChartEngine().releaseRequest(entitlementId, priceListener);
        }
    }

    /**
     * Steps run in this order. A ticket view starts its analysis subscription and, when
     * entitlements are supported but none is cached for the symbol, calls closeAccount. Then the
     * monitor gets the workspace quote. Then a fresh category task starts, and for a ticket view a
     * fresh position task.
     */
    private void subscribeData() {
        if (orderView instanceof OrderTicketView) {
            subscribeEntitlements();
            VeldeFenTradingSettings settings = getOrderService().getTradingSettings(account);
            if (settings != null && settings.supportsOrderEntitlements() && getOrderService().getEntitlement(account,
                    instrument.getSymbol()) == null) {
                getOrderService().closeAccount(account, instrument.getSymbol());
            }
        }
        if (monitor != null) {
            Quote2 snapshot = getTradingContext().getStreamHandler().getOrCreateWorkspace(workspaceItem);
            monitor.setRequest(snapshot, new WorkspaceDTO(snapshot.getCurrency()), account);
        }
        // A previous task that is still pending or running has rerun() called on it before the
        // field is replaced by a new task.
        if (monitorTask != null) {
            if (monitorTask.getStatus() == AbstractAsyncTask.TaskStatus.BEFORE_RUNNING
                    || monitorTask.getStatus() == AbstractAsyncTask.TaskStatus.RUNNING) {
                monitorTask.rerun();
            }
        }
        monitorTask = new PositionsLoadTask(account, dataListener) {
            @Override
            public String getLogTag() {
                return "Exception while monitoring supported instruments for " + OrderDialogFragment.this.account;
            }

            @Override
            public List<InstrumentCategory> loadPositions(Startable caller, VeldeFenTradingAccount account, Object handler) {
                List<InstrumentCategory> categories = getTradingContext().getTradingClientOf().queryFilteredOrders(account, (TradingEventListener) handler);
                // Results from a task that has been stopped are discarded.
                if (!caller.isRunning()) {
                    return null;
                }
                applyCategories(categories);
                return categories;
            }
        };
        monitorTask.start(AppEnvironment2.getInstance().getExecutor());

        if (orderView instanceof OrderTicketView) {
            if (positionTask != null) {
                if (positionTask.getStatus() == AbstractAsyncTask.TaskStatus.BEFORE_RUNNING
                        || positionTask.getStatus() == AbstractAsyncTask.TaskStatus.RUNNING) {
                    positionTask.rerun();
                }
            }
            positionTask = new PositionsLoadTask(account, dataListener) {

                @Override
                public void onCancelled(Exception result, Object cancelled) {
                    super.onCancelled(result, cancelled);
                    if (cancelled != null) {
                        applyPositions((List<PositionInfoWrapper>) cancelled);
                    }
                }

                @Override
                public List<PositionInfoWrapper> loadPositions(Startable caller, final VeldeFenTradingAccount account,
                                                            final Object handler) {
                    // Returns null once the fragment has detached, so nothing is applied.
                    if (getActivity() != null) {
                        return getTradingContext().getTradingClientOf().getFilteredPositions(OrderDialogFragment.this.account, (TradingEventListener) handler);
                    }
                    return null;
                }
            };
            positionTask.start(AppEnvironment2.getInstance().getExecutor());
        }
    }

    /**
     * Turns one analysis into a selector item. It returns null without a session, context or
     * account session, and also raises priceSetPending when the price book or its top bid is
     * missing. Amount is the instrument's minimum size, offset is the primary strategy value, and
     * limit or stop are set as absolute prices only when positive.
     */
    public final ItemSelector.SelectorItem buildPriceItem(AnalysisDetail analysis) {
        BaseTradingSession session = getTradingContext();
        Context context = getContext();
        if (session == null || context == null) {
            return null;
        }
        AccountTradingSession ph = session.getTradingClientOf().getAccountSession(account);
        if (ph == null) {
            return null;
        }
        PriceBook book = ph.getBridge().getPriceBook(workspaceItem.getSymbol());
        if (book == null || book.getBidsTopOfBook() == null) {
            this.priceSetPending = true;
            return null;
        }
        double marketPrice = book.getBidsTopOfBook().getPrice();
        NewsHeadline news = analysis.getNewsHeadline();
        TradingStrategy primaryStrategy = news.getStrategy1();
        double entry = Double.parseDouble(primaryStrategy.getValue());
        String strategy = primaryStrategy.getName().toLowerCase();
        OrderSide side;
        double tp;
        double sl;
        TradingStrategy target;
        // Example: a bid of 1.1050 against an entry of 1.1000 gives BUY, the stop at the chart's
        // third support, and a target of strategy 1 when its name contains "long" or strategy 2
        // otherwise. A bid of 1.0950 gives SELL, with the third resistance and "short". A bid
        // equal to the entry counts as BUY.
        if (marketPrice > entry || TradingUtilities.areEqual(marketPrice, entry)) {
            side = OrderSide.BUY;
            sl = Double.parseDouble(news.getChart().getSup3());
            target = strategy.contains("long") ? news.getStrategy1() : news.getStrategy2();
        } else {
            side = OrderSide.SELL;
            sl = Double.parseDouble(news.getChart().getRes3());
            target = strategy.contains("short") ? news.getStrategy1() : news.getStrategy2();
        }
        tp = Double.parseDouble(target.getLevel());
        int id = analysis.getNewsId().getTfCode();
        OrderSettings settings = new OrderSettings();
        settings.setAmount(instrument.getMinOrderSize());
        settings.setOffset(entry);
        settings.setSide(side);
        if (tp > 0) {
            settings.setLimitEnabled(true);
            settings.setLimitPipsMode(false);
            settings.setLimitPrice(tp);
        }
        if (sl > 0) {
            settings.setStopEnabled(true);
            settings.setStopPipsMode(false);
            settings.setStopPrice(sl);
        }
        String title = AnalysisUtils.getAnalysisLabel(context, id, true);
        // The timeframe code is used both to build the label and, as a string, as the item id.
        return new ItemSelector.SelectorItem(settings, title, String.valueOf(id));
    }


    /**
     * Reads the "prefill with last ticket" preference, passing the application's rating-prompt
     * flag into the lookup.
     */
    public final boolean isFeatureEnabled(Context context, BaseTradingSession session, AbstractBaseApplication application) {
        AccountPreferences settings = new AccountPreferences(context, session.getSettings());
        return settings.isPrefillWithLastTicket(application.isRatingPromptEnabled());
    }

    /**
     * True only for a non-relational order with at least one contingency order id, on settings
     * that report OCO editing support; null settings or null OCO settings give false.
     */
    public static boolean canEditOco(Order order, VeldeFenTradingSettings settings) {
        boolean oco = settings != null && settings.getOCOSettings() != null ? settings.getOCOSettings().isSupportsOCOEditing() : false;
        return !order.isRelational() && !order.getContingencyOrderIds().isEmpty() && oco;
    }

    /**
     * Uses the application context for the toast, so it does not depend on the fragment's
     * activity. canSubmit(true) is the submission check, while canSubmit(false) only drives the
     * button state.
     */
    public boolean validateOrder() {
        BaseTradingSession session = getTradingContext();
        Context context = AbstractBaseApplication.appContext;
        if (!TradingUtils.isAccountReady(account, session.getTradingClientOf())) {
            Toast.makeText(context, AbstractBaseApplication.resources.getString(StringRes.accountNotReady), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!orderView.canSubmit(true)) {
            return false;
        }
        return true;
    }

    public void onDialogCancelled() {
        // no implementation
    }

    /**
     * Prefers the activity reported by AppNavigation and falls back to the fragment's own
     * activity.
     */
    public final AbstractBaseApplication getApplicationInstance() {
        Activity activity = AppNavigation.getCurrentActivity();
        if (activity != null) {
            return (AbstractBaseApplication) activity.getApplication();
        }
        return (AbstractBaseApplication) getActivity().getApplication();
    }

    /**
     * Example: a saved order gives the order title followed by its ID. An unsaved order with a
     * type gives the type title followed by the type text. Otherwise the new-order title is used.
     */
    public String getTitleText() {
        String title;
        if (order != null) {
            if (!StringUtils3.isBlank(order.getOrderID())) {
                title = AbstractBaseApplication.resources.getString(StringRes.orderTitle);
                title += " " + order.getOrderID();
            } else {
                if (order.getOrderType() != null) {
                    title = AbstractBaseApplication.resources.getString(StringRes.orderTypeTitle);
                    title += " " + TradingOrderUtils.getOrderTypeText(order.getOrderType());
                } else {
                    title = AbstractBaseApplication.resources.getString(StringRes.newOrderTitle);
                }
            }
        } else {
            title = AbstractBaseApplication.resources.getString(StringRes.newOrderTitle);
        }
        return title;
    }

    /**
     * Take-profit limits fold into LIMIT and stop-losses into STOP; any other type maps to an
     * empty string.
     */
    public final String statisticsTypeName(com.veldefen.trade.commons.order.OrderType orderType) {
        switch (orderType) {
            case LIMIT:
            case LIMIT_TP:
                return StatisticsOrderType.LIMIT.getValue();
            case STOP:
            case STOP_LOSS:
                return StatisticsOrderType.STOP.getValue();
            case MARKET:
                return StatisticsOrderType.MARKET.getValue();
            default:
                return "";
        }
    }

}
