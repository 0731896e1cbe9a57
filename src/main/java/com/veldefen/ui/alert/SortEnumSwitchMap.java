/*
 * Holds lookup tables that turn the ordinal of each SortEnums constant into a fixed case number,
 * one int array per enum, sized to that enum's constant count. Entries that are not mapped keep
 * the default 0.
 */
package com.veldefen.ui.alert;

public abstract class SortEnumSwitchMap {

    /**
     * Filled in the static block below; INSTRUMENT, CREATION_DATE, TRIGGERED_DATE and
     * DELETION_DATE map to 1 through 4 in that order.
     */
    public static final int[] sortTypes = new int[SortEnums.SortTypes.values().length];
    public static final int[] sortDeletedTypes;
    public static final int[] sortSentTypes;
    public static final int[] sortActiveTypes;
    public static final int[] sortDirection;

    static {
        // Each assignment has its own try, so a constant that is absent at run time raises
        // NoSuchFieldError and only leaves its own slot at 0, while the remaining slots are still
        // filled.
        try {
            sortTypes[SortEnums.SortTypes.INSTRUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortTypes[SortEnums.SortTypes.CREATION_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortTypes[SortEnums.SortTypes.TRIGGERED_DATE.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortTypes[SortEnums.SortTypes.DELETION_DATE.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {
        }
        // The next three enums map INSTRUMENT to 1 and their one date constant to 2; SortDirection
        // maps ASCENDING to 1 and DESCENDING to 2.
        sortDeletedTypes = new int[SortEnums.SortDeletedTypes.values().length];
        try {
            sortDeletedTypes[SortEnums.SortDeletedTypes.INSTRUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortDeletedTypes[SortEnums.SortDeletedTypes.DELETION_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        sortSentTypes = new int[SortEnums.SortSentTypes.values().length];
        try {
            sortSentTypes[SortEnums.SortSentTypes.INSTRUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortSentTypes[SortEnums.SortSentTypes.TRIGGERED_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        sortActiveTypes = new int[SortEnums.SortActiveTypes.values().length];
        try {
            sortActiveTypes[SortEnums.SortActiveTypes.INSTRUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortActiveTypes[SortEnums.SortActiveTypes.CREATION_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        sortDirection = new int[SortEnums.SortDirection.values().length];
        try {
            sortDirection[SortEnums.SortDirection.ASCENDING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            sortDirection[SortEnums.SortDirection.DESCENDING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
