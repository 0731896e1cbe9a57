package unnamed;

/**
 * Declares no members; it only marks a BaseFunction type.
 */
public interface SerializableMarker extends BaseFunction {
}
