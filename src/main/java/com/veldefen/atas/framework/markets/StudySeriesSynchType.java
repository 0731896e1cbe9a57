package com.veldefen.atas.framework.markets;

/**
 * Source Series Update Type
 */
public enum StudySeriesSynchType {
	/**
	 * Refresh all data points
	 */
	FULL,
	/**
	 * Just add last data point
	 */
	LAST,
	/**
	 * Update last data point and add new one
	 */
	UPDATE_LAST,
	/**
	 * Clear all data points
	 */
	CLEAN;
	
}
