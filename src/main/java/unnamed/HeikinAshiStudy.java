/*
 * Defines a Heikin-Ashi chart study. It keeps the study property given at construction and uses it
 * to build data settings in loadData. When computing the layout, it wraps the base class's OHLC
 * renderer in a HeikinAshiLayout.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.ui.chart.NDChartType;

public class HeikinAshiStudy extends ChartSeriesDefinition {
    public final StudyProperty studyProperty;

    public HeikinAshiStudy(Integer num, String str, StudyProperty studyProperty2, String str2, boolean z, NDChartField nDChartField, String str3) {
        super(num, str, str2, z, nDChartField, str3);
        // A null property is rejected at once with NullPointerException, so getOptions and
        // loadData can rely on it being set.
        if (studyProperty2 != null) {
            this.studyProperty = studyProperty2;
            return;
        }
        throw new NullPointerException("The study property for the Heikin-Ashi chart cannot be null.");
    }

    @Override
    public ChartLayout computeWithDefaultMap(double[] dArr, InterestSubscription interestSubscription, PackedKey packedKey, ChartData chartData, Integer num, int i) {
        if (interestSubscription != null) {
            // The base computeWithMap result for HeikinAshiLayout.SERIES_INDEX must be an
            // OhlcChartRenderer, or the cast fails.
            return new HeikinAshiLayout(dArr, interestSubscription, (OhlcChartRenderer) super.computeWithMap(dArr, packedKey, null, HeikinAshiLayout.SERIES_INDEX, null, i));
        }
        throw new NullPointerException("The study interest for the Heikin-Ashi chart cannot be null.");
    }

    @Override
    public StudyDataSettings loadData(ChartData chartData) throws MarketDataException {
        return ChartStudies.buildStudySettings(this.studyProperty, chartData);
    }

    @Override
    public NDChartType getChartType() {
        return NDChartType.HEIKIN_ASHI;
    }

    @Override
    public StudyProperty getOptions() {
        return this.studyProperty;
    }
}
