/*
 * In-app purchase validation results, each with an integer code. A static map, filled once at
 * class load, lets fromValue find a status by its code, giving null for unknown codes.
 */
package com.veldefen.communication.inapppurchase;

import java.util.HashMap;
import java.util.Map;

public enum Status {
	CANNOT_VALIDATE(0), VALID(1), INVALID(2), REFUNDED(3);
	public static Map valueMap = new HashMap();
	static {
		Status[] values = values();
		for (int i = 0; i < values.length; i++)
			valueMap.put(values[i].getValue(), values[i]);
	}

	public static Status fromValue(int val) {
		return (Status) valueMap.get(val);
	}

	private int value;

	private Status(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}
}
