/*
 * Gives each execution mode a fixed integer code; constructors register each constant in a map
 * that getLookup creates on first use, which has no initializer and so keeps those entries, and
 * fromValue reads it.
 */
package com.veldefen.alert.object;

import java.util.HashMap;
import java.util.Map;

public enum ExecutionType {
	ON_EACH_UPDATE(0),
	ON_BAR_CLOSE(1),
	ON_BAR_OPEN(2);
	public static Map lookup;

	public static synchronized Map getLookup() {
		if (lookup == null) {
			lookup = new HashMap();
		}

		return lookup;
	}

	private int value;

	public static ExecutionType fromValue(int executionTypeValue) {
		return (ExecutionType) lookup.get(executionTypeValue);
	}

	private ExecutionType(int value) {
		this.value = value;
		getLookup().put(value, this);
	}

	public int getValue() {
		return value;
	}
}
