/*
 * Request to start or stop price updates for one instrument, as top-of-book or full-book data.
 * Each nested enum carries one-byte codes and maps a code back to its constant through a map that
 * the constants fill while they are constructed. A new request defaults to instrument -1,
 * subscribe and top of book, so a reader only overrides the fields it actually receives.
 */
package cfh.trading.instrument.bus.bto;

import java.util.HashMap;
import java.util.Map;

public class SubscribeToPriceRequest {

	public static enum SubscribeOperation	{
		SUBSCRIBE_OPERATION((byte) 0),
		UNSUBSCRIBE_OPERATION((byte) 1);
	
		private byte value;
		public static Map valueMap;
	
		/**
		 * getValueMap creates the map on first call, since a field initializer would run after the
		 * constants and drop what they added.
		 */
		private SubscribeOperation(byte v){
			value = v;
			getValueMap().put(Byte.valueOf(v), this);		
		}	
	
		public byte getValue(){
			return value;
		}
	
		/**
		 * The byte argument is autoboxed to Byte, which matches the keys the constructor put in.
		 * An unknown code returns null.
		 */
		public static SubscribeOperation fromValue(byte v) {
			return (SubscribeOperation)getValueMap().get(v);
		}	
		
		public static synchronized Map getValueMap(){
			if (valueMap == null){
				valueMap = new HashMap();
			}
			return valueMap;
		}
	}

	public static enum SubscriptionType	{
		/**
		 * Codes 0 and 1 equal the ordinals, but lookup still goes through the map.
		 */
		TOP_OF_THE_BOOK_SUBSCRIPTION((byte) 0),
		FULL_BOOK_SUBSCRIPTION((byte) 1);
	
		private byte value;
		public static Map valueMap;
	
		private SubscriptionType(byte v){
			value = v;
			getValueMap().put(Byte.valueOf(v), this);		
		}	
	
		public byte getValue(){
			return value;
		}
	
		public static SubscriptionType fromValue(byte v) {
			return (SubscriptionType)getValueMap().get(v);
		}	
		
		public static synchronized Map getValueMap(){
			if (valueMap == null){
				valueMap = new HashMap();
			}
			return valueMap;
		}
	}
	
	/**
	 * Stays -1 until the constructor or the setter supplies an id.
	 */
	public int instrumentId = -1;
	public SubscribeOperation priceOperation = SubscribeOperation.SUBSCRIBE_OPERATION;
	public SubscriptionType subscriptionType = SubscriptionType.TOP_OF_THE_BOOK_SUBSCRIPTION;

	public SubscribeToPriceRequest(int instrumentId){
		this.instrumentId = instrumentId;
	}

	public SubscribeToPriceRequest() {
		
	}
	
	public int getInstrumentId() {
		return instrumentId;
	}

	public SubscribeOperation getPriceOperation() {
		return priceOperation;
	}

	public void setInstrumentId(int instrumentId) {
		this.instrumentId = instrumentId;
	}

	public void setPriceOperation(SubscribeOperation priceOperation) {
		this.priceOperation = priceOperation;
	}

	public SubscriptionType getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(SubscriptionType subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	@Override
	public String toString() {
		return "SubscribeToPriceRequest [instrumentId=" + instrumentId + ", priceOperation=" + priceOperation
				+ ", subscriptionType=" + subscriptionType + "]";
	}
}
