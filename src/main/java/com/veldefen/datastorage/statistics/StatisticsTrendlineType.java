/*
 * Enumerates eight trendline and horizontal-line drawing modes by display label and registers each
 * label in a lookup map as the enum initializes, so a stored label can be turned back into its
 * constant.
 */
package com.veldefen.datastorage.statistics;

import java.util.HashMap;
import java.util.Map;

public enum StatisticsTrendlineType {
	CLOSE ("Trendline on Close"),
	FREEHAND ("Trendline freehand"),
	HIGH_LOW ("Trendline on High/Low"),
	LOW ("Trendline on Low"),
	HIGH ("Trendline on High"),
	HORIZONTAL_HIGH_LOW ("Horizontal line on High/Low"),
	HORIZONTAL_CLOSE ("Horizontal line on Close"),
	HORIZONTAL_FREE_HAND ("Horizontal freehand");

	private String value;
	StatisticsTrendlineType(String inValue) {
		this.value = inValue;

		// Runs once per constant in declaration order, so the getter creates the map for CLOSE and
		// each later constant adds to it.
		getTrendlineTypeMap().put(inValue, this);
	}

	public String getValue() {
		return this.value;
	}

	public static StatisticsTrendlineType [] allTrendlineTypes() {
		StatisticsTrendlineType close = CLOSE;
		StatisticsTrendlineType freehand = FREEHAND;
		StatisticsTrendlineType high_low = HIGH_LOW;
		StatisticsTrendlineType low = LOW;
		StatisticsTrendlineType high = HIGH;
		StatisticsTrendlineType horizontal_high_low = HORIZONTAL_HIGH_LOW;
		StatisticsTrendlineType horizontal_close = HORIZONTAL_CLOSE;
		StatisticsTrendlineType horizontal_freehand = HORIZONTAL_FREE_HAND;

		StatisticsTrendlineType [] returnTypes = new StatisticsTrendlineType[] {
				close,
				freehand,
				high_low,
				low,
				high,
				horizontal_high_low,
				horizontal_close,
				horizontal_freehand,
		};
		// The trailing comma in the array initializer is legal Java and adds no element, so the
		// result has eight entries in declaration order.
		return returnTypes;
	}

	public static Map trendlineTypeMap;

	public static synchronized Map getTrendlineTypeMap() {
		if (trendlineTypeMap == null) {
			trendlineTypeMap = new HashMap();
		}
		return trendlineTypeMap;
	}
}
