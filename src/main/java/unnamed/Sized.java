/*
 * Contract for types that report an int size.
 */
package unnamed;

public interface Sized {
   int size();
}
