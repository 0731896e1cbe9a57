/*
 * Turns a block into an iterator by creating the block's state with the iterator passed as both
 * arguments and setting that state as its next step. The sequence wrapper builds a fresh iterator
 * on each iterator() call.
 */
package unnamed;

import kotlin.sequences.Sequence;
import java.util.Iterator;

public abstract class BlockSequenceKt {
    public static final Iterator blockIterator(BinaryOperation block) {
        NullChecks.checkNotNull(block, "block");
        BlockIterator iterator = new BlockIterator();
        iterator.setNextStep(IntrinsicsKt.createState(block, iterator, iterator));
        return iterator;
    }

    public static Sequence blockIterable(BinaryOperation block) {
        NullChecks.checkNotNull(block, "block");
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return BlockSequenceKt.blockIterator(block);
            }
        };
    }
}
