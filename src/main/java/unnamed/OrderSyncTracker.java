/*
 * Merges the results of two loads, orders and positions, and fires the all-orders-loaded event on
 * the link once both have reported. Each add call decrements a counter that starts at 2 through
 * fireIfComplete, and the call that reaches zero fires with the merged orders, which include
 * orders attached to positions. The position totals are fired as soon as positions arrive.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.position.PositionWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderSyncTracker {
  
  /**
   * One count per expected add call; a third call drives it below zero, so the event fires at most
   * once.
   */
  public final AtomicInteger pendingCount = new AtomicInteger(2);
  public final List<Order> orders = new ArrayList<Order>();
  public final List<PositionWrapper> positions = new ArrayList<PositionWrapper>();
  
  public boolean addOrders(List<Order> orders, VeldeFenTradingLink link) {
    addResults(null, orders);
    return fireIfComplete(link);
  }
  
  public boolean addPositions(List<PositionWrapper> positions, VeldeFenTradingLink link) {
    // collect all related orders
    List<Order> relatedOrders = new ArrayList<Order>();
    for(PositionWrapper position : positions) {
      List<Order> ordersList = position.getRelatedOrdersList();
      // A position with a null related-orders list adds no orders.
      if( ordersList != null ) {
        relatedOrders.addAll(ordersList);
      }
    }
    // add now (adding back related orders)
    addResults(positions, relatedOrders);
    // give totals back to link asap
    link.fireAllPositionsLoaded(this.positions);
    // decrement and notify when complete
    return fireIfComplete(link);
  }
  
  /**
   * Either list may be null and is then skipped.
   */
  public synchronized void addResults(List<PositionWrapper> openPositions, List<Order> openOrders) {
    if( openPositions != null ) {
      this.positions.addAll(openPositions);
    }
    if( openOrders != null ) {
      this.orders.addAll(openOrders);
    }
  }

  public boolean fireIfComplete(VeldeFenTradingLink link) {
    // Exactly one of the two add calls sees zero, whichever finishes last.
    if( pendingCount.decrementAndGet() == 0 ) {
      link.fireAllOrdersLoaded(this.orders);
      return true;
    }
    return false;
  }

}
