/*
 * A Kotlin Function with a no-argument invoke that returns an Object.
 */
package unnamed;

import kotlin.Function;

public interface ObjectSupplier extends Function {
	public Object invoke();
}
