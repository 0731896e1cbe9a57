package unnamed;

import kotlin.Function;

/**
 * Adds an int arity to the kotlin.Function contract; no range is fixed here.
 */
public interface ArityProvider extends Function {

    int getArity();
}
