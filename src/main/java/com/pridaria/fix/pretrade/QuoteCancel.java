package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.NotDefinedException;
import com.pridaria.fix.Parties;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.io.PrintStream;

/**
 * Object for transporting data for MessageType=Z (Quote Cancel)
 */
public class QuoteCancel implements ITransportable, IFixDefs
{
    /**
     * Define the String constants for representing QuoteCancelType
     */
    public static final String CANCEL_SYMBOL_TYPE = "1";
    /**
     * CANCEL_ALL_QUOTES_TYPE is the default that reset() sets. isValid() accepts only these two
     * type values, and only CANCEL_SYMBOL_TYPE also needs an instrument.
     */
    public static final String CANCEL_ALL_QUOTES_TYPE = "4";

    /**
     * Define constant instance (type code) for objects of this class. 
     * This is set to the FIX message type identifier
     */
    public static final ICode OBJ_TYPE = new QuoteCancelType();

    /**
     * Define attributes
     */
    private Instrument 	mInstrument;
    private Parties mParties;
    private String               mQuoteCancelType;
    private String               mQuoteID;

    /**
     * The setters turn null into the same defaults reset() uses, so after construction the session
     * ID and sub-ID are never null unless a subclass assigns null directly.
     */
    protected String               mTradingSessionID;
    protected String               mTradingSessionSubID = ""; 


    /**
     * Taken once when the object is built. reset(), fill() and update() leave it as it is.
     */
    private long   mMakingTime = System.currentTimeMillis();
    
    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#toMessage(java.lang.String, com.pridaria.messaging.IMessageFactory)
     */
    public IMessage toMessage(String sTarget,
                              IMessageFactory factory)
    {
        // Passing null session IDs makes the full overload fall back to this object's own values.
        return toMessage(sTarget, null, null, null, 0, factory);
    }
    
    /**
     * Convert this object to a IMessage object
     *
     * @param sTarget the String identifier for the target of the message
     * @param factory the IMessageFactory which will be used for creating the 
     * IMessage object which will be returned
     *
     * @return the IMessage object which this object has been translated to
     */
    public IMessage toMessage(String sTarget,
                              String sTradingSessionID, String sTradingSessionSubID,
                              String sReqID, int nFXCMFlags,
                              IMessageFactory factory)
    {
    	if (sTradingSessionID == null)
            sTradingSessionID = getTradingSessionID();
        if (sTradingSessionSubID == null)
            sTradingSessionSubID = getTradingSessionSubID();

        // Any exception thrown here is caught below, and the caller then gets null, as it does
        // when a symbol field of a per-symbol cancel is not defined.
        IMessage ret = null;

        try
        {
            ret = factory.createMessage(sTarget, "Z");
            try
            {
                // The symbol fields are written only for a per-symbol cancel. A null cancel type
                // or a null instrument throws here, and this method returns null, as it does on a
                // NotDefinedException from the instrument getters.
                if(this.mQuoteCancelType.equals(CANCEL_SYMBOL_TYPE))
                {
                    ret.setValue("55", this.mInstrument.getSymbol());
                    ret.setValue("9000", this.mInstrument.getFXCMSymID());
                }
            }
            catch (NotDefinedException e)
            {
                return null;
            }

            ret.setValue("298",this.mQuoteCancelType);
            ret.setValue("117",this.mQuoteID);

            // The parties group is added only when the list built from it is non-null.
            if(this.mParties != null)
            {
                IFieldGroupList grp = this.mParties.toList(factory);
                if(grp != null)
                    ret.setValue("453",grp);
            }
        }
        catch(Exception e)
        {
            return null;
        }
        return ret;
    }

    /**
     * ctor.
     */ 
    public QuoteCancel()
    {
        // reset() leaves the quote ID null, so a new object is invalid until setQuoteID() is
        // called.
        reset();
    }

    /**
     * Fill the object with attributes from the IMessage object
     *
     * @param msg the IMessage object
     *
     * @return true if the filling process was successful, and its fields are all valid; 
     * false otherwise
     */
    public boolean fill(IMessage msg)
    {
        // Reset first so that fields absent from msg do not keep values from an earlier fill.
        reset();
        
        this.setQuoteCancelType(msg.getValueString("298"));
        this.setQuoteID(msg.getValueString("117"));

        // An instrument is built even for a cancel-all message, so after fill() getInstrument() is
        // not null.
        Instrument tmp = new Instrument(msg.getValueString("55"), msg.getValueInt("9000"), 0);
        this.setInstrument(tmp);

        IFieldGroupList grp = msg.getValueList("453");
        // reset() has just given mParties a new Parties, so the group is filled into a fresh
        // instance.
        this.mParties.fill(grp);

        return isValid();
    }

    /**
     * Get the value of Instrument
     *
     * @return the value of Instrument
     */
    public Instrument getInstrument()
    {
        return this.mInstrument;
    }

    public long getMakingTime()
    {
        return mMakingTime;
    }
    
