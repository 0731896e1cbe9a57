/*
 * Closed range of longs from first to last with step 1. A range is empty when first exceeds last,
 * as EMPTY (1..0) shows. All empty ranges are equal and hash to -1, while non-empty ones compare
 * and hash by their endpoints.
 */
package unnamed;

public final class LongRange extends LongRangeBase implements Range {

    public static final LongRange EMPTY = new LongRange(1L, 0L);

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    public LongRange(long from, long until) {
        super(from, until, 1);
    }

    @Override
    public Long getEndInclusive() {
        return Long.valueOf(getLast());
    }

    public boolean contains(long value) {
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LongRange) {
            // If either side is non-empty the endpoints must match; two empty ranges skip the
            // check and are equal even with different bounds.
            if (!isEmpty() || !((LongRange) obj).isEmpty()) {
                LongRange longRange = (LongRange) obj;
                if (getFirst() != longRange.getFirst() || getLast() != longRange.getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public Long getStart() {
        return Long.valueOf(getFirst());
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Folds the high and low 32 bits of each endpoint; for 0..1 this gives 31*0 + 1 = 1.
        return (int) ((31 * (getFirst() ^ (getFirst() >>> 32))) + (getLast() ^ (getLast() >>> 32)));
    }

    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }
}
