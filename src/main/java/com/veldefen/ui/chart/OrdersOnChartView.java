/*
 * Keeps track of which orders and positions are drawn on a trading chart and offers a popup menu
 * that toggles each one. Two snapshots arrive from outside: setOrders keeps only top-level orders,
 * and setPositions keeps the full position list. The shown lists chartOrders and orderGroups are
 * reconciled against these snapshots, and changes reach the chart through syncLines. Additions or
 * chart data that arrive before a snapshot are parked in queuedOrders and queuedOrderGroups, then
 * merged on the next setOrders or setPositions. Reconciliation runs under lock, and the count
 * badges are updated on the UI thread.
 */
package com.veldefen.ui.chart;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.common.trading.NDChartOrderSide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.achartengine.finchart.MainChartTrading;

import unnamed.AppGlobals;
import unnamed.ChartOrder;
import unnamed.ChartPosition;
import unnamed.CollectionUtils;
import unnamed.DrawableIds;
import unnamed.GridPopup;
import unnamed.MenuItemModel;
import unnamed.OrderViewIds;
import unnamed.AppContext;
import unnamed.AppModule;
import unnamed.StringIds;
import unnamed.TradingChartView;
import unnamed.TradingUtils;

/**
 * Inflation creates the shown lists and binds the views, so the list methods assume
 * onFinishInflate has run. attachChart then adopts the lines already on the chart.
 */
public class OrdersOnChartView extends RelativeLayout {

    /**
     * Positions currently drawn on the chart. The list is created empty in onFinishInflate, and
     * its entries are matched to groupSnapshot entries with equals.
     */
    public List orderGroups;
    /**
     * Order lines currently drawn on the chart: selected top-level orders, their take-profit and
     * stop-loss children, and the orders belonging to shown positions.
     */
    public List chartOrders;

    /**
     * Latest full position list from setPositions. It is null until the first call, and while it
     * is null addGroup and reloadFromChart queue instead of applying directly.
     */
    public List groupSnapshot;
    /**
     * Latest top-level orders from setOrders. It is null until the first call, and while it is
     * null addOrder and reloadFromChart queue instead of applying directly.
     */
    public List standaloneOrders;

    /**
     * Hold additions made before the matching snapshot exists; setOrders and setPositions drain
     * them and reset them to null. addGroup also parks a group's orders in queuedOrders, so those
     * orders join chartOrders on the next setOrders, while the group itself waits for
     * setPositions.
     */
    public List queuedOrders, queuedOrderGroups;
    /**
     * Sum of the two badge counts, set on the calling thread by updateCounts; showActionMenu opens
     * the menu only when this is positive.
     */
    public int totalCount = 0;

    public TextView buyCountView, sellCountView;

    public ImageView tradeButton;

    public TradingChartView chartPanel;

    public GridPopup actionMenu;
    public ArrayList menuItems = new ArrayList();

    /**
     * Guards the order and position lists. Java monitors are reentrant, so a method already
     * holding the lock can still call insertOrder or removeOrder, which lock again.
     */
    public Object lock = new Object();

    public OrdersOnChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OrdersOnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List getPositionGroups() {
        return orderGroups;
    }

    /**
     * Returns the first index whose entry equals the given position, or -1 if none does; an empty
     * list returns -1 at once.
     */
    public final int findGroupIndex(List groups,
                               ChartPosition position) {

        for (int i = 0; i < groups.size(); ++i) {
            ChartPosition old = (ChartPosition) groups.get(i);
            if (old.equals(position)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * At the end, refreshCounts runs with both snapshots still null, so both counts are 0 and both
     * badges start hidden.
     */
    public final void bindViews() {
        buyCountView = (TextView) findViewById(OrderViewIds.ordersCount);
        AppContext.applyTypeface(buyCountView, AppGlobals.getAppInstance());

        tradeButton = (ImageView) findViewById(OrderViewIds.ordersButton);

        sellCountView = (TextView) findViewById(OrderViewIds.positionsCount);
        AppContext.applyTypeface(sellCountView, AppGlobals.getAppInstance());

        AppModule.applyImageTint(tradeButton, DrawableIds.ordersIcon,
                AppGlobals.getConfig().getPalette().getPrimaryColor(),
                AppGlobals.getConfig().getPalette().getSecondaryColor(),
                getResources());

        tradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionMenu(view);
            }
        });

        refreshCounts();
    }

    /**
     * Redraws the chart from the current shown lists; before attachChart this does nothing.
     */
    public void pushToChart() {
        if (chartPanel != null) {
            chartPanel.getTradingChart().syncLines(chartOrders, orderGroups);
        }
    }

