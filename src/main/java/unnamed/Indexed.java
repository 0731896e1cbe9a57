/*
 * Declares a count, an index lookup, a String tag and an int-taking factory.
 */
package unnamed;

public interface Indexed {
    int size();
    int indexOf(Object size);
    String getTag();
    Object newArray(int z);
}
