package unnamed;

import kotlin.Function;

/**
 * Marker interface: it adds no methods to kotlin.Function.
 */
public interface ThemeAware extends Function {
}
