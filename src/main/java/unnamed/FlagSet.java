/*
 * A synchronized bit set held in one int that starts with bit 1 set. Callers add bits and test for
 * any or all overlap.
 */
package unnamed;

public class FlagSet {
    public int flags = 1; //0x1

    public synchronized boolean isBaseFlagSet() {
        return containsAll(1);
    }

    public synchronized boolean intersects(int flag) {
        return (flag & flags) != 0;
    }

    /**
     * True only if every bit of the argument is set, so containsAll(0) is always true.
     */
    public synchronized boolean containsAll(int flag) {
        return (flags & flag) == flag;
    }

    public synchronized boolean hasFlag64() {
        return containsAll(64);
    }

    public synchronized boolean hasFlag4() {
        return containsAll(4);
    }

    public synchronized boolean hasFlag2() {
        return containsAll(2);
    }

    public synchronized void clear() {
        flags = 0;
    }

    public synchronized void addFlags(int flag) {
        flags = flag | flags;
    }

    /**
     * The two object arguments are ignored.
     */
    public synchronized void addFlagsWithArgs(int flag, Object obj, Object obj2) {
        addFlags(flag);
    }
}
