package unnamed;

// Each pooled segment counts as 8192 bytes; the pool holds at most 65536 bytes.
public abstract class SegmentPool {

    /**
     * Singly-linked list of segments.
     */
    public static Segment next;

    /**
     * Total bytes in this pool.
     */
    public static long byteCount;


    public static void recycle(Segment segment) {
        // Only detached segments may be pooled.
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        // Shared segments are never pooled.
        if (segment.shared) return; // This segment cannot be recycled.

        synchronized (SegmentPool.class) {
            // At most 65536 / 8192 = 8 segments are held.
            if (byteCount + 8192L > 65536L) return; // Pool is full.

            byteCount += 8192L;
            segment.next = next;
            // Reset so a reused segment starts empty.
            segment.limit = 0;
            segment.pos = 0;
            next = segment;
        }
    }

    /**
     * Removes a pooled segment or returns a new segment if the pool is empty.
     */
    public static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                // Detach so the taken segment can later pass recycle's check.
                result.next = null;
                byteCount -= 8192L;
                return result;
            }
        }
        // Allocated outside the lock.
        return new Segment(); // Pool is empty.
    }

}
