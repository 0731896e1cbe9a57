package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

/**
 * Fetches the data of one image load (a stream, a file, bytes): loadData hands the data or the failure to
 * the callback, cleanup releases what loadData opened, cancel stops a load that is still running.
 */
public interface DataFetcher {
    void loadData(Priority priority, DataCallback callback);

    void cleanup();

    void cancel();

    Class getDataClass();

    DataSource getDataSource();

    /**
     * Receives the fetched data, or the exception that stopped the fetch.
     */
    interface DataCallback {
        void onDataReady(Object data);

        void onLoadFailed(Exception e);
    }
}
