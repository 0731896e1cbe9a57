/*
 * Lazy Sequence that yields the source items whose predicate result equals expected, so one class
 * can either keep or drop matches. Each iterator walks a fresh source iterator with one item of
 * lookahead, and the predicate runs only when hasNext or next needs a new item. For example,
 * source 1, 2, 3 with an is-even predicate and expected false yields 1, then 3.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class FilteringSequence implements Sequence {
	public final Sequence source;
	public final boolean expected;
	public final ValueFunction predicate;

	public FilteringSequence( Sequence sequence,  boolean expected,  ValueFunction predicate) {
		NullChecks.checkNotNullParameter(sequence, "sequence");
		NullChecks.checkNotNullParameter(predicate, "predicate");
		this.source = sequence;
		this.expected = expected;
		this.predicate = predicate;
	}

	public static final ValueFunction getPredicate( FilteringSequence sequence) {
		return sequence.predicate;
	}

	public static final boolean getExpected( FilteringSequence sequence) {
		return sequence.expected;
	}

	public static final Sequence getSource( FilteringSequence sequence) {
		return sequence.source;
	}


	@Override
	public Iterator iterator() {
		final class FilteringIterator implements Iterator, KMappedMarker {
			public Object nextItem;
			public final Iterator sourceIterator = FilteringSequence.getSource(FilteringSequence.this).iterator();
			// -1: not yet looked ahead, 0: exhausted, 1: nextItem holds a match
			public int state = -1;

			public final void findNext() {
				while (sourceIterator.hasNext()) {
					Object item = sourceIterator.next();
					// The predicate must return a Boolean, or this cast throws.
					boolean matchesPredicate = ((Boolean) FilteringSequence.getPredicate(FilteringSequence.this).invoke(item)).booleanValue();
					if (matchesPredicate == FilteringSequence.getExpected(FilteringSequence.this)) {
						this.nextItem = item;
						state = 1;
						return;
					}
				}
				state = 0;
			}


			@Override
			public boolean hasNext() {
				if (state == -1) {
					findNext();
				}
				return state == 1;
			}


			@Override
			public Object next() {
				if (state == -1) {
					findNext();
				}
				if (state == 0) {
					throw new NoSuchElementException();
				}
				Object item = this.nextItem;
				// Clearing nextItem releases the returned item. Setting state to -1 forces a fresh
				// lookahead on the following call.
				this.nextItem = null;
				state = -1;
				return item;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			}
		}
		return new FilteringIterator();
	}
}
