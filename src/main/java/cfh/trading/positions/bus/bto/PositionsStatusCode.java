/*
 * Enum of position status codes with byte values; each constant registers itself in a shared map
 * that fromValue uses to look up a constant by byte, giving null for unknown bytes.
 */
package cfh.trading.positions.bus.bto;

import java.util.HashMap;
import java.util.Map;

public enum PositionsStatusCode {

    POSITIONS_AVAILABLE((byte)0),
    POSITIONS_UNAVAILABLE((byte)1),   
    INVALID_REQUEST((byte)2);
    private byte value;

    public static Map valueMap;

    private PositionsStatusCode(byte value) {
        this.value = value;
        // The map is reached through getValueMap because enum constants are built before other
        // static initializers run; it is created on first use.
        getValueMap().put(value, this);
    }

    public byte getValue() {
        return value;
    }
    
    public static PositionsStatusCode fromValue(byte value) {
        return (PositionsStatusCode) getValueMap().get(value);
    }

    public static synchronized Map getValueMap() {
        if (valueMap == null) {
            valueMap = new HashMap();
        }
        return valueMap;
    }
}
