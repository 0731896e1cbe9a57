/*
 * Enumerates kinds of risk control, each with a one-byte id and a readable description, and maps
 * an id back to its constant.
 */
package cfh.trading.commons.model.risk;

public enum RiskControlTypes {

    MARGIN((byte) 1, "margin"),
    NOP((byte) 2, "nop"),
    DAILY_MAX_LOSS((byte) 3, "daily max loss"),
    NOP_CONCENTRATION((byte) 4, "nop concentration"),
    NOP_PER_INSTRUMENT((byte) 5, "nop per instrument");

    public static RiskControlTypes[] VALUES = values();
	
	private byte id;
	private String description;
	
	private RiskControlTypes(byte id, String description) {
		this.id = id;
		this.description = description;
	}
	
	public byte getId() {
		return id;
	}
	
	/**
	 * Looks up by position, so ids must stay 1 to N in declaration order: fromId((byte) 3) reads
	 * VALUES[2], DAILY_MAX_LOSS, while 0, negatives or 6 give null.
	 */
	public static RiskControlTypes fromId(byte id) {
		if (id >=1 && id <= VALUES.length) {
			return VALUES[id - 1];
		}
		return null;
	}
	
	
}
