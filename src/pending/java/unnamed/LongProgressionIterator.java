/*
 * Iterates longs from first towards last by step, in either direction. hasNext is cleared once the
 * value equal to last is returned.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class LongProgressionIterator extends PrimitiveLongIterator {
    public final long end;
    public boolean hasNext;
    public final long step;
    public long next;

    public LongProgressionIterator( long first, long last, long step ) {
        this.step = step;
        this.end = last;
        boolean notEmpty = true;
        if( step > 0 ? first > last : first < last ) {
            notEmpty = false;
        }
        this.hasNext = notEmpty;
        // An empty range starts at end with hasNext false, so the first nextLong throws
        // NoSuchElementException.
        this.next = notEmpty ? first : this.end;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        if( value == this.end ) {
            if( !this.hasNext ) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
            return value;
        }
        // Example: first 1, last 7 and step 3 yield 1, 4 and 7.
        this.next = this.step + value;
        return value;
    }
}
