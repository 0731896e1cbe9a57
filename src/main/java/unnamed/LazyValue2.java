/*
 * A value that may be produced later, with a check for whether it already exists.
 */
package unnamed;

public interface LazyValue2 {
    Object getValue();

    boolean isInitialized();
}
