package com.veldefen.trade.api;

import com.veldefen.trade.api.notification.DirtyOrderModificationListener;
import com.veldefen.trade.commons.order.Order;

/**
 * VeldeFenTradingLink.forceCustomActions returns this. Each order call carries a CustomOrderAction
 * that says whether the order is being added or edited.
 */
public interface ChartOrderNotifier {

    void submitOrderAction(Order order, CustomActions.CustomOrderAction action);

    void notifyChartOnDirtyOrderChange(Order order, CustomActions.CustomOrderAction action);

    void addDirtyOrderModificationListener(DirtyOrderModificationListener listener);

    void removeDirtyOrderModificationListener(DirtyOrderModificationListener listener);

    boolean beginEditingOrderLine(Order order);

    void cancelOrderLine(Order order, CustomActions.CustomOrderAction action);
}
