/*
 * Holds an order's limit, stop, trailing, duration, amount, offset and side settings, with
 * defaults set on the fields. fromOrder fills one from a trade Order: limit and stop are each
 * enabled only when the order has that child order. Each is then kept either as a price or as a
 * pips distance, depending on whether its price is given as a rate. equals and hashCode cover
 * every field, with doubles compared through their bit patterns.
 */
package unnamed;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;

public class OrderSettings {
  /**
   * Defaults are a limit of 100 pips and a stop of 50 pips, both enabled in pips mode; prices
   * start at 0.
   */
  public double limitPips = 100.0;
  public double limitPrice = 0.0;
  public double stopPips = 50.0;
  public double stopPrice = 0.0;
  public boolean stopEnabled = true;
  public boolean stopPipsMode = true;
  public boolean limitEnabled = true;
  public boolean limitPipsMode = true;
  /**
   * -1 until set; fromOrder always overwrites amount, but overwrites trailingPoints only when a
   * stop order exists.
   */
  public double amount = -1.0;
  public double trailingPoints = -1.0;
  public TrailingType trailingType = null;
  public OrderTimeInForceType duration = null;
  public OrderTimeInForceType marketDuration = null;
  public double offset = 0.0;
  public OrderSide side = null;

  /**
   * Requires a non-null order. Fields the order does not cover keep their defaults: side stays
   * null and offset 0. In price mode the pips value stays at 100 or 50, and in pips mode the price
   * stays at 0.
   */
  public static OrderSettings fromOrder(Order order) {
    OrderSettings orderSettings = new OrderSettings();
    Order limitOrder = order.getLimitOrder();
    if (limitOrder != null) {
      orderSettings.setLimitEnabled(true);
      boolean isPriceAsRate = limitOrder.isPriceAsRate();
      // Pips mode is the opposite of price-as-rate, so exactly one of limitPrice and limitPips is
      // taken from the order.
      orderSettings.setLimitPipsMode(!isPriceAsRate);
      if (isPriceAsRate) {
        orderSettings.setLimitPrice(limitOrder.getPrice());
      }
      else {
        orderSettings.setLimitPips(limitOrder.getPipsDistance());
      }
    } else {
      orderSettings.setLimitEnabled(false);
    }
    // With no stop order, trailingType stays null and trailingPoints stays -1.
    Order stopOrder = order.getStopOrder();
    if (stopOrder != null) {
      orderSettings.setStopEnabled(true);
      boolean priceAsRate = stopOrder.isPriceAsRate();
      orderSettings.setStopPipsMode(!priceAsRate);
      if (priceAsRate) {
        orderSettings.setStopPrice(stopOrder.getPrice());
      } else {
        orderSettings.setStopPips(stopOrder.getPipsDistance());
      }
      orderSettings.setTrailingType(stopOrder.getTrailingType());
      orderSettings.setTrailingPoints(stopOrder.getFluctuatePoints());
    } else {
      orderSettings.setStopEnabled(false);
    }
    // Market orders fill only marketDuration and all other types fill only duration, leaving the
    // other one null.
    if (order.getOrderType() == OrderType.MARKET) {
      orderSettings.setMarketDuration(order.getOrderDuration());
    } else {
      orderSettings.setDuration(order.getOrderDuration());
    }
    orderSettings.setAmount(order.getAmount());
    return orderSettings;
  }

  public void setStopPipsMode(boolean stopPipsMode) {
    this.stopPipsMode = stopPipsMode;
  }

  public void setStopPips(double stopPips) {
    this.stopPips = stopPips;
  }

  public void setStopPrice(double stopPrice) {
    this.stopPrice = stopPrice;
  }

  public void setTrailingType(TrailingType trailingType) {
    this.trailingType = trailingType;
  }

  public double getAmount() {
    return amount;
  }

  public double getTrailingPoints() {
    return trailingPoints;
  }

  public double getLimitPips() {
    return limitPips;
  }

