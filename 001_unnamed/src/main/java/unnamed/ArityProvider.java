package unnamed;

/**
 * Adds an int arity to the BaseFunction contract; no range is fixed here.
 */
public interface ArityProvider extends BaseFunction {

    int getArity();
}
