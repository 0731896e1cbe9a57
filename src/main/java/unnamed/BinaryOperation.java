package unnamed;

import kotlin.Function;

/**
 * Function of two argument values.
 */
public interface BinaryOperation extends Function {

   /**
    * Applies the function on two argument values.
    *
    * @param first
    *            the first argument to the function
    * @param second
    *            the second argument to the function
    *
    * @return the resulting value
    */
   Object invoke(Object first, Object second);

}
