/*
 * Stateless singleton Kotlin Sequence that hands out the shared EmptyIterator.INSTANCE on every
 * iteration.
 */
package unnamed;

import java.util.Iterator;
import kotlin.sequences.Sequence;

public final class EmptyStudyIterable implements Sequence {
    public static final EmptyStudyIterable INSTANCE = new EmptyStudyIterable();

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
