/*
 * Gathers the application's shared services behind one interface: market data and request
 * managers, several caches, theme, settings and profile providers, trading and account services,
 * an Executor and a session map. Chart data can be requested two ways, both reporting to the given
 * listener. loadData declares MarketDataException and returns a ChartWindowSubscription.
 * loadDataAsync declares no checked exception and returns a ChartInterest.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.finchart.nfta.RecentAnalysesManager;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Application data provider
 */
public interface AppServices {

    MarketDataManager getRepository();

    com.veldefen.nfta.client.custom.RequestManager getWorkspaceManager();

    /**
     * Access to recent analyses.
     */
    RecentAnalysesManager getRecentAnalyses();

    DataRange getChartCache();

    /**
     * Unlike getChartCache and getCacheStore, this cache is selected per workspace instrument.
     */
    DataRange getDataCache(WorkspaceInstrument q);

    AccountSectionRegistry getThemeProvider();

    Symbolic getSettings();

    ChartWindowSubscription loadData(TypedPair instrument, ChartSeriesState definitions,
                        int applicationID, int dataType, ChartDataListener.ChartDataEventListener listener) throws MarketDataException;

    ChartInterest loadDataAsync(TypedPair instrument, ChartSeriesState definitions,
                                int applicationID, int dataType, ChartDataListener.ChartDataEventListener listener);

    SearchService getNetwork();

    DataRange getCacheStore();

    ChartParameterProvider getUserProfile();

    TradingAccountService getTradingClientOf();

    AccountSettingsStore getClock();

    Executor getExecutor();

    HashMap getSessionMap();
}
