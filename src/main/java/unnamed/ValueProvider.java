package unnamed;

import kotlin.Function;

/**
 * Adds no members beyond those of kotlin.Function.
 */
public interface ValueProvider extends Function {
}
