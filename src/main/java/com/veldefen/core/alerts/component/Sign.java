/*
 * Comparison signs for alerts, mapped from and to the symbols <, <=, > and >=.
 */
package com.veldefen.core.alerts.component;

public enum Sign {
	LOWER, LOWER_EQUALS, GREATER, GREATER_EQUALS;
	
	public static Sign[] getAll() {
		return new Sign[]{LOWER, LOWER_EQUALS, GREATER, GREATER_EQUALS};
	}
	
	public static Sign fromSymbol(String symbol) {
		if(symbol.equals("<"))
			return LOWER;
		else if (symbol.equals("<="))
			return LOWER_EQUALS;
		else if (symbol.equals(">"))
			return GREATER;
		else if (symbol.equals(">="))
			return GREATER_EQUALS;
		// Any other text gives null; a null argument throws NullPointerException.
		return null;
	}

	@Override
	public String toString() {
		// GREATER reaches the final else and returns >.
		if(this == LOWER)
			return "<";
		else if(this == LOWER_EQUALS)
			return "<=";
		else if(this == GREATER_EQUALS)
			return ">=";
		else
			return ">";
	}
}
