/*
 * Abstract subclass that adds nothing to the Kotlin sequences helper it extends.
 */
package unnamed;

import kotlin.sequences.SequencesKt__SequencesKt;

public abstract class SequenceHelpers extends SequencesKt__SequencesKt {
}
