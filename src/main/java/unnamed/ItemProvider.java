/*
 * Source of a set of items, exposed as a raw Set.
 */
package unnamed;

import java.util.Set;

public interface ItemProvider {
   Set getItems();
}
