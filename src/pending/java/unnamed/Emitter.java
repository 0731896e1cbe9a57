/*
 * Declares one operation that takes a value and a SuspendCallback and returns a result.
 */
package unnamed;

public interface Emitter {
   Object emit(Object value, SuspendCallback callback);
}
