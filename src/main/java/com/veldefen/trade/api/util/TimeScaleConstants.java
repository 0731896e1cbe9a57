package com.veldefen.trade.api.util;

/**
 * All values are durations in seconds, for example M_1HOUR = 60 * 60 = 3600 and M_WEEKLY = 7 *
 * 86400 = 604800. M_TICKS is 0, meaning no fixed interval. These int values widen to long
 * timescale fields without a cast.
 */
public class TimeScaleConstants {
    /** ticks */
    public static final int M_TICKS = 0;
    /** five seconds */
    public static final int M_5SEC = 5;
    /** ten seconds */
    public static final int M_10SEC = 10;
    /** fifteen seconds */
    public static final int M_15SEC = 15;
    /** thirty seconds */
    public static final int M_30SEC = 30;
    /** one minute */
    public static final int M_1MIN = 60;
    /** two minutes */
    public static final int M_2MIN = 120;
    /** three minutes */
    public static final int M_3MIN = 180;
    /** four minutes */
    public static final int M_4MIN = 240;
    /** five minutes */
    public static final int M_5MIN = 300;
    /** ten minutes */
    public static final int M_10MIN = 600;
    /** fifteen minutes */
    public static final int M_15MIN = 900;
    /** thirty minutes */
    public static final int M_30MIN = 1800;
    /** one hour */
    public static final int M_1HOUR = 3600;
    /** two hours */
    public static final int M_2HOURS = 7200;
    /** three hours */
    public static final int M_3HOURS = 10800;
    /** four hours */
    public static final int M_4HOURS = 14400;
    /** six hours */
    public static final int M_6HOURS = 21600;
    /** eight hours */
    public static final int M_8HOURS = 28800;
    /** twelve hours */
    public static final int M_12HOURS = 43200;
    /** one day */
    public static final int M_DAILY = 86400;
    /** one week */
    public static final int M_WEEKLY = 604800;
    /** one month (thirty days) */
    public static final int M_MONTHLY = 2592000;
}
