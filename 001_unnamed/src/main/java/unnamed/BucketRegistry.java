package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BucketRegistry {

    public HashMap<String, HandlerRegistry2> buckets = new HashMap<String, HandlerRegistry2>();

    /**
     * Creates and stores an empty registry on first use of a key, so it never returns null.
     */
    public HandlerRegistry2 bucketFor(String line) {
        HandlerRegistry2 registry = buckets.get(line);
        if (registry == null) {
            registry = new HandlerRegistry2();
            buckets.put(line, registry);
        }

        return registry;
    }

    /**
     * The iterator walks the old map. Buckets requested afterwards go into the fresh map.
     */
    public Iterator<Map.Entry<String, HandlerRegistry2>> drainBuckets() {
        final Iterator<Map.Entry<String, HandlerRegistry2>> result = buckets.entrySet().iterator();
        buckets = new HashMap<String, HandlerRegistry2>();
        return result;
    }

}
