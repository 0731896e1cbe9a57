package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects market items from a {@link ChartData ChartData} object.
 *
 */
public class MarketDataCollector extends OrderItemsHolder {

    public List results;

    /**
     * Keyed by Integer index. mapStudyId returns null for any index that has no entry.
     */
    public Map markerIds = new HashMap();

    /**
     * Creates a new MarketDataCollector.
     *
     * @param controller the controller
     * @param dataSource the data source
     */
    public MarketDataCollector(final MarketDataManager controller, final Sized dataSource) {
        super(controller, dataSource);
    }

    @Override
    public Integer mapStudyId(int index) {
        return (Integer) this.markerIds.get(index);
    }

    @Override
    public boolean acceptsSeriesAt(final int infoIndex, final Map infoHashMap, final AlertSourceMap alertMap, final InterestSubscription infoSettings) {
        HashMap markerData = null;

        // copy the values of the info map
        for (Map.Entry entry : (Set<Map.Entry>) infoHashMap.entrySet()) {
            // markerData stays null for an empty info map, so the item then gets null extras
            // rather than an empty map.
            if (markerData == null) {
                markerData = new HashMap();
            }
            // Keys must be Strings and values must be ValueEntry, or the casts throw.
            markerData.put((String) entry.getKey(), ((ValueEntry) entry.getValue()).getValue());
        }

        StudyItem md = new MarketItem(controller.size(), infoSettings.getMarket(), alertMap, infoIndex);
        md.setExtras(markerData);
        // results exists only after collectData has started. Calling addItem outside a collect
        // throws NullPointerException.
        this.results.add(md);
        return true;
    }

    /**
     * @return the collected items
     * @throws MarketDataException
     */
    public List collectData(final ChartData data)
            throws MarketDataException {
        // A fresh list on each call keeps earlier results out. With no extra items the list comes
        // back empty.
        this.results = new ArrayList();

        if (this.extraItems.size() > 0) {
            buildStudies(this.findUnlinkedItem(), this.extraItems, data, null);
        }

        return this.results;
    }
}
