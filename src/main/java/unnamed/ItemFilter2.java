/*
 * Predicate that decides whether a single item of type T is accepted.
 */
package unnamed;

public interface ItemFilter2 <T>{
    boolean accept(T item);
}
