/*
 * Chooses a main dispatcher once, during static initialisation, from the ParamFactory
 * implementations that ServiceLoader finds with ParamFactory's own class loader. The factory with
 * the highest getCount is chosen and handed to ExceptionHelper.fromFactory together with the full
 * list. If no factory exists or fromFactory returns null, ExceptionHelper.create builds a fallback
 * with code 3. If loading throws, the fallback gets code 2 and the failure.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Loads the main dispatcher from the factory with the highest count found by {@link ServiceLoader}.
 */
public final class CoroutinesServiceLoader {
    public static final CoroutinesServiceLoader INSTANCE;

    public static final MainCoroutineDispatcher service;

    static {
        INSTANCE = new CoroutinesServiceLoader();
        ConfigFacade.readBoolean("kotlinx.coroutines.fast.service.loader", true);
        // Runs during class initialisation, so the ServiceLoader scan happens once per loaded
        // class.
        service = INSTANCE.loadService();
    }

    public final MainCoroutineDispatcher loadService() {
        MainCoroutineDispatcher dispatcher;
        try {
            List factories = CollectionUtils.toList(CollectionUtils.toIterable(
                    ServiceLoader.load(ParamFactory.class, ParamFactory.class.getClassLoader()).iterator()));
            Iterator iterator = factories.iterator();
            Object best;
            if (!iterator.hasNext()) {
                best = null;
            } else {
                best = iterator.next();
                // The strict less-than keeps the earliest factory on ties: counts 1, 3, 3 choose
                // the second.
                if (iterator.hasNext()) {
                    int bestCount = ((ParamFactory) best).getCount();
                    do {
                        Object next = iterator.next();
                        int count = ((ParamFactory) next).getCount();
                        if (bestCount < count) {
                            best = next;
                            bestCount = count;
                        }
                    } while (iterator.hasNext());
                }
            }
            ParamFactory factory = (ParamFactory) best;
            if (factory != null) {
                dispatcher = ExceptionHelper.fromFactory(factory, factories);
                if (dispatcher != null) {
                    return dispatcher;
                }
            }
            // Reached when no factory is found or fromFactory gave null; it passes code 3 and no
            // throwable.
            dispatcher = ExceptionHelper.create(null, null, 3, null);
        } catch (Throwable createHandlerFailure) {
            dispatcher = ExceptionHelper.create(createHandlerFailure, null, 2, null);
        }
        return dispatcher;
    }
}
