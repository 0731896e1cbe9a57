package unnamed;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.trade.api.util.InstrumentChartParameters.InstrumentChartField;

/**
 * Maps the chart's price field to the field a trading back-end's historical chart request asks
 * for: bid and ask to themselves, last to trade; null gives UNKNOWN.
 */
public final class ChartFieldMapper {

    private ChartFieldMapper() {
    }

    public static InstrumentChartField toChartField(NDChartField field) {
        if (field == null) {
            return InstrumentChartField.UNKNOWN;
        }
        switch (field) {
            case ASK:
                return InstrumentChartField.ASK;
            case BID:
                return InstrumentChartField.BID;
            case LAST:
                return InstrumentChartField.TRADE;
            default:
                return InstrumentChartField.UNKNOWN;
        }
    }
}
