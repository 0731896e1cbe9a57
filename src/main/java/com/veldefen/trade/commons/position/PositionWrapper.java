/*
 * Describes one position as a whole: its instrument, track, list of Position entries, net amount,
 * side, open price, costs, margin, close state and a set of related orders. The main constructor
 * sets the opening values, and the close fields are set later through setters. The copy
 * constructor and update pull values from another wrapper. Every method that touches the related
 * orders locks on the set object itself, and the readers hand back copies rather than the live
 * set.
 */
package com.veldefen.trade.commons.position;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * contains all the required information about a position
 */
public class PositionWrapper {
	
	protected InstrumentInformation instrumentInformation;
	protected String track;
	protected List<Position> positions;
	protected double amount;
	protected OrderSide positionSide;
	protected double openPrice;
	/**
	 * A HashSet, so adding an order equal to one already held leaves the set unchanged. The locks
	 * below use this object, so whoever holds the same set shares the same lock.
	 */
	protected Set<Order> relatedOrders = new HashSet<Order>();
	protected Date openTime;
	protected Date lastUpdateTime;
	protected boolean isClosed;
	protected double closeMarket;
	protected double closedPL;
	protected double closedAmount;		
	protected String commissionCcy;
	protected double commission;
	protected double interest;
	protected double marginUsage;
	/**
	 * No constructor parameter fills this, so the main constructor leaves it null until setOrderID
	 * is called.
	 */
	protected String orderID;

	
    /**
     * Both openTime and lastUpdateTime start at time. The positions list is kept as passed in, so
     * later changes to the caller's list show here. closeMarket, closedPL, closedAmount and
     * isClosed keep their defaults of 0 and false.
     */
    public PositionWrapper( InstrumentInformation instrumentInformation, String track, List<Position> list, Date time, double amount, OrderSide positionSide, 
    		double openPrice, double commission, String commissionCCY, double marginUsage, double interest, List<Order> relatedOrders) {
    	this.instrumentInformation = instrumentInformation;
    	this.track = track;
    	this.positions = list;
    	this.amount = amount;
    	this.positionSide = positionSide;
    	this.openPrice = openPrice;
    	this.openTime = time;
    	this.lastUpdateTime = time;
    	this.commission = commission;
    	this.commissionCcy = commissionCCY;
    	this.marginUsage = marginUsage;
    	this.interest = interest;
    	// A null list leaves the related-order set empty rather than null.
    	if(relatedOrders != null) {
    		this.relatedOrders.addAll(relatedOrders);
    	}
    }
    
 
    /**
     * Copies field by field, but positions and relatedOrders are assigned by reference. Both
     * wrappers then see the same list and the same set, and lock on that same set.
     */
    public PositionWrapper(PositionWrapper other) {
    	this.amount = other.amount;
    	this.closeMarket = other.closeMarket; 
    	this.commission = other.commission; 
		this.commissionCcy = other.commissionCcy;
		this.instrumentInformation = other.instrumentInformation; 
	    this.interest = other.interest; 
	    this.isClosed = other.isClosed;
	    this.lastUpdateTime = other.lastUpdateTime; 
	    this.marginUsage = other.marginUsage; 
	    this.openPrice = other.openPrice;
	    this.openTime = other.openTime;
	    this.orderID = other.orderID; 
	    this.positions = other.positions; 
		this.positionSide = other.positionSide; 
		this.relatedOrders = other.relatedOrders; 
		this.track = other.track; 
    }
    
    /**
	 * add related order to this position 
	 * @param order
	 * @return true if the order was added
	 */
	public boolean addRelatedOrder(Order order) {
		// Returns false when an equal order is already present.
		synchronized (relatedOrders) {
			return this.relatedOrders.add(order);
		}
	}
	
	public double getAmount() {
		return amount;
	}

    public double getCloseMarket() {
		return closeMarket;
	}
    
	public double getClosedAmount() {
		return closedAmount;
	}
	
	public double getClosedPL() {
		return closedPL;
	}
	
