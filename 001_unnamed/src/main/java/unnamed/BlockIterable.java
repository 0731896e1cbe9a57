package unnamed;

/**
 * A Kotlin sequence (kotlin.sequences.Sequence of the served kotlin-stdlib), under the name that the
 * Kotlin-compiled sequences implement.
 */
public interface BlockIterable<T> extends kotlin.sequences.Sequence<T> {
}
