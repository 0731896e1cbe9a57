package unnamed;

/**
 * Marker interface: it adds no methods to BaseFunction.
 */
public interface ThemeAware extends BaseFunction {
}
