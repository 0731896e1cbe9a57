package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Node of a doubly-linked list whose links are updated atomically.
 */
public abstract class LockFreeListNode {

    /**
     * The updaters bind to the volatile fields by name, so renaming _next or _prev makes them fail
     * when the class loads.
     */
    public static final AtomicReferenceFieldUpdater NEXT =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeListNode.class, Object.class, "_next");

    public static final AtomicReferenceFieldUpdater PREV =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeListNode.class, Object.class, "_prev");

    /**
     * Holds null, the next node, or the closed token from SegmentUtils.
     */
    private volatile Object _next;
    private volatile Object _prev;

    public LockFreeListNode(LockFreeListNode prev) {
        this._prev = prev;
    }

    public static final Object nextRawOf(LockFreeListNode node) {
        return node.getNextRaw();
    }

    /**
     * Clears the prev pointer of this node.
     */
    public final void clearPrev() {
        // lazySet makes an ordered store without a full fence, so other threads may briefly still
        // see the old prev.
        PREV.lazySet(this, null);
    }

    /**
     * Traverses the list back to find the first non-removed node, or null if there is none.
     */
    public final LockFreeListNode prevAlive() {
        LockFreeListNode curPrev;
        for (curPrev = getPrevRaw(); curPrev != null && curPrev.isRemoved(); curPrev = (LockFreeListNode) PREV.get(curPrev)) {
        }
        return curPrev;
    }

    /**
     * Traverses the list forward to find the first non-removed node, stopping at the last node.
     */
    public final LockFreeListNode nextAlive() {
        // Precondition: this node must not be closed. If a removed node turns out to be closed,
        // the walk stops there and returns it even though it is removed.
        LockFreeListNode curNext = nextOrIfClosed();
        NullChecks.checkNotNull(curNext);
        LockFreeListNode next;
        for (; curNext.isRemoved(); curNext = next) {
            next = curNext.nextOrIfClosed();
            if (next == null) {
                return curNext;
            }
        }
        return curNext;
    }

    /**
     * Returns the next node or null if this node is closed.
     */
    public final LockFreeListNode nextOrIfClosed() {
        Object next = nextRawOf(this);
        // The closed token is compared by identity.
        if (next == SegmentUtils.getClosedToken()) {
            return null;
        }
        return (LockFreeListNode) next;
    }

    public final Object getNextRaw() {
        return NEXT.get(this);
    }

    public final LockFreeListNode getPrevRaw() {
        return (LockFreeListNode) PREV.get(this);
    }

    /**
     * Returns {@code true} if this node is logically removed from the list.
     */
    public abstract boolean isRemoved();

    /**
     * Returns {@code true} if this node is closed.
     */
    public final boolean isTail() {
        return nextOrIfClosed() == null;
    }

    /**
     * Tries to mark this node as closed by setting its next pointer atomically.
     */
    public final boolean tryCloseNext() {
        // Succeeds only while next is still null. Closing and trySetNext therefore exclude each
        // other: only one of them can win.
        return NEXT.compareAndSet(this, null, SegmentUtils.getClosedToken());
    }

    /**
     * Unlinks this node from its alive neighbours; a closed node stays in place.
     */
    public final void remove() {
        // A closed node is the tail and is never unlinked, so the list always keeps its last node.
        if (isTail()) {
            return;
        }
        LockFreeListNode prevNode;
        LockFreeListNode nextNode;
        do {
            prevNode = prevAlive();
            nextNode = nextAlive();
            Object oldPrev;
            // move the prev pointer of nextNode back to prevNode unless it was already cleared
            while (!PREV.compareAndSet(nextNode, oldPrev = PREV.get(nextNode), oldPrev == null ? null : prevNode)) {
            }
            // With no alive predecessor, only nextNode's prev link is updated.
            if (prevNode != null) {
                NEXT.set(prevNode, nextNode);
            }
            // repeat if a neighbour was concurrently removed
        } while (nextNode.isRemoved() && !nextNode.isTail() || prevNode != null && prevNode.isRemoved());
    }

    public final boolean trySetNext(LockFreeListNode node) {
        return NEXT.compareAndSet(this, null, node);
    }
}
