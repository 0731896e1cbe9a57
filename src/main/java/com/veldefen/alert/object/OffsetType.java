/*
 * Gives each offset kind an integer code and registers it in a shared code-to-constant map as it
 * is built; toString shows localized text from a string provider fetched once per constant during
 * construction.
 */
package com.veldefen.alert.object;

import java.util.HashMap;
import java.util.Map;

import unnamed.StudyServices;
import unnamed.StringProvider;

public enum OffsetType {
	VALUE(0),
	PERCENT(1),
	PIPS(2);

	/**
	 * Presets for choosers; valueAndPercent leaves out PIPS.
	 */
	public static OffsetType[] allTypes = { VALUE, PERCENT, PIPS };

	public static OffsetType[] valueAndPercent = { VALUE, PERCENT };

	public static Map lookup;
	private int value;
	private StringProvider textResources;

	public static synchronized Map getLookup() {
		if (lookup == null) {
			lookup = new HashMap();
		}

		return lookup;
	}

	public static OffsetType fromValue(int executionTypeValue) {
		return (OffsetType) lookup.get(executionTypeValue);
	}

	private OffsetType(int value) {
		this.value = value;
		this.textResources = StudyServices.getStrings();
		getLookup().put(value, this);
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The key is built from the code, e.g. PIPS gives "offset.type.2".
		return textResources.getText("offset.type." + getValue());
	}
}
