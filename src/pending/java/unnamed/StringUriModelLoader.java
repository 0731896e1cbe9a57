/*
 * Adapts string models to a loader for Uris: each string is parsed into a Uri and, if the wrapped
 * loader accepts it, the load request is delegated to that loader. The nested factories build one
 * instance per output type by asking the registry for the matching Uri loader.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Loads data for {@link String}s using the provided {@link ModelLoader} for {@link Uri}s.
 */
public class StringUriModelLoader implements ModelLoader {
    public final ModelLoader uriLoader;

    public StringUriModelLoader(ModelLoader uriLoader) {
        this.uriLoader = uriLoader;
    }

    public static Uri parseUri(String model) {
        // Null or empty strings give no Uri, which makes buildLoadDataFromString return null.
        if (TextUtils.isEmpty(model)) {
            return null;
        } else if (model.charAt(0) == '/') {
            return toFileUri(model);
        }
        Uri uri = Uri.parse(model);
        String scheme = uri.getScheme();
        if (scheme == null) {
            uri = toFileUri(model);
        }
        return uri;
    }

    public static Uri toFileUri(String model) {
        return Uri.fromFile(new File(model));
    }
    
    public static class StreamFactory implements ItemMapper {
        @Override
        public ModelLoader create(ModelLoaderRegistry registry) {
            return new StringUriModelLoader(registry.getModelLoader(Uri.class, InputStream.class));
        }
    }

    public static final class AssetFileDescriptorFactory
            implements ItemMapper {

        @Override
        public ModelLoader create(ModelLoaderRegistry registry) {
            return new StringUriModelLoader(registry.getModelLoader(Uri.class,
                    AssetFileDescriptor.class));
        }
    }

    public static class ParcelFileDescriptorFactory
            implements ItemMapper {

        @Override
        public ModelLoader create(ModelLoaderRegistry registry) {
            return new StringUriModelLoader(registry.getModelLoader(Uri.class,
                    ParcelFileDescriptor.class));
        }
    }

    @Override
    public boolean handles(Object model) {
        // Accepts every string here; the real filtering happens in buildLoadDataFromString, which
        // returns null for unparseable or unsupported strings.
        return acceptsString((String) model);
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        return buildLoadDataFromString((String) model, width, height, options);
    }

    public LoadData buildLoadDataFromString(String model, int width, int height, LoadOptions options) {
        Uri uri = parseUri(model);
        // Returning null signals that this model cannot be loaded, instead of throwing.
        if (uri == null || !uriLoader.handles(uri)) {
            return null;
        }
        return uriLoader.buildLoadData(uri, width, height, options);
    }

    public boolean acceptsString(String model) {
        return true;
    }
}
