/*
 * Receives the batches of items added to or removed from a collection.
 */
package unnamed;

import java.util.Collection;

public interface ItemCollectionListener
{
    void onItemsAdded(final Collection items);
    
    void onItemsRemoved(final Collection items);
}
