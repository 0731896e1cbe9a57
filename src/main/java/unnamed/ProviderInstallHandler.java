/*
 * executeWithProviders reads the source provider's status once and takes at most one of three
 * branches. OUT_OF_DATE and AVAILABLE_FOR_DOWNLOAD both call connectProvider. INSTALLED calls
 * disconnectUninstalledProvider and then refreshes that provider's accounts. In each branch
 * statusMessage is set before the client call and resultMessage after it, so an IOException leaves
 * only this run's status text. Any other status sets neither message and still returns null.
 */
package unnamed;

import android.content.res.Resources;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;

/**
 * Task that updates, installs or re-initialises a trading provider depending on its status,
 * keeping a status message and a result message for display.
 */
public abstract class ProviderInstallHandler extends DualProviderTask {
    /**
     * The application resources, used for the message strings.
     */
    public final Resources resources;

    /**
     * The trading client of the current session.
     */
    public final TradingAccountService store;

    /**
     * Stays null until one of the three handled statuses is met.
     */
    public String statusMessage;

    public String resultMessage;

    public AbstractBaseApplication application;

    /**
     * Resources and the trading client are taken from the session that is current at construction
     * time, not at execution time.
     */
    public ProviderInstallHandler(AbstractBaseApplication application, TradingProvider provider) {
        super(provider, null);
        resources = application.getResources();
        store = application.getCurrentSession().getTradingClientOf();
        this.application = application;
    }


    @Override
    public final Void executeWithProviders(Startable context, TradingProvider source, TradingProvider target) throws IOException {
        // Reading the status once makes the three separate ifs act as exclusive branches, because
        // status does not change between them.
        TradingProvider.Status status = source.getStatus();

        if (TradingProvider.Status.OUT_OF_DATE == status) {
            statusMessage = resources.getString(StringIds2.outOfDateProviderStatus,source.getDisplayName());
            store.connectProvider(source);
            resultMessage = resources.getString(StringIds2.outOfDateProviderResult,source.getDisplayName());
        }

        if (TradingProvider.Status.AVAILABLE_FOR_DOWNLOAD == status) {
            statusMessage = resources.getString(StringIds2.downloadProviderStatus,source.getDisplayName());
            store.connectProvider(source);
            resultMessage = resources.getString(StringIds2.downloadProviderResult,source.getDisplayName());
        }

        if (TradingProvider.Status.INSTALLED == status) {
            statusMessage = resources.getString(StringIds2.installedProviderStatus,source.getDisplayName());
            store.disconnectUninstalledProvider(context,source);
            resultMessage = resources.getString(StringIds2.installedProviderResult,source.getDisplayName());


            // Runs only if the disconnect call returned without throwing.
            TradingOrderUtils.refreshAccountsForProvider(application,source);
        }

        return null;
    }

    @Override
    public final String getLogTag() {
        return "Exception while installing the trading provider.";
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final String getResultMessage() {
        return resultMessage;
    }
}
