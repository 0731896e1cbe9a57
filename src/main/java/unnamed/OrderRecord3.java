/*
 * Plain mutable holder for one order's data: account and id, side, symbol, size, prices, timing,
 * status, priority and display decimals, with no behaviour of its own.
 */
package unnamed;

import java.util.Date;

public class OrderRecord3 {
	public String account;
	public String orderId;
	public Date orderDate;
	public boolean isBuy;
	public String symbol;
	public double amount;
	public int quantityUnits;
	public String type;
	public String currency;
	public String comment;
	public Date expiryDate;
	public double price;
	public double stopPrice;
	public double limitPrice;
	public int status;
	public int priority;
	public boolean isClosed;
	public Date updateTime;
	public int decimals;
}
