/*
 * Groups pending handler sets by a string key, creating each set on first request and letting a
 * consumer take every set at once.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BucketRegistry {

    public HashMap<String, PendingMessageHandlers> buckets = new HashMap<String, PendingMessageHandlers>();

    public PendingMessageHandlers bucketFor(String line) {
        PendingMessageHandlers registry = buckets.get(line);
        if (registry == null) {
            registry = new PendingMessageHandlers();
            buckets.put(line, registry);
        }

        return registry;
    }

    public Iterator<Map.Entry<String, PendingMessageHandlers>> drainBuckets() {
        final Iterator<Map.Entry<String, PendingMessageHandlers>> result = buckets.entrySet().iterator();
        // The iterator walks the old map, so buckets added after this call go to the fresh map and
        // are not seen by it.
        buckets = new HashMap<String, PendingMessageHandlers>();
        return result;
    }

}
