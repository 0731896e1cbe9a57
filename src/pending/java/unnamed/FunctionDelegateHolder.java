/*
 * Exposes a held ObjectSource through a single getter.
 */
package unnamed;

public interface FunctionDelegateHolder {
    ObjectSource getFunctionDelegate();
}
