package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the chart database the device already has, on a worker while the application
 * configuration loads (AppConfigLoader starts it beside ChartDataLoader and the notification
 * settings download, and awaits all of them): the stored copy of the account's database
 * (ApplicationConfigStore.chartDatabaseFileName(), e.g. premium_chart_database.xml), else the copy
 * bundled with the app. Its studies go to the app unless a chart database is attached already;
 * white-label builds load their skin's own database through ChartDataLoader. Callers block in
 * await() until run() ends, and an error of run() is rethrown there.
 */
public class BackgroundPreloader implements Runnable {
    public final AbstractBaseApplication app;
    public final ThresholdState lock;
    public Exception loadError;

    public BackgroundPreloader(AbstractBaseApplication app) {
        this.app = app;
        // Closed until run() ends; only run() opens it.
        this.lock = new ThresholdState(false);
    }

    /**
     * Waits for run() to end, then rethrows its error unchecked, with its original type, as
     * ChartDataLoader.await does.
     */
    public final void await() {
        lock.block();
        Exception error = loadError;
        if (error != null) {
            throw BackgroundPreloader.<RuntimeException>sneakyThrow(error);
        }
    }

    @Override
    public final void run() {
        try {
            Context appContext = app.getBaseContext();
            ApplicationConfigStore cache = new ApplicationConfigStore(appContext);
            // A null theme selects the account-based file name.
            InputStream stream = cache.openChartDatabase(null);
            if (stream == null) {
                try {
                    stream = cache.openChartDatabaseAsset(null);
                } catch (FileNotFoundException e) {
                    // Nothing stored and nothing bundled for this account: nothing to preload.
                    stream = null;
                }
            }
            if (stream != null) {
                try {
                    ChartStudies studies = new ChartStudies(AbstractBaseApplication.getSessionOrDefault().isReversed());
                    ChartConfigLoader loader = new ChartConfigLoader(appContext, studies, StudiesRepository.getInstance());
                    studies = loader.parseStream(stream);
                    if (app.getChartStudies() == null) {
                        app.attachDataEngine(studies);
                    }
                } finally {
                    stream.close();
                }
            }
        } catch (Exception e) {
            loadError = e;
        } finally {
            lock.open();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
