/*
 * Collection base where subclasses supply getSize, and size always delegates to it. Iteration
 * still comes from the subclass through AbstractCollection.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SizedCollection extends AbstractCollection implements Collection, KMappedMarker {
   public abstract int getSize();

   @Override
   public final int size() {
      return this.getSize();
   }
}
