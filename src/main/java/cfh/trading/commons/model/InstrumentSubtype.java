/*
 * Maps integer subtype codes to named constants, returning Other for a null code or a code that
 * matches no constant.
 */
package cfh.trading.commons.model;

import java.util.HashMap;
import java.util.Map;

public enum InstrumentSubtype {
    Other(-1),
    Forex(4),
    Index(64),
    Equity(256),
    Crypto(512),
    Energy(1024),
    Metals(2048);
    
    public static final Map<Integer, InstrumentSubtype> subtypeCache = new HashMap<Integer, InstrumentSubtype>();
    
    private final int value;
    
    private InstrumentSubtype(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
    public static InstrumentSubtype fromCode(Integer code) {
        InstrumentSubtype value = Other;
        if (code == null) {
            return value;
        }
        
        // Results are cached per code, including Other for codes that match nothing, so an unknown
        // code such as 8 is searched only once and then read from the map.
        value = subtypeCache.get(code);
        
        if (value != null) {
            return value;
        }
        
        // Find the matching instrument subtype if the type is not in the cache
        for (InstrumentSubtype instrSubtype : values()) {
            if (instrSubtype.getValue() == code) {
                value = instrSubtype;
                break;
            }
        }
        
        // value is null here only when the cache missed and the loop found no constant with that
        // code.
        if (value == null) {
            // Fall back to the default subtype
            value = Other;
        }
        subtypeCache.put(code, value);
        
        return value;
    }
}
