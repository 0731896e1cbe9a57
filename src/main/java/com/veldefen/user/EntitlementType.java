package com.veldefen.user;

/**
 * Values are price, charts, news and alerts, in declaration order.
 */
public enum EntitlementType {
	price, charts, news, alerts;
	
	//Returns all the enumeration values in this enum type
	public static EntitlementType[] allTypes() {
		// Builds a new array on each call, so callers may modify it.
		return new EntitlementType[]{price, charts, news, alerts};
	}
}
