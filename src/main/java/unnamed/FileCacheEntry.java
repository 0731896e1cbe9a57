package unnamed;

import android.os.ParcelFileDescriptor;

import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * Holds a timestamp, a file descriptor and a map of entries.
 */
public class FileCacheEntry {



    /**
     * The map is final, so only its contents change.
     */
    public final Map entries = new ArrayMap();

    public ParcelFileDescriptor fileDescriptor;
    public long timestamp;
}
