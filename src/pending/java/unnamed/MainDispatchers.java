/*
 * Chooses once, when the class initializes, the dispatcher that getMainDispatcher returns. It
 * falls back to kotlinx.coroutines.a.k when the kotlinx.coroutines.main.delay flag is off, or when
 * no available main dispatcher is also an AnalysisListener.
 */
package unnamed;

public abstract class MainDispatchers {
    /**
     * Must come before mainDispatcher, because createMainDispatcher reads it and static fields
     * initialize in declaration order.
     */
    public static final boolean delayEnabled = ConfigFacade.readBoolean("kotlinx.coroutines.main.delay", false);
    public static final AnalysisListener mainDispatcher = createMainDispatcher();

    public static final AnalysisListener getMainDispatcher() {
        return mainDispatcher;
    }

    public static final AnalysisListener createMainDispatcher() {
        MainCoroutineDispatcher dispatcher;
        if (!delayEnabled) {
            return kotlinx.coroutines.a.k;
        }
        // Use the main dispatcher only when it is available and can serve delays itself
        if (!ExceptionHelper.isMissing(dispatcher = DispatcherProvider.getMainDispatcher()) && dispatcher instanceof AnalysisListener) {
            return (AnalysisListener) dispatcher;
        }
        return kotlinx.coroutines.a.k;
    }
}
