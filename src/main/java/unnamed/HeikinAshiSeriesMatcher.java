/*
 * Matches series for the Heikin-Ashi output type. It also accepts a plain chart series and a
 * Heikin-Ashi study series as a pair when both carry the same code: closes, highs, lows or opens.
 * Any other pair falls back to the base matcher.
 */
package unnamed;

import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.ChartOutputSeriesType;

public class HeikinAshiSeriesMatcher extends SeriesMatcher {
    public HeikinAshiSeriesMatcher() {
        super(ChartOutputSeriesType.HA);
    }

    @Override
    public boolean isHeikinAshiPair(StudySeriesProperty ss1, StudySeriesProperty ss2) {
        // Order matters: the first series must come from CHART and the second from the Heikin-Ashi
        // study, so swapped arguments do not match here.
        if (ss1.getStudyCode().equals("CHART")
                && ss2.getStudyCode().equals(HeikinAshiProperty.STUDY_CODE)) {
            if (ss1.getCode().equals("closes") && ss2.getCode().equals("closes")) return true;
            if (ss1.getCode().equals("highs") && ss2.getCode().equals("highs")) return true;
            if (ss1.getCode().equals("lows") && ss2.getCode().equals("lows")) return true;
            if (ss1.getCode().equals("opens") && ss2.getCode().equals("opens")) return true;
        }
        return false;
    }

    @Override
    public boolean matchesPair(StudySeriesProperty ss1, StudySeriesProperty ss2) {
        return this.isHeikinAshiPair(ss1, ss2) || super.matchesPair(ss1, ss2);
    }
}
