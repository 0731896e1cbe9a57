package unnamed;

import cfh.trading.commons.model.Instrument;

/**
 * A price subscription that TradingClient requests, or defers until the login completes: the
 * instrument and whether its full book (rather than the top of the book) is wanted.
 */
public class InstrumentEntry {
    public final Instrument instrument;
    public final boolean fullBook;

    public InstrumentEntry(Instrument instrument, boolean fullBook) {
        this.instrument = instrument;
        this.fullBook = fullBook;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public boolean isFullBook() {
        return fullBook;
    }
}
