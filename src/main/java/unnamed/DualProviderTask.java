/*
 * Base class for background tasks that hands both providers to a subclass's executeWithProviders
 * and then fires event 32 on the app event bus. Both providers are fixed at construction and
 * exposed through getters.
 */
package unnamed;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

/**
 * Runs an operation against two trading providers in the background.
 */
public abstract class DualProviderTask extends AbstractAsyncTask {
    public final TradingProvider primaryProvider;
    public final TradingProvider secondaryProvider;

    public DualProviderTask(TradingProvider primaryProvider, TradingProvider secondaryProvider) {
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
    }

    @Override
    public final Object runInBackground(Startable context) throws IOException {
        Object result = executeWithProviders(context, primaryProvider, secondaryProvider);
        // Fired only after executeWithProviders returns normally; an IOException propagates out of
        // runInBackground and skips this event.
        AppEventBus.getInstance().fire(32);
        return result;
    }

    /**
     * Performs the operation using the given providers.
     *
     */
    public abstract Object executeWithProviders(Startable context, TradingProvider primaryProvider, TradingProvider secondaryProvider) throws IOException;

    public final TradingProvider getSecondaryProvider() {
        return secondaryProvider;
    }

    public final TradingProvider getPrimaryProvider() {
        return primaryProvider;
    }

}
