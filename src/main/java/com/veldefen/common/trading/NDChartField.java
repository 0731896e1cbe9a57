/*
 * Three chart price fields (ask, bid and last), each holding a one-letter name and a byte type
 * from 3 down to 1.
 */
package com.veldefen.common.trading;

public enum NDChartField {
	ASK("a", (byte) 3), BID("b", (byte) 2), LAST("l", (byte) 1);
	
	private final String name;
	private final byte type;
	
	private NDChartField(final String name, final byte type){
		this.name = name;
		this.type = type;
	}
	
	public static NDChartField[] getAll() {
		return new NDChartField[]{ASK, BID, LAST};
	}
}
