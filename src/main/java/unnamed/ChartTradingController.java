/*
 * Runs order and position trading on one chart for the trading account that the workspace resolves
 * to. It builds market orders, position-closing orders and protective orders with default
 * take-profit and stop-loss pip distances. It keeps an account subscription alive through
 * onAccountChanged and refreshTasks, and loads positions and orders on the chart executor. The
 * inner TradeEventListener turns account events into panel and chart updates. A placed or rejected
 * order touches the chart only if its client ID was registered in pendingOrderIds, and order
 * events run under the read lock, so a thread holding lockWrite holds them off.
 */
package unnamed;

import android.view.View;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.achartengine.finchart.MainChartTrading;
import org.achartengine.model.LineTradingPosition;

public class ChartTradingController {
    public final TradingChartView chart;
    public VeldeFenTradingAccount account;
    public final ChartParameterProvider service;
    public TradeEventListener tradeListener;
    public PositionsLoadTask positionTask;
    public PositionsLoadTask orderTask;
    /**
     * Outside callers take the write lock through lockWrite; inside this class the read lock is
     * taken only in onOrderEvent.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    // client order IDs waiting for their order event; synchronized on the list itself
    public List pendingOrderIds;

    public ChartTradingController(TradingChartView chart, ChartParameterProvider service) {
        this.chart = chart;
        this.service = service;
        this.account = TradingUtils.getTradingAccount(chart.getWorkspaceConfig(), service);
        VeldeFenTradingSettings tradingSettings = service.getTradingSettings(account);
        // request the order entitlements of the current instrument if they are not known yet
        if (tradingSettings != null && tradingSettings.supportsOrderEntitlements() && service.getEntitlement(account, chart.getWorkspaceConfig().getSymbol()) == null)
            service.closeAccount(account, chart.getWorkspaceConfig().getSymbol());
        pendingOrderIds = new ArrayList();

    }

    public void lockWrite() {
        lock.writeLock().lock();
    }
    public void unlockWrite() {
        // getHoldCount counts only the calling thread's holds, so an unlockWrite with no matching
        // lockWrite on the same thread does nothing instead of throwing
        // IllegalMonitorStateException.
        if (lock.writeLock().getHoldCount() > 0) {
            lock.writeLock().unlock();
        }
    }

    public VeldeFenTradingAccount getAccount() {
        return account;
    }
    public String getCurrency() {
        return service.getAccountInfo(account).getAccountCurrency();
    }

    public void onAccountChanged() {
        final ChartCallbacks callbacks = chart.getLegend().getNavigator();
        final VeldeFenTradingAccount newAccount = TradingUtils.getTradingAccount(chart.getWorkspaceConfig(), service);
        // There are four outcomes. With no previous account, tasks are loaded. With a different
        // account, the old one is unsubscribed and tasks are reloaded. With the same account and
        // ready, it is pushed to the panel. With no account now, the orders view is hidden and the
        // old subscription dropped.
        if (newAccount != null) {
            callbacks.getOrdersView().setVisibility(View.VISIBLE);
            callbacks.getOrdersView().attachChart(chart);
            if (this.account == null) {
                refreshTasks();
            } else if (!this.account.matchesAccount(newAccount)) {
                // another account was selected: drop the old subscription before loading the new one
                unsubscribeAccount(this.account);
                refreshTasks();
            } else if (TradingUtils.isAccountReady(newAccount, service)) {
                callbacks.setAccount(newAccount);
            }
            // Stored after refreshTasks, which resolves the account from the workspace itself
            // instead of reading this field.
            this.account = newAccount;
        } else {
            callbacks.getOrdersView().setVisibility(View.GONE);
            if(this.account != null) {
                unsubscribeAccount(this.account);
                this.account = null;
            }
        }
    }

    public void unsubscribe() {
        if (chart != null) {
            // The account is resolved again instead of read from the field, so this unsubscribes
            // whatever account the workspace points at now.
            final VeldeFenTradingAccount account = TradingUtils.getTradingAccount(chart.getWorkspaceConfig(), service);
            if (account != null) {
                unsubscribeAccount(account);
            }
        }
    }

    public ChartOrder createMarketOrder(OrderSide direction) {
        final VeldeFenTradingSettings tradingSettings = service.getTradingSettings(this.account);
        final InstrumentInformation instrument = service.getInstrumentInfo(
                account, chart.getWorkspaceConfig().getSymbol()
        );
        // With positionDefault false, each distance is null unless its default is on, so the order
        // gets only the enabled legs.
        final Double[] distances = computeDefaultPipDistances( instrument.getMinOrderSize(), false, direction);
        Double takeProfitDistance = distances[0];
        Double stopLossDistance = distances[1];
        Order order = new Order(instrument);

        order.setOrderDuration(tradingSettings.getDefaultMarketOrderDuration());
        // Market orders always start at the instrument's minimum order size.
        order.setAmount(instrument.getMinOrderSize());
        order.setOrderSide(direction);

        if (takeProfitDistance != null) {
            order.setLimitPipsDistance(takeProfitDistance);
            order.getLimitOrder().setPriceAsRate(false);
        }
        if (stopLossDistance != null) {
            order.setStopPipsDistance(stopLossDistance);
            order.getStopOrder().setPriceAsRate(false);
        }
        TradingChartOrder chartOrder = new TradingChartOrder( order );
        return chartOrder;
    }

    public ChartOrder createPositionOrder(PositionInfoWrapper position, OrderType type) {
        InstrumentInformation instrument = service.getInstrumentInfo(
                account,
                chart.getWorkspaceConfig().getSymbol()
        );
        // positionDefault true lets both distances come through whatever the enabled flags say,
        // since either leg may be asked for below.
        final Double[] distances = computeDefaultPipDistances(position.getAmount(), true, position.getDirection());
        Double takeProfitDistance = distances[0];
        Double stopLossDistance = distances[1];
        Order order = new Order(instrument);

        order.setAmount(position.getAmount());
        // The order has the same amount and the opposite side, so it closes the position; for
        // example, a BUY position of 10,000 gets a SELL order of 10,000.
        order.setOrderSide(position.getDirection().getOpposite());
        order.setOrderType(type);

        double orderPrice=0.0D;
        // Take-profit types offset the open price by the take-profit distance with flag false, and
        // stop types by the stop-loss distance with flag true. Any other type leaves the price at
        // 0.0.
        switch (type) {
            case LIMIT:
            case LIMIT_TP:
                orderPrice = TradingUtils.offsetPrice(position.getOpenPrice(), takeProfitDistance,
                        instrument.getPipDecimals(), position.getDirection(), false);
                break;

            case STOP:
            case STOP_LOSS:
                orderPrice = TradingUtils.offsetPrice(position.getOpenPrice(), stopLossDistance,
                        instrument.getPipDecimals(), position.getDirection(), true);
                break;
        }

        order.setPrice(orderPrice);
        // The link goes both ways: the order knows its parent position, and the position lists the
        // order among its related orders.
        order.setParentPosition(position);
        position.addRelatedOrder(order);

        TradingChartOrder chartOrder = new TradingChartOrder( order );
        return chartOrder;
    }

    public ChartOrder createProtectiveOrder(Order existingOrder, OrderType type){
        Order newOrder = existingOrder.clone();
        // The distances are set on the clone, not on existingOrder.
        Double[] distances = computeDefaultPipDistances(newOrder.getAmount(),true,newOrder.getOrderSide());
        Double takeProfitDistance = distances[0];
        Double stopLossDistance = distances[1];
        Order outputOrder = null;
        switch(type){
            case LIMIT:
            case LIMIT_TP:
                newOrder.setLimitPipsDistance(takeProfitDistance);
                newOrder.getLimitOrder().setPriceAsRate(false);
                // The returned chart order wraps only the limit or stop leg, not the cloned
                // parent; for any other type outputOrder is still null when it is wrapped.
                outputOrder = newOrder.getLimitOrder();
                break;
            case STOP:
            case STOP_LOSS:
                newOrder.setStopPipsDistance(stopLossDistance);
                newOrder.getStopOrder().setPriceAsRate(false);
                outputOrder = newOrder.getStopOrder();
                break;
        }
        return new TradingChartOrder(outputOrder);
    }

    public double convertProfit(double clientPrice, ChartOrder chartOrder) {
        // chartOrder must be a TradingChartOrder, otherwise this throws ClassCastException.
        Order order = ((TradingChartOrder)chartOrder).getOrder();
        
        return service.computeProfitLoss(order, order.getPrice(), account);
    }
	public void refreshTasks() {
		if (chart == null) {
			return;
		}
		final VeldeFenTradingAccount account = TradingUtils.getTradingAccount(chart.getWorkspaceConfig(), service);
		if (account == null) {
			return;
		}

		final ChartCallbacks callbacks = chart.getLegend().getNavigator();
		// The listener is made once and reused; each refresh only points it at the current account
		// and panel.
		if (tradeListener == null) {
			tradeListener = new TradeEventListener();
		}
		tradeListener.subscribedAccount = account;
		tradeListener.chartPanel = callbacks;
		// A ready account is pushed at once. Otherwise both flags are cleared, so the panel gets
		// the account only after both load callbacks have set them again.
		if (TradingUtils.isAccountReady(account, service)) {
			callbacks.setAccount(account);
		} else {
			tradeListener.positionsReady = false;
			tradeListener.ordersReady = false;
		}

		//--- positions
		if (positionTask != null && positionTask.getStatus() == AbstractAsyncTask.TaskStatus.RUNNING) {
			positionTask.rerun();
		}
		positionTask = new PositionsLoadTask(account, tradeListener) {
			@Override
			public Void loadPositions(Startable s, VeldeFenTradingAccount account, Object listener) {
				service.getFilteredPositions(account, (TradingEventListener) listener);
				return null;
			}
		};
		// Both load tasks run on the chart's executor and report their results to tradeListener.
		positionTask.start(chart.getServices().getExecutor());

		//--- orders
		if (orderTask != null && orderTask.getStatus() == AbstractAsyncTask.TaskStatus.RUNNING) {
			orderTask.rerun();
		}
		orderTask = new PositionsLoadTask(account, tradeListener) {
			@Override
			public Void loadPositions(Startable s, VeldeFenTradingAccount account, Object listener) {
				service.getFilteredOrders(account, (TradingEventListener) listener);
				return null;
			}
		};
		orderTask.start(chart.getServices().getExecutor());
	}

    public void buyMarket() {
        MainChartTrading tradingChart = chart.getTradingChart();
        tradingChart.addOrderWithLinks(createMarketOrder(OrderSide.BUY));
    }
    public void sellMarket() {
        MainChartTrading tradingChart = chart.getTradingChart();
        tradingChart.addOrderWithLinks(createMarketOrder(OrderSide.SELL));
    }

    public final void unsubscribeAccount(VeldeFenTradingAccount account) {
        // Uses the shared tradeListener, the same one handed to the load tasks.
        service.cancelFilteredOrders( account, tradeListener );
    }

    /**
     * Registers a client order ID whose placed order is to be added to the chart.
     * @param orderId The client order ID.
     * @return true if successfully added.
     */
    public boolean addPendingOrderId(String orderId) {
        synchronized(pendingOrderIds) {
            // The list allows duplicates, so each add needs its own matching remove.
            return pendingOrderIds.add(orderId);
        }
    }

