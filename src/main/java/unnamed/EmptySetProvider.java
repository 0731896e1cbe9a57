/*
 * Item provider whose getItems always returns the shared immutable empty set, so callers cannot
 * add items to it.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySetProvider implements ItemProvider {
    @Override
    public Set getItems() {
        return Collections.emptySet();
    }
}
