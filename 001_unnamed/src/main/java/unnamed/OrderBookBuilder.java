package unnamed;

import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentType;

/**
 * Helpers for the order books of currency conversion.
 */
public final class OrderBookBuilder {

    private OrderBookBuilder() {
    }

    /** True for a foreign-exchange instrument (with or without leverage): a pair of currencies. */
    public static boolean isCurrencyPair(InstrumentInformation instrument) {
        InstrumentType type = instrument.getInstrumentType();
        return type == InstrumentType.FOREX || type == InstrumentType.FOREX_NO_LEVERAGE;
    }
}