    /**
     * Removes a registered client order ID.
     * @param orderId The client order ID.
     * @return true if successfully removed.
     */
    public boolean removePendingOrderId(String orderId) {
        synchronized(pendingOrderIds) {
            // remove(Object) drops only the first equal ID and returns false when there is none;
            // onOrderEvent relies on this to act only on registered IDs, and only once per
            // registration.
            return pendingOrderIds.remove(orderId);
        }
    }

    /**
     * Drops every registered client order ID, so a restart waits for no earlier order.
     */
    public void clear() {
        synchronized(pendingOrderIds) {
            pendingOrderIds.clear();
        }
    }

    public final Double[] computeDefaultPipDistances(double amount, boolean positionDefault, OrderSide direction) {
        VeldeFenTradingSettings tradingSettings = service.getTradingSettings(account);
        InstrumentInformation instrument = service.getInstrumentInfo(
                account,
                chart.getWorkspaceConfig().getSymbol()
        );
        // Settings are looked up in this order: the chart's stored settings for this account and
        // symbol, then the application context cast to OrderFactory, then fixed distances.
        OrderSettings orderSettings = chart.getServices().getClock().getValue(
                account, instrument.getSymbol()
        );
		if (orderSettings == null) {
			orderSettings = ((OrderFactory) AppGlobals.context.getApplicationContext())
					.createOrder(amount, tradingSettings, direction,
                            service.getPriceBook(account, instrument.getSymbol()),
							instrument.getPipDecimals());
		}

        Double takeProfitDistance, stopLossDistance;
        if (orderSettings != null) {
            // Example: limit disabled, stop enabled and positionDefault false give {null,
            // stopPips}.
            takeProfitDistance = orderSettings.isLimitEnabled() || positionDefault ? orderSettings.getLimitPips() : null;
            stopLossDistance = orderSettings.isStopEnabled() || positionDefault ? orderSettings.getStopPips() : null;
        } else { // no order settings available: fixed default distances
            // Example: take-profit default on, stop-loss off and positionDefault false give
            // {100.0, null}; with positionDefault true the result is {100.0, 50.0}.
            takeProfitDistance = (tradingSettings.isDefaultTakeProfitOn() || positionDefault) ? 100.0 : null;
            stopLossDistance = (tradingSettings.isDefaultStopLossOn() || positionDefault) ? 50.0 : null;
        }
        // Index 0 holds the take-profit distance and index 1 the stop-loss distance; every caller
        // reads them in that order.
        return new Double[]{takeProfitDistance, stopLossDistance};
    }

