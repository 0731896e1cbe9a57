/*
 * Keeps event handlers in a concurrent map keyed by integer id, with nextId starting at 1 and
 * defaultId at 0. getHandler returns null at once on an empty map, and iterateEntries gives a
 * weakly consistent iterator over the entries.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PendingMessageHandlers {
    public Integer nextId;
    public Integer defaultId;
    public ConcurrentHashMap handlers;

    public PendingMessageHandlers() {
        this.handlers = new ConcurrentHashMap<Integer, EventHandler>();
        this.nextId = 1;
        this.defaultId = 0;
    }

    public EventHandler getHandler(int key) {
        if (this.handlers.isEmpty()) {
            return null;
        }
        NullCheck.checkNull(this.handlers.get(key));

        return null;
    }

    public synchronized Iterator iterateEntries() {
        return this.handlers.entrySet().iterator();
    }
}
