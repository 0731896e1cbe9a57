package com.veldefen.trade.commons.order;

import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.OrderChangeListener;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

/**
 * An order object represents a single financial order.
 *
 */
public class Order implements Comparable<Order> {

    /**
     * Every new order gets a client ID made of this prefix and a random UUID.
     */
    public static final String NEXT_CLIENT_ORDER_ID_PREFIX = "ND-";

    private String orderID = "";
    private String clientOrderID = "";
    private String extClientID = "";
    private OrderType orderType;
    private InstrumentInformation instrumentInformation;
    private OrderSide orderSide = OrderSide.BUY;
    private double amount;
    private double filledAmount;
    private double priceRate;
    private double maxFillPrice;
    private OrderTimeInForceType orderDuration;
    private Date expiryDate;

    /**
     * Transaction time of this order.
     */
    private Date transactionTime = new Date();

    /**
     * The time when this order should become active
     */
    private Date activeAtTime = null;

    private TrailingType trailingType;
    private double fluctuatePoints;

    /**
     * The client defined identifier of a track, using which several
     * orders can be associated/grouped together.
     */
    private String track = "";

    /**
     * clone and editFrom copy this list, but the setter keeps the caller's list and the getter
     * returns the live one.
     */
    private List<String> contingencyOrderIds = new LinkedList<String>();
    private double lastPrice;
    private OrderContingentType contingentType;

    /**
     * Child links: a child stored here always has this order as its parentOrder. setRelatedOrder
     * puts any limit type in limitOrder and any other type in stopOrder.
     */
    private Order limitOrder;
    private Order stopOrder;
    /**
     * parentOrder and parentPosition are set through setters that clear the other, so a child is
     * measured against one of them.
     */
    private Order parentOrder;
    private PositionWrapper parentPosition;
    /**
     * When true, priceRate is the value that is kept and priceDistance is derived from it. When
     * false, priceDistance is kept and priceRate is derived.
     */
    private boolean priceAsRate;

    /**
     * Relative distance to parent's price value
     */
    private double priceDistance;

    /**
     * List of order change listener
     */
    private List<OrderChangeListener> changeListenerList = new ArrayList<OrderChangeListener>();

    /**
     * The last known trigger side of this order, or null if none is known.
     */
    private OrderSide triggerSide = null;

    /**
     * Type, side, duration and track become null, replacing the BUY default. With zero distances
     * no child orders are created.
     */
    public Order(InstrumentInformation ii) {
        this(null, ii, null, 0.0, 0.0, null, 0.0, 0.0, null);
    }


    /**
     * Create a market order.
     *
     * @param instrumentInformation the instrument of the order.
     * @param orderSide             order side.
     * @param orderAmount           order amount.
     * @param track                 order track.
     * @param activeInForceType     order time in force.
     * @return the created market order.
     */
    public static Order createMarketOrder(InstrumentInformation instrumentInformation, OrderSide orderSide, double orderAmount, String track, OrderTimeInForceType activeInForceType) {
        return new Order(OrderType.MARKET, instrumentInformation, orderSide, orderAmount, 0, activeInForceType, 0, 0, track);
    }

    /**
     * Create an order which is a market order plus a relational stop or limit order.
     *
     * @param instrumentInformation the instrument of the order.
     * @param orderSide             order side.
     * @param orderAmount           order amount.
     * @param limitOrderDistance    distance of related limit order, either equal to 0 or something non-zero.
     * @param stopOrderDistance     distance of the related stop order, either equal to 0 or something non-zero.
     * @param track                 order track.
     * @param activeInForceType     order time in force.
     * @return the created market order.
     */
    public static Order createMarketOrder(InstrumentInformation instrumentInformation, OrderSide orderSide, double orderAmount,
                                          double limitOrderDistance, double stopOrderDistance, String track, OrderTimeInForceType activeInForceType) {
        // A distance of zero means the matching limit or stop child is not created.
        return new Order(OrderType.MARKET, instrumentInformation, orderSide, orderAmount, 0, activeInForceType, limitOrderDistance, stopOrderDistance, track);
    }


