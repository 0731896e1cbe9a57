/*
 * Four chart analysis time frames, each tied to an integer code from 0 to 3; getCode and fromCode
 * convert between an entry and its code.
 */
package com.veldefen.common;

public enum NDChartAnalysisTimeFrame {

	HOURLY(0), INTRADAY(1), ST(2), MT(3);
	
	private int code;
	
	private NDChartAnalysisTimeFrame(int code) {
		this.code = code;
	}
	
	public static NDChartAnalysisTimeFrame[] getAll() {
		return new NDChartAnalysisTimeFrame[]{HOURLY, INTRADAY, ST, MT};
	}
	
	public int getCode() {
		return code;
	}
	
	public static com.veldefen.common.NDChartAnalysisTimeFrame fromCode(int code) {
		if (code == 0) {
			return HOURLY;
		} else if (code == 1) {
			return INTRADAY;
		} else if (code == 2) {
			return ST;
		} else if (code == 3) {
			return MT;
		}
		// Any code outside 0 to 3 gives null, so callers must check the result.
		return null;
	}
}
