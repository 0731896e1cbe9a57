/*
 * Lazily maps a sequence: each iterator wraps a fresh iterator of the source and applies the
 * transformer to an element only when next is called, so nothing is computed up front and each
 * iteration walks the source once.
 */
package unnamed;

import java.util.Iterator;
import kotlin.sequences.Sequence;

public final class TransformingSequence implements Sequence {

    public final Sequence sequence;
    public final ValueFunction transformer;

    public TransformingSequence(Sequence sequence, ValueFunction transformer) {
        this.sequence = sequence;
        this.transformer = transformer;
    }

    public static final Sequence getSequence(TransformingSequence $this) {
        return $this.sequence;
    }

    public static final ValueFunction getTransformer(TransformingSequence $this) {
        return $this.transformer;
    }

    @Override
    public Iterator iterator() {
        return (Iterator)(new Iterator() {
            public final Iterator iterator;

            {
                // The source iterator is created here, so every call to iterator() starts a new
                // pass over the source.
                this.iterator = sequence.iterator();
            }

            public boolean hasNext() {
                return this.iterator.hasNext();
            }

            public Object next() {
                Object item = this.iterator.next();
                return transformer.invoke(item);
            }

            // Removal is refused because results are computed values, not stored elements.
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        });
    }
}
