/*
 * Yields ints from a start value toward end in steps of step, with end itself as the last value. A
 * positive step counts up; a zero or negative step counts down. For example, start 0, end 6, step
 * 2 yields 0, 2, 4, 6.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends AbstractIntIterator
{
    public final int step;
    public final int end;
    public boolean hasNext;
    public int next;
    
    public IntProgressionIterator(final int n, final int end, final int step) {
        this.step = step;
        this.end = end;
        boolean hasNext = false;
        if (step > 0) {
            if (n <= end) {
                hasNext = true;
            }
        }
        else if (n >= end) {
            hasNext = true;
        }
        this.hasNext = hasNext;
        // When there are no values, next is set to end and hasNext is false, so the first nextInt
        // throws NoSuchElementException.
        this.next = (hasNext ? n : end);
    }
    
    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
    
    @Override
    public int nextInt() {
        final int next = this.next;
        // Reaching end returns it once and clears hasNext; any later call throws.
        if (next == this.end) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
            return next;
        }
        else {
            this.next = this.step + next;
            return next;
        }
    }
}
