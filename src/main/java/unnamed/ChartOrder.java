/*
 * Models a chart order that can also act as the stop-loss or take-profit exit of another order or
 * of a position, keeping its price and its distance from that parent in step. The priceBased flag
 * picks which of the two is the source: refresh recomputes distance from price when it is set, and
 * price from distance when it is not. An order holds at most one take-profit and one stop-loss
 * exit, linked both ways through attachExit and the clear methods, and setPrice pushes a refresh
 * down to them. directionOf turns the parent's side and this order's type into a sign of +1 or -1
 * for the offset.
 */
package unnamed;

import com.veldefen.common.trading.NDChartOrderSide;
import com.veldefen.common.trading.NDChartOrderType;

public abstract class ChartOrder {

    /**
     * Supplies the point value that setOffsetFromAmount divides by; fixed for the life of the
     * order.
     */
    public final ChartInstrument scale;
    public NDChartOrderType type;
    public String orderId;
    public NDChartOrderSide side;
    public double quantity;
    public double price;
    /**
     * Offset from the parent's reference price, taken along the sign from directionOf: on a buy at
     * 100, a distance of 5 gives 95 for a stop loss and 105 for a take profit.
     */
    public double distance;
    /**
     * When true, price is the source and refresh recomputes distance; when false, distance is the
     * source and refresh recomputes price.
     */
    public boolean priceBased;
    /**
     * At most one of parentOrder and parentPosition is set, because each parent setter clears the
     * other.
     */
    public ChartOrder parentOrder;
    public ChartPosition parentPosition;
    public ChartOrder stopLoss;
    public ChartOrder takeProfit;

    /**
     * Only assigns fields: distance stays 0 and priceBased stays false until a setter or refresh
     * runs.
     */
    public ChartOrder(final NDChartOrderType type,
                      final ChartInstrument scale,
                      final String orderId,
                      final NDChartOrderSide side,
                      double quantity,
                      double price) {
        final NDChartOrderSide defaultSide = NDChartOrderSide.BUY;
        this.type = type;
        this.scale = scale;
        this.orderId = orderId;
        this.side = side;
        this.quantity = quantity;
        this.price = price;
    }

    public void setType(NDChartOrderType type) {
        this.type = type;
    }

    public void setParentOrder(final ChartOrder order) {
        parentPosition = null;
        parentOrder = order;
        refresh();
    }

    public void setParentPosition(final ChartPosition position) {
        parentOrder = null;
        parentPosition = position;
        refresh();
    }

    /**
     * Converts a money amount to price units: 50 with a point value of 10 gives a distance of 5,
     * and price then follows from the parent.
     */
    public void setOffsetFromAmount(double distance) {
        this.priceBased = false;
        this.distance = distance / scale.getPointValue();
        computePrice();
    }

    /**
     * Exits are refreshed after the move, so distance-based ones follow this price and price-based
     * ones get a new distance.
     */
    public void setPrice(double price) {
        priceBased = true;
        this.price = price;
        computeDistance();
        if (null != stopLoss) {
            stopLoss.refresh();
        }
        if (null != takeProfit) {
            takeProfit.refresh();
        }
    }

    /**
     * Only flips the flag; nothing is recomputed until refresh.
     */
    public void setPriceBased(boolean priceBased) {
        this.priceBased = priceBased;
    }

    public void setDistance(double distance) {
        priceBased = false;
        this.distance = distance;
        computePrice();
    }

    /**
     * Limit exits become the take profit and every other type becomes the stop loss, and the
     * previous exit in that slot is unlinked. setType runs before setParentOrder because the
     * refresh inside setParentOrder calls directionOf, which reads the exit's type.
     */
    public void attachExit(final ChartOrder exit) {
        if (null != exit) {
            if (exit.isLimit()) {
                clearTakeProfit();
                takeProfit = exit;
                takeProfit.setType(NDChartOrderType.LIMIT_TP);
            } else {
                clearStopLoss();
                stopLoss = exit;
                stopLoss.setType(NDChartOrderType.STOP_LOSS);
            }
            exit.setParentOrder(this);
        }
    }

    public void setStopLossDistance(double newValue) {
        if (null != stopLoss) {
            stopLoss.setDistance(newValue);
        }
    }

    public final void refresh() {
        if (priceBased) {
            computeDistance();
        } else {
            computePrice();
        }
    }

