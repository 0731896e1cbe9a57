/*
 * Holds a per-instance count and a shared, mutable maxSize starting at 95.
 */
package unnamed;

public abstract class BoundedCounter {
    public int count;
    public static int maxSize = 95;
}