    /**
     * Create an order.
     */
    public Order(OrderType orderType, InstrumentInformation instrumentInformation,
                 OrderSide orderSide, double orderAmount, double orderPrice,
                 OrderTimeInForceType activeInForceType, double limitOrderDistance, double stopOrderDistance, String track) {

        // Clones and editFrom overwrite this fresh ID with the source's ID.
        clientOrderID = getNextClientOrderID();
        this.orderType = orderType;
        this.instrumentInformation = instrumentInformation;
        this.orderSide = orderSide;
        amount = orderAmount;
        priceRate = orderPrice;
        maxFillPrice = 0;
        orderDuration = activeInForceType;
        this.track = track;

        trailingType = TrailingType.NONE;
        fluctuatePoints = 0;

        priceAsRate = true;

        // Children are added last because they copy side, amount, track and instrument from the
        // fields set above.
        if (TradingUtilities.differentFromZero(limitOrderDistance)) {
            addLimitOrder(limitOrderDistance);
        }
        if (TradingUtilities.differentFromZero(stopOrderDistance)) {
            addStopOrder(stopOrderDistance);
        }
    }

    /**
     * Create a deep clone of this order
     *
     * @return a deep clone of this order
     */
    public Order clone() {
        // The distances are zero, so no children are created here; they are cloned below instead.
        // transactionTime, activeAtTime and the listeners are not copied, so the clone has a new
        // time, no activation time and no listeners.
        Order order = new Order(this.orderType, instrumentInformation, this.orderSide, amount, priceRate, orderDuration, 0, 0, track);

        // The clone points at the same parent, but the parent's limitOrder or stopOrder still
        // refers to the original. The values recomputed here are overwritten by the copied rate
        // and distance below.
        if (null != parentOrder) {
            order.setParentOrder(parentOrder);
        }
        if (null != parentPosition) {
            order.setParentPosition(parentPosition);
        }
        // Keeping the source's IDs makes the clone hash and compare equal to the source.
        order.clientOrderID = clientOrderID;
        order.extClientID = extClientID;
        order.orderID = orderID;

        order.contingentType = contingentType;
        order.contingencyOrderIds = new LinkedList<String>(contingencyOrderIds);

        order.triggerSide = triggerSide;
        order.lastPrice = lastPrice;
        order.maxFillPrice = maxFillPrice;
        order.priceRate = priceRate;
        order.priceAsRate = priceAsRate;
        order.priceDistance = priceDistance;
        order.contingentType = contingentType;
        order.trailingType = trailingType;
        order.fluctuatePoints = fluctuatePoints;
        order.filledAmount = filledAmount;
        order.contingencyOrderIds = new LinkedList<String>(contingencyOrderIds);

        // setRelatedOrder forces the child type to LIMIT_TP or STOP_LOSS. It then reparents the
        // child to the clone, which recomputes the child's derived value against the clone's
        // price.
        if (limitOrder != null) {
            order.setRelatedOrder(limitOrder.clone());
        }
        if (stopOrder != null) {
            order.setRelatedOrder(stopOrder.clone());
        }

        order.expiryDate = expiryDate;

        return order;
    }

    /**
     * Compare this order to the provided one and returns:
     * <p/>
     * <ul>
     * <li><i>less</i> than <i>zero</i> if this order is smaller than the provided one.</li>
     * <li><i>zero</i> if this order is equal to the provided one.</li>
     * <li><i>greater</i> than <i>zero</i> if this order is greater than the provided one.</li>
     * </ul>
     *
     * @return the result of comparing the prices of both orders.
     */
    public int compareTo(Order o) {
        // Orders are ordered by price rate alone, so equal prices compare as 0 whatever their IDs.
        return Double.compare(priceRate, o.getPrice());
    }