    //---------------------------------------------------------------------------
    public class TradeEventListener extends TradeEventAdapter {
        // set once the respective list has been loaded
        public volatile boolean positionsReady = false;
        public volatile boolean ordersReady = false;
        /**
         * refreshTasks sets this before the load tasks start.
         */
        public VeldeFenTradingAccount subscribedAccount;

        public ChartCallbacks chartPanel;


        @Override
        public void onOrdersCancelled(List orders) {
            super.onOrdersCancelled(orders);

            // onOrdersCancelled sets positionsReady while onQuotesLoaded sets ordersReady.
            // Whichever arrives second, finding the other flag already set, pushes the account.
            // volatile makes a flag written on one thread visible to a callback on another.
            positionsReady = true;
            if (ordersReady && chartPanel.getOrdersView() != null) {
                chartPanel.setAccount(subscribedAccount);
            }
        }

        @Override
        public void onQuotesLoaded(List quoteWrappers) {
            super.onQuotesLoaded(quoteWrappers);

            ordersReady = true;
            if (positionsReady && chartPanel.getOrdersView() != null) {
                chartPanel.setAccount(subscribedAccount);
            }
        }

        @Override
        public void onPositionEvent(PositionEvent event) {
            super.onPositionEvent(event);
            // Every position event pushes the account again without checking the flags.
            chartPanel.setAccount(subscribedAccount);
        }

