/*
 * Rebuilds saved studies off the main thread. runInBackground reads every stored entry for the
 * user and provider, parses each entry's XML with its own FavoritesXmlParser, loads the result
 * against market data from chart and keys it by the entry's id. The map reaches subclasses through
 * onStudiesLoaded, called from onResult, to which onCancelled also routes.
 */
package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Loads the favorite studies of the current user.
 */
public abstract class FavoriteStudiesLoader extends AbstractAsyncTask {

    public final Context context;
    public final String userId;
    public final String providerId;
    public final Sized studyFactory;
    public final ChartStudies chart;
    /**
     * Replaced at the start of each run; it stays null until runInBackground starts.
     */
    public HashMap loadedStudies;

    public FavoriteStudiesLoader(Context context, String userId, String providerId, Sized studyFactory, ChartStudies chart) {
        super();
        this.context = context;
        this.userId = userId;
        this.providerId = providerId;
        this.studyFactory = studyFactory;
        this.chart = chart;
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading the user's favorite studies data.";
    }

    @Override
    public void onCancelled(Exception cause, Object userArg) {
        onResult(cause, (Void) userArg);
    }

    @Override
    public final Void runInBackground(Startable handler)
            throws MarketDataException, SAXException {
        loadedStudies = new HashMap();

        FavoriteStudiesStore favoritesStore = new FavoriteStudiesStore(context, userId, providerId);
        Map favoritesData = favoritesStore.getAll();
        // A parse or load exception ends the loop and propagates, leaving only the entries handled
        // before it in the map.
        for (Map.Entry e : (Set<Map.Entry>) favoritesData.entrySet()) {
            final String sourceId = (String) e.getKey();
            // parse item
            String itemData = (String) e.getValue();

            FavoritesXmlParser reader = new FavoritesXmlParser(studyFactory, chart);
            QuoteDataRequest itemChart = reader.parseXml2(itemData);
            StudyDataXmlNode study = itemChart.load(chart.loadMarketData("dummy-symbol", "dummy-provider", 1));
            loadedStudies.put(sourceId, study);
        }
        return null;
    }

    public abstract void onStudiesLoaded(HashMap loadedStudies);

    /**
     * The cause is not passed on, so the listener gets whatever map was built, which may be
     * partial or null.
     */
    public void onResult(Exception cause, Void result) {
        onStudiesLoaded(loadedStudies);
    }
}
