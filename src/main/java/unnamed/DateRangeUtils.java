package unnamed;

/**
 * Decodes the option flag of the date-time picker: bit 0 turns on the time, bit 1 the range and
 * bit 2 the seconds. -1 is the unset flag (every bit set).
 */
public final class DateRangeUtils {

    private DateRangeUtils() {
    }

    /**
     * [0] time, [1] range, [2] seconds.
     */
    public static boolean[] getFlags(long flag) {
        return new boolean[] { (flag & 1L) != 0, (flag & 2L) != 0, (flag & 4L) != 0 };
    }

    public static boolean isUnset(long flag) {
        return flag == -1L;
    }
}
