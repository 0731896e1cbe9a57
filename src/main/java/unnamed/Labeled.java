/*
 * Exposes a code and a title for an item.
 */
package unnamed;

public interface Labeled {
    String getCode();

    String getTitle();
}
