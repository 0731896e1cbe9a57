/*
 * Extends the position wrapper with a closing price, a pips profit/loss, a USD profit/loss figure,
 * an order status, free-text details and a list of nested trades. The first constructor works out
 * the pips value from the open and close prices. The second constructor takes the pips value as
 * given, passes the close time into the time slot and starts commission at zero. Setters for
 * commission, details, status and trades let callers fill these in after construction, and the
 * overridden getters read the inherited fields directly.
 */
package com.veldefen.trade.api.position;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PositionInfoWrapper extends PositionWrapper {


	private String details = null;
	private OrderStatus orderStatus;
	/**
	 * Starts as an empty list. getTrades returns this list itself, so callers can append to it,
	 * while setTrades swaps in another list, which may be null.
	 */
	private List<PositionInfoWrapper> trades = new ArrayList<PositionInfoWrapper>();

	/**
	 * Stays 0.0 when the first constructor gets an invalid close price.
	 */
	private double profitLossPips;

	/**
	 * Holds the profitLossUsd argument; it is read back by getOpenProfitLoss and printed as
	 * profitLossUsd.
	 */
	private double openPL;

	/**
	 * initialize a position wrapper for a order 
	 * @param information
	 * @param track
	 * @param direction
	 * @param amount
	 * @param open
	 * @param relatedOrders
	 * @param commission
	 * @param opentime
	 * @param closeMarket
	 * @param profitLossUsd
	 * @param marginUsage
	 * @param interestPl
	 */
	public PositionInfoWrapper(InstrumentInformation information, String track, OrderSide direction, double amount, 
			double open, List<Order> relatedOrders, double commission, Date opentime,
			double closeMarket, double profitLossUsd, double marginUsage, double interestPl) {
		// The time argument here is the open time. Two slots are passed null and are not filled in
		// by this class.
		super(information, track, null, opentime, amount, direction, open, marginUsage, null, commission, interestPl, relatedOrders);
		this.closeMarket = closeMarket;
		
		// Pips are only computed when the close price passes the amount check; otherwise they stay
		// 0.0.
		if ( TradingUtilities.isValidAmount(closeMarket)) {
			// SELL earns when price falls; any other side, including null, uses close minus open.
			// If the pip factor were 10000, a buy opened at 1.1000 and closed at 1.1025 would give
			// 0.0025 × 10000 = 25 pips, and a sell would give −25.
			this.profitLossPips =  ( OrderSide.SELL.equals(direction) ? (open - closeMarket) : (closeMarket - open) ) * information.getTenPowerOfPipDecimals();
		}
		
		this.openPL = profitLossUsd;
	}


	/**
	 * @param information
	 * @param track
	 * @param direction
	 * @param amount
	 * @param open
	 * @param closeMarket 
	 * @param closetime 
	 * @param profitLossUsd 
	 * @param marginUsage
	 * @param profitLossPips 
	 * @param interestPl
	 * @param relatedOrders
	 */
	public PositionInfoWrapper(InstrumentInformation information, String track, OrderSide direction, double amount, double open, 
			double closeMarket, Date closetime, double profitLossUsd, double marginUsage, double profitLossPips, double interestPl , LinkedList<Order> relatedOrders) {
		// Commission is fixed at 0.0 here until setCommission is called. The close time takes the
		// slot that the other constructor fills with the open time.
		super(information, track, null, closetime, amount, direction, open, marginUsage, null, 0.0, interestPl , relatedOrders);
		this.closeMarket = closeMarket;
		this.profitLossPips = profitLossPips;
		this.openPL = profitLossUsd;
	}

	
	/**
	 * These overrides return the inherited commission, interest and margin fields as stored.
	 */
	@Override
	public double getCommission() {
		return commission;
	}

	public String getDetails() {
		return details;
	}

	@Override
	public double getInterest() {
		return interest;
	}
	
	@Override
	public double getMarginUsage() {
		return marginUsage;
	}

	
	public double getOpenProfitLoss() {
		return openPL;
	}

	/**
	 * @return the orderStatus
	 */
	public OrderStatus getOrderStatus() {
		return orderStatus;
	}
	
	
	public double getProfitLossPips() {
		return profitLossPips;
	}

	
	public List<PositionInfoWrapper> getTrades() {
		return trades;
	}

	public void setCommission(double commission) {
		this.commission = commission;
	}

	public void setDetails(String details) {
		this.details = details;
	}
	
	/**
	 * @param orderStatus the orderStatus to set
	 */
	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public void setTrades(List<PositionInfoWrapper> trades) {
		this.trades = trades;
	}


	/**
	 * Appends this class's view after the superclass text, and nested trades print through their
	 * own toString.
	 */
	@Override
	public String toString() {
		return new StringBuilder (super.toString())
		.append(", PositionInfoWrapper [")
		.append("track=")
		.append(track)
		.append(", direction=")
		.append(this.positionSide)
		.append(", amount=")
		.append(amount)
		.append(", instrumentInformation=")
		.append(instrumentInformation)
		.append(", open=")
		.append(openPrice)
		.append(", closeMarket=")
		.append(closeMarket)
		.append(", relatedOrders=")
		.append(relatedOrders)
		.append(", profitLossPips=")
		.append(profitLossPips)
		.append(", profitLossUsd=")
		.append(openPL)
		.append(", commission=")
		.append(commission)
		.append(", trades=")
		.append(trades).append("]").toString();
	}

}
