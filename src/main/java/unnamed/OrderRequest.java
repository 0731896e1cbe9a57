/*
 * Collects what an order form needs to place or edit an order. The constructor takes the
 * instrument, side, amount, time in force and price, and separate setters add expiry, trailing
 * stop, price lock, OCO group, and attached stop and limit legs. When an existing order is being
 * edited, order holds it, and isStopLimit and getTrack read from it. getTrack prefers a track
 * given to setTrackSymbol. No method here checks whether these values are consistent with each
 * other.
 */
package unnamed;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.Date;

public class OrderRequest {

	public InstrumentInformation instrument;
	public OrderSide side;
	public double amount;
	public OrderTimeInForceType timeInForce;
	public Date expiry;
	public double price;
	
	/**
	 * Stays null for a new order, and isStopLimit and getTrack then use their no-order results.
	 */
	public Order order = null;
	
	public OrderSide relatedSide;
	public double trailingStopDistance;
	public String ocoId =null;
	
	public double delta;
	public double trailingStopPrice;
	
	/**
	 * Defaults: price lock off, trailing stop on, lock active and enabled, request enabled,
	 * trailing type NONE, and offsets 0.
	 */
	public boolean priceLocked = false;
	public double lockPrice = 0;
	
	public boolean trailingStop = true;
	public double lockOffset = 0;
	
	public boolean locked = false;
	
	public TrailingType trailingType = TrailingType.NONE;
	
	public double trailingOffset =0;
	
	public boolean lockActive = true;
	
	public boolean lockEnabled = true;
	
	public boolean enabled = true;
	
	/**
	 * Stop and limit legs: whether each is on, its value (a pip distance when the leg is in pips,
	 * else a price) and its amount (0 means the full order amount).
	 */
	public boolean stopEnabled;
	public double stopValue;
	public boolean stopInPips;
	public double stopAmount;
	
	public boolean limitEnabled;
	public double limitValue;
	public boolean limitInPips;
	public double limitAmount;
	
	public boolean canAttachStop;
	public boolean canAttachLimit;
	
	/**
	 * Trailing step of the stop leg, in points.
	 */
	public double fluctuatePoints;
	
	public OrderSide triggerSide;
	public double maxFillPrice;
	/**
	 * Track picked on the order form, null until setTrackSymbol is called.
	 */
	public String trackSymbol;
	
