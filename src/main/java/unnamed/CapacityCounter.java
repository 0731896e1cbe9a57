/*
 * Tracks a running count against a fixed limit and keeps the inherited threshold state set exactly
 * while the count equals the limit; add and subtract are synchronized and refresh that state after
 * each change.
 */
package unnamed;

public final class CapacityCounter extends ThresholdState {
    public final int limit;
    public int count;

    public CapacityCounter(int initialValue, int limit) {
        super(initialValue == limit);
        this.limit = limit;
        this.count = initialValue;
    }

    public synchronized int add(int count) {
        this.count += count;
        updateState();
        return this.count;
    }

    public final void updateState() {
        if (count == limit) {
            set();
        } else {
            reset();
        }
    }

    public synchronized int subtract(int count) {
        this.count -= count;
        updateState();
        return this.count;
    }
}
