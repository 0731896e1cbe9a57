package cfh.trading.margins.bus.bto;

public enum MarginComputedUpdateType {
	
	/**
	 * A complete set of MarginComputed Data
	 */
	SNAPSHOT ((byte) 0),
	
	/**
	 * A subset of MarginComputed data, requiring merge into current data
	 */
	INCREMENT ((byte) 1);
	
	private byte updateType;
	
	MarginComputedUpdateType(byte updateType) {
		this.updateType = updateType;
	}
	
	/**
	 * Indexes values() by the code, so each code must equal its constant's declaration position;
	 * out-of-range codes give null.
	 */
	public static MarginComputedUpdateType fromCode (byte updateType) {
		if (updateType < 0 || updateType >= types.length) {
			return null;
		}
		return types [updateType];
	}
	
	public byte getUpdateType () {
		return updateType;
	}
	
	public static MarginComputedUpdateType[] types = values ();
}
