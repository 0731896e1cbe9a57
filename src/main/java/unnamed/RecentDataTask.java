package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Loads the user's recent chart data, as SaveChartDataTask stored it in the user's RecentStore:
 * the recently used studies and how often each time scale and each time period was picked.
 */
public abstract class RecentDataTask extends AbstractAsyncTask {

    public final Context context;
    public final String userId;
    public final String providerId;
    public final Sized studyFactory;
    public final ChartStudies chart;
    public List recentItems;
    public Map timeScaleFrequencies;
    public Map timePeriodFrequencies;

    public RecentDataTask(Context context, String userId, String providerId, Sized studyFactory, ChartStudies chart) {
        super();
        this.context = context;
        this.userId = userId;
        this.providerId = providerId;
        this.studyFactory = studyFactory;
        this.chart = chart;
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading the user's recent chart data.";
    }

    /**
     * The task's own result callback (the worker is still running when it hands the result over).
     */
    @Override
    public void onCancelled(Exception cause, Object userArg) {
        onResult(cause, (Void) userArg);
    }

    /**
     * The frequencies are read first. The recent studies are parsed like the saved configuration
     * they were written as (conf/recent/its); without saved studies the list stays empty.
     */
    @Override
    public final Void runInBackground(Startable handler) throws MarketDataException, SAXException {
        RecentStore store = new RecentStore(context, userId, providerId);
        timeScaleFrequencies = store.getRecentTimeScaleFrequencies();
        timePeriodFrequencies = store.getRecentTimePeriodFrequencies();
        recentItems = new ArrayList();

        String recentStudies = store.getRecentStudies();
        if (recentStudies != null) {
            ConfigXmlParser parser = new ConfigXmlParser(studyFactory, chart);
            MarketDataCollector collector = parser.parseConfig(recentStudies);
            recentItems = collector.collectData(chart.createDummyMarketData());
        }
        return null;
    }

    public abstract void onRecentDataLoaded(List recentItems, Map timeScaleFrequencies, Map timePeriodFrequencies);

    /**
     * Called whether or not cause is set; after a failure the parts not loaded yet are null.
     */
    public void onResult(Exception cause, Void result) {
        onRecentDataLoaded(recentItems, timeScaleFrequencies, timePeriodFrequencies);
    }
}
