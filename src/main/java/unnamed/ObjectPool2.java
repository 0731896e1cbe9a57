/*
 * Declares a pool of objects looked up by size and class, with put, clear and trim operations.
 */
package unnamed;

public interface ObjectPool2 {
  Object obtain(int size, Class type);

  void clear();

  void put(Object object);

  void trimTo(int count);

  Object take(int size, Class type);
}
