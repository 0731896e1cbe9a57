package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.Instrument;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessageFactory;

/**
 * A market data entry with the addition of the instrument that
 * this MarketDataEntryIncremental pertains to.
 */
public class MarketDataEntryIncremental extends MarketDataEntry {
    private Instrument mInstrument;
    // Constructors.

    /**
    * Creates a new <code>MarketDataEntryIncremental</code> object.
     */
    public MarketDataEntryIncremental()
    {
        reset();
    }

    /**
     * Creates a new <code>MarketDataEntryIncremental</code> object, copying
     * the specified source value.
     */
    public MarketDataEntryIncremental(MarketDataEntry mde)
    {
        // The session IDs are cleared after copying, so toGroup() omits tags 336 and 625. The
        // instrument stays null until setInstrument() is called.
        super(mde);
       setTradingSessionID(null);
       setTradingSessionSubID(null);
    }

    /**
     * Fills current data of this object with a <code>IFieldGroup</code>.
     *
     * @param input the <code>IFieldGroup</code> to use for filling this
     * object with data.
     */
    public boolean fill(IFieldGroup input)
    {
        boolean rc = super.fill(input);
        // The instrument is built from tag 55 even when super.fill() returned false.
        mInstrument = new Instrument(input.getValueString("55"));
        return rc;
    }
    // Public methods

    /**
    * reads the Instrument
    * @return the Instrument this MarketDataEntryIncremental relates to
     */
    public Instrument getInstrument()
    {
        return mInstrument;
    }

    // Public methods.

    /**
    * reset to initial values
     */
    public void reset() {
        super.reset();
        mInstrument = null;
    }

    // Setters

    /**
    * sets the Instrument
    * @param instrument the Instrument to associate with this MarketDataEntryIncremental
     */
    public void setInstrument(Instrument instrument)
    {
        mInstrument = instrument;
    }

    /**
    * Creates a Market Data Entry Repeating Group.
    * @param factory the Message factory to use
    * @return the MarketData Entry Repeating Group.
     */
    public IFieldGroup toGroup(IMessageFactory factory)
    {
       // With a null instrument, this throws for a non-"H" entry with a non-zero price before tag
       // 55 is reached.
       IFieldGroup grp = super.toGroup(factory, mInstrument);

       // Tag 279 is always "1" for incremental entries.
       grp.setValue("279", "1");

       // set the tag 55
       try {
         // Any failure here, such as a null instrument, writes the placeholder "[N/A]" instead of
         // propagating.
         grp.setValue("55", getInstrument().getSymbol());
       } catch(Exception e) {
         grp.setValue("55", "[N/A]");
       }
       return grp;
    }
}
