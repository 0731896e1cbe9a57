package unnamed;

import com.veldefen.core.data.model.Workspace;

/**
 * Looks up the app's model objects by number.
 */

public interface DataProvider {
    Chart2 getFeed(int workspaceId);
    QuoteSnapshot getInstrument(int instrumentId);
    ValueSeries getRecord(int instrumentId);

    /**
     * Takes a position index, while the other lookups take ids.
     */
    Workspace getWorkspace(int workspaceIndex);

    void clearCache();
}
