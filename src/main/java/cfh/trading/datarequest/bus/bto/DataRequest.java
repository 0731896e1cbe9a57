/*
 * Bus message naming which kind of data is requested. It holds one DataRequestType, whose int
 * codes map back to constants through a shared map that is created lazily.
 */
package cfh.trading.datarequest.bus.bto;

import java.util.HashMap;
import java.util.Map;

import unnamed.IndexHolder;

public class DataRequest extends IndexHolder{
	
	public static enum DataRequestType	{
		ACCOUNT_INSTRUMENTS(1),
		ACCOUNT_TRADES(2),
		/**
		 * Codes are not contiguous because 3 is unused, so lookup goes through the map rather than
		 * by position.
		 */
		ACCOUNT_ORDERS(4),
		CLIENT_DATA(5),
		BROKER_CLIENTS_ACCOUNTS(6), 
		MARGIN_COMPUTED_UPDATE(7),
		RISK_PROFILE(8);
		
		private int value;
		public static Map valueMap;

		/**
		 * Each constant registers itself while it is constructed. getValueMap creates the map on
		 * first use, because a field initializer would run after the constants and discard their
		 * entries.
		 */
		private DataRequestType(int v){
			value = v;
			getValueMap().put(Integer.valueOf(v), this);		
		}	

		public int getValue(){
			return value;
		}
		
		/**
		 * When the code is missing, this refills the map from values() and looks again. An unknown
		 * code such as 3 refills on every call and then returns null.
		 */
		public static DataRequestType fromValue(int v) {
			if (valueMap == null) {
				valueMap = new HashMap();
			}
			if (valueMap.containsKey(v) == false) {
				for (DataRequestType t : values()) {
					valueMap.put(Integer.valueOf(t.getValue()), t);
				}
			}

			return (DataRequestType)getValueMap().get(v);
		}		
		
		public static synchronized Map getValueMap(){
			if (valueMap == null){
				valueMap = new HashMap();
			}
			return valueMap;
		}	
	}
	
	public DataRequestType dataRequestType;

	public DataRequest(DataRequestType dataRequestType) {
		this.dataRequestType = dataRequestType;
	}
	
	public DataRequest() {
		
	}
	
	public DataRequestType getDataRequestType() {
		return dataRequestType;
	}

	public void setDataRequestType(DataRequestType dataRequestType) {
		this.dataRequestType = dataRequestType;
	}
	
	@Override
	public String toString() {
		// Returns an empty string when no type has been set.
		return dataRequestType == null ? "" : dataRequestType.name();
	}
}
