/*
 * Boxes long values, returning shared Long objects for 0 up to cacheSize - 1 and for
 * Long.MAX_VALUE. The table is filled once in the static initializer, so every call with an
 * in-range value returns the same instance.
 */
package unnamed;

public abstract class LongCache {
    public static final Long maxValue = Long.MAX_VALUE;
    public static final int cacheSize;
    public static final Long[] cache;

    static {
        // the cache size can be raised above 128 through a system property
        final String property = System.getProperty("com.veldefen.atas.framework.utils.LongCache.size");
        // A property value of 128 or less, or one that is not an int, leaves the size at 128.
        int size = 128;
        if (property != null) {
            try {
                final int parsed = Integer.parseInt(property);
                if (parsed > 128) {
                    size = parsed;
                }
            } catch (NumberFormatException e) {
                // invalid value, keep the default size
            }
        }
        cacheSize = size;
        cache = new Long[cacheSize];
        for (long i = 0L; i < cache.length; i++) {
            cache[(int) i] = i;
        }
    }

    public static Long boxLong(final long n) {
        // With the default size, boxLong(5) returns cache[5], boxLong(200) and boxLong(-3) are
        // autoboxed, and Long.MAX_VALUE returns maxValue.
        if (n >= cacheSize) {
            Long l;
            if (n == Long.MAX_VALUE) {
                l = LongCache.maxValue;
            } else {
                l = n;
            }
            return l;
        }
        if (n >= 0L) {
            return LongCache.cache[(int) n];
        }
        return n;
    }
}
