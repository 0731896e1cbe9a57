/*
 * Timing helpers on the elapsed-realtime clock, which is monotonic and keeps counting through deep
 * sleep.
 */
package unnamed;

import android.os.SystemClock;

public abstract class ElapsedTime {
    public static final double NANOS_TO_MILLIS = 1.0D / Math.pow(10D, 6D);

    public static long nowNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }

    /**
     * The argument must come from nowNanos; a difference of 2,500,000 ns gives 2.5 ms.
     */
    public static double millisSince(long millisNanos) {
        return (nowNanos() - millisNanos) * NANOS_TO_MILLIS;
    }
}