  public double getLimitPrice() {
    return limitPrice;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    OrderSettings that = (OrderSettings) o;

    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the bit
    // patterns hashCode uses.
    if (Double.compare(that.limitPips, limitPips) != 0)
      return false;
    if (Double.compare(that.limitPrice, limitPrice) != 0)
      return false;
    if (Double.compare(that.stopPips, stopPips) != 0)
      return false;
    if (Double.compare(that.stopPrice, stopPrice) != 0)
      return false;
    if (stopEnabled != that.stopEnabled)
      return false;
    if (stopPipsMode != that.stopPipsMode)
      return false;
    if (limitEnabled != that.limitEnabled)
      return false;
    if (limitPipsMode != that.limitPipsMode)
      return false;
    if (Double.compare(that.amount, amount) != 0)
      return false;
    if (Double.compare(that.trailingPoints, trailingPoints) != 0)
      return false;
    if (Double.compare(that.offset, offset) != 0)
      return false;
    // Identity comparison for these four; null equals only null.
    if (trailingType != that.trailingType)
      return false;
    if (duration != that.duration)
      return false;
    if (marketDuration != that.marketDuration)
      return false;
    return side == that.side;

  }

  public OrderTimeInForceType getMarketDuration() {
    return marketDuration;
  }

  public OrderSide getSide() {
    return side;
  }

  public double getOffset() {
    return offset;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    // Each double is folded from 64 to 32 bits by XORing its halves; for example, the default
    // limitPips 100.0 has bits 0x4059000000000000, which fold to 0x40590000.
    temp = Double.doubleToLongBits(limitPips);
    result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(limitPrice);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(stopPips);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(stopPrice);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (stopEnabled ? 1 : 0);
    result = 31 * result + (stopPipsMode ? 1 : 0);
    result = 31 * result + (limitEnabled ? 1 : 0);
    result = 31 * result + (limitPipsMode ? 1 : 0);
    temp = Double.doubleToLongBits(amount);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(trailingPoints);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    // Null references contribute 0, consistent with equals treating two nulls as equal.
    result = 31 * result + (trailingType != null ? trailingType.hashCode() : 0);
    result = 31 * result + (duration != null ? duration.hashCode() : 0);
    result = 31 * result + (marketDuration != null ? marketDuration.hashCode() : 0);
    // offset is mixed in later than equals checks it; only the set of fields has to agree with
    // equals for the two to stay consistent.
    temp = Double.doubleToLongBits(offset);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (side != null ? side.hashCode() : 0);
    return result;
  }

  public double getStopPips() {
    return stopPips;
  }

  public double getStopPrice() {
    return stopPrice;
  }

  public TrailingType getTrailingType() {
    return trailingType;
  }

  public boolean isLimitEnabled() {
    return limitEnabled;
  }

  public boolean isStopEnabled() {
    return stopEnabled;
  }

  public boolean isLimitPipsMode() {
    return limitPipsMode;
  }

  public boolean isStopPipsMode() {
    return stopPipsMode;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setLimitEnabled(boolean limitEnabled) {
    this.limitEnabled = limitEnabled;
  }

  public void setStopEnabled(boolean stopEnabled) {
    this.stopEnabled = stopEnabled;
  }

  public void setDuration(OrderTimeInForceType duration) {
    this.duration = duration;
  }

  public void setTrailingPoints(double trailingPoints) {
    this.trailingPoints = trailingPoints;
  }

  public void setLimitPipsMode(boolean limitPipsMode) {
    this.limitPipsMode = limitPipsMode;
  }

  public void setLimitPips(double limitPips) {
    this.limitPips = limitPips;
  }

  public void setLimitPrice(double limitPrice) {
    this.limitPrice = limitPrice;
  }

  public void setMarketDuration(OrderTimeInForceType marketDuration) {
    this.marketDuration = marketDuration;
  }

  public void setSide(OrderSide side) {
    this.side = side;
  }

  public void setOffset(double offset) {
    this.offset = offset;
  }
}
