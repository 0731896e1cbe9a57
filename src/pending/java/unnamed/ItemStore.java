/*
 * Saves and loads a list of items keyed by a request URL. EMPTY discards every save and returns an
 * immutable empty list from each load.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public interface ItemStore {

    /**
     * Stores nothing and always loads an empty list.
     */
    public static final ItemStore EMPTY = new ItemStore() {
        @Override
        public void save( RequestUrl receivedOrder, List investments ) {
            // do nothing
        }

        @Override
        public List load( RequestUrl sent ) {
            return Collections.emptyList();
        }
    };

    void save( RequestUrl receivedOrder, List investments );

    List load( RequestUrl symbolType );
}
