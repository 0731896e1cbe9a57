/*
 * Mirrors a trading Order as a chart order. Constructors translate order type, side and instrument
 * into chart types. The overridden setters update the chart state through super and then write the
 * same value to the wrapped order. Parent, exit and position links are copied to the trading side
 * with setRelatedOrder or addRelatedOrder. Only the one-argument constructor turns the order's
 * limit and stop orders into exit chart orders.
 */
package unnamed;

import com.veldefen.common.trading.NDChartField;
import com.veldefen.common.trading.NDChartInstrumentType;
import com.veldefen.common.trading.NDChartOrderSide;
import com.veldefen.common.trading.NDChartOrderType;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

/**
 * Chart order backed by a trading {@link Order}.
 */
public class TradingChartOrder extends ChartOrder {

    /**
     * The wrapped order; the setters dereference it without a null check, so it must be set before
     * they are called.
     */
    public Order order;

    /**
     * Create a chart order based on the existing {@link Order}.
     *
     * @param order the order implementation
     */
    public TradingChartOrder(Order order) {
        super(toChartOrderType(order.getOrderType()),
                toChartInstrument(order.getInstrumentInformation()),
                order.getOrderID(), toChartOrderSide(order.getOrderSide()),
                order.getAmount(), order.getPrice());

        Order limit = order.getLimitOrder();
        if (limit != null) {
            // The two-argument constructor does not expand the leg's own limit or stop, so the
            // exits go at most one level deep.
            TradingChartOrder exit = new TradingChartOrder(limit, this);
            // this.order is still null here, so setParentOrder and attachExit make only the
            // chart-side links and skip setRelatedOrder.
            exit.setParentOrder(this);
            attachExit(exit);
        }

        Order stop = order.getStopOrder();
        if (stop != null) {
            TradingChartOrder exit = new TradingChartOrder(stop, this);
            exit.setParentOrder(this);
            attachExit(exit);
        }
        // Called through super because the overrides would dereference order, which is assigned
        // only on the next line.
        super.setTakeProfitDistance(order.getLimitPriceDistance());
        super.setStopLossDistance(order.getStopPriceDistance());
        super.setDistance(order.getPriceDistance());
        this.order = order;
    }

    /**
     * Used above for limit and stop legs; it builds no exits of its own.
     */
    public TradingChartOrder(Order order, TradingChartOrder parent) {
        super(toChartOrderType(order.getOrderType()),
                toChartInstrument(order.getInstrumentInformation()),
                order.getOrderID(), toChartOrderSide(order.getOrderSide()),
                order.getAmount(), order.getPrice());

        this.order = order;
    }

    /**
     * Create a chart order based on an existing {@link Order} implementation.
     *
     * @param order a pending order
     * @param position a related position
     */
    public TradingChartOrder(Order order, PositionItem position) {
        // Like the constructor above, this wraps the order without building exits.
        super(toChartOrderType(order.getOrderType()),
                toChartInstrument(order.getInstrumentInformation()),
                order.getOrderID(),
                toChartOrderSide(order.getOrderSide()),
                order.getAmount(),
                order.getPrice());

        this.order = order;
    }

    public static ChartInstrument toChartInstrument(InstrumentInformation info) {
        // The instrument type is always FOREX and the field BID, whatever the info holds; the
        // third argument is null.
        return new ChartInstrument(info.getName(),info.getSymbol(),null, NDChartInstrumentType.FOREX, NDChartField.BID,info.getAllDecimals(),info.getPipDecimals(),info.getMinOrderSize(),info.getContractMultiplier(),info.getProfitMultiplier());
    }

    public static NDChartOrderSide toChartOrderSide(OrderSide orderSide) {
        if (OrderSide.BUY == orderSide) {
            return NDChartOrderSide.BUY;
        } else if (OrderSide.SELL == orderSide) {
            return NDChartOrderSide.SELL;
        }
        // Any other side, including null, maps to null.
        return null;
    }

    public static NDChartOrderType toChartOrderType(OrderType orderType) {
        if (orderType == OrderType.MARKET) {
            return NDChartOrderType.MARKET;
        } else if (orderType == OrderType.LIMIT) {
            return NDChartOrderType.LIMIT;
        } else if (orderType == OrderType.LIMIT_TP) {
            return NDChartOrderType.LIMIT_TP;
        } else if (orderType == OrderType.STOP) {
            return NDChartOrderType.STOP;
        } else if (orderType == OrderType.STOP_LOSS) {
            return NDChartOrderType.STOP_LOSS;
        }
        // Types outside these five, and null, map to null; toOrderType below is the exact inverse.
        return null;
    }

