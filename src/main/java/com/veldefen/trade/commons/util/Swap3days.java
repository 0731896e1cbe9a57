/*
 * Days of the week, SUNDAY through SATURDAY, with ordinals 0 to 6.
 */
package com.veldefen.trade.commons.util;

public enum Swap3days {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
