/*
 * Keeps a pool of values grouped by PoolableKey, each group a stack, with groups held in a
 * circular doubly linked list around a sentinel head node. get moves a key's group to the front,
 * right after head, and pops its newest value. put appends to a group, and a new group is placed
 * at the back, just before head. evictLast walks from the back, takes the first value it finds,
 * and discards empty groups on the way. A passed key that duplicates a stored one is released,
 * since the stored key is kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedLinkedMap {
    public final Node head = new Node();
    public final Map entries = new HashMap();

    public Object get(PoolableKey key) {
        Node entry = (Node) this.entries.get(key);
        if (entry == null) {
            // Looking up an unknown key still registers an empty group and returns null; that key
            // is kept, not released.
            entry = new Node(key);
            this.entries.put(key, entry);
        } else {
            key.release();
        }
        moveToHead(entry);
        // Values come off the end, newest first: after put a then put b, get returns b.
        return entry.removeLast();
    }

    public void put(PoolableKey key, Object value) {
        Node entry = (Node) this.entries.get(key);
        if (entry == null) {
            entry = new Node(key);
            // A new group sits just before the sentinel, the end that evictLast reaches first.
            insertAtHead(entry);
            this.entries.put(key, entry);
        } else {
            key.release();
        }
        entry.add(value);
    }

    public Object evictLast() {
        Node last = this.head.prev;
        // Walks from the back toward the sentinel. An empty group met on the way is unlinked,
        // removed from the map and has its key released. For example, an empty back group followed
        // by one holding x is removed and x is returned; null comes back only if every group is
        // empty.
        while (!last.equals(this.head)) {
            Object removed = last.removeLast();
            if (removed != null) {
                return removed;
            }
            unlink(last);
            this.entries.remove(last.key);
            ((PoolableKey) last.key).release();
            // last.prev is still usable after unlink, because unlink leaves the node's own
            // pointers unchanged.
            last = last.prev;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        for (Node current = this.head.next; !current.equals(this.head); current = current.next) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
        }
        if (hadAtLeastOneItem) {
            // Removes the trailing ", " after the last group.
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    public final void moveToHead(Node entry) {
        unlink(entry);
        entry.prev = this.head;
        entry.next = this.head.next;
        link(entry);
    }

    public final void insertAtHead(Node entry) {
        unlink(entry);
        entry.prev = this.head.prev;
        entry.next = this.head;
        link(entry);
    }

    /**
     * entry.prev and entry.next must already point at its new neighbours; both neighbours are then
     * pointed back at entry.
     */
    public static void link(Node entry) {
        entry.next.prev = entry;
        entry.prev.next = entry;
    }

    public static void unlink(Node entry) {
        Node prev = entry.prev;
        prev.next = entry.next;
        entry.next.prev = prev;
    }

    /**
     * A new node links to itself, so the unlink done first by moveToHead and insertAtHead leaves
     * it in place. The values list is created lazily on the first add.
     */
    public static class Node {
        public Node next;
        public Node prev;
        public final Object key;
        public List values;

        public Node() {
            this(null);
        }

        public Node(Object key) {
            this.prev = this;
            this.next = this;
            this.key = key;
        }

        public Object removeLast() {
            int valueSize = size();
            if (valueSize > 0) {
                return this.values.remove(valueSize - 1);
            }
            return null;
        }

        public int size() {
            List list = this.values;
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        public void add(Object value) {
            if (this.values == null) {
                this.values = new ArrayList();
            }
            this.values.add(value);
        }
    }
}
