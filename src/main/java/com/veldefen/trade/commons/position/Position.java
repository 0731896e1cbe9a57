/*
 * Holds one position entry: its amount, closed amount, open price, open time, order id, commission
 * and interest, all fixed by the constructor. Only the close profit or loss can change afterwards,
 * through setClosePl.
 */
package com.veldefen.trade.commons.position;

import java.util.Date;

/**
 * a single position entry with its amounts, price and costs
 */
public class Position {

	private double amount;
	private double closedAmount;
	private double openPrice;
	private Date time;
	private String orderId;
	private double commission;
	private double interest;
	/**
	 * The constructor does not take this value, so it reads 0.0 until setClosePl is called.
	 */
	private double closePl; 
	
	public Position( double amount, double closedAmount, double openPrice, Date time, String orderId, double commission, double interest) {
		super();
		this.amount = amount;
		this.closedAmount = closedAmount;
		this.openPrice = openPrice;
		this.time = time;
		this.orderId = orderId;
		this.commission = commission;
		this.interest = interest;
	}

	public double getAmount() {
		return amount;
	}
	
	public double getClosePl() {
		return closePl;
	}

	public double getClosedAmount() {
		return closedAmount;
	}

	public double getCommission() {
		return commission;
	}

	public double getInterest() {
		return interest;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public Date getTime() {
		return time;
	}
	
	public void setClosePl(double closePl) {
		this.closePl = closePl;
	}

	@Override
	public String toString() {
		// Commission, interest and closePl are left out of this text.
		return "Position [amount=" + amount + ", closedAmount=" + closedAmount
				+ ", openPrice=" + openPrice + ", time=" + time + ", orderId="
				+ orderId + "]";
	}
	
	
	

}
