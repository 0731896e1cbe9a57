package com.pridaria.messaging.util.pdas.statemachine;

/**
 * Priorities for classes implementing IJob interface.
 */
public class PriorityEnum {
    /**
     * Lowest priority
     */
    public static final PriorityEnum prioLow = new PriorityEnum(0);
    /**
     * Normal priority
     */
    public static final PriorityEnum prioNormal = prioLow.next();
    /**
     * High priority
     */
    public static final PriorityEnum prioHi = prioNormal.next();
    /**
     * Exclusive priority
     */
    public static final PriorityEnum prioExclusive = prioHi.next();
    
    
    //-----------------------------  members -------------------------------

    /**
     * Priority value
     */    
    private int miValue;

    //-------------------------  constructor ------------------------------

    /**
     * The only one constructor exists for inner using
     */
    private PriorityEnum(int value) {
        // There is no equals override, so priorities compare by identity, and only the four
        // constants exist.
        miValue = value;
    }

    /**
     * returns next priority to current one
     */
    private PriorityEnum next() {
        // Each constant is built from the one declared before it, so declaration order sets the
        // values: 0, 1, 2, 3.
        return new PriorityEnum(miValue + 1);
    }
}
