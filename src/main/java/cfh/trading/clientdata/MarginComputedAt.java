package cfh.trading.clientdata;

/**
 * Margin computed at account level or counterpart level.
 * 
 */
public enum MarginComputedAt {

    /**
     * Account Level.
     */
    ACCOUNT_LEVEL((byte) 0),
    /**
     * Counterpart Level.
     */
    COUNTERPART_LEVEL((byte) 1);

    public static MarginComputedAt[] VALUES_CACHE = MarginComputedAt.values();

    private byte marginAtID;

    /**
     * Constructor
     * 
     * @param marginAtID
     */
    private MarginComputedAt(byte marginAtID) {
        this.marginAtID = marginAtID;
    }

    /**
     * Gets the enum for the given ID
     * 
     * @param id
     * @return the enum constant, or null if the ID is out of range.
     */
    public static MarginComputedAt fromId(byte id) {
        // This looks up by position, not by marginAtID. That matches only while each id equals its
        // ordinal (0 and 1). Negative or too-large ids give null.
        if (id >= 0 && id < MarginComputedAt.VALUES_CACHE.length)
            return MarginComputedAt.VALUES_CACHE[id];
        else
            return null;

    }

    /**
     * @return the marginAtID
     */
    public byte getMarginAtID() {
        return marginAtID;
    }

}
