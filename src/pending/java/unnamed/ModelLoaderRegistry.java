/*
 * Keeps an ordered list of entries that pair a model class and a data class with a LoaderFactory,
 * and builds ModelLoader instances from the entries that match a request. Factories receive the
 * registry itself, so building one loader may look up others; the handling set lets such nested
 * lookups skip entries still under construction. Several matches are combined through
 * MultiModelLoaderFactory with the shared list pool. The lookup methods are synchronized, and a
 * failed build clears handling.
 */
package unnamed;

import androidx.core.util.Pools;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ModelLoaderRegistry {
    /**
     * Shared instance returned when the only candidates were entries still under construction.
     */
    public static final ModelLoader emptyLoader = new EmptyModelLoader();
    public static final MultiModelLoaderFactory defaultFactory = new MultiModelLoaderFactory();
    public final List entries = new ArrayList();
    // Entries whose loaders are currently being built, to avoid recursion
    public final Set handling = new HashSet();
    public final MultiModelLoaderFactory factory;
    public final Pools.Pool listPool;


    public static class LoaderEntry {
        public final Class modelClass;
        public final Class dataClass;
        public final LoaderFactory factory;

        public LoaderEntry(Class modelClass, Class dataClass, LoaderFactory factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }

        /**
         * Matches when the requested model class is the entry's model class or a subtype, and
         * likewise for the data class: an entry for Object and InputStream handles a request for
         * String and FileInputStream, but not one for String and Object.
         */
        public boolean handles(Class modelClass, Class dataClass) {
            return handlesModel(modelClass) && this.dataClass.isAssignableFrom(dataClass);
        }

        public boolean handlesModel(Class modelClass) {
            return this.modelClass.isAssignableFrom(modelClass);
        }
    }

    public static class MultiModelLoaderFactory {
        public MultiModelLoader build(List modelLoaders, Pools.Pool listPool) {
            return new MultiModelLoader(modelLoaders, listPool);
        }
    }

    public static class EmptyModelLoader implements ModelLoader {
        @Override
        public LoadData buildLoadData(Object model, int width, int height, Context3 options) {
            return null;
        }

        @Override
        public boolean handles(Object model) {
            return false;
        }
    }

    public ModelLoaderRegistry(Pools.Pool listPool) {
        this(listPool, defaultFactory);
    }

    public ModelLoaderRegistry(Pools.Pool listPool, MultiModelLoaderFactory multiModelLoaderFactory) {
        this.listPool = listPool;
        this.factory = multiModelLoaderFactory;
    }

    public final void addEntry(Class modelClass, Class dataClass, LoaderFactory factory, boolean append) {
        LoaderEntry entry = new LoaderEntry(modelClass, dataClass, factory);
        List list = this.entries;

        // Appended entries go last; the others go first, so they are tried before all existing
        // entries.
        int position = append ? list.size() : 0;

        list.add(position, entry);
    }

    public final ModelLoader buildModelLoader(LoaderEntry entry) {
        // Passes this registry to the factory, so the build can call back into the lookups while
        // the entry is marked as handling.
        return (ModelLoader) Preconditions2.checkNotNull(entry.factory.build(this));
    }

    public synchronized void append(Class modelClass, Class dataClass, LoaderFactory factory) {
        addEntry(modelClass, dataClass, factory, true);
    }

    public synchronized ModelLoader getModelLoader(Class modelClass, Class dataClass) {
        try {
            List matchingFactories = new ArrayList();

            Iterator it = this.entries.iterator();

            boolean isEmptyModelFactoryAdded = false;

            while (it.hasNext()) {
                LoaderEntry entry = (LoaderEntry) it.next();
                // Any entry under construction sets the flag, whether or not it matches the
                // requested classes.
                if (this.handling.contains(entry)) {
                    isEmptyModelFactoryAdded = true;
                } else if (entry.handles(modelClass, dataClass)) {
                    this.handling.add(entry);
                    matchingFactories.add(buildModelLoader(entry));
                    this.handling.remove(entry);
                }
            }

            // Two or more matches yield a MultiModelLoader and one match is returned directly. No
            // match with skipped entries yields the empty loader, and no match otherwise throws
            // NoModelLoaderAvailableException.
            if (matchingFactories.size() > 1) {
                return this.factory.build(matchingFactories, this.listPool);
            }

            if (matchingFactories.size() == 1) {
                return (ModelLoader) matchingFactories.get(0);
            } else if (isEmptyModelFactoryAdded) {

                return getEmptyLoader();
            } else {

                throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
            }
        } catch (Throwable th) {
            // Clearing handling after any failure keeps entries marked by an aborted build from
            // being skipped in later lookups.
            this.handling.clear();
            throw th;
        }
    }

    public static ModelLoader getEmptyLoader() {
        return emptyLoader;
    }

    /**
     * Lists each distinct data class of the entries whose model class accepts modelClass, in entry
     * order, keeping the first occurrence.
     */
    public synchronized List getDataClasses(Class modelClass) {
        List result = new ArrayList();
        Iterator it = this.entries.iterator();

        while (it.hasNext()) {
            LoaderEntry entry = (LoaderEntry) it.next();
            if (!result.contains(entry.dataClass) && entry.handlesModel(modelClass)) {
                result.add(entry.dataClass);
            }
        }
        return result;
    }

    /**
     * Unlike getModelLoader, ignores data classes and returns one loader per match without
     * combining them. It returns an empty list instead of throwing when nothing matches.
     */
    public synchronized List getModelLoaders(Class modelClass) {
        ArrayList matchingLoaders;

        try {
            matchingLoaders = new ArrayList();
            Iterator it = this.entries.iterator();

            while (it.hasNext()) {
                LoaderEntry entry = (LoaderEntry) it.next();
                if (!this.handling.contains(entry) && entry.handlesModel(modelClass)) {
                    this.handling.add(entry);
                    matchingLoaders.add(buildModelLoader(entry));
                    this.handling.remove(entry);
                }
            }
        } catch (Throwable th) {
            this.handling.clear();
            throw th;
        }
        return matchingLoaders;
    }
}