    /**
     * With no parent, neither branch runs and distance keeps its value. For a position, its amount
     * serves as the reference price.
     */
    public final void computeDistance() {
        if (null != parentOrder) {
            int direction = directionOf(parentOrder.getSide());
            double dp = price - parentOrder.getPrice();
            distance = dp * direction;
        } else if (null != parentPosition) {
            int direction = directionOf(parentPosition.getSide());
            double dp = price - parentPosition.getAmount();
            distance = dp * direction;
        }
    }

    /**
     * The inverse of computeDistance: a buy parent at 100 with a stop loss (direction -1) at
     * distance 5 gives 100 + (-1 × 5) = 95.
     */
    public final void computePrice() {
        if (null != parentOrder) {
            int direction = directionOf(parentOrder.getSide());
            price = parentOrder.getPrice() + (direction * distance);
        } else if (null != parentPosition) {
            int direction = directionOf(parentPosition.getSide());
            price = parentPosition.getAmount() + (direction * distance);
        }
    }

    public double getQuantity() {
        return quantity;
    }

    public ChartInstrument getScale() {
        return scale;
    }

    public ChartOrder getTakeProfit() {
        return takeProfit;
    }

    public double getTakeProfitDistance() {
        if (null != takeProfit) {
            return takeProfit.getDistance();
        }
        return 0;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public abstract boolean equals(Object o);

    public NDChartOrderSide getSide() {
        return side;
    }

    public int getDirection() {
        if (null != parentOrder) {
            return directionOf(parentOrder.getSide());
        }
        if (null != parentPosition) {
            return directionOf(parentPosition.getSide());
        }
        return 0;
    }

    /**
     * Limit types follow the side (+1 for buy, -1 for sell), and every other type takes the
     * opposite sign, so the exits of a buy sit above it as take profits and below it as stops.
     */
    public int directionOf(NDChartOrderSide side) {
        final boolean sideBuy = side.equals(NDChartOrderSide.BUY);
        if (isLimit()) {
            return (sideBuy ? 1 : -1);
        }
        return (sideBuy ? -1 : 1);
    }

    @Override
    public abstract int hashCode();

    public NDChartOrderType getType() {
        return type;
    }

    public ChartOrder getParentOrder() {
        return parentOrder;
    }

    public ChartPosition getParentPosition() {
        return parentPosition;
    }

    public double getPrice() {
        return price;
    }

    public double getDistance() {
        return distance;
    }

    public ChartOrder getStopLoss() {
        return stopLoss;
    }

    public double getStopLossDistance() {
        if (null != stopLoss) {
            return stopLoss.getDistance();
        }
        return 0;
    }

    public boolean hasTakeProfit() {
        return (null != takeProfit);
    }

    public boolean hasStopLoss() {
        return (null != stopLoss);
    }

    public boolean isLimit() {
        return (NDChartOrderType.LIMIT.equals(type) || NDChartOrderType.LIMIT_TP.equals(type));
    }

    public boolean isPriceBased() {
        return priceBased;
    }

    public boolean hasParentOrder() {
        return null != parentOrder;
    }

    @Override
    public String toString() {
        return "NDChartOrder{" +
                "orderID='" + orderId + '\'' +
                '}';
    }

    public boolean hasParentPosition() {
        return null != parentPosition;
    }

    /** A take profit exit: the limit order attached to a parent order or position. */
    public boolean isTakeProfit() {
        return NDChartOrderType.LIMIT_TP.equals(type);
    }

    /** A stop loss exit: the stop order attached to a parent order or position. */
    public boolean isStopLoss() {
        return NDChartOrderType.STOP_LOSS.equals(type);
    }

    public boolean isStop() {
        return (NDChartOrderType.STOP.equals(type) || NDChartOrderType.STOP_LOSS.equals(type) || NDChartOrderType.TRAILING_STOP.equals(type));
    }

    /**
     * Unlinking calls setParentOrder(null), which leaves the old exit with no parent, so its later
     * refreshes change nothing.
     */
    public void clearTakeProfit() {
        if (null != takeProfit) {
            takeProfit.setParentOrder(null);
            takeProfit = null;
        }
    }

    /**
     * Picks the slot from the given exit's type and clears whatever order that slot holds.
     */
    public void clearExitFor(final ChartOrder exit) {
        if (null != exit) {
            if (exit.isLimit()) {
                clearTakeProfit();
            }
            else {
                clearStopLoss();
            }
        }
    }

    public void clearStopLoss() {
        if (null != stopLoss) {
            stopLoss.setParentOrder(null);
            stopLoss = null;
        }
    }

    public void setTakeProfitDistance(double newValue) {
        if (null != takeProfit) {
            takeProfit.setDistance(newValue);
        }
    }
}
