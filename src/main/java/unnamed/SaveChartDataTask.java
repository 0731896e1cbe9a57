/*
 * Saves a chart's state in the background. It serializes the chart's lines, stores them under the
 * symbol, market, time scale and range index, and writes recent studies, frequencies and
 * chart-line recents to a per-user store. It then rebuilds the favorite studies store from entries
 * and registers the same serialized chart with the session's network object. The market key
 * becomes "exchange|symbol" when the workspace has a trading account key.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaveChartDataTask extends AbstractAsyncTask {
    public BaseTradingSession session;
    public final TradingChartView chart;
    public final Map dataMap;
    public final Collection instruments;
    /**
     * Stored as the recent time-scale frequencies, while styleMap is stored as the recent
     * time-period frequencies.
     */
    public final Map colorMap;
    public final Map styleMap;
    public final Collection seriesIds;
    public HashMap entries;
    public final Context context;

    public SaveChartDataTask(Context context, BaseTradingSession session, Map dataMap, TradingChartView chart, Collection instruments, Map colorMap, Map styleMap, Collection seriesIds, HashMap entries) {
        super();
        this.context = context;
        this.chart = chart;
        this.dataMap = dataMap;
        this.instruments = instruments;
        this.colorMap = colorMap;
        this.styleMap = styleMap;
        this.seriesIds = seriesIds;
        this.entries = entries;
        this.session = session;
    }

    @Override
    public String getLogTag() {
        return "Exception while saving the instrument chart data.";
    }



    @Override
    public final Void runInBackground(Startable ctx) throws IOException {
        SeriesEncoder lineList = chart.getNewsSource();

        TradingAccountProvider mgr = chart.getServices().getUserProfile().getProvider();
        String chartData = lineList.renderToString(dataMap, mgr);

        WorkspaceInstrument i = chart.getWorkspaceConfig();
        String market = i.getMarket();
        final String symbol = i.getSymbol();
        InstrumentKey iKey = i.getTradingAccountKey();
        // The overridden market string is used both for the save and for the network registration,
        // so both are keyed the same way.
        if (iKey != null) {
            market = iKey.getExchange() + "|" + iKey.getSymbol();
        }

        int timeScale = chart.getTimeScale();
        int timePeriod = chart.getRangeIndex();

        UserAccount user = session.getSettings();

        ChartSaver chartSaverController = new ChartSaver(context, user);
        chartSaverController.save(symbol, market, timeScale, timePeriod, chartData);

        String recentStudies = new RecentItemsSerializer(chart.getQuoteSource()).serialize(instruments);

        RecentStore prefProvider = new RecentStore(context, user.getEmail(), user.getSecondaryText());
        prefProvider.setRecentStudies(recentStudies);
        prefProvider.setRecentTimeScaleFrequencies(colorMap);
        prefProvider.setRecentTimePeriodFrequencies(styleMap);
        prefProvider.setChartLinesRecents(StringUtils3.serializeToBase64(seriesIds));

        FavoriteStudiesStore favoritesPrefProvider = new FavoriteStudiesStore(context, session.getSettings().getEmail(),session.getSettings().getSecondaryText());
        // Clearing first makes the store hold exactly the current entries, so removed favorites do
        // not remain.
        favoritesPrefProvider.clearAll();
        // The unchecked cast expects String keys and StudyDataXmlNode values; any other value type
        // fails with a ClassCastException inside the loop.
        for (Map.Entry<String, StudyDataXmlNode> entry : (Set<Map.Entry<String, StudyDataXmlNode>>)entries.entrySet()) {
            String value = new EntryEncoder(chart.getQuoteSource()).encode(entry.getValue());
            favoritesPrefProvider.put(entry.getKey(), value);
        }

        StringCache network = session.getNetwork();
        // Registered without the range index, unlike the save above.
        network.register(symbol, market, timeScale, chartData);

        return null;
    }
}