    /**
     * Get the value of Parties
     *
     * @return the value of Parties
     */
    public Parties getParties()
    {
        return this.mParties;
    }

    /**
     * Get the value of QuoteCancelType
     *
     * @return the value of QuoteCancelType
     */
    public String getQuoteCancelType()
    {
        return this.mQuoteCancelType;
    }

    /**
     * Get the value of QuoteID
     *
     * @return the value of QuoteID
     */
    public String getQuoteID()
    {
        return this.mQuoteID;
    }

    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#getRequestID()
     */
    public String getRequestID()
    {
        return null;
    }
    
    public String getTradingSessionID()
    {
        return this.mTradingSessionID;
    }

    public String getTradingSessionSubID()
    {
        return this.mTradingSessionSubID;
    }

    
    public ICode getType()
    {
        return OBJ_TYPE;
    }

    /**
     * Determine whether this object is in a valid state
     *
     * @return true if this object is in a valid state, false otherwise
     */
    public boolean isValid()
    {
        // Example: type "4" with a quote ID is valid without an instrument. Type "1" with a quote
        // ID also needs an instrument. Any other type value, or a null quote ID, is invalid.
        return ( (mQuoteCancelType != null) && (mQuoteID != null) ) 
            && 
            (
               (mQuoteCancelType.equals(CANCEL_ALL_QUOTES_TYPE))
               ||
               (
                 (mQuoteCancelType.equals(CANCEL_SYMBOL_TYPE)) 
                 &&
                 (mInstrument != null)
               )
            );
    }

    /**
     * Print the state of the object
     *
     * @param out the PrintStream which the state of the object should be printed to
     */
    public void printState(PrintStream out)
    {
        if (out != null)
        {
            out.println(toString());
        }
        else
        {
            System.out.println(toString());
        }
    }
    
    /**
     * Set this object's attributes to their default values. Since no QuoteID
     * is set afterwards, the object is in an invalid state.
     */
    public void reset()
    {
        mInstrument = null;
        // Never null here. setParties() also replaces null with a new Parties, so toMessage() and
        // fill() can use it without a check.
        mParties = new Parties();
        mQuoteID = null;
        mQuoteCancelType = CANCEL_ALL_QUOTES_TYPE;      
        // These are the same defaults that setTradingSessionID() and setTradingSessionSubID()
        // apply on null.
        mTradingSessionID = "FXCM";
        mTradingSessionSubID = "";
    }

    /**
     * Set the value of Instrument
     *
     * @param instrument the new value for Instrument
     */
    public void setInstrument(Instrument instrument)
    {
        this.mInstrument = instrument;
    }

    /**
     * Set the value of Parties
     *
     * @param parties the new value for Parties
     */
    public void setParties(Parties parties)
    {
        this.mParties = parties;
        if(this.mParties == null)
            this.mParties = new Parties();
    }

    /**
     * Set the value of QuoteCancelType
     *
     * @param quoteCancelType the new value for QuoteCancelType
     */
    public void setQuoteCancelType(String quoteCancelType)
    {
        this.mQuoteCancelType = quoteCancelType;
    }

    /**
     * Set the value of QuoteID
     *
     * @param quoteID the new value for QuoteID
     */
    public void setQuoteID(String quoteID)
    {
        this.mQuoteID = quoteID;
    }

    public void setTradingSessionID(String sTradingSessionID)
    {
        if (sTradingSessionID != null)
            this.mTradingSessionID = sTradingSessionID;
        else
            this.mTradingSessionID = "FXCM";
    }


    public void setTradingSessionSubID(String sTradingSessionSubID)
    {
        if (sTradingSessionSubID != null)
            this.mTradingSessionSubID = sTradingSessionSubID;
        else
            this.mTradingSessionSubID = "";
    }
    
    /**
     * Get the String representation of this object
     *
     * @return the String representation of this object
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();

        ret.append("QuoteCancel");
        ret.append("{");
        ret.append("mInstrument=").append(mInstrument).append(",");
        ret.append("mQuoteCancelType=").append(mQuoteCancelType).append(",");
        ret.append("mQuoteID=").append(mQuoteID).append(",");
        ret.append("mParties=").append(mParties).append(",");
        ret.append("mTradingSessionID=").append(mTradingSessionID).append(",");
        ret.append("mTradingSessionSubID=").append(mTradingSessionSubID);
        ret.append('}');

        return ret.toString();
    }
    
    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#update(com.pridaria.messaging.IMessage)
     */
    public boolean update(IMessage msg)
    {
        // An update is a full refill. reset() runs first, so earlier state is replaced, not
        // merged.
        return this.fill(msg);     
    }

    /**
     * QuoteCancel Type ICode class 
     */
    public static class QuoteCancelType extends ACode
    {
        /**
         * ctor.
         */ 
        public QuoteCancelType()
        {
            // Type code "Z" matches the message type that toMessage() passes to createMessage().
            super("Z", "QuoteCancelType", "");
        }    
    }
}
