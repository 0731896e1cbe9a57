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

    /**
     * True when both sizes are positive or Integer.MIN_VALUE (the source's own size).
     */
    public static boolean isValidDimensions(int width, int height) {
        return (width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE);
    }
}
