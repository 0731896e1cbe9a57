/*
 * Helpers over a linked chain of segments whose next link can hold the CLOSED token. findTail
 * walks to the last segment and closes the chain there. findSegment walks forward to the first
 * segment that has not been removed and has an id at or above the target, creating and linking
 * segments when the chain runs out.
 */
package unnamed;

public abstract class SegmentUtils {
	public static final BracketedText CLOSED = new BracketedText("CLOSED");

	public static final BracketedText getClosedToken() {
		return CLOSED;
	}

	/**
	 * Returns the segment whose next link is CLOSED. When next is null it tries tryCloseNext; if
	 * that fails, the same segment's link is read again.
	 */
	public static final LockFreeListNode findTail(LockFreeListNode segment) {
		while (true) {
			Object next = LockFreeListNode.nextRaw(segment);
			if (next == getClosedToken()) {
				return segment;
			}
			LockFreeListNode nextNode = (LockFreeListNode) next;
			if (nextNode == null) {
				if (segment.tryCloseNext()) {
					return segment;
				}
			} else {
				segment = nextNode;
			}
		}
	}

	public static final Object findSegment(Instrument6 startSegment, long targetId, BinaryOperation createSegment) {
		Instrument6 segment = startSegment;
		while (true) {
			// Removed segments are passed over even when their id is high enough.
			if (segment.id >= targetId && !segment.isRemoved()) {
				return ResultWrapper.wrap(segment);
			}
			Object next = LockFreeListNode.nextRaw(segment);
			if (next == getClosedToken()) {
				// The chain was closed before a matching segment was reached, so CLOSED is
				// returned wrapped in place of a segment.
				return ResultWrapper.wrap(CLOSED);
			}
			Instrument6 nextNode = (Instrument6) ((LockFreeListNode) next);
			if (nextNode == null) {
				// The new segment's id is one above the current one, for example 7 after 6.
				Instrument6 newSegment = (Instrument6) createSegment.invoke(segment.id + 1, segment);
				// another thread linked a segment first: retry from the same segment
				if (!segment.setNextIfNull(newSegment)) {
					continue;
				}
				// If the segment was marked removed, remove() is called only after the new link is
				// in place.
				if (segment.isRemoved()) {
					segment.remove();
				}
				nextNode = newSegment;
			}
			segment = nextNode;
		}
	}
}
