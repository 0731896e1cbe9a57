/*
 * Wraps an array in a fixed-size list backed by that array, so writes through either are visible
 * in both.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ListUtils {


	public static List toList( Object[] pArray ) {
		return Arrays.asList( pArray );
	}

}
