/*
 * A one-argument function type that takes and returns Object.
 */
package unnamed;

import kotlin.Function;

public interface ValueFunction extends Function {

    public Object invoke(Object a0);

}
