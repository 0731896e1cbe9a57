/*
 * Holds an array of orders with a getter and setter for it, and prints them through
 * Arrays.toString.
 */
package unnamed;

import cfh.trading.commons.model.Order;

import java.util.Arrays;

public class OrdersResponse {

	public Order[] orders;

	public Order[] getOrders() {
		return orders;
	}

	public void setOrders(Order[] orders) {
		this.orders = orders;
	}

	@Override
	public String toString() {
		return "OrdersResponse [orders=" + Arrays.toString(orders) + "]";
	}

}
