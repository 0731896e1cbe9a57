package cfh.trading.orders.bus.bto;

import cfh.trading.commons.model.Order;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderCommand {

	/**
	 * Diferent codes for an order command
	 */
	public static enum OrderCommandCode {
		
		PLACE((byte) 0),
		CHANGE((byte) 1),
		CANCEL((byte) 2);
		
		private byte value;
		
		/**
		 * Registers in codeMap through getCodeMap because constants are built before other static
		 * fields are set. fromCode returns null for unknown bytes.
		 */
		OrderCommandCode (byte value) {
			this.value = value;
			getCodeMap ().put (value, this);
		}
		
		public byte getValue () {
			return value;
		}
		
		public static OrderCommandCode fromCode (byte code) {
            return (OrderCommandCode) getCodeMap ().get (code);
        }		
		
        // filled by the constructors, so it gets no initializer here
        public static Map codeMap;     
    	public static synchronized Map getCodeMap () {
        	if (codeMap == null) {
        		codeMap = new HashMap ();
        	}
        	return codeMap;
    	}		
	};
	
	public Order order = null;
	public OrderCommandCode code = null;
	public int commandId = -1;
	public Date date = null;
	/**
	 * Boxed so it can be null. A null userId is left out when written and reads back as -1.
	 */
	public Integer userId = -1;
	
	/**
	 * List of trade ids
	 */
	public int[] tradeIds;
	
	public OrderCommand () {
		
	}

	/**
	 * 
	 * @param order
	 * @param code
	 * @param commandId
	 * @param userId
	 */
	public OrderCommand (Order order, OrderCommandCode code, int commandId, Integer userId) {
		// The date is the current time at construction, and tradeIds start null.
		this (order, code, commandId, userId, new Date(System.currentTimeMillis ()), null);
	}

	
	/**
	 * 
	 * @param order
	 * @param code
	 * @param commandId
	 * @param userId
	 * @param date
	 * @param tradeIds
	 */
	public OrderCommand (Order order, OrderCommandCode code, int commandId, Integer userId, Date date, int[] tradeIds) {
		this.order = order;
		this.code = code;
		this.commandId = commandId;
		this.date = date;
		this.userId = userId;
		// Stores the array itself, not a copy.
		this.tradeIds = tradeIds;
	}

	/**
	 * 
	 * @return the commandId
	 */
	public int getCommandId () {
		return commandId;
	}

	/**
	 * 
	 * @return the date
	 */
	public Date getDate () {
		return date;
	}

	/**
	 * 
	 * @return the tradeIds
	 */
	public int[] getTradeIds () {
		return tradeIds;
	}
	
	/**
	 * 
	 * @return the userId
	 */
	public Integer getUserId () {
		return userId;
	}

	/**
	 * Converts the bto to string
	 * 
	 * @return the bto to string 
	 */
	@Override
	public String toString () {
		StringBuilder builder = new StringBuilder ();
		builder.append ('[');
		builder.append ("code=");
		builder.append (code);
		builder.append ("; order=");
		builder.append (order);
		builder.append ("; commandId=");
		builder.append (commandId);
		builder.append ("; userId=");
		builder.append (userId);
		builder.append ("; tradeIds=[");
		// Null and empty tradeIds both print as [].
		if (tradeIds != null) {
			for (int i = 0 ; i < tradeIds.length ; i++) {
				if (i < tradeIds.length - 1) {
					builder.append (tradeIds [i] + ", ");					
				} else {
					builder.append (tradeIds [i]);
				}
			}
		}
		builder.append ("]");
		builder.append ("]");
		return builder.toString ();
	}
}
