/*
 * Fixed-size circular buffer in which head indexes the oldest entry and tail the next free slot.
 * Head equal to tail means empty, so one slot always stays free and at most capacity minus one
 * entries are held. offer overwrites the oldest entry when full instead of failing.
 */
package unnamed;

public class RingBuffer {
    public int capacity;

    public int head;

    public Object[] elements;

    public int tail;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        this.elements = new Object[capacity];
        this.reset();
    }

    public final synchronized void clear() {
        this.reset();
    }

    public final synchronized Object poll() {
        Object[] elements = this.elements;
        int head = this.head;
        Object element = elements[head];
        this.head = this.nextIndex(head);
        return element;
    }

    public void reset() {
        this.head = 0;
        this.tail = 0;
    }

    public final boolean isEmpty() {
        int head;
        int tail;
        // Only the two reads happen under the lock. The comparison uses that snapshot, which other
        // threads may change before the result is used.
        synchronized (this) {
            head = this.head;
            tail = this.tail;
        }
        return head == tail;
    }

    public final boolean isFull() {
        int nextTail;
        int head;
        synchronized (this) {
            nextTail = this.nextIndex(this.tail);
            head = this.head;
        }
        return nextTail == head;
    }

    public final int nextIndex(int index) {
        // Wraps to the start: capacity 4 and index 3 give 0.
        return (index + 1) % this.capacity;
    }

    public final synchronized void offer( Object value) {
        if (this.isFull()) {
            // When full, the oldest entry is dropped. For example, capacity 4 with head 0
            // and tail 3 becomes head 1 and tail 0, holding three entries.
            this.head = this.nextIndex(this.head);
        }
        this.elements[this.tail] = value;
        this.tail = this.nextIndex(this.tail);
    }
}
