/*
 * Immutable holder for a millisecond count fixed at construction.
 */
package unnamed;

public final class TimeStamp {

    public final long millis;

    public TimeStamp(long millis) {
        this.millis = millis;
    }

}
