/*
 * Callback receiving a loaded, untyped list of items.
 */
package unnamed;

import java.util.List;

public interface ItemsCallback {
    void onItemsLoaded(List items);
}
