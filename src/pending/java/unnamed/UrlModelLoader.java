/*
 * Loads URL models by wrapping each URL in an HttpUrlKey and handing it to a loader for HttpUrlKey
 * to InputStream, which the Factory fetches from the loader registry. Width, height and options
 * pass through unchanged.
 */
package unnamed;

import java.io.InputStream;
import java.net.URL;

public class UrlModelLoader implements DataLoader {

    public final DataLoader modelLoader;

    public static class Factory implements ItemMapper {

        @Override
        public DataLoader create(LoaderRegistry multiFactory) {
            return new UrlModelLoader(multiFactory.getLoader(HttpUrlKey.class, InputStream.class));
        }


    }


    public UrlModelLoader(DataLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    public boolean accepts(URL url) {
        // Every URL is accepted; handles casts its argument, so a non-URL model throws
        // ClassCastException.
        return true;
    }

    @Override
    public DataLoader.FetchRequest buildLoadData(Object model, int width, int height, LoadOptions options) {
        return loadUrl((URL) model, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return accepts((URL) model);
    }

    public DataLoader.FetchRequest loadUrl(URL model, int width, int height, LoadOptions options) {
        return modelLoader.buildLoadData(new HttpUrlKey(model), width, height, options);
    }
}
