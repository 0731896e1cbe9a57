package unnamed;

import com.veldefen.core.data.model.Workspace;

/**
 * Looks up the app's model objects by number.
 */

public interface DataProvider {
    TradingChartView getFeed(int workspaceId);
    Quote2 getInstrument(int instrumentId);
    ValueSeries getRecord(int instrumentId);

    /**
     * Takes a position index, while the other lookups take ids.
     */
    Workspace getWorkspace(int workspaceIndex);

    void clearCache();
}
