/*
 * Immutable pair of strings; it is abstract, so only subclasses are created.
 */
package unnamed;

public abstract class StringPair2 {
    public final String first;
    public final String second;

    public StringPair2(String f, String s) {
        first = f;
        second = s;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
