/*
 * Describes one chart series: identifiers and labels fixed at construction, plus a mutable field
 * and a ChartType source that does the real work. Both compute methods end in
 * source.createRenderer, and getChartType asks source for its default type. source must therefore
 * be set, either through the three-argument constructor or setSource, before those calls, or they
 * throw NullPointerException. loadData and getOptions return null here.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.ui.chart.NDChartType;

import java.util.Map;

public class ChartSeriesDefinition {
    public final Integer seriesId;
    public final String name;
    public final String shortName;
    public final boolean overlay;
    public NDChartField field;
    public ChartType source;
    public final String title;

    public ChartSeriesDefinition(String name, ChartType source,boolean overlay) {
        // Chains with a null id, short name, field and title; source is not final, so it can be
        // assigned after the chained constructor returns.
        this(null,name,null,overlay,null,null);
        this.source = source;
    }

    public ChartSeriesDefinition(Integer seriesId, String name, String shortName, boolean overlay, NDChartField field, String title) {
        this.seriesId = seriesId;
        this.overlay = overlay;
        this.title = title;
        this.field = field;
        this.name = name;
        this.shortName = shortName;
    }

    public final ChartLayout computeWithMap(double[] values,PackedKey signature,ChartData data,Map indexMap,Integer session,int field) {
        return this.source.createRenderer(values,signature,  data,indexMap,session,field);
    }

    /**
     * The signature argument is not used: params becomes the key, and
     * OhlcChartRenderer.ohlcIndexes is always passed as the index map.
     */
    public ChartLayout computeWithDefaultMap(double[] values,InterestSubscription signature,PackedKey params,ChartData data,Integer session,int field) {

        return this.computeWithMap(values,params,data,OhlcChartRenderer.ohlcIndexes,session,field);
    }

    public StudyDataSettings loadData(ChartData data) throws MarketDataException {
        return null;
    }

    public NDChartType getChartType() {
        return source.getDefaultType();
    }

    public final String getName() {
        return name;
    }

    public NDChartField getField() {
        return field;
    }

    public void setField(NDChartField field) {
        this.field = field;
    }

    /**
     * Unboxes seriesId, so on a definition made with the three-argument constructor, whose id is
     * null, this throws NullPointerException.
     */
    public final int getSeriesId() {
        return this.seriesId.intValue();
    }

    public String getTitle() {
        return this.title;
    }

    public ChartType getSource() {
        return this.source;
    }

    public StudyProperty getOptions() { return null; }

    public final String getShortName() {
        return shortName;
    }

    public final void setSource(ChartType source) {
        this.source = source;
    }

}
