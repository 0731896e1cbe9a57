package cfh.trading.orders.bus.bto;

import cfh.trading.commons.model.Order;
import cfh.trading.orders.bus.bto.OrderCommand.OrderCommandCode;

import java.util.Arrays;
import java.util.Date;

/**
 * Batch of order commands
 */
public class OrderCommandBatch {

	/*
	 * An array of orders to treat at once
	 */
	public Order[] orders = null;
	
	/*
	 * An array of command codes
	 */
	public OrderCommandCode[] codes = null;
	
	/*
	 * the commandId from the batch
	 */
	public int commandId = -1;
	
	/*
	 * date of the command
	 */
	public Date date = null;
	
	/*
	 * the userId
	 */
	public int userId = 0;
			
	/**
	 * Default constructor
	 */
	public OrderCommandBatch() {
		
	}

	/**
	 * Convenient constructor
	 * @param orders
	 * @param codes
	 * @param commandId
	 * @param userId
	 */
	public OrderCommandBatch(Order[] orders, OrderCommandCode[] codes, int commandId, int userId) {
		// The date is the current time at construction.
		this(orders, codes, commandId, userId, new Date(System.currentTimeMillis()));
	}
	
	/**
	 * @param orders
	 * @param codes
	 * @param commandId
	 * @param userId
	 * @param date
	 */
	public OrderCommandBatch(Order[] orders, OrderCommandCode[] codes, int commandId, int userId, Date date) {
		// The arrays are stored as given, not copied.
		this.orders = orders;
		this.codes = codes;
		this.commandId = commandId;
		this.date = date;
		// A plain int that is always written; 0 is the no-argument default.
		this.userId = userId;
	}

	/**
	 * 
	 * @return the commandId
	 */
	public int getCommandId() {
		return commandId;
	}
	
	/**
	 * 
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return string representation of the bto
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder ();
		builder.append ('[');
		// userId and date are not printed.
		builder.append("codes=" + Arrays.toString(codes));
		builder.append("orders=" + Arrays.toString(orders));
		builder.append("; commandId=" + commandId);
		builder.append (']');
		return builder.toString();
	}

	
}
