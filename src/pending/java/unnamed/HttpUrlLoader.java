/*
 * Model loader for HttpUrlKey models. It reuses an equal key already held in a shared cache, then
 * pairs that key with an HttpUrlFetcher using the TIMEOUT option. The factory holds a single cache
 * and hands it to every loader it creates, so deduplication spans all of those loaders.
 */
package unnamed;

public class HttpUrlLoader implements ModelLoader {

    public static class HttpUrlLoaderFactory implements ItemMapper {

        public final TripleKeyCache modelCache = new TripleKeyCache(500L);

        @Override
        public ModelLoader create(ModelLoaderRegistry multiFactory) {
            return new HttpUrlLoader(modelCache);
        }

    }

    public static final Option TIMEOUT = Option.createWithValue("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final TripleKeyCache cache;

    public HttpUrlLoader(TripleKeyCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean handles(Object model) {
        // Accepts every model; a model that is not an HttpUrlKey throws ClassCastException at the
        // cast.
        return handlesUrl((HttpUrlKey) model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        return buildUrlLoadData((HttpUrlKey) model, width, height, options);
    }

    public boolean handlesUrl(HttpUrlKey url) {
        return true;
    }

    public ModelLoader.LoadData buildUrlLoadData(HttpUrlKey url, int width, int height, LoadOptions options) {
        HttpUrlKey cachedUrl = url;
        if (cache != null) {
            // Looks up an equal key with both extra keys 0; on a miss the incoming key is stored
            // and used, so later equal keys resolve to this first instance.
            cachedUrl = (HttpUrlKey) cache.get(url, 0, 0);
            if (cachedUrl == null) {
                cache.put(url, 0, 0, url);
                cachedUrl = url;
            }
        }

        // The timeout is read from the options under the TIMEOUT key, whose option was created
        // with 2500; a null value would fail on unboxing.
        int timeout = (Integer) options.get(TIMEOUT);
        return new ModelLoader.LoadData(cachedUrl, new HttpUrlFetcher(cachedUrl, timeout));
    }
}
