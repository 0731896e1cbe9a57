/*
 * A node in a circular doubly linked list of byte buffers, where the readable bytes of data lie
 * between pos and limit. Segments made by share reuse another segment's array, so shared marks an
 * array that others can see, and owner marks a segment allowed to append into it. split, compact
 * and writeTo move bytes between neighbours while keeping the list linked, taking segments from
 * SegmentPool and recycling them to it.
 */
package unnamed;

public final class Segment {
    public final byte[] data;
    public Segment next;
    public int pos;
    public int limit;
    public boolean owner;
    public boolean shared;
    public Segment prev;

    public Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    public Segment(byte data[], int pos, int limit, boolean shared, boolean owner) {

        this.data = data;
        this.pos = pos;
        this.limit = limit;

        this.shared = shared;
        this.owner = owner;
    }

    public final Segment pop() {
        // A segment linked only to itself is the last one, so null is returned after unlinking.
        final Segment result = this.next != this ? this.next : null;
        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
        return result;
    }

    public final Segment push(Segment s) {
        s.prev = this;
        s.next = this.next;
        this.next.prev = s;
        this.next = s;
        return s;
    }

    public final Segment split(int before) {

        if (before <= 0 || before > limit - pos) {
            throw new IllegalArgumentException();
        }

        Segment prefix;
        // At 1024 bytes or more the array is shared instead of copied; smaller prefixes are copied
        // into a pooled segment.
        if (before >= 1024) {

            prefix = share();

        } else {

            prefix = SegmentPool.take();
            System.arraycopy(data, pos, prefix.data, 0, before);
        }

        prefix.limit = prefix.pos + before;
        this.pos += before;
        // Pushing after prev places the prefix directly before this segment, which keeps byte
        // order.
        this.prev.push(prefix);

        return prefix;
    }

    public final void compact() {

        if (this.prev == this) {
            throw new IllegalStateException();
        }

        if (!this.prev.owner) {
            return;
        }

        int byteCount = limit - pos;
        // Free space after prev.limit, plus the bytes before prev.pos if prev's data can be
        // shifted left; a shared array cannot be shifted.
        int availableByteCount = 8192 - prev.limit + (prev.shared ? 0 : prev.pos);
        if (byteCount > availableByteCount) {
            return;
        }

        writeTo(prev, byteCount);

        pop();
        SegmentPool.recycle(this);
    }

    public final Segment share() {
        this.shared = true;
        return new Segment(this.data, this.pos, this.limit, true, false);
    }

    public final void writeTo(Segment sink, int byteCount) {

        if (!sink.owner) {
            throw new IllegalArgumentException();
        }

        // Example: sink pos 100, limit 8000 and byteCount 200 overflow 8192, but 8000 + 200 - 100
        // = 8100 fits. So the 7900 readable bytes move to index 0, and the write ends at 8100.
        if (sink.limit + byteCount > 8192) {
            if (sink.shared) {
                throw new IllegalArgumentException();
            }
            if (sink.limit + byteCount - sink.pos > 8192) {
                throw new IllegalArgumentException();
            }
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }

        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);

        sink.limit += byteCount;
        pos += byteCount;
    }
}
