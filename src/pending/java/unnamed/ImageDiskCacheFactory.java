/*
 * Configures a disk cache in a named folder under the app's cache directory, with a byte size
 * limit passed to the builder.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class ImageDiskCacheFactory extends DiskCacheBuilder {

    private static final String CACHE_FILE_NAME = "image_manager_disk_cache";
    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes.
     */
    private static final int MAX_CACHE_SIZE = 250 * 1024 * 1024;

    public ImageDiskCacheFactory(Context context) {
        this(context, CACHE_FILE_NAME, MAX_CACHE_SIZE);
    }

    public ImageDiskCacheFactory(final Context context, final String diskCacheName, long maxCacheSize) {
        super(new DirectoryProvider() {
            @Override
            public File getDirectory() {
                File cacheDirectory = context.getCacheDir();
                // No cache directory gives null; a null name uses the cache directory itself.
                if (cacheDirectory == null) {
                    return null;
                }
                if (diskCacheName != null) {
                    return new File(cacheDirectory, diskCacheName);
                }

                return cacheDirectory;
            }
        }, maxCacheSize);
    }

}