	public double getCommission() {
		return commission;
	}
	
	public String getCommissionCcy() {
		return commissionCcy;
	}
	
	public OrderSide getDirection() {
		return positionSide;
	}
	
	public InstrumentInformation getInstrumentInformation() {
		return instrumentInformation;
	}
	
	public double getInterest() {
		return interest;
	}
	
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public double getMarginUsage() {
		return marginUsage;
	}
	
	public double getOpenPrice() {
		return openPrice;
	}
	
	public String getOrderID() {
		return orderID;
	}
	
	public List<Position> getPositions() {
		return positions;
	}
	
	/**
	 * get an iterator over a copy of the orders that are related to this position 
	 *
	 */
	public Iterator<Order> getRelatedOrders() {
		synchronized (relatedOrders) {
			// The copy is taken while holding the lock, so later adds or removes don't affect this
			// iterator, and removing through the iterator doesn't change the position.
			return new ArrayList<Order>(relatedOrders).iterator();
		}
	}

	public List<Order> getRelatedOrdersList() {
		List<Order> orders = new ArrayList<Order>();
		synchronized (relatedOrders) {
			// Copies while holding the lock, then returns the copy outside it, so the caller can
			// change the list without touching this position.
			orders.addAll(this.relatedOrders);
		}
		return orders;
	}
	
	public Date getTime() {
		// Returns the opening time; the time of the last change is in lastUpdateTime.
		return openTime;
	}
	
	public String getTrack() {
		return track;
	}
	

	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * remove related order from this position
	 * @param order
	 */
	public void removeRelatedOrder(Order order) {
		synchronized (relatedOrders) {
			this.relatedOrders.remove(order);
		}
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public void setCloseMarket(double closeMarket) {
		this.closeMarket = closeMarket;
	}

	public void setClosed(boolean isClosed) {
		this.isClosed=isClosed;
	}
	
	public void setClosedAmount(double closedAmount) {
		this.closedAmount = closedAmount;
	}

	public void setClosedPL(double closedPL) {
		this.closedPL = closedPL;
	}
	
	public void setCommissionCcy(String commissionCcy) {
		this.commissionCcy = commissionCcy;
	}
	
	public void setInstrumentInformation(InstrumentInformation instrumentInformation) {
		this.instrumentInformation = instrumentInformation;
	}
	
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}
	
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	
	public void setTrack(String track) {
		this.track = track;
	}
	
	@Override
	public String toString() {
		return "PositionWrapper [instrumentInformation=" + instrumentInformation
				+ ", track=" + track + ", amount=" + amount
				+ ", positionSide=" + positionSide + ", openPrice=" + openPrice
				+ ", relatedOrders=" + relatedOrders + ", time=" + openTime
				+ ", lastUpdateTime=" + lastUpdateTime +", closed "+isClosed+ ", closeMarket "+closeMarket+ "]";
	}

	/**
	 * sync position from the new wrapper
	 * @param other
	 */
	public void update(PositionWrapper other){
	    // Takes only side, amount, open price, last update time and the related-order set. After
	    // this both wrappers share one set and one lock, while costs, close state and positions
	    // stay as they were.
	    this.positionSide = other.positionSide; 
		this.amount = other.amount;
		this.openPrice = other.openPrice;
	    this.lastUpdateTime = other.lastUpdateTime; 
		this.relatedOrders = other.relatedOrders; 
	}
	
	/**
	 * update related orders of this position 
	 * @param order
	 * @return true if a related order with the same id was found and updated
	 */
	public boolean updateRelatedOrdersFrom(Order order) {
		synchronized (relatedOrders) {
			// Only the first entry with a matching order ID is edited in place through editFrom,
			// and null entries are skipped. If nothing matches, the method returns false without
			// adding the order.
			for(Order o : relatedOrders) {
				if( o!= null && o.getOrderID().equals(order.getOrderID())) {
					o.editFrom(order);
					return true;
				}
			}
			return false;
		}
	}
	
}
