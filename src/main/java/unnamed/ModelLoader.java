/*
 * Contract for loaders that report whether they handle a model and build LoadData for it at a
 * requested size. LoadData bundles a cache key, alternate keys and a DataFetcher.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import com.bumptech.glide.load.data.DataFetcher;

public interface ModelLoader {
    boolean handles(Object model);

    LoadData buildLoadData(Object model, int width, int height, LoadOptions loadOptions);

    class LoadData {
        public final List alternateKeys;
        public final DigestableKey key;
        public final DataFetcher fetcher;

        public LoadData(DigestableKey key, DataFetcher fetcher) {
            this(key, Collections.emptyList(), fetcher);
        }

        /**
         * Each argument passes through Preconditions2.checkNotNull. The two-argument constructor
         * supplies an empty alternate-key list.
         */
        public LoadData(DigestableKey key, List alternateKeys, DataFetcher fetcher) {
            this.key = (DigestableKey) Preconditions2.checkNotNull(key);
            this.alternateKeys = (List) Preconditions2.checkNotNull(alternateKeys);
            this.fetcher = (DataFetcher) Preconditions2.checkNotNull(fetcher);
        }
    }
}
