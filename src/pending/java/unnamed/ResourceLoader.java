/*
 * Glide model loader that turns an Integer resource id into load data for one of three data kinds.
 * Each nested factory (drawable, asset file descriptor, input stream) is both the ItemMapper that
 * creates a ResourceLoader and the ResourceOpener that loader uses. So one object decides how the
 * resource is opened and closed. buildLoadData keys the load by id and gives a ResourceDataFetcher
 * the theme from the options, the theme's Resources or else the application's, and the opener. The
 * fetcher opens the resource in loadData and closes it in cleanup.
 */
package unnamed;

import com.bumptech.glide.load.data.DataFetcher;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader implements ModelLoader {
    public final Context context;
    public final ResourceOpener opener;

    public interface ResourceOpener {
        void close(Object obj) throws IOException;

        Class getDataClass();

        Object openResource(Resources.Theme theme, Resources resources, int i);
    }

    public ResourceLoader(Context context, ResourceOpener opener) {
        // Keeps the application context, not the context passed in.
        this.context = context.getApplicationContext();
        this.opener = opener;
    }

    public static ItemMapper assetFileDescriptorFactory(Context context) {
        return new FileDescriptorResourceLoader(context);
    }

    public static ItemMapper drawableFactory(Context context) {
        return new DrawableResourceLoader(context);
    }

    public static ItemMapper streamFactory(Context context) {
        return new StreamResourceLoader(context);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object obj, int i, int i2, LoadOptions loadOptions) {
        // The model must be an Integer, or this cast throws ClassCastException.
        return buildLoadDataInternal((Integer) obj, i, i2, loadOptions);
    }

    public ModelLoader.LoadData buildLoadDataInternal(Integer num, int i, int i2, LoadOptions loadOptions) {
        // The theme option may be null; in that case the application context's Resources are used.
        Resources.Theme theme = (Resources.Theme) loadOptions.get(ResourceOption.THEME);
        return new ModelLoader.LoadData(new ObjectKey(num), new ResourceDataFetcher(theme, theme != null ? theme.getResources() : this.context.getResources(), this.opener, num.intValue()));
    }

    public boolean handlesResource(Integer num) {
        // Every Integer is accepted; an id that does not exist fails later, in loadData, as
        // NotFoundException.
        return true;
    }

    @Override
    public boolean handles(Object obj) {
        return handlesResource((Integer) obj);
    }

    /**
     * Opens drawables; as a factory it creates a ResourceLoader bound to itself as the opener.
     */
    public static final class DrawableResourceLoader implements ItemMapper, ResourceOpener {
        public final Context context;

        public DrawableResourceLoader(Context context) {
            this.context = context;
        }

        @Override
        public Class getDataClass() {
            return Drawable.class;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry modelLoaderRegistry) {
            return new ResourceLoader(this.context, this);
        }

        @Override
        public void close(Object obj) {
            close((Drawable) obj);
        }

        /**
         * A drawable needs no release, so this does nothing.
         */
        public void close(Drawable drawable) {
        }

        @Override
        public Drawable openResource(Resources.Theme theme, Resources resources, int i) {
            // Loaded through ResourceDrawables with this loader's context and the given theme.
            return ResourceDrawables.loadDrawable(this.context, i, theme);
        }
    }

    /**
     * Opens raw resources as AssetFileDescriptor objects and closes them in cleanup.
     */
    public static final class FileDescriptorResourceLoader implements ItemMapper, ResourceOpener {
        public final Context context;

        public FileDescriptorResourceLoader(Context context) {
            this.context = context;
        }

        @Override
        public Class getDataClass() {
            return AssetFileDescriptor.class;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry modelLoaderRegistry) {
            return new ResourceLoader(this.context, this);
        }

        @Override
        public void close(Object obj) throws IOException {
            close((AssetFileDescriptor) obj);
        }

        public void close(AssetFileDescriptor assetFileDescriptor) throws IOException {
            assetFileDescriptor.close();
        }

        @Override
        public AssetFileDescriptor openResource(Resources.Theme theme, Resources resources, int i) {
            return resources.openRawResourceFd(i);
        }
    }

    public static final class ResourceDataFetcher implements DataFetcher {
        /**
         * Holds the opened object so cleanup can close it; stays null until loadData succeeds.
         */
        public Object data;
        public final int resourceId;
        public final ResourceOpener resourceOpener;
        public final Resources resources;
        public final Resources.Theme theme;

        public ResourceDataFetcher(Resources.Theme theme, Resources resources, ResourceOpener opener, int i) {
            this.theme = theme;
            this.resources = resources;
            this.resourceOpener = opener;
            this.resourceId = i;
        }

        @Override
        public Class getDataClass() {
            return resourceOpener.getDataClass();
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataFetcherCallback callback) {
            try {
                // Only Resources.NotFoundException is turned into onLoadFailed; any other
                // exception propagates out of loadData.
                Object opened = this.resourceOpener.openResource(this.theme, this.resources, this.resourceId);
                this.data = opened;
                callback.onDataReady(opened);
            } catch (Resources.NotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // If nothing was opened, nothing is closed. An IOException from close is swallowed.
            Object data = this.data;
            if (data != null) {
                try {
                    this.resourceOpener.close(data);
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public DataSource getDataSource() {
            // Every fetch from this class is reported as a local data source.
            return DataSource.LOCAL;
        }
    }

    /**
     * Opens raw resources as an InputStream that the fetcher closes in cleanup.
     */
    public static final class StreamResourceLoader implements ItemMapper, ResourceOpener {
        public final Context context;

        public StreamResourceLoader(Context context) {
            this.context = context;
        }

        @Override
        public Class getDataClass() {
            return InputStream.class;
        }

        @Override
        public ModelLoader create(ModelLoaderRegistry modelLoaderRegistry) {
            return new ResourceLoader(this.context, this);
        }

        @Override
        public void close(Object obj) throws IOException {
            close((InputStream) obj);
        }

        public void close(InputStream inputStream) throws IOException {
            inputStream.close();
        }

        @Override
        public InputStream openResource(Resources.Theme theme, Resources resources, int i) {
            // openRawResource throws NotFoundException for a missing id, which loadData reports
            // through onLoadFailed.
            return resources.openRawResource(i);
        }
    }
}
