/*
 * Holds two final slots and compares pairs by value. equals matches the slots position by position
 * through objectsEqual, which treats two nulls as equal. hashCode XORs the slot hashes, so equal
 * pairs hash alike.
 */
package unnamed;

/**
 * ObjectPair allows you to store a pair of objects.
 *
 */
public class ObjectPair {
    public final Object first;
    public final Object second;

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * s becomes first and f becomes second.
     */
    public static ObjectPair of(
            Object s, Object f) {
        return new ObjectPair(s, f);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ObjectPair)) {
            return false;
        } else {
            ObjectPair other = (ObjectPair)o;
            return objectsEqual(other.first, this.first) && objectsEqual(other.second, this.second);
        }
    }

    @Override
    public int hashCode() {
        // Null first or second contributes 0 to the hash code.
        return (this.first == null ? 0: this.first.hashCode()) ^
                (this.second == null ? 0: this.second.hashCode());
    }
}
