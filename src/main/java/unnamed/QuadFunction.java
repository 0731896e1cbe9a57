package unnamed;

import kotlin.Function;

/**
 * A function that takes four arguments.
 */
public interface QuadFunction extends Function {
    /**
     * Invokes the function with the given arguments.
     *
     * @param arg0 The first argument.
     * @param arg1 The second argument.
     * @param arg2 The third argument.
     * @param arg3 The fourth argument.
     * @return The return value of the invoked function.
     */
    public Object invoke(Object arg0, Object arg1, Object arg2, Object arg3);
}
