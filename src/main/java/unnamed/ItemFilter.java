/*
 * Tests a DialogItem and returns true for items the filter accepts.
 */
package unnamed;

public interface ItemFilter {
    public boolean accept(DialogItem item);
}