    /**
     * Add a limit order to this order.
     *
     * @param limitOrderPriceDistance limit price distance from the master order price.
     */
    private void addLimitOrder(double limitOrderPriceDistance) {
        // A LIMIT_TP or STOP_LOSS order cannot have children, so links are only one level deep.
        // The call is logged and ignored.
        if (this.isRelational()) {
            TradingUtilities.LOGGER.log(Level.SEVERE, "Cannot add a LIMIT_TP to another relational order.");
            return;
        }
        // The child takes the opposite side, the same amount and track, and GTC duration.
        Order lo = createOrder(instrumentInformation, orderSide.getOpposite(), OrderType.LIMIT_TP, amount, track);
        setRelatedOrder(lo);
        // The child is linked before the distance is set so that its rate can be derived from this
        // order's price. Example: a BUY parent at 1.2000 with distance 0.0050 gives a limit at
        // 1.2050.
        lo.setPriceDistance(limitOrderPriceDistance);
    }

    /**
     * Add a limit order to this order.
     *
     * @param rate rate price of the limit order.
     */
    private void addLimitOrderAsRate(double rate) {
        if (this.isRelational()) {
            TradingUtilities.LOGGER.log(Level.SEVERE, "Cannot add a LIMIT_TP to another relational order.");
            return;
        }
        Order lo = createOrder(instrumentInformation, orderSide.getOpposite(), OrderType.LIMIT_TP, amount, track);
        setRelatedOrder(lo);
        // Setting the rate makes the child derive its distance from it. Example: a BUY parent at
        // 1.2000 and a limit at 1.2030 give a distance of 0.0030.
        lo.setPrice(rate);
    }

    /**
     * Add a stop order to this order.
     *
     * @param stopOrderPriceDistance stop price distance.
     */
    private void addStopOrder(double stopOrderPriceDistance) {
        if (this.isRelational()) {
            TradingUtilities.LOGGER.log(Level.SEVERE, "Cannot add a STOP_LOSS to another relational order.");
            return;
        }
        Order so = createOrder(instrumentInformation, orderSide.getOpposite(), OrderType.STOP_LOSS, amount, track);
        setRelatedOrder(so);
        // For a stop the sign is reversed. Example: a BUY parent at 1.2000 with distance 0.0050
        // gives a stop at 1.1950.
        so.setPriceDistance(stopOrderPriceDistance);
    }

    /**
     * Add a stop order to this order.
     *
     * @param rate rate price of the stop order.
     */
    private void addStopOrderAsRate(double rate) {
        if (this.isRelational()) {
            TradingUtilities.LOGGER.log(Level.SEVERE, "Cannot add a STOP_LOSS to another relational order.");
            return;
        }
        Order so = createOrder(instrumentInformation, orderSide.getOpposite(), OrderType.STOP_LOSS, amount, track);
        setRelatedOrder(so);
        so.setPrice(rate);
    }

    /**
     * Create an order.
     *
     * @param instrumentInformation information of the instrument.
     * @param orderSide             order side.
     * @param orderType             order type.
     * @param amount                order amount.
     * @param track                 order track.
     * @return an order with the specified information.
     */
    public static Order createOrder(InstrumentInformation instrumentInformation, OrderSide orderSide, OrderType orderType, double amount, String track) {
        // Created with price 0, GTC duration and no children.
        return new Order(orderType, instrumentInformation, orderSide, amount, 0, OrderTimeInForceType.GTC, 0, 0, track);
    }

    /**
     * Add a change listener to this order.
     *
     * @param listener change listener.
     */
    public void addChangeListener(OrderChangeListener listener) {
        // Listeners are only notified when the order type changes. Adding the same listener twice
        // makes it fire twice.
        changeListenerList.add(listener);
    }

    public void addContingencyOrderId(String contingentOrderId) {
        contingencyOrderIds.add(contingentOrderId);
    }

