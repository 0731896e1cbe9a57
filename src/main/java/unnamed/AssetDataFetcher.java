/*
 * Implements Glide's DataFetcher for local assets. loadData asks the subclass to open the asset
 * through the AssetManager, keeps the opened object in data and hands it to the callback. cleanup
 * later asks the subclass to close that same object. Opening and closing are left to subclasses,
 * so the concrete data type is theirs.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.IOException;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * A fetcher that retrieves data from an asset.
 */
public abstract class AssetDataFetcher implements DataFetcher {
    public final String assetPath;
    public final AssetManager assetManager;

    public Object data;

    public AssetDataFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public void loadData(Priority priority, DataCallback callback) {
        try {
            // Opening runs synchronously in the calling thread, so cancel has nothing to
            // interrupt.
            data = openData(assetManager, assetPath);
            callback.onDataReady(data);
        } catch (IOException e) {
            if (Log.isLoggable("AssetPathFetcher", Log.DEBUG)) {
                Log.d("AssetPathFetcher", "Failed to load data from asset manager", e);
            }

            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        // Nothing was opened, either because loadData never ran or because opening threw.
        if (data == null) {
            return;
        }
        try {
            closeData(data);
        } catch (IOException e) {
            // Ignored.
        }
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Closes the data opened by {@link #openData}.
     */
    public abstract void closeData(Object data) throws IOException;

    /**
     * Opens the asset at the given path.
     */
    public abstract Object openData(
            AssetManager assetManager, String path) throws IOException;
}
