package unnamed;

/**
 * Adds no members beyond those of BaseFunction.
 */
public interface ValueProvider extends BaseFunction {
}
