/*
 * Scales by TEN_POWERS[2], rounds halves away from zero and scales back, ignoring the instrument
 * information.
 */
package unnamed;

import com.veldefen.trade.api.util.DecimalRounder;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.TradingUtilities;

public class TwoDecimalRounder extends DecimalRounder {
    @Override
    public double round(double value, InstrumentInformation ii) {
        double factor = TradingUtilities.TEN_POWERS[2];
        // The cast truncates toward zero, so adding or subtracting just over a half rounds halves
        // outward.
        return (value >= 0 ? (long) ((value * factor) + 0.5000001d) : (long) ((value * factor) - 0.5000001d)) / factor;
    }
}