	/**
	 * Fields not taken here keep their defaults: stop and limit legs off with value and amount 0,
	 * expiry null, and trigger side null.
	 */
	public OrderRequest( InstrumentInformation instrument, OrderSide side, double amount, OrderTimeInForceType timeInForce, double price ) {
		this.instrument = instrument;
		this.side = side;
		this.amount = amount;
		this.timeInForce = timeInForce;
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public Order getOrder() {
		return order;
	}

	public Date getExpiry() {
		return expiry;
	}

	public InstrumentInformation getInstrument() {
		return instrument;
	}

	public double getTrailingStopPrice() {
		return trailingStopPrice;
	}

	public double getLockOffset() {
		return lockOffset;
	}

	public double getPrice() {
		return price;
	}

	public OrderSide getSide() {
		return side;
	}

	public double getTrailingStopDistance() {
		return trailingStopDistance;
	}
	
	public double getDelta() {
		return delta;
	}

	public double getLockPrice() {
		return lockPrice;
	}

	public OrderTimeInForceType getTimeInForce() {
		return timeInForce;
	}

	public String getOcoId() {
		return ocoId;
	}

	public double getTrailingOffset() {
		return trailingOffset;
	}

	public TrailingType getTrailingType() {
		return trailingType;
	}

	public OrderSide getRelatedSide() {
		return relatedSide;
	}
	
	/**
	 * The check goes through TradingUtilities.differentFromZero, not a plain != 0 comparison.
	 */
	public boolean hasTrailingStopDistance() {
		return TradingUtilities.differentFromZero( trailingStopDistance );
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPriceLocked() {
		return priceLocked;
	}

	public boolean isLockActive() {
		return lockActive;
	}

	public void setAmount( double amount ) {
		this.amount = amount;
	}

	public void setOrder( Order order ) {
		this.order = order;
	}

	public void setExpiry( Date expiry ) {
		this.expiry = expiry;
	}

	public void setInstrument( InstrumentInformation instrument ) {
		this.instrument = instrument;
	}

	public void setTrailingStopPrice( double trailingStopPrice ) {
		this.trailingStopPrice = trailingStopPrice;
	}	
	
	public void setLockEnabled( boolean lockEnabled ) {
		this.lockEnabled = lockEnabled;
	}
	
	public void setLocked( boolean locked ) {
		this.locked = locked;
	}
	
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public void setLockOffset( double lockOffset ) {
		this.lockOffset = lockOffset;
	}

	public void setPrice( double price ) {
		this.price = price;
	}

	public void setSide( OrderSide side ) {
		this.side = side;
	}
	
	public void setTrailingStopDistance( double trailingStopDistance ) {
		this.trailingStopDistance = trailingStopDistance;
	}

	public void setDelta( double delta ) {
		this.delta = delta;
	}

	public void setTrailingStop( boolean trailingStop ) {
		this.trailingStop = trailingStop;
	}

	public void setPriceLocked( boolean priceLocked ) {
		this.priceLocked = priceLocked;
	}

	public void setLockActive( boolean lockActive ) {
		this.lockActive = lockActive;
	}


	public void setLockPrice( double lockPrice ) {
		this.lockPrice = lockPrice;
	}

	public void setTimeInForce( OrderTimeInForceType timeInForceType ) {
		this.timeInForce = timeInForceType;
	}

	public void setOcoId( String ocoID ) {
		this.ocoId = ocoID;
	}

	public void setTrailingOffset( double trailingOffset ) {
		this.trailingOffset = trailingOffset;
	}

	public void setTrailingType( TrailingType trailingType ) {
		this.trailingType = trailingType;
	}

	public void setRelatedSide( OrderSide relatedSide ) {
		this.relatedSide = relatedSide;
	}

	public boolean hasStop() {
		return stopEnabled;
	}

	public void setStopEnabled( boolean stopEnabled ) {
		this.stopEnabled = stopEnabled;
	}

	/**
	 * Returns stopValue, which is a pip distance only when isStopPips is true and a price
	 * otherwise.
	 */
	public double getStopDistance() {
		return stopValue;
	}

	public void setStopValue( double stopValue ) {
		this.stopValue = stopValue;
	}

	public boolean isStopPips() {
		return stopInPips;
	}

	public void setStopInPips( boolean stopInPips ) {
		this.stopInPips = stopInPips;
	}

	public double getStopAmount() {
		return stopAmount;
	}

	public void setStopAmount( double stopAmount ) {
		this.stopAmount = stopAmount;
	}

	public boolean hasLimit() {
		return limitEnabled;
	}

	public void setLimitEnabled( boolean limitEnabled ) {
		this.limitEnabled = limitEnabled;
	}

	/**
	 * Returns limitValue, which is a pip distance only when isLimitPips is true and a price
	 * otherwise.
	 */
	public double getLimitDistance() {
		return limitValue;
	}

	public void setLimitValue( double limitValue ) {
		this.limitValue = limitValue;
	}

	public boolean isLimitPips() {
		return limitInPips;
	}

	public void setLimitInPips( boolean limitInPips ) {
		this.limitInPips = limitInPips;
	}

	public double getLimitAmount() {
		return limitAmount;
	}

	public void setLimitAmount( double limitAmount ) {
		this.limitAmount = limitAmount;
	}

	public void setCanAttachStop( boolean canAttachStop ) {
		this.canAttachStop = canAttachStop;
	}

	public void setCanAttachLimit( boolean canAttachLimit ) {
		this.canAttachLimit = canAttachLimit;
	}

	public double getFluctuatePoints() {
		return fluctuatePoints;
	}

	/**
	 * Writes fluctuatePoints, the value that getFluctuatePoints reads back.
	 */
	public void setTrailingPoints( double fluctuatePoints ) {
		this.fluctuatePoints = fluctuatePoints;
	}

	public OrderSide getTriggerSide() {
		return triggerSide;
	}

	public void setTriggerSide( OrderSide triggerSide ) {
		this.triggerSide = triggerSide;
	}

	public double getMaxFillPrice() {
		return maxFillPrice;
	}

	public void setMaxFillPrice( double maxFillPrice ) {
		this.maxFillPrice = maxFillPrice;
	}

	/**
	 * True when the order being edited is a stop-limit order.
	 */
	public boolean isStopLimit() {
		// Returns false when there is no order. Comparing from the constant side also gives false
		// when the order type is null.
		return order != null && OrderType.STOP_LIMIT.equals( order.getOrderType() );
	}

	/**
	 * The track picked on the order form; when none was picked, the track of the order being
	 * edited, null for a new order.
	 */
	public String getTrack() {
		if (trackSymbol != null) {
			return trackSymbol;
		}
		// For example, with no trackSymbol and an edited order on track "T1", this returns "T1".
		// After setTrackSymbol("T2") it returns "T2".
		return order == null ? null : order.getTrack();
	}

	/**
	 * Passing null brings back the fallback to the edited order's track.
	 */
	public void setTrackSymbol( String trackSymbol ) {
		this.trackSymbol = trackSymbol;
	}
	
}
