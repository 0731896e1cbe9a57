package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collection helpers.
 */
public final class ObjectsUtil {

    private ObjectsUtil() {
    }

    /**
     * A copy of the collection taken under its lock, to iterate while others change it.
     */
    public static List snapshot(Collection collection) {
        synchronized (collection) {
            return new ArrayList(collection);
        }
    }
}
