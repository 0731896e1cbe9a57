/*
 * Loads Android resources given by Integer id: it turns the id into an android.resource URI and
 * passes it to a delegate ModelLoader. The nested factories each build a loader from a registry.
 * The file-descriptor and input-stream factories use the registry's Uri loader for that data
 * class, while ResourceFactory uses ObjectModelLoader's shared instance.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class ResourceLoader2 implements ModelLoader {
    public final ModelLoader modelLoader;
    public final Resources resources;

    public ResourceLoader2(Resources resources, ModelLoader delegates) {
        this.resources = resources;
        this.modelLoader = delegates;
    }

    @Override
    public boolean handles(Object model) {
        // Casts the model to Integer, so only Integer models may be passed; every id is accepted.
        return handles((Integer) model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        return loadResource((Integer) model, width, height, options);
    }

    public ModelLoader.LoadData loadResource(Integer resourceId, int width, int height, LoadOptions options) {
        // An id that Resources cannot resolve yields null load data, with no delegate call.
        Uri uri = getResourceUri(resourceId);
        return uri == null ? null : modelLoader.buildLoadData(uri, width, height, options);
    }

    public final Uri getResourceUri(Integer resourceId) {
        try {
            String resourcePackage = resources.getResourcePackageName(resourceId);
            String resourceType = resources.getResourceTypeName(resourceId);
            String resourceName = resources.getResourceEntryName(resourceId);
            return Uri.parse("android.resource://" + resourcePackage + '/' + resourceType + '/' + resourceName);
        } catch (Resources.NotFoundException e) {
            // An unknown id is logged as a warning only when the tag allows it, then reported as
            // null.
            if (Log.isLoggable("ResourceLoader", 5)) {
                Log.w("ResourceLoader", "Received invalid resource id: " + resourceId, e);
            }

            return null;
        }
    }

    public boolean handles(Integer resourceId) {
        return true;
    }

    public static final class FileDescriptorFactory implements ItemMapper {
        public final Resources resources;

        public FileDescriptorFactory(Resources resources) {
            this.resources = resources;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry multiFactory) {
            // Delegates loading from Uri to AssetFileDescriptor.
            return new ResourceLoader2(resources, multiFactory.getModelLoader(Uri.class, AssetFileDescriptor.class));
        }
    }

    public static class InputStreamFactory implements ItemMapper {
        public final Resources resources;

        public InputStreamFactory(Resources resources) {
            this.resources = resources;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry multiFactory) {
            // Delegates loading from Uri to InputStream.
            return new ResourceLoader2(resources, multiFactory.getModelLoader(Uri.class, InputStream.class));
        }
    }

    public static class ResourceFactory implements ItemMapper {
        public final Resources resources;

        public ResourceFactory(Resources resources) {
            this.resources = resources;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry multiFactory) {
            // Ignores the registry and uses the shared ObjectModelLoader instance.
            return new ResourceLoader2(resources, ObjectModelLoader.getInstance());
        }
    }
}
