/*
 * Static helper that returns an ArrayIterator over the given array.
 */
package unnamed;

import java.util.Iterator;

public abstract class ArrayIteratorsKt {
   public static final Iterator iteratorOf(Object[] array) {
      NullChecks.checkNotNullParameter(array, "array");
      return (Iterator)(new ArrayIterator(array));
   }
}
