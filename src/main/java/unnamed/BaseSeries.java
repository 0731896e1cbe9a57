package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chart a saved configuration describes (ConfigParser, FibonacciLineParser): the series
 * definitions (items; the one without a short name is the main series, the others overlays), the
 * studies (extra items), the drawings by id, the views and analyses, and the chart's time scale
 * and point count.
 */
public abstract class BaseSeries extends OrderItemsHolder {
    /** Views of the chart in document order (WeightedKeySet). */
    public final List values = new ArrayList();
    public final Map lineMap = new HashMap();
    public final List analyses = new ArrayList();
    public final List overlayInstruments = new ArrayList();
    public final List<Long> seriesValues = new ArrayList<Long>();
    public final List<Long> seriesIndices = new ArrayList<Long>();
    public final List<String> seriesKeys = new ArrayList<String>();
    public HashMap chartSettings = new HashMap();
    public HashMap attributes = new HashMap();
    public int tickScale;
    public int points;
    public int type;
    public boolean fromCache;

    public BaseSeries(MarketDataManager dataManager, Sized controller) {
        super(dataManager, controller);
    }

    public final Map getLineMap() {
        return this.lineMap;
    }

    /**
     * The drawings by the series they are drawn on: all drawings of a saved chart lie on its main
     * series.
     */
    public final Map getLinesByKey() {
        Map byKey = new HashMap();
        ChartSeriesDefinition main = getMainSeries();
        if (main != null && !this.lineMap.isEmpty()) {
            byKey.put(Integer.valueOf(main.getSeriesId()), new ArrayList(this.lineMap.values()));
        }
        return byKey;
    }

    public final List getViews() {
        return this.values;
    }

    public final void addAnalysis(Object analysis) {
        this.analyses.add(analysis);
    }

    public final void setTimeScale(int tickScale) {
        this.tickScale = tickScale;
    }

    public final int getTickScale() {
        return this.tickScale;
    }

    /** The saved period of the chart: its time scale. */
    public final int getStartIndex() {
        return this.tickScale;
    }

    public final void setPointCount(int points) {
        this.points = points;
    }

    public final int getPoints() {
        return this.points;
    }

    public final int getPeriod() {
        return this.points;
    }

    /** The main series: the item that names no other instrument. */
    public final ChartSeriesDefinition getMainSeries() {
        return findUnlinkedItem();
    }

    public final ChartSeriesDefinition getDefinition() {
        return findUnlinkedItem();
    }

    /** All series definitions; overlays are the ones with a "code|exchange" short name. */
    public final List getIndicators() {
        return getItems();
    }

    public final List getStudies() {
        return getExtraItems();
    }

    public final List getHiddenQuotes() {
        return getExtraItems();
    }

    public final List getSettingsMap() {
        return getExtraItems();
    }

    /** The views, which the studies are restored into (StudyRestorer). */
    public final List getHiddenNews() {
        return this.values;
    }

    public final List getStudyMap() {
        return this.values;
    }

    public final HashMap getChartSettings() {
        return this.chartSettings;
    }

    public final List getOverlayInstruments() {
        return this.overlayInstruments;
    }

    public final boolean isFromCache() {
        return this.fromCache;
    }

    public final List<Long> getSeriesValues() {
        return this.seriesValues;
    }

    public final List<Long> getSeriesIndices() {
        return this.seriesIndices;
    }

    public final List<String> getSeriesKeys() {
        return this.seriesKeys;
    }

    public final int getType() {
        return this.type;
    }

    public final HashMap getAttributes() {
        return this.attributes;
    }
}
