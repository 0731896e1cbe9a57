/*
 * Holds the outcome of an order command: a status code, optional text details and a numeric
 * details code, the id of the command it answers, and the order itself.
 */
package cfh.trading.orders.bus.bto;

import cfh.trading.commons.model.Order;

public class OrderStatus {

	/**
	 * Diferent codes for an order status
	 */
	public static enum OrderStatusCode {
		
		ORDER_INITIALIZED((byte) 0),
		ORDER_PENDING((byte) 1),
		ORDER_COMMAND_REJECTED((byte) 2),
		ORDER_EXECUTED((byte) 3),
		ORDER_STOPLIMIT_STOP_TRIGGERED((byte) 4),
		ORDER_CANCELLED ((byte) 5);

		private byte value;
		
		OrderStatusCode (byte value) {
			this.value = value;
		}
		
		public byte getValue () {
			return value;
		}
		
		/**
		 * codes is indexed by the byte, which works only because each value equals its declaration
		 * position. fromCode(3) gives ORDER_EXECUTED, while 6 or -1 gives null, so any new
		 * constant must keep that match.
		 */
		public static OrderStatusCode fromCode (byte code) {
            if (code < 0 || code >= codes.length) {
                return null;
            }
            return codes [code];
        }		

		public static OrderStatusCode[] codes = values ();
	};
	
	public static int defaultDetailsCode = -1;
    
	public Order order = null;
	public OrderStatusCode code = null;
	public String details = null;
	public int orderCommandId = -1;
	/**
	 * Taken from defaultDetailsCode when the object is created; the serializer compares against
	 * the same static to decide whether to send this field.
	 */
	public int detailsCode = defaultDetailsCode;
	
    /**
     * get the status code
     * @return the code
     */
    public OrderStatusCode getCode () {
        return code;
    }

	/**
	 * 
	 * @return the details
	 */
	public String getDetails () {
		return details;
	}
	
	/**
	 * 
	 * @return the order
	 */
	public Order getOrder () {
		return order;
	}

	/**
	 * 
	 * @return the orderCommandId
	 */
	public int getOrderCommandId () {
		return orderCommandId;
	}

	@Override
	public String toString() {
	    StringBuffer b = new StringBuffer();
	    
	    b.append("OrderStatus");
	    b.append("[");
        b.append("code=");
        b.append(code);
        b.append("; details=");
        b.append(details);
        b.append("; detailsCode=");
        b.append(detailsCode);
        b.append("; orderCommandId=");
        b.append(orderCommandId);
        b.append("; order=");
        b.append(order);
	    b.append("]");
	    	    
	    return b.toString();
	}
}