    /**
     * List.remove(Object) drops only the first equal entry of the order and of each of its
     * children. This method does not call syncLines, so callers must redraw.
     */
    public void removeOrder(ChartOrder order) {
        synchronized (lock) {
            chartOrders.remove(order);
            if (order.hasTakeProfit()) {
                chartOrders.remove(order.getTakeProfit());
            }

            if (order.hasStopLoss()) {
                chartOrders.remove(order.getStopLoss());
            }
        }
    }

    /**
     * reloadFromChart dereferences chartPanel immediately, so chart must be non-null here.
     */
    public void attachChart(TradingChartView chart) {
        this.chartPanel = chart;
        reloadFromChart();
    }


    /**
     * As called by refreshCounts, the first count is the number of standalone orders and drives
     * buyCountView, and the second is the number of positions and drives sellCountView.
     * getContext() must be an Activity, because the badge work is posted with runOnUiThread.
     */
    public void updateCounts(final int buyCount, final int sellCount) {
        totalCount = buyCount + sellCount;

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero count hides its badge and closes an open menu. A non-zero count shows the
                // number and, if the menu is open, closes and reopens it so its items are rebuilt
                // from the current lists; when both counts are non-zero, an open menu is reopened
                // twice.
                if (buyCountView != null) {
                    if (buyCount == 0) {
                        buyCountView.setVisibility(View.GONE);
                        if (actionMenu != null && actionMenu.isShowing())
                            actionMenu.dismiss();
                    } else {
                        buyCountView.setText(String.valueOf(buyCount));
                        buyCountView.setVisibility(View.VISIBLE);
                        if (actionMenu != null && actionMenu.isShowing()) {
                            actionMenu.dismiss();
                            showActionMenu(tradeButton);
                        }
                    }
                }

                if (sellCountView != null) {
                    if (sellCount == 0) {
                        sellCountView.setVisibility(View.GONE);
                        if (actionMenu != null && actionMenu.isShowing())
                            actionMenu.dismiss();
                    } else {
                        sellCountView.setText(String.valueOf(sellCount));
                        sellCountView.setVisibility(View.VISIBLE);
                        if (actionMenu != null && actionMenu.isShowing()) {
                            actionMenu.dismiss();
                            showActionMenu(tradeButton);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps only orders with neither a parent order nor a parent position, so the snapshot and the
     * menu list only top-level orders.
     */
    public void setOrders(List orders) {
        List list = new ArrayList();
        for (int i = 0; i < orders.size(); ++i) {
            if (((ChartOrder) orders.get(i)).getParentOrder() == null
                    && ((ChartOrder) orders.get(i)).getParentPosition() == null) {
                list.add((ChartOrder) orders.get(i));
            }
        }

        // The order of steps matters: counts are refreshed first, then queued orders join
        // chartOrders, and then syncOrders reconciles them against the new snapshot before the
        // redraw. If nothing is shown, no redraw happens.
        synchronized (lock) {
            standaloneOrders = list;
            refreshCounts();

            if (queuedOrders != null) {
                chartOrders.addAll(queuedOrders);
                queuedOrders = null;
            }

            if (!chartOrders.isEmpty()) {
                syncOrders();
                chartPanel.getTradingChart().syncLines(chartOrders, orderGroups);
            }
        }
    }

    /**
     * Stores the position list without filtering. Queued groups then join orderGroups, and
     * syncPositions and a redraw run only when some position is shown.
     */
    public void setPositions(List orderGroups) {
        synchronized (lock) {
            groupSnapshot = orderGroups;
            refreshCounts();

            if (queuedOrderGroups != null) {
                this.orderGroups.addAll(queuedOrderGroups);
                queuedOrderGroups = null;
            }

            if (!this.orderGroups.isEmpty()) {
                syncPositions();
                chartPanel.getTradingChart().syncLines(chartOrders, this.orderGroups);
            }
        }
    }

    /**
     * Creates a new popup on each call and hands it a copy of menuItems, so a later
     * rebuildMenuItems that clears menuItems leaves that copy unchanged.
     */
    public final void showActionMenu(View view) {
        if (totalCount > 0) {
            rebuildMenuItems();

            actionMenu = new GridPopup(getContext(), view);
            actionMenu.setPortraitItems(new ArrayList(menuItems), 0);
            actionMenu.show(false);
        } else {
            Toast.makeText(getContext(),
                    "No orders or positions available", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Counts a null snapshot as 0.
     */
    public final void refreshCounts() {
        updateCounts(
                standaloneOrders == null ? 0 : standaloneOrders.size(),
                groupSnapshot == null ? 0 : groupSnapshot.size());
    }

    /**
     * Walks chartOrders backwards so that removing by index never skips an entry. A shown order
     * equal to a snapshot order is swapped for the snapshot instance, and any other is dropped.
     * For example, with shown [A, A.tp, B], snapshot [A2] equal to A, and A.tp not in the
     * snapshot: index 2 (B) is dropped, index 1 (A.tp) is dropped, and index 0 becomes A2.
     */
    public final void syncOrders() {
        if (standaloneOrders != null) {
            for (int i = chartOrders.size() - 1; i >= 0; --i) {
                ChartOrder order = (ChartOrder) chartOrders.get(i);
                int index = standaloneOrders.indexOf(order);
                if (index < 0) {
                    chartOrders.remove(i);
                } else {
                    chartOrders
                            .set(i, (ChartOrder) standaloneOrders.get(index));
                }
            }
        }

        // Children are re-read from the surviving parents and appended with addAll, which does not
        // check for duplicates. Then the orders of shown positions are added only where they are
        // missing.
        List list = collectLinkedOrders();
        chartOrders.addAll(list);
        addMissingOrders(chartOrders, collectGroupOrders());
    }

    /**
     * Runs the same reconciliation for positions, matched with findGroupIndex. A position absent
     * from the new snapshot is removed together with its orders, and a surviving one is replaced
     * by the snapshot instance. Afterwards, the orders of the remaining positions are added where
     * they are absent.
     */
    public final void syncPositions() {
        if (groupSnapshot != null) {
            for (int i = orderGroups.size() - 1; i >= 0; --i) {
                ChartPosition group = (ChartPosition) orderGroups.get(i);
                int index = findGroupIndex(groupSnapshot, group);
                if (index < 0) {
                    orderGroups.remove(i);
                    // A null iterator is treated as a position with no orders.
                    Iterator iterator = group.iterateListeners();
                    while (iterator != null && iterator.hasNext()) {
                        CollectionUtils.removeItem(chartOrders, (ChartOrder) iterator.next());
                    }
                } else {
                    orderGroups.set(i, (ChartPosition) groupSnapshot.get(index));
                }
            }
        }

        addMissingOrders(chartOrders, collectGroupOrders());
    }

    /**
     * Appends, in order, each item of toInsert that is not already present by equals. Because
     * orders grows during the loop, duplicates within toInsert are added only once.
     */
    public final void addMissingOrders(List orders, List toInsert) {
        for (Object obj : toInsert) {
            ChartOrder o = (ChartOrder) obj;
            if (!orders.contains(o)) {
                orders.add(o);
            }
        }
    }

    /**
     * Applies the same equals-based, order-preserving merge to positions.
     */
    public final void addMissingGroups(List groups, List toInsert) {
        for (Object group : toInsert) {
            if (!groups.contains((ChartPosition) group)) {
                groups.add((ChartPosition) group);
            }
        }
    }

    /**
     * Before the first setOrders, the order and its take-profit and stop-loss are queued for that
     * call; afterwards they go straight into chartOrders. Neither path redraws the chart.
     */
    public void addOrder(ChartOrder order) {
        synchronized (lock) {
            if (standaloneOrders != null) {
                insertOrder(order);
            } else {
                if (queuedOrders == null) {
                    queuedOrders = new ArrayList();
                }

                queuedOrders.add(order);

                if (order.hasTakeProfit()) {
                    queuedOrders.add(order.getTakeProfit());
                }

                if (order.hasStopLoss()) {
                    queuedOrders.add(order.getStopLoss());
                }
            }
        }
    }

    /**
     * After the first setPositions, the group is shown at once. Before that, the group waits in
     * queuedOrderGroups and its orders wait in queuedOrders. Neither path redraws the chart.
     */
    public void addGroup(ChartPosition group) {
        synchronized (lock) {
            if (groupSnapshot != null) {
                insertGroup(group);
            } else {
                if (queuedOrderGroups == null) {
                    queuedOrderGroups = new ArrayList();
                }

                if (queuedOrders == null) {
                    queuedOrders = new ArrayList();
                }

                queuedOrderGroups.add(group);
                Iterator iterator = group.iterateListeners();
                while (iterator.hasNext()) {
                    queuedOrders.add((ChartOrder) iterator.next());
                }
            }
        }
    }

    /**
     * Appends the order, then its take-profit, then its stop-loss, with no duplicate check and no
     * redraw.
     */
    public void insertOrder(ChartOrder order) {
        synchronized (lock) {
            this.chartOrders.add(order);
            if (order.hasTakeProfit()) {
                this.chartOrders.add(order.getTakeProfit());
            }

            if (order.hasStopLoss()) {
                this.chartOrders.add(order.getStopLoss());
            }
        }
    }

    /**
     * The shown lists exist only from this point on; list methods called earlier would dereference
     * null fields.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.chartOrders = new ArrayList();
        this.orderGroups = new ArrayList();

        bindViews();
    }

    /**
     * Shows the group and appends each of its orders to chartOrders, with no duplicate check and
     * no redraw.
     */
    public void insertGroup(ChartPosition group) {
        synchronized (lock) {
            this.orderGroups.add(group);

            Iterator iterator = group.iterateListeners();
            while (iterator.hasNext()) {
                this.chartOrders.add((ChartOrder) iterator.next());
            }
        }
    }

    /**
     * Builds one checkable item per snapshot position, then one per standalone order. Each item
     * starts checked if it is already shown, and its listener carries either the order or the
     * group, with the other left null.
     */
    public final void rebuildMenuItems() {
        menuItems.clear();

        synchronized (lock) {
            if (groupSnapshot != null) {
                for (int i = 0; i < groupSnapshot.size(); ++i) {
                    ChartPosition group = (ChartPosition) groupSnapshot.get(i);
                    String title = groupLabel(group);
                    MenuItemModel menuItem = new MenuItemModel(title, null,
                            true,
                            containsGroup(orderGroups, group));
                    menuItem.setListener(new OrderActionListener(null, group,
                            menuItem));

                    menuItems.add(menuItem);
                }
            }

            if (standaloneOrders != null) {
                for (int i = 0; i < standaloneOrders.size(); ++i) {
                    ChartOrder order = (ChartOrder) standaloneOrders.get(i);
                    String title = orderLabel(order);
                    MenuItemModel menuItem = new MenuItemModel(title, null,
                            true,
                            containsOrder(chartOrders, order));
                    menuItem.setListener(new OrderActionListener(order, null,
                            menuItem));

                    menuItems.add(menuItem);
                }
            }
        }
    }

    /**
     * Gathers the take-profit and stop-loss of each shown order, in list order. The result is not
     * checked against chartOrders, so syncOrders calls this only after stale children are gone.
     */
    public final List collectLinkedOrders() {
        List linked = new ArrayList();
        for (Object chartOrder : chartOrders) {
            ChartOrder order = (ChartOrder) chartOrder;
            if (order.getTakeProfit() != null) {
                linked.add(order.getTakeProfit());
            }

            if (order.getStopLoss() != null) {
                linked.add(order.getStopLoss());
            }
        }

        return linked;
    }


    /**
     * Flattens the orders of all shown positions in list order, skipping any position whose
     * iterator is null.
     */
    public final List collectGroupOrders() {
        List groupedOrders = new ArrayList();
        for (Object orderGroup : orderGroups) {
            ChartPosition group = (ChartPosition) orderGroup;
            Iterator iterator = group.iterateListeners();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    groupedOrders.add((ChartOrder) iterator.next());
                }
            }
        }

        return groupedOrders;
    }

    /**
     * Empties only the shown lists. The snapshots and queues are kept, so the menu still lists
     * everything, now unchecked.
     */
    public void clearAll() {
        synchronized (lock) {
            chartOrders.clear();
            orderGroups.clear();

            if (chartPanel != null) {
                chartPanel.getTradingChart().syncLines(chartOrders, orderGroups);
            }
        }
    }

    public final boolean containsOrder(List orders, ChartOrder order) {
        return orders.contains(order);
    }

    /**
     * Gives the same result as findGroupIndex(groups, group) >= 0.
     */
    public final boolean containsGroup(List groups, ChartPosition group) {
        for (Object g : groups) {
            if (((ChartPosition) g).equals(group)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adopts the lines already on the chart, deciding orders and positions independently. Before a
     * snapshot exists, the chart's data is merged into the queue without duplicates; after that,
     * the shown list is cleared and refilled from the chart's data.
     */
    public final void reloadFromChart() {
        MainChartTrading chart = chartPanel.getTradingChart();

        if (chart == null) {
            return;
        }

        synchronized (lock) {
            List orders = chart.getOrderData();
            if (standaloneOrders == null) {
                if (queuedOrders == null) {
                    queuedOrders = new ArrayList();
                }

                addMissingOrders(queuedOrders, orders);
            } else {
                chartOrders.clear();
                addMissingOrders(chartOrders, orders);
            }

            List groups = chart.getPositionData();
            if (groupSnapshot == null) {
                if (queuedOrderGroups == null) {
                    queuedOrderGroups = new ArrayList();
                }

                addMissingGroups(queuedOrderGroups, groups);
            } else {
                orderGroups.clear();
                addMissingGroups(orderGroups, groups);
            }
        }
    }

    /**
     * Builds "<buy or sell label> <volume> <separator> <price>", with the price formatted to the
     * order's scale decimals. Any side other than BUY or SELL returns null.
     */
    public final String orderLabel(ChartOrder order) {
        NDChartOrderSide side = order.getSide();
        NumberFormat format = TradingUtils.getDecimalFormat(order.getScale()
                .getDecimals());
        String label = null;
        if (side == NDChartOrderSide.BUY) {
            label = getContext().getString(StringIds.buyOrder) + " "
                    + TradingUtils.formatVolume(order.getQuantity()) + " "
                    + getContext().getString(StringIds.priceSeparator)
                    + " " + format.format(order.getPrice());
        } else if (side == NDChartOrderSide.SELL) {
            label = getContext().getString(StringIds.sellOrder) + " "
                    + TradingUtils.formatVolume(order.getQuantity()) + " "
                    + getContext().getString(StringIds.priceSeparator)
                    + " " + format.format(order.getPrice());
        }

        return label;
    }

    /**
     * Builds the same kind of label as orderLabel but puts a colon after the side label and uses
     * the amount and open price, formatted to the instrument's decimals. An unmatched side returns
     * an empty string rather than null.
     */
    public String groupLabel(ChartPosition group) {
        NDChartOrderSide side = group.getSide();
        NumberFormat format = TradingUtils.getDecimalFormat(group
                .getInstrument().getDecimals());
        return NDChartOrderSide.SELL == side ? getContext().getString(
                StringIds.sellPosition)
                + ": "
                + TradingUtils.formatVolume(group.getAmount())
                + " "
                + getContext().getString(StringIds.priceSeparator)
                + " " + format.format(group.getOpenPrice()) : NDChartOrderSide.BUY == side ? getContext().getString(
                StringIds.buyPosition)
                + ": "
                + TradingUtils.formatVolume(group.getAmount())
                + " "
                + getContext().getString(StringIds.priceSeparator)
                + " "
                + format.format(group.getOpenPrice())
                : "";
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass lock.
     */
    public List getChartOrders() {
        return chartOrders;
    }

    /**
     * rebuildMenuItems sets either order or group and leaves the other null.
     */
    public class OrderActionListener implements OnClickListener {

        public ChartOrder order;
        public ChartPosition group;
        public MenuItemModel menuItem;

        public OrderActionListener(ChartOrder order,
                                   ChartPosition orderGroup,
                                   MenuItemModel item) {
            this.order = order;
            this.group = orderGroup;
            this.menuItem = item;
        }

        /**
         * Reads the item's checked state at click time. If checked, it adds the order with its
         * children, or the group with its orders, and redraws; if unchecked, it removes them and
         * redraws. Adding a group does not check for an existing copy.
         */
        @Override
        public void onClick(View view) {
            synchronized (lock) {
                if (menuItem.isChecked()) {
                    if (order != null) {
                        insertOrder(order);
                        chartPanel.getTradingChart().syncLines(chartOrders,
                                orderGroups);
                    }

                    if (group != null) {
                        orderGroups.add(group);
                        Iterator iterator = group.iterateListeners();
                        while (iterator.hasNext()) {
                            chartOrders.add((ChartOrder) iterator.next());
                        }

                        chartPanel.getTradingChart().syncLines(chartOrders,
                                orderGroups);
                    }
                } else {
                    if (order != null) {
                        removeOrder(order);

                        chartPanel.getTradingChart().syncLines(chartOrders,
                                orderGroups);
                    }

                    // Even when the group is not found in orderGroups, each of its orders is still
                    // removed from chartOrders.
                    if (group != null) {
                        int index = findGroupIndex(orderGroups, group);
                        if (index >= 0) {
                            orderGroups.remove(index);
                        }
                        Iterator iterator = group.iterateListeners();
                        while (iterator.hasNext()) {
                            CollectionUtils.removeItem(chartOrders, (ChartOrder) iterator
                                    .next());
                        }

                        chartPanel.getTradingChart().syncLines(chartOrders,
                                orderGroups);
                    }
                }
            }
        }
    }
}