    /**
     * Edit this order from the provided one.
     *
     * @param order order to edit from.
     */
    public void editFrom(Order order) {
        // extClientID, filledAmount, triggerSide, activeAtTime, parentOrder and the listeners keep
        // their current values. parentPosition is copied without recomputing price or distance.
        orderID = order.orderID;
        clientOrderID = order.clientOrderID;
        orderType = order.orderType;
        instrumentInformation = order.instrumentInformation;
        orderSide = order.orderSide;
        amount = order.amount;
        priceRate = order.priceRate;
        orderDuration = order.orderDuration;
        expiryDate = order.expiryDate;
        transactionTime = order.transactionTime;
        track = order.track;
        contingencyOrderIds = new LinkedList<String>(order.contingencyOrderIds);
        contingentType = order.contingentType;
        lastPrice = order.lastPrice;
        trailingType = order.trailingType;
        fluctuatePoints = order.fluctuatePoints;
        priceAsRate = order.priceAsRate;
        priceDistance = order.priceDistance;
        parentPosition = order.parentPosition;
        maxFillPrice = order.maxFillPrice;

        // Children are cloned, not shared. A child missing in the source is detached here.
        if (order.limitOrder != null) {
            setRelatedOrder(order.limitOrder.clone());
        } else {
            removeLimitOrder();
        }
        if (order.stopOrder != null) {
            setRelatedOrder(order.stopOrder.clone());
        } else {
            removeStopOrder();
        }
    }

    /**
     * The hashCode of an Order is defined as the hashCode of the orderID, if not null, or for an empty orderID of the clientOrderID.
     * <i>Note:</i> that this approach can result in clashes for orders with empty or equal orderID, but with different clientOrderID fields.
     *
     * @return A hash code value for this order.
     */
    @Override
    public int hashCode() {
        // A null or blank orderID falls back to clientOrderID. If both are null, the hash is that
        // of "".
        if (null == orderID || orderID.trim().length() == 0)
            return (null == clientOrderID ? "" : clientOrderID).hashCode();
        else
            return orderID.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Equal hash codes make two orders equal, so equality follows the same
        // orderID-or-clientOrderID rule as hashCode.
        return ((obj instanceof Order) && this.hashCode() == obj.hashCode());
    }

    public Date getActiveAtTime() {
        return activeAtTime;
    }

