package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * size() is final and always delegates to getSize(), which subclasses implement.
 */
public abstract class SizedCollection extends AbstractCollection implements Collection, Collection2 {
   public abstract int getSize();

   @Override
   public final int size() {
      return this.getSize();
   }
}
