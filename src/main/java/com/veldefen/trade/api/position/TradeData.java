/*
 * Records one executed trade. The constructor fixes the instrument, side, amount, price, track,
 * time and trade and order ids, and the client order id can be null. Commission, its currency and
 * slippage are filled in afterwards through setters. Until then they hold 0.0, null and 0.0. Every
 * getter returns its stored value unchanged.
 */
package com.veldefen.trade.api.position;

import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.Date;

public class TradeData {
	
	/** InstrumentInformation that was traded. */
	private InstrumentInformation instrumentInformation;

	/** OrderSide aka trade direction. */
	private OrderSide orderSide;

	/** Amount. */
	private double amount;

	/** Price. */
	private double price;

	/** Track. */
	private String track;

	/** Time of trade. */
	private Date time;

	/** Trade id. */
	private String tradeId;

	/** Order id. */
	private String orderId;
	
	/** Client Order Id */
	private String clientOrderId;
	
	/** Trade Commission */ 	
	private double commission;
	
	/** Trade Commission Currency. */
	private String commissionCcy;
	
	/** Slippage. Note that Slippage can be negative and positive. */
	private double slippage; 
	

	/**
	 * Shorter form for trades with no client order id; it delegates with null.
	 */
	public TradeData(InstrumentInformation instrumentInformation, OrderSide orderSide, double amount, double price,
					String track, Date time, String tradeId, String orderId) {
		this(instrumentInformation, orderSide, amount, price, track, time, tradeId, orderId, null);
	}

	public TradeData(InstrumentInformation instrumentInformation, OrderSide orderSide, double amount, double price,
			String track,  Date time, String tradeId, String orderId, String clientOrderId) {
		this.instrumentInformation = instrumentInformation;
		this.orderSide = orderSide;
		this.amount = amount;
		this.price = price;
		this.track = track;
		this.time = time;
		this.tradeId = tradeId;
		this.orderId = orderId;
		this.clientOrderId = clientOrderId;
	}

	public double getAmount() {
		return amount;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}
	
	public double getCommission() {
		return commission;
	}
	
	public String getCommissionCcy() {
		return commissionCcy;
	}

	public InstrumentInformation getInstrumentInformation() {
		return instrumentInformation;
	}

	public String getOrderId() {
		return orderId;
	}

	public OrderSide getOrderSide() {
		return orderSide;
	}

	public double getPrice() {
		return price;
	}
	
	public double getSlippage() {
		return slippage;
	}

	public Date getTime() {
		return time;
	}

	public String getTrack() {
		return track;
	}

	public String getTradeId() {
		return tradeId;
	}
	
	/**
	 * Commission and its currency are set separately, so a caller must set both to keep them
	 * consistent.
	 */
	public void setCommission(double commission) {
		this.commission = commission;
	}
	
	public void setCommissionCcy(String commissionCcy) {
		this.commissionCcy = commissionCcy;
	}

	/**
	 * Stored as given, with either sign; reads 0.0 if never set.
	 */
	public void setSlippage(double slippage) {
		this.slippage = slippage;
	}
	
	/**
	 * Prints only instrument, amount, price, track, time and the two ids. Side, client order id,
	 * commission and slippage are left out.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
			.append("TradeData [InstrumentInformation=")
			.append(instrumentInformation)
			.append(", Amount=")
			.append(amount)
			.append(", Price=")
			.append(price)
			.append(", Track=")
			.append(track)
			.append(", Time=")
			.append(time)
			.append(", TradeId=")
			.append(tradeId)
			.append(", OrderId=")
			.append(orderId)
			.append("]").toString();
	}
}
