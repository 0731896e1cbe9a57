/*
 * Two trading states, OPEN and CLOSE, with int codes 1 and 2, lookup from a code and a name chosen
 * by code.
 */
package cfh.trading.commons.model.tradingschedule;

public enum TradingState {

	OPEN(1),
	CLOSE(2);

	public static TradingState[] VALUES = values();

	int value;

	private TradingState(int versionID) {
		this.value = versionID;
	}

	/**
	 * Indexes by code minus one, so codes must follow declaration order: 2 gives CLOSE, and
	 * anything outside 1 to 2 gives null.
	 */
	public static TradingState fromValue(int type) {
		if (type >= 1 && type <= VALUES.length) {
			return VALUES[type - 1];
		}
		return null;
	}

	public String getName() {
		switch (getValue()) {
			case 1:
				return "OPEN";
			case 2:
				return "CLOSE";
		}
		return "";
	}

	public int getValue() {
		return value;
	}
}