    public String getAllFields() {
        StringBuilder sb = new StringBuilder();
        sb.append("Order [");
        sb.append("orderID=" + orderID);
        sb.append(", ");
        sb.append("clientOrderID=" + clientOrderID);
        sb.append(", ");
        sb.append("extClientID=" + extClientID);
        sb.append(", ");
        sb.append("orderType=" + orderType);
        sb.append(", ");
        sb.append("instrumentInformation=" + instrumentInformation);
        sb.append(", ");
        sb.append("orderSide=" + orderSide);
        sb.append(", ");
        sb.append("amount=" + amount);
        sb.append(", ");
        sb.append("filledAmount=" + filledAmount);
        sb.append(", ");
        sb.append("price=" + priceRate);
        sb.append(", ");
        sb.append("lastPrice=" + lastPrice);
        sb.append(", ");
        sb.append("orderDuration=" + orderDuration);
        sb.append(", ");
        sb.append("isRelatedToPosition=" + isRelatedToPosition());
        sb.append(", ");
        sb.append("limitPriceDistance=" + getLimitPriceDistance());
        sb.append(", ");
        sb.append("stopPriceDistance=" + getStopPriceDistance());
        sb.append(", ");
        sb.append("time=" + transactionTime);
        sb.append(", ");
        sb.append("track=" + track);
        sb.append(", ");
        sb.append("relatedOrderIds=" + contingencyOrderIds);
        sb.append(", ");
        sb.append("contingentType=" + contingentType);
        sb.append(", ");
        sb.append("triggerSide=" + triggerSide);
        sb.append("]");

        return sb.toString();
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Get the client order ID.
     *
     * @return the client order ID.
     */
    public String getClientOrderID() {
        return clientOrderID;
    }

    public List<String> getContingencyOrderIds() {
        return contingencyOrderIds;
    }

    public OrderContingentType getContingentType() {
        return contingentType;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getExtClientID() {
        return extClientID;
    }

    public double getFilledAmount() {
        return filledAmount;
    }

    public double getFluctuatePoints() {
        return fluctuatePoints;
    }

    public InstrumentInformation getInstrumentInformation() {
        return instrumentInformation;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public Order getLimitOrder() {
        return limitOrder;
    }

    public double getLimitPipsDistance() {
        // Converts a price distance to pips. Example: with a factor of 10000, 0.0050 becomes 50.
        return getLimitPriceDistance() * instrumentInformation.getTenPowerOfPipDecimals();
    }

    public double getLimitPriceDistance() {
        double d = 0;
        if (null != limitOrder) {
            d = limitOrder.getPriceDistance();
        }
        return d;
    }

    public double getMaxFillPrice() {
        return maxFillPrice;
    }

    public OrderTimeInForceType getOrderDuration() {
        return orderDuration;
    }

    public String getOrderID() {
        return orderID;
    }

    public OrderSide getOrderSide() {
        return orderSide;
    }

    /**
     * Returns +1 or -1 relative to the parent order or position, or 0 when there is no parent.
     */
    public int getOrderSign() {
        if (parentOrder != null) {
            return getOrderSignByParentSide(parentOrder.getOrderSide());
        } else if (parentPosition != null) {
            return getOrderSignByParentSide(parentPosition.getDirection());
        }
        return 0;
    }

    /**
     * A limit lies above a BUY parent (+1) and below a SELL parent (-1); every other type is the
     * reverse. parentSide must not be null.
     */
    public int getOrderSignByParentSide(OrderSide parentSide) {
        boolean parentBuyPosition = parentSide.equals(OrderSide.BUY);
        if (this.isLimit()) {
            return parentBuyPosition ? 1 : -1;
        } else {
            return parentBuyPosition ? -1 : 1;
        }
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public Order getParentOrder() {
        return parentOrder;
    }

    public PositionWrapper getParentPosition() {
        return parentPosition;
    }

    /**
     * Relative to a parent order, this uses the distance that parent stores for its child.
     * Relative to a position, it uses the open price minus this rate without the sign. Example:
     * open 1.2000, rate 1.1950, factor 10000 gives 50.
     */
    public double getPipsDistance() {
        if (!isRelational()) {
            return 0;
        }
        // This holds the pip scaling factor, not a distance.
        double distanceInPips = instrumentInformation.getTenPowerOfPipDecimals();
        if (parentOrder != null) {
            // the other order is a master order
            if (isLimit()) {
                return distanceInPips * parentOrder.getLimitPriceDistance();
            } else {
                return distanceInPips * parentOrder.getStopPriceDistance();
            }
        } else if (parentPosition != null) {
            // the other order is a position
            return distanceInPips * (parentPosition.getOpenPrice() - priceRate);
        }
        return 0;
    }

    public double getPrice() {
        return priceRate;
    }

    public double getPriceDistance() {
        return priceDistance;
    }

    public Order getStopOrder() {
        return stopOrder;
    }

    public double getStopPipsDistance() {
        return getStopPriceDistance() * instrumentInformation.getTenPowerOfPipDecimals();
    }

    public double getStopPriceDistance() {
        double d = 0;
        if (null != stopOrder) {
            d = stopOrder.getPriceDistance();
        }
        return d;
    }

    public String getTrack() {
        return track;
    }

    public TrailingType getTrailingType() {
        return trailingType;
    }

    public Date getTransactionTime() {
        return transactionTime;
    }

    public OrderSide getTriggerSide() {
        return triggerSide;
    }

    /**
     * Check if this order has a relation to a limit order.
     *
     * @return true if this order has a limit order, false otherwise.
     */
    public boolean hasLimit() {
        return null != limitOrder;
    }

    /**
     * Check if this order has a (non-empty) orderID associated with it.
     * <p/>
     * For an order to have an orderID associated with it, the <code>orderID</code>
     * field needs to be non-null and represent a parsable long, which is
     * greater than zero.
     *
     * @return <em>true</em> if this order has a <code>orderID</code> field set, <em>false</em> otherwise.
     */
    public boolean hasOrderID() {
        boolean result = false;
        try {
            // Surrounding whitespace is ignored. A non-numeric, zero or negative ID gives false,
            // and the parse exception is swallowed.
            result = (null != orderID && orderID.trim().length() > 0 && Long.parseLong(orderID.trim()) > 0);
        } catch (NumberFormatException nfe) {
        }
        return result;
    }

    /**
     * Check if this order has a relation to a stop order.
     *
     * @return true if this order has a stop order, false otherwise.
     */
    public boolean hasStop() {
        return null != stopOrder;
    }

    /**
     * Checks whether this order is limit type
     *
     * @return true if this order is limit type, false otherwise.
     */
    public boolean isLimit() {
        return OrderType.LIMIT.equals(orderType) || OrderType.LIMIT_TP.equals(orderType);
    }

    public boolean isPriceAsRate() {
        return priceAsRate;
    }

    /**
     * Whether this order has a relation to a master order, that is is a limit
     * or stop order linked to another standard order.
     *
     * @return true if this order has a parent order, false otherwise.
     */
    public boolean isRelatedToOrder() {
        return null != parentOrder;
    }

    public boolean isRelatedToPosition() {
        return null != parentPosition;
    }

    /**
     * Relational types are exactly the two types setRelatedOrder gives to children.
     */
    public boolean isRelational() {
        return OrderType.LIMIT_TP.equals(orderType) || OrderType.STOP_LOSS.equals(orderType);
    }

    /**
     * Checks whether this order is stop type
     *
     * @return true if this order is stop type, false otherwise.
     */
    public boolean isStop() {
        // STOP_LIMIT also counts as stop, so setRelatedOrder would place it in the stop slot.
        return OrderType.STOP.equals(orderType) || OrderType.STOP_LOSS.equals(orderType) || OrderType.STOP_LIMIT.equals(orderType);
    }

    /**
     * Is this a special trailing type order.
     *
     * @return true if this order is a trailing order, false otherwise.
     */
    public boolean isTrailingOrder() {
        return (null != trailingType && !TrailingType.NONE.equals(trailingType));
    }

    /**
     * Remove limit order
     */
    public void removeLimitOrder() {
        if (null != limitOrder) {
            // Detaching clears both parent links. The child keeps its last rate and distance,
            // since nothing is recomputed without a parent.
            limitOrder.setParentOrder(null);
            limitOrder = null;
        }
    }

    /**
     * Remove the related limit or stop order
     */
    public void removeRelatedOrder(Order relatedOrder) {
        if (null != relatedOrder) {
            if (relatedOrder.isLimit()) {
                removeLimitOrder();
            } else {
                removeStopOrder();
            }
        }
    }

    /**
     * Remove stop order
     */
    public void removeStopOrder() {
        if (null != stopOrder) {
            stopOrder.setParentOrder(null);
            stopOrder = null;
        }
    }

    /**
     * Only amount, children, duration and trailing settings are copied; side, type and price stay
     * as they are.
     */
    public void reset(Order from) {
        setAmount(from.getAmount());
        Order lo = from.getLimitOrder();
        if (null != lo) {
            setRelatedOrder(lo.clone());
        } else {
            removeLimitOrder();
        }
        Order so = from.getStopOrder();
        if (null != so) {
            setRelatedOrder(so.clone());
        } else {
            removeStopOrder();
        }
        setOrderDuration(from.getOrderDuration());
        // The trailing type must be set before the fluctuate points, because setting NONE zeroes
        // the points.
        setTrailingType(from.getTrailingType());
        setFluctuatePoints(from.getFluctuatePoints());
    }

    public void setActiveAtTime(Date activeAtTime) {
        this.activeAtTime = activeAtTime;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setClientOrderID(String clientOrderID) {
        this.clientOrderID = clientOrderID;
    }

    public void setContingencyOrderIds(List<String> contingentOrderIds) {
        this.contingencyOrderIds = contingentOrderIds;
    }

    public void setContingentType(OrderContingentType contingentType) {
        this.contingentType = contingentType;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setExtClientID(String extClientID) {
        this.extClientID = extClientID;
    }

    public void setFilledAmount(double filledAmount) {
        this.filledAmount = filledAmount;
    }

    public void setFluctuatePoints(double fluctuatePoints) {
        this.fluctuatePoints = fluctuatePoints;
    }

    public void setInstrumentInformation(InstrumentInformation instrumentInformation) {
        this.instrumentInformation = instrumentInformation;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setLimitPipsDistance(double limitPipsDistance) {
        // Example: with a factor of 10000, 50 pips becomes a price distance of 0.0050.
        setLimitPriceDistance(limitPipsDistance / instrumentInformation.getTenPowerOfPipDecimals());
    }

    /**
     * With no limit child, one is created. On a relational order this only logs and nothing
     * changes.
     */
    public void setLimitPrice(double rate) {
        if (null != limitOrder) {
            limitOrder.setPrice(rate);
        } else {
            addLimitOrderAsRate(rate);
        }
    }

    public void setLimitPriceDistance(double limitPriceDistance) {
        if (null != limitOrder) {
            limitOrder.setPriceDistance(limitPriceDistance);
        } else {
            addLimitOrder(limitPriceDistance);
        }
    }

    /**
     * Max fill price
     *
     * @param maxFillPrice max fill price
     */
    public void setMaxFillPrice(double maxFillPrice) {
        this.maxFillPrice = maxFillPrice;
    }

    public void setOrderDuration(OrderTimeInForceType orderDuration) {
        this.orderDuration = orderDuration;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setOrderSide(OrderSide orderSide) {
        this.orderSide = orderSide;
    }

    /**
     * Set the type used for this order.
     *
     * @param orderType order type.
     */
    public void setOrderType(OrderType orderType) {
        // The argument must not be null. Listeners fire only when the type actually changes.
        boolean orderTypeChanged = !orderType.equals(this.orderType);
        this.orderType = orderType;
        if (orderTypeChanged) fireStateChanged();
    }

    /**
     * Set the position to be related with this order.
     *
     * @param relatedPosition position related to this order.
     */
    public void setParentPosition(PositionWrapper relatedPosition) {
        // Only this side of the link changes; a former parent order still holds this order as its
        // child.
        parentOrder = null;
        parentPosition = relatedPosition;
        updateCounterPrice();
    }

    public void setPipsDistance(double pipsDistance) {
        // The distance becomes the kept value, and the rate follows the parent.
        priceAsRate = false;
        priceDistance = pipsDistance / instrumentInformation.getTenPowerOfPipDecimals();
        updatePriceRateFromPriceDistance();
    }

    /**
     * Set the order price.
     */
    public void setPrice(double priceRate) {
        // The rate becomes the kept value. Children kept by distance move with this price;
        // children kept by rate get a new distance.
        priceAsRate = true;
        this.priceRate = priceRate;
        updatePriceDistanceFromPriceRate();
        if (null != stopOrder) {
            stopOrder.updateCounterPrice();
        }
        if (null != limitOrder) {
            limitOrder.updateCounterPrice();
        }
    }

    public void setPriceAsRate(boolean priceAsRate) {
        this.priceAsRate = priceAsRate;
    }

    public void setPriceDistance(double priceDistance) {
        priceAsRate = false;
        this.priceDistance = priceDistance;
        updatePriceRateFromPriceDistance();
    }

    /**
     * Set a limit or stop order to be related with this order.
     *
     * @param limitOrder the related limit or stop order
     */
    public void setRelatedOrder(Order limitOrder) {
        // A child already in the same slot is detached before being replaced. The parent is set
        // last so the child's derived value is computed against this order.
        if (null != limitOrder) {
            if (limitOrder.isLimit()) {
                removeLimitOrder();
                this.limitOrder = limitOrder;
                this.limitOrder.setOrderType(OrderType.LIMIT_TP);
            } else {
                removeStopOrder();
                stopOrder = limitOrder;
                this.stopOrder.setOrderType(OrderType.STOP_LOSS);
            }
            limitOrder.setParentOrder(this);
        }
    }

    public void setStopPipsDistance(double stopPipsDistance) {
        setStopPriceDistance(stopPipsDistance / instrumentInformation.getTenPowerOfPipDecimals());
    }

    public void setStopPrice(double rate) {
        if (null != stopOrder) {
            stopOrder.setPrice(rate);
        } else {
            addStopOrderAsRate(rate);
        }
    }

    public void setStopPriceDistance(double stopPriceDistance) {
        if (null != stopOrder) {
            stopOrder.setPriceDistance(stopPriceDistance);
        } else {
            addStopOrder(stopPriceDistance);
        }
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setTrailingType(TrailingType trailingType) {
        this.trailingType = trailingType;
        // A null or NONE type always clears the fluctuate points.
        if (null == trailingType || trailingType.equals(TrailingType.NONE)) {
            fluctuatePoints = 0;
        }
    }

    public void setTransactionTime(Date time) {
        this.transactionTime = time;
    }

    /**
     * Set a new trigger state for this order.
     *
     * @param triggerState the new trigger side
     */
    public void setTriggerSide(OrderSide triggerState) {
        this.triggerSide = triggerState;
    }

    private static String getNextClientOrderID() {
        return NEXT_CLIENT_ORDER_ID_PREFIX + UUID.randomUUID().toString();
    }


    private void fireStateChanged() {
        // The size is read once, so listeners added during notification are not called in this
        // pass.
        int len = changeListenerList.size();
        for (int i = 0; i < len; ++i) {
            OrderChangeListener listener = changeListenerList.get(i);
            listener.orderStateChanged();
        }
    }

    private void updateCounterPrice() {
        if (priceAsRate) {
            updatePriceDistanceFromPriceRate();
        } else {
            updatePriceRateFromPriceDistance();
        }
    }

    private void updatePriceDistanceFromPriceRate() {
        if (null != parentOrder) {
            // A distance is positive when the child is on its expected side. Example: a BUY parent
            // at 1.2000 and a stop at 1.1950 give -1 × -0.0050 = 0.0050.
            priceDistance = getOrderSignByParentSide(parentOrder.getOrderSide()) * (priceRate - parentOrder.getPrice());
        } else if (null != parentPosition) {
            priceDistance = getOrderSignByParentSide(parentPosition.getDirection()) * (priceRate - parentPosition.getOpenPrice());
        }
    }

    private void updatePriceRateFromPriceDistance() {
        if (null != parentOrder) {
            // The inverse of the above: with a BUY parent at 1.2000 and a stop distance of 0.0050,
            // the rate is 1.2000 - 0.0050 = 1.1950.
            priceRate = parentOrder.getPrice() + getOrderSignByParentSide(parentOrder.getOrderSide()) * priceDistance;
        } else if (null != parentPosition) {
            priceRate = parentPosition.getOpenPrice() + getOrderSignByParentSide(parentPosition.getDirection()) * priceDistance;
        }
    }

    private void setParentOrder(Order relatedToOrder) {
        parentPosition = null;
        parentOrder = relatedToOrder;
        updateCounterPrice();
    }

    public String toLogFormat() {
        String positionRelated = (isRelatedToPosition() ? " related, " : " ");

        NumberFormat priceFormat = TradingUtilities.getPriceDecimalFormat(instrumentInformation.getAllDecimals());
        String str = "";
        String str1 = "";
        if (hasStop()) {
            double d = getStopPriceDistance();
            str1 = " stop: " + priceFormat.format(priceRate + stopOrder.getOrderSignByParentSide(orderSide) * d);
        }
        if (hasLimit()) {
            double d = getLimitPriceDistance();
            str = " limit: " + priceFormat.format(priceRate + limitOrder.getOrderSignByParentSide(orderSide) * d);
        }
        return orderSide + " " + TradingUtilities.AMOUNT_DECIMAL_FORMAT.format(amount) + " " + instrumentInformation.getName()
                + " " + orderType + " @ " + TradingUtilities.getPriceDecimalFormat(instrumentInformation.getAllDecimals()).format(priceRate) + " on track "
                + track + "," + positionRelated + orderDuration + str1 + str;
    }

    /**
     * @return the order ID
     */
    public String toString() {
        // This may be empty or null when no order ID has been set.
        return orderID;
    }

}