        @Override
        public void onOrderEvent(OrderEvent event) {

            super.onOrderEvent(event);

            // The read lock guards only the panel and chart updates; it waits while any thread
            // holds lockWrite.
            lock.readLock().lock();
            try {
                chartPanel.setAccount(subscribedAccount);

                if (event.getOrderStatus() == OrderStatus.PLACED) {
                    MainChartTrading tradingChart = chart.getTradingChart();

                    // Only an order whose ID was registered is added; because the ID is removed at
                    // the same moment, a second PLACED event for it is ignored.
                    if (removePendingOrderId(event.getOrder().getClientOrderID())) {
                        chartPanel.getOrdersView().addOrder(new TradingChartOrder(event.getOrder()));
                        tradingChart.syncLines(chartPanel.getOrdersView().getChartOrders(), chartPanel.getOrdersView().getPositionGroups());
                    }
                }

                if (event.getOrderStatus() == OrderStatus.COMMAND_REJECTED) {
                    MainChartTrading tradingChart = chart.getTradingChart();

                    // A rejected registered order is not added, but the lines are resynced and the
                    // ID is released.
                    if (removePendingOrderId(event.getOrder().getClientOrderID())) {
                        tradingChart.syncLines(chartPanel.getOrdersView().getChartOrders(), chartPanel.getOrdersView().getPositionGroups());
                    }
                }
            } finally {
                lock.readLock().unlock();
            }

            // This runs after the read lock has been released.
            if (event.getOrderStatus() == OrderStatus.CANCELED) {
                chart.notifyChartChanged();
            }
        }

        @Override
        public void onPositionsLoaded(List positionList) {
            super.onPositionsLoaded(positionList);

            MainChartTrading tradingChart = chart.getTradingChart();

            Map trends = tradingChart.getPositionLines();
            // The map's values() view is walked and updated while holding the legend lock.
            synchronized (chart.getLegend().getLock()) {
                Collection<LineTradingPosition> trends3 = trends.values();
                for (LineTradingPosition trend : trends3) {
                    ChartPosition position = trend.w0();

                    // update the expected amount of profit and loss
                    PositionInfoWrapper positionUpdate = service.findPosition(account,
                            position.getPositionId(), position.getInstrument().getSymbol());
                    if (positionUpdate != null) {
                        PositionWrapper positionInfo = ((PositionItem) position).getPositionInfo();

                        List<Order> relatedOrders = positionInfo.getRelatedOrdersList();

                        positionInfo.update(positionUpdate);

                        // set the open profit/loss
                        position.setMarginValue(positionUpdate.getOpenProfitLoss());

                        // the update drops the related orders, so they are added again
                        for (Order o : relatedOrders) {
                            positionInfo.addRelatedOrder(o);
                        }
                    }
                }
                // The chart is redrawn only when at least one position line exists.
                if (!trends3.isEmpty()) {
                    chart.notifyChartChanged();
                }
            }
        }
    }
}
