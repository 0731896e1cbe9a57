/*
 * Shared constants: bucket lengths in seconds in ascending order, and one shared TwoDecimalRounder
 * instance.
 */
package unnamed;

public abstract class TimeConstants {
    public static long[] BUCKET_SECONDS =
            {60L, 300L, 900L, 1800L, 3600L, 14400L, 86400L, 604800L, 2592000L};

    public static final TwoDecimalRounder sharedHelper = new TwoDecimalRounder();
}
