package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The search handlers of the app, registered as they are built.
 */
public class SearchHandlerRegistry {
    private static final SearchHandlerRegistry INSTANCE = new SearchHandlerRegistry();

    public final List handlers = new ArrayList();

    public static SearchHandlerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(SearchHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }
}
