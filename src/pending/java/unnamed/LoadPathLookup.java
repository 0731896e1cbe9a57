/*
 * Cache shared across threads that maps a data, resource and transcode class triple to a Glide
 * LoadPath. EMPTY_PATH records that a triple has no path, which keeps it apart from a triple never
 * stored, for which get returns null.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathLookup {
   // Stored for class triples that have no load path.
   public static final LoadPath EMPTY_PATH = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new NoOpTranscoder(), null)), null);
   public final ArrayMap cache = new ArrayMap();
   public final AtomicReference reusableKey = new AtomicReference();

   public LoadPath get(Class dataClass, Class resourceClass, Class transcodeClass) {
      ClassTripleKey tmpKey = this.getKey(dataClass, resourceClass, transcodeClass);
      LoadPath result;
      // The ArrayMap is not thread-safe, so reads and writes both lock on it.
      synchronized(this.cache) {
         result = (LoadPath)this.cache.get(tmpKey);
      }

      this.reusableKey.set(tmpKey);
      return result;
   }

   public final ClassTripleKey getKey(Class dataClass, Class resourceClass, Class transcodeClass) {
      // getAndSet(null) hands the single pooled key to one caller at a time; a concurrent caller
      // finds null and allocates its own. get puts the key back into the pool after its lookup.
      ClassTripleKey key = (ClassTripleKey)this.reusableKey.getAndSet(null);
      if (key == null) {
         key = new ClassTripleKey();
      }

      key.set(dataClass, resourceClass, transcodeClass);
      return key;
   }

   public boolean isEmptyPath(LoadPath path) {
      return EMPTY_PATH.equals(path);
   }

   public void put(Class dataClass, Class resourceClass, Class transcodeClass, LoadPath path) {
      synchronized(this.cache) {
         // A fresh key is stored because the pooled lookup key is mutated on every get.
         this.cache.put(new ClassTripleKey(dataClass, resourceClass, transcodeClass), path == null ? EMPTY_PATH : path);
      }

   }
}