    public static OrderType toOrderType(NDChartOrderType orderType) {
        if (orderType == NDChartOrderType.MARKET) {
            return OrderType.MARKET;
        } else if (orderType == NDChartOrderType.LIMIT) {
            return OrderType.LIMIT;
        } else if (orderType == NDChartOrderType.LIMIT_TP) {
            return OrderType.LIMIT_TP;
        } else if (orderType == NDChartOrderType.STOP) {
            return OrderType.STOP;
        } else if (orderType == NDChartOrderType.STOP_LOSS) {
            return OrderType.STOP_LOSS;
        }
        return null;
    }

    @Override
    public void setType(NDChartOrderType type) {
        super.setType(type);
        // A chart type with no trading counterpart sets the order's type to null.
        order.setOrderType(toOrderType(type));
    }

    @Override
    public void setParentOrder(ChartOrder parentOrder) {
        super.setParentOrder(parentOrder);

        if (parentOrder instanceof TradingChartOrder) {
            // The parent's trading order gets this order as its related order, only when both
            // wrapped orders exist.
            Order order = ((TradingChartOrder)parentOrder).order;
            if (order != null && this.order != null) {
                order.setRelatedOrder(this.order);
            }
        }
    }

    @Override
    public void setParentPosition(ChartPosition parentPosition) {
        super.setParentPosition(parentPosition);

        if (parentPosition instanceof PositionItem) {
            PositionWrapper wrapper = ((PositionItem)parentPosition).getPositionInfo();
            // The order is added to the position's wrapper only when both exist.
            if (order != null && wrapper != null)
                wrapper.addRelatedOrder(order);
        }
    }

    @Override
    public void setOffsetFromAmount(double offsetFromAmount) {
        super.setOffsetFromAmount(offsetFromAmount);

        // The chart offset is stored as the order's pips distance.
        order.setPipsDistance(offsetFromAmount);
    }

    @Override
    public void setPrice(double price) {
        super.setPrice(price);

        order.setPrice(price);
    }

    @Override
    public void setPriceBased(boolean priceBased) {
        super.setPriceBased(priceBased);

        // Price-based maps to the order's price-as-rate flag.
        order.setPriceAsRate(priceBased);
    }

    @Override
    public void setDistance(double distance) {
        super.setDistance(distance);

        order.setPriceDistance(distance);

    }

    @Override
    public void attachExit(ChartOrder exit) {
        super.attachExit(exit);

        if (exit instanceof TradingChartOrder) {
            Order exitOrder = ((TradingChartOrder)exit).order;
            if (order != null && exitOrder != null) {
                order.setRelatedOrder(exitOrder);
            }
        }
    }

    @Override
    public void setStopLossDistance(double distance) {
        super.setStopLossDistance(distance);

        order.setStopPriceDistance(distance);
    }

    @Override
    public TradingChartOrder clone() {
        // The wrapped order is cloned and passed to the one-argument constructor, so exits are
        // rebuilt from the clone. A parent order is relinked in preference to a parent position.
        TradingChartOrder newOrder = new TradingChartOrder(order.clone());

        if (this.getParentOrder() != null)
            newOrder.setParentOrder(this.getParentOrder());
        else if (this.getParentPosition() != null)
            newOrder.setParentPosition(this.getParentPosition());

        return newOrder;
    }

    /**
     * Create a copy of this order.
     *
     * @return a new copy.
     */
    public TradingChartOrder copy() {
        // Unlike clone, this links no parent order or position.
        return new TradingChartOrder(this.order.clone());
    }

    public Order getOrder() {
        return order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TradingChartOrder that = (TradingChartOrder) o;

        // Equality and the hash depend only on the wrapped order; hashCode assumes it is non-null.
        if (order != null ? !order.equals(that.order) : that.order != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return order.hashCode();
    }

    @Override
    public void clearTakeProfit() {
        super.clearTakeProfit();

        // Removes the trading limit order along with the chart take-profit.
        if (order != null)
            order.removeLimitOrder();
    }

    @Override
    public void clearStopLoss() {
        super.clearStopLoss();

        if (order != null)
            order.removeStopOrder();
    }

    @Override
    public void setTakeProfitDistance(double distance) {
        super.setTakeProfitDistance(distance);
        order.setLimitPriceDistance(distance);
    }

}
