package unnamed;

/**
 * Adds nothing to BaseListener; it only tags the types that implement it.
 */
public interface SourceMarker extends BaseListener{}
