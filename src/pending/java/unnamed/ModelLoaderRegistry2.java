/*
 * Wraps a ModelLoaderRegistry with a cache of loader lists for each model class. register appends
 * a factory and clears the whole cache, so later lookups rebuild from the registry.
 * getCachedLoaders fills the cache lazily under the object lock. getValidLoaders filters those
 * loaders down to the ones that handle the actual model, and throws Glide's
 * NoModelLoaderAvailableException when none are registered or none apply.
 */
package unnamed;

import androidx.core.util.Pools;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelLoaderRegistry2 {
	public final ModelLoaderRegistry factory;
	public final LoaderCache cache = new LoaderCache();

	public ModelLoaderRegistry2(Pools.Pool requestPool) {
		this(new ModelLoaderRegistry(requestPool));
	}

	public ModelLoaderRegistry2(ModelLoaderRegistry factory) {
		this.factory = factory;
	}

	/**
	 * Lookups key on the runtime class, and a null model throws NullPointerException.
	 */
	public static Class getModelClass(Object model) {
		return model.getClass();
	}

	public synchronized void register(Class modelClass, Class dataClass, ItemMapper factory) {
		this.factory.append(modelClass, dataClass, factory);
		cache.clear();
	}

	public synchronized List getLoaders(Class modelClass) {
		return factory.getDataClasses(modelClass);
	}

	/**
	 * Not synchronized itself; it takes the lock only inside getCachedLoaders and then reads the
	 * unmodifiable list. For example, with three cached loaders where only the second handles the
	 * model, the list is allocated at index 1 with capacity 2 and ends up holding one loader.
	 */
	public List getValidLoaders(Object model) {
		List cached = getCachedLoaders(getModelClass(model));
		if (cached.isEmpty()) {
			throw new Registry.NoModelLoaderAvailableException(model);
		}
		int size = cached.size();
		List loaders = Collections.emptyList();

		// the result list is only allocated once the first matching loader is found
		boolean emptyList = true;
		for (int index = 0; index < size; index++) {
			ModelLoader loader = (ModelLoader) cached.get(index);
			if (loader.handles(model)) {
				if (emptyList) {
					loaders = new ArrayList(size - index);
					emptyList = false;
				}

				loaders.add(loader);
			}

		}

		if (loaders.isEmpty()) {
			throw new Registry.NoModelLoaderAvailableException(model, cached);
		}
		return loaders;
	}

	/**
	 * On a miss, the registry's loaders are wrapped as an unmodifiable list and stored, so later
	 * calls for the class return that same list until register clears the cache.
	 */
	public final synchronized List getCachedLoaders(Class modelClass) {
		List loader = cache.getLoaders(modelClass);
		if (loader == null) {
			loader = Collections.unmodifiableList(factory.getModelLoaders(modelClass));
			cache.putLoaders(modelClass, loader);
		}
		return loader;
	}

    /**
     * A plain HashMap with no locking of its own; here it is reached only from synchronized
     * methods of the outer class.
     */
    public static class LoaderCache {
        public final Map loadersByClass = new HashMap();

        public void clear() {
            loadersByClass.clear();
        }

        public List getLoaders(Class clazz) {
            LoaderEntry entry = (LoaderEntry) loadersByClass.get(clazz);
            return entry == null ? null : entry.loaders;
        }

        /**
         * An existing entry for the class makes this throw IllegalStateException, but only after
         * put has already replaced that entry.
         */
        public void putLoaders(Class clazz, List loaders) {
            LoaderEntry result = (LoaderEntry) loadersByClass.put(clazz, new LoaderEntry(loaders));
            if (result != null) {
                throw new IllegalStateException("Already cached loaders for model: " + clazz);
            }
        }

        public static class LoaderEntry {
            public final List loaders;

            public LoaderEntry(List resourceLoaders) {
                this.loaders = resourceLoaders;
            }
        }
    }
}
