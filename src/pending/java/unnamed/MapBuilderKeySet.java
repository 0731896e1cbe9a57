/*
 * Live key-set view over a Kotlin MapBuilder. Size, emptiness, membership, clearing, iteration and
 * single removal all go straight to the backing map, so changes made on either side show in the
 * other. Adding is not supported: add and addAll throw UnsupportedOperationException, and addAll
 * first runs its null check.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.builders.MapBuilder;

public final class MapBuilderKeySet extends SizedSet implements Set, KMappedMarker {

   public final MapBuilder backing;

   public MapBuilderKeySet(MapBuilder backing) {
      super();
      NullChecks.checkNotNullParameter(backing, "backing");
      this.backing = backing;
   }

   public int getSize() {
      return this.backing.size();
   }

   public void clear() {
      this.backing.clear();
   }

   public boolean contains(Object element) {
      return this.backing.containsKey(element);
   }

   public boolean isEmpty() {
      return this.backing.isEmpty();
   }

   public Iterator iterator() {
      return this.backing.a0();
   }

   public boolean remove(Object element) {
      // Reports removal when the backing call returns a non-negative value.
      return this.backing.n0(element) >= 0;
   }

   public boolean add(Object element) {
      throw new UnsupportedOperationException();
   }

   public boolean addAll(Collection elements) {
      NullChecks.checkNotNullParameter(elements, "elements");
      throw new UnsupportedOperationException();
   }

   public boolean removeAll(Collection elements) {
      NullChecks.checkNotNullParameter(elements, "elements");
      // Bulk removal and retention first call the backing map's t() and then rely on the inherited
      // implementations, which work through this set's iterator and remove.
      this.backing.t();
      return super.removeAll(elements);
   }

   public boolean retainAll(Collection elements) {
      NullChecks.checkNotNullParameter(elements, "elements");
      this.backing.t();
      return super.retainAll(elements);
   }
}
