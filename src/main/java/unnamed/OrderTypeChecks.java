package unnamed;

import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.trade.ExecutionReport;

/**
 * Check trading order type.
 */
public abstract class OrderTypeChecks
{
    /**
     * Stop or limit order
     *
     * @param report the execution report
     * @return true if a stop or limit order, otherwise false.
     */
    public static boolean isStopOrder(final ExecutionReport report)
    {
        // Both order types must agree: STOP with STOP, or LIMIT with LIMIT. A mixed pair, such as
        // FXCM STOP with FIX LIMIT, returns false.
        return FXCMOrdTypeFactory.STOP == report.getFXCMOrdType() && OrdTypeFactory.STOP == report.getOrdType() || FXCMOrdTypeFactory.LIMIT == report.getFXCMOrdType() && OrdTypeFactory.LIMIT == report.getOrdType();
    }

    /**
     * Trailing Peg Order
     *
     * @param report the execution report
     * @return true if Trailing Peg Order, otherwise false.
     */
    public static boolean isTrailingPegOrder(final ExecutionReport report)
    {
        // Either trailing FXCM type counts, but only when the FIX order type is PEG.
        return (FXCMOrdTypeFactory.TRAILING_STOP == report.getFXCMOrdType() || FXCMOrdTypeFactory.TRAILING_LIMIT == report.getFXCMOrdType()) && OrdTypeFactory.PEG == report.getOrdType();
    }
}
