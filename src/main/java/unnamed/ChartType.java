/*
 * Describes a chart type for subclasses to fill in: names, size and messages, plus factories for
 * the renderer and the XML writer. The non-abstract hooks do nothing here, and getDefaultType
 * returns null unless a subclass overrides it.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.ui.chart.NDChartType;

import java.util.Map;

public abstract class ChartType {

    public abstract String getName(int style);

    public abstract int getSize();

    public abstract OhlcChartRenderer createRenderer(double[] values, PackedKey context, ChartData chartData,
                                                     Map proportions, Integer mode, int visible);

    public abstract String getTitle();

    public abstract void initialize(String chartCode, SeriesColor[] colors, ServiceProvider service);

    public abstract ChartXmlWriter createWriter(int sub, int index, AlertSourceMap map, StudyData studyData,
                                                Map sources);

    public abstract boolean isSupported();

    public NDChartType getDefaultType() {
        return null;
    }

    public abstract CodedMessage[] getMessages();

    public void init(ServiceProvider provider) {
        // not implemented
    }

    /**
     * Sets the color the type draws its series in; types without a color of their own keep their
     * palette.
     */
    public void setValue(int color) {
    }

    /**
     * No-op hook that subclasses can override to react when the sub-chart at the given index is
     * selected.
     */
    public void onSelected(int subChartIndex) {
    }

}
