/*
 * Puts any two values into a Kotlin Pair.
 */
package unnamed;

import kotlin.Pair;

public abstract class PairFactory {
    public static final Pair create(Object first, Object second) {
        return new Pair<>(first, second);
    }
}
