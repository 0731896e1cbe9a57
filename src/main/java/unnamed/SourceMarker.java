package unnamed;

/**
 * Adds nothing to JsonConvertible; it only tags the types that implement it.
 */
public interface SourceMarker extends JsonConvertible{}
