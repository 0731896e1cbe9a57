package unnamed;

import kotlin.Function;

/**
 * Declaration modifier flags of a function. isSuspend redeclares a method already present in a
 * supertype.
 */
public interface FunctionModifiers extends Descriptor, Function {

    /**
     * Returns `true` if this function is a suspending function.
     */
    @Override
    boolean isSuspend();

    /**
     * Returns `true` if this function has been declared as `inline`.
     */
    boolean isInline();

    /**
     * Returns `true` if this function has been declared as `infix`.
     */
    boolean isInfix();

    /**
     * Returns `true` if this function has been declared as `operator`.
     */
    boolean isOperator();


    /**
     * Returns `true` if this function has been declared as `external`.
     */
    boolean isExternal();


}
