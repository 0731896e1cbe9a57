/*
 * Combines several model loaders into one: a model is handled if any loader handles it, and the
 * load data it builds wraps every fetcher those loaders produce. MultiFetcher then tries the
 * fetchers one at a time, in list order, acting as the callback for each. It moves on when a
 * fetcher fails or yields null data. Failures are gathered in a list taken from the shared pool in
 * loadData and given back in cleanup. The caller hears of failure only after the last fetcher has
 * failed, with all gathered exceptions.
 */
package unnamed;

import androidx.core.util.Pools;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.bumptech.glide.load.data.DataFetcher;

public class MultiModelLoader implements ModelLoader {
    public final List models;
    public final Pools.Pool pool;

    public MultiModelLoader(List list, Pools.Pool pool) {
        this.models = list;
        this.pool = pool;
    }

    @Override
    public boolean handles(Object model) {
        for (ModelLoader loader : (List<ModelLoader>) this.models) {
            if (loader.handles(model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int i, int i2, LoadOptions options) {
        // Holds the key of the last loader that returned load data; with matching loaders A and B
        // both returning data, B's key is used.
        DigestableKey currentKey = null;
        int size = this.models.size();
        List arrayList = new ArrayList<>(size);
        for (int i3 = 0; i3 < size; i3++) {
            ModelLoader loader = (ModelLoader) this.models.get(i3);
            if (loader.handles(model)) {
                ModelLoader.LoadData loadData = loader.buildLoadData(model, i, i2, options);
                if (loadData != null) {
                    currentKey = loadData.key;
                    arrayList.add(loadData.fetcher);
                }
            }
        }
        // Returns null when no matching loader produced load data, since MultiFetcher cannot be
        // built from an empty list.
        if (arrayList.isEmpty() || currentKey == null) {
            return null;
        }
        return new ModelLoader.LoadData(currentKey, new MultiFetcher(arrayList, this.pool));
    }

    @Override
    public String toString() {
        return "MultiModelLoader{modelLoaders=" + Arrays.toString(this.models.toArray()) + "}";
    }

    public static class MultiFetcher implements DataFetcher, DataFetcher.DataCallback {
        /**
         * priority and callback are kept so tryNextFetcher can restart loading with the same
         * arguments; currentIndex points at the fetcher now running.
         */
        public Priority priority;
        public DataFetcher.DataCallback callback;
        public List exceptions;
        public boolean cancelled;
        public final Pools.Pool pool;
        public final List fetchers;
        public int currentIndex;

        public MultiFetcher(List list, Pools.Pool pool) {
            this.pool = pool;
            // An empty list is refused because getDataClass and getDataSource read the first
            // fetcher.
            if (list.isEmpty()) {
                throw new IllegalArgumentException("Must not be empty.");
            }
            this.fetchers = list;
            this.currentIndex = 0;
        }

        @Override
        public Class getDataClass() {
            return ((DataFetcher) this.fetchers.get(0)).getDataClass();
        }

        @Override
        public void cancel() {
            this.cancelled = true;
            for (DataFetcher fetcher : (List<DataFetcher>) fetchers) {
                fetcher.cancel();
            }
        }

        @Override
        public void cleanup() {
            // The pooled list is released only if loadData acquired one; setting it to null makes
            // the next loadData acquire a fresh list.
            if (this.exceptions != null) {
                this.pool.release(this.exceptions);
            }
            this.exceptions = null;
            for (DataFetcher fetcher : (List<DataFetcher>) fetchers) {
                fetcher.cleanup();
            }
        }

        @Override
        public DataSource getDataSource() {
            return ((DataFetcher) this.fetchers.get(0)).getDataSource();
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback dataCallback) {
            this.priority = priority;
            this.callback = dataCallback;
            // The list is acquired once per load, and retries through tryNextFetcher reuse it, so
            // failures from every fetcher accumulate.
            if (this.exceptions == null) {
                this.exceptions = (List) pool.acquire();
            }

            ((DataFetcher) this.fetchers.get(this.currentIndex)).loadData(priority, this);
            // If cancel ran while the fetcher was starting, cancel again so the fetcher just
            // started is stopped as well.
            if (this.cancelled) {
                cancel();
            }
        }

        @Override
        public void onDataReady(Object data) {
            // Null data counts as a miss, so the next fetcher is tried instead of reporting
            // success.
            if (data != null) {
                this.callback.onDataReady(data);
            } else {
                tryNextFetcher();
            }
        }

        @Override
        public void onLoadFailed(Exception e) {
            ((List) Preconditions2.checkNotNull(this.exceptions)).add(e);
            tryNextFetcher();
        }

        // Moves on to the next fetcher, or reports the collected failures once all have been tried.
        public final void tryNextFetcher() {
            if (this.cancelled) {
                return;
            }
            // With three fetchers, failures at indexes 0 and 1 move currentIndex to 1 and then 2;
            // a failure at 2 leaves no next index, so all three exceptions are reported.
            if (this.currentIndex < this.fetchers.size() - 1) {
                this.currentIndex++;
                loadData(this.priority, this.callback);
                return;
            }
            Preconditions2.checkNotNull(this.exceptions);
            // The exceptions are copied because cleanup hands the original list back to the pool.
            this.callback.onLoadFailed(new GlideException("Fetch failed", new ArrayList(this.exceptions)));
        }
    }
}
