package unnamed;

import kotlin.Function;

/**
 * Declares no members; it only marks a kotlin.Function type.
 */
public interface SerializableMarker extends Function {
}
