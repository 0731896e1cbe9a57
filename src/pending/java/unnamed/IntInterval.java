/*
 * Inclusive integer range with step 1, empty whenever first exceeds last. All empty intervals are
 * equal and hash to -1 whatever their bounds, and EMPTY holds 1..0. Companion exposes that shared
 * empty interval through an instance.
 */
package unnamed;

public final class IntInterval extends SteppedInterval implements Range {
    public static final Companion Companion = new Companion(null);
    public static final IntInterval EMPTY = new IntInterval(1, 0);

    public IntInterval(int startInclusive, int endInclusive) {
        super(startInclusive, endInclusive, 1);
    }

    public static final IntInterval getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntInterval) {
            if (isEmpty() && ((IntInterval) other).isEmpty()) {
                return true;
            }
            IntInterval interval = (IntInterval) other;
            if (getFirst() != interval.getFirst() || getLast() != interval.getLast()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean contains(int i) {
        // Both ends are inclusive, so 3..5 contains 3, 4 and 5. An empty interval contains
        // nothing, because no i satisfies first <= i <= last.
        return getFirst() <= i && i <= getLast();
    }

    @Override
    public Integer getEndInclusive() {
        return Integer.valueOf(getLast());
    }

    @Override
    public Integer getStart() {
        return Integer.valueOf(getFirst());
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For 3..5 this gives 3 * 31 + 5 = 98, consistent with equals comparing only first and
        // last.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        // Empty intervals still print their bounds, for example 1..0.
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final IntInterval getEmpty() {
            return IntInterval.getEmpty();
        }
    }
}
