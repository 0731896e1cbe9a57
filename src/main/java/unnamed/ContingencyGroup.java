package unnamed;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders that are linked by contingency (an OCO set, for example): the orders, the contingency
 * order ids they name (each id once, in the order first seen) and the kind of link.
 */
public class ContingencyGroup {
    public final List<Order> orders = new ArrayList<Order>();
    public final List<String> orderIds = new ArrayList<String>();
    public OrderContingentType contingentType;

    public void addOrder(Order order) {
        orders.add(order);
    }

    /**
     * Adds the ids the group does not hold yet; a null list adds nothing.
     */
    public void addContingencyOrderIds(List<String> ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            if (!orderIds.contains(id)) {
                orderIds.add(id);
            }
        }
    }

    public List<Order> getOrders() {
        return orders;
    }

    public List<Order> getMembers() {
        return orders;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    public OrderContingentType getContingentType() {
        return contingentType;
    }

    public void setContingentType(OrderContingentType contingentType) {
        this.contingentType = contingentType;
    }
}
