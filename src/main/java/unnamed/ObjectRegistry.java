/*
 * Keeps an owner, a list of value-and-code entries, and a list of NewsRequestWrapper handlers
 * looked up by getRequestId. The handlers start as the constructor's varargs. findHandler returns
 * the first match and leaves it in place, while takeHandler removes and returns the first match;
 * both return null when nothing matches. Nothing checks for duplicates, so entries and handlers
 * may repeat a code or id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class ObjectRegistry {
    public final NewsKeywordSearch owner;
    public List<Entry> entries;
    public List<NewsRequestWrapper> handlers;

    public ObjectRegistry(final NewsKeywordSearch owner, final NewsRequestWrapper... array) {
        this.handlers = new ArrayList<NewsRequestWrapper>();
        this.entries = new ArrayList<Entry>();
        this.owner = owner;
        this.handlers.addAll(Arrays.asList(array));
    }

    public void addEntry(final Object o, final int n) {
        this.entries.add(new Entry(o, n));
    }

    public List<Entry> getEntries() {
        // Returns the live list, so changes made by callers affect this registry.
        return this.entries;
    }

    public NewsRequestWrapper findHandler(final int n) {
        for (final NewsRequestWrapper next : this.handlers) {
            if (next.getRequestId() == n) {
                return next;
            }
        }
        return null;
    }

    public List<NewsRequestWrapper> getHandlers() {
        // Returns a copy, so callers can iterate while handlers are being removed.
        return new ArrayList<NewsRequestWrapper>(this.handlers);
    }

    public boolean hasEntry(final int n) {
        final Iterator<Entry> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            // Linear scan that returns true at the first entry with this code.
            if (iterator.next().code == n) {
                return true;
            }
        }
        return false;
    }

    public boolean hasHandlers() {
        return !this.handlers.isEmpty();
    }

    public NewsRequestWrapper takeHandler(final int n) {
        for (int i = 0; i < this.handlers.size(); ++i) {
            if (this.handlers.get(i).getRequestId() == n) {
                return this.handlers.remove(i);
            }
        }
        return null;
    }

    public void removeHandler(final NewsRequestWrapper handler) {
        this.handlers.remove(handler);
    }

    public class Entry {
        public Object value;
        public int code;

        public Entry(final Object value, final int code) {
            this.value = value;
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        public Object getValue() {
            return this.value;
        }
    }
}
