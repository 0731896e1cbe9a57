package unnamed;

/**
 * Holds the most recent records in a fixed-size ring, where head indexes the newest record and
 * count is the number of filled slots; add and toArray are synchronized on the instance.
 */
public class CircularBuffer extends TypedCode
{
    public WrappedRecord[] items;
    public int capacity;
    public int count;
    public int head;
    public int kind;
    
    public CircularBuffer(final WrappedRecord[] array, final int n, final int kind) {
        super((byte)6);
        this.kind = kind;
        this.capacity = n;
        this.items = new WrappedRecord[this.capacity];
        // A longer seed array keeps only its last n records; a shorter one fills slots from zero
        // with head on its last record, or at -1 when it is empty.
        if (array.length > n) {
            System.arraycopy(array, array.length - n, this.items, 0, this.capacity);
            this.head = this.capacity - 1;
            this.count = this.capacity;
        }
        else {
            System.arraycopy(array, 0, this.items, 0, array.length);
            this.head = array.length - 1;
            this.count = array.length;
        }
    }
    
    private void advance() {
        ++this.head;
        // Once head wraps to zero the ring is full and stays full.
        if (this.head >= this.capacity) {
            this.head = 0;
            this.count = this.capacity;
        }
        else if (this.count < this.capacity) {
            ++this.count;
        }
    }
    
    // Returns the stored records ordered from oldest to newest.
    public synchronized WrappedRecord[] toArray() {
        WrappedRecord[] array;
        if (this.count < this.capacity || this.head >= this.capacity - 1) {
            array = new WrappedRecord[this.head + 1];
            System.arraycopy(this.items, 0, array, 0, this.head + 1);
        }
        else {
            // With capacity 4 and head 0 after adding A to E to an empty buffer, B, C and D are
            // copied from slots 1 to 3, then E from slot 0.
            array = new WrappedRecord[this.capacity];
            System.arraycopy(this.items, this.head + 1, array, 0, this.capacity - 1 - this.head);
            System.arraycopy(this.items, 0, array, this.capacity - 1 - this.head, this.head + 1);
        }
        return array;
    }
    
    public int getKind() {
        return this.kind;
    }

    public synchronized void add(final WrappedRecord o) {
        this.advance();
        this.items[this.head] = o;
    }
}
