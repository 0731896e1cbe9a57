package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.Parties;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.List;

/**
 * Object for transporting data for MsgType=AG (Quote Request Reject).
 */
public class QuoteRequestReject implements ITransportable, IFixDefs
{

    /**
     * Define constant instance (type code) for objects of this class. This is
     * set to the FIX message type identifier
     */
    public static final ICode OBJ_TYPE = new QuoteRequestRejectType();

    /**
     * Define attributes
     */
    private long mMakingTime = System.currentTimeMillis();
    
	protected String               mAccount;                //Default = null
    protected String               mFXCMErrorDetails;       //Default = null
    /**
     * Set to -1 by reset(), meaning no value. toMessage() writes it only when it is >= 0.
     */
    protected int             mFXCMRequestRejectReason;
    protected Instrument           mInstrument;
    protected Parties              mParties;
    protected String               mQuoteReqID;
    /**
     * Set to 0 by reset(). isValid() rejects 0, so a real reason must be set before the object is
     * valid.
     */
    protected int             mQuoteRequestRejectReason;
    protected String               mText;
    
    protected String               mTradingSessionID;       //Default = null
    protected String               mTradingSessionSubID;    //Default = null

    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#toMessage(java.lang.String, com.pridaria.messaging.IMessageFactory)
     */
    public IMessage toMessage(String sTarget, 
    						  IMessageFactory factory)
    {
    	// Null overrides make the full overload use this object's session IDs and quote request
    	// ID.
    	return toMessage(sTarget, null, null, null, 0, factory);
    }
    
    
    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#toMessage(java.lang.String, com.pridaria.messaging.IMessageFactory)
     */
    public IMessage toMessage(String sTarget, 
    						  String sTradingSessionID, String sTradingSessionSubID, 
    						  String sReqID,
    						  int nFXCMFlags,
    						  IMessageFactory factory)
    {
        // Each null argument falls back to the stored value. sReqID falls back to the quote
        // request ID, because getRequestID() returns null for this type.
        if (sTradingSessionID == null)
            sTradingSessionID = getTradingSessionID();
        if (sTradingSessionSubID == null)
            sTradingSessionSubID = getTradingSessionSubID();
        if (sReqID == null)
            sReqID = getQuoteReqID();
        
        //---------------------------------------------------------------------
        IMessage ret = factory.createMessage(sTarget, "AG");
        ret.setValue("131", sReqID);
        // Always written, including the 0 left by reset() on an object whose reason was never set.
        ret.setValue("658", this.getQuoteRequestRejectReason());
        IFieldGroupList grp = factory.createFieldGroupList();
        IFieldGroup one = factory.createFieldGroup();
        
        // A null instrument throws on the first call, which omits both symbol fields. The session
        // IDs and the account below are still written.
        try
        {
            one.setValue("55", this.mInstrument.getSymbol());
            one.setValue("9000", this.mInstrument.getFXCMSymID());
        }
        catch(Exception e)
        {
            //nop
        }
        
        // These three are written even when they are null, since reset() leaves all of them null.
        one.setValue("336", sTradingSessionID);
        one.setValue("625", sTradingSessionSubID);
        one.setValue("1", this.getAccount());
        // Exactly one entry is written to this group, and fill() reads back only the first entry.
        grp.put(one);
        ret.setValue("146", grp);

        //Parties
        if(this.mParties != null)
        {
            // The parties group is added only when the list built from it is non-null.
            IFieldGroupList grpParties = this.mParties.toList(factory); 
            if(grpParties != null)
               ret.setValue("453",grpParties);
        }
        
        //Text
        ret.setValue("58", this.getText());
        
        //FXCMRequestRejectReason
        if (getFXCMRequestRejectReason() >= 0)
        {
            // Example: after reset() the value is -1 and nothing is written. A value of 0 or more,
            // such as 0 or 3, is written as it is.
            ret.setValue("9025", getFXCMRequestRejectReason());
        }
        
        //FXCMErrorDetails
        if (getFXCMErrorDetails() != null)
        {
            // Written only when details have been set, so a null value leaves the field out.
            ret.setValue("9029", getFXCMErrorDetails());
        }
        
        return ret;
    }

    /**
     * ctor.
     */
    public QuoteRequestReject()
    {
        // reset() leaves the quote request ID null and the reason at 0, so a new object is
        // invalid.
        reset();
    }

    /**
     * Set this object's attributes to values such that the state of this
     * object is invalid
     */
    private void reset()
    {
        // Clears every field except the making time. This is the state isValid() treats as unset.
        mQuoteReqID               = null;
        mQuoteRequestRejectReason = 0;
        mInstrument               = null;
        mTradingSessionID         = null;
        mTradingSessionSubID      = null;
        mAccount                  = null;
        mParties                  = new Parties();
        mText                     = null;
        mFXCMErrorDetails         = null;
        mFXCMRequestRejectReason  = -1;
    }

    /**
     * Fill the values of this object's attributes using the IMessage object
     * 
     * @param msg
     *            the IMessage object from which this object's attributes should
     *            be filled in
     * 
     * @return true if and only if the attributes have been filled and the
     *         object is in a valid state
     */
    public boolean fill(IMessage msg)
    {
        // This fill() does not call reset(). Every scalar read below is overwritten from msg, but
        // the instrument, session IDs and account keep earlier values when the 146 group is
        // missing or empty.
        setQuoteReqID(msg.getValueString("131"));
        setQuoteRequestRejectReason(msg.getValueInt("658"));
        
        IFieldGroupList grp = msg.getValueList("146");
        
        if(grp != null)
        {
            List subList = grp.getFields();
            if(subList != null && !subList.isEmpty())
            {
                IFieldGroup one = (IFieldGroup) subList.get(0);
                String sSymbol = one.getValueString("55");
                int nSysID = one.getValueInt("9000");
                Instrument instrument = new Instrument(sSymbol, nSysID, 0);
                setInstrument(instrument);
                setTradingSessionID(one.getValueString("336"));
                setTradingSessionSubID(one.getValueString("625"));
                setAccount(one.getValueString("1"));
            }
        }

        // mParties is assigned only by reset() and setParties(), and both keep it non-null. So the
        // group is filled into the existing instance.
        mParties.fill(msg.getValueList("453"));

        setText(msg.getValueString("58"));

        setFXCMErrorDetails(msg.getValueString("9029"));
        setFXCMRequestRejectReason(msg.getValueInt("9025"));
  
        return isValid();
    }

    /**
     * Get the value of Account
     * 
     * @return the value of Account
     */
    public String getAccount()
    {
        return mAccount;
    }

    /**
     * Get the value of FXCMErrorDetails
     * 
     * @return the value of FXCMErrorDetails
     */
    public String getFXCMErrorDetails()
    {
        return mFXCMErrorDetails;
    }

    /**
     * Get the value of FXCMRequestRejectReason
     * 
     * @return the value of FXCMRequestRejectReason
     */
    public int getFXCMRequestRejectReason()
    {
        return mFXCMRequestRejectReason;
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
     * Get the value of QuoteReqID
     * 
     * @return the value of QuoteReqID
     */
    public String getQuoteReqID()
    {
        return this.mQuoteReqID;
    }

    /**
     * Get the value of QuoteRequestRejectReason
     * 
     * @return the value of QuoteRequestRejectReason
     */
    public int getQuoteRequestRejectReason()
    {
        return this.mQuoteRequestRejectReason;
    }
    
    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#getRequestID()
     */
    public String getRequestID() 
    {
    	// Returns null, so the quote request ID is not reported to the transport as the request
    	// ID.
    	return null;
    }
    
    
    /**
     * Get the value of Text
     * 
     * @return the value of Text
     */
    public String getText()
    {
        return this.mText;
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
     * Return an indication of whether or not the object is in a valid state
     * 
     * @return true if and only if the object is valid
     */
    public boolean isValid()
    {
        // Example: ID "Q1", reason 0 and an instrument is invalid, while the same with reason 1 is
        // valid. The value written under 9025, the text and the account are not checked.
        return ( mQuoteReqID != null ) && ( mQuoteRequestRejectReason != 0 ) && ( mInstrument != null );
    }

    /**
     * Set the value of Account
     * 
     * @param account
     *            the new value for Account
     */
    public void setAccount(String account)
    {
        this.mAccount = account;
    }

    /**
     * Set the value of FXCMErrorDetails
     * 
     * @param details
     *            the new value for FXCMErrorDetails
     */
    public void setFXCMErrorDetails(String details)
    {
        this.mFXCMErrorDetails = details;
    }

    /**
     * Set the value of FXCMRequestRejectReason
     * 
     * @param reason
     *            the new value for FXCMRequestRejectReason
     */
    public void setFXCMRequestRejectReason(int reason)
    {
        this.mFXCMRequestRejectReason = reason;
    }

    /**
     * Set the value of Instrument
     * 
     * @param instrument
     *            the new value for Instrument
     */
    public void setInstrument(Instrument instrument)
    {
        this.mInstrument = instrument;
    }

    /**
     * Set the value of Parties
     * 
     * @param parties
     *            the new value for Parties
     */
    public void setParties(Parties parties)
    {
        this.mParties = parties;
        if(this.mParties == null)
            this.mParties = new Parties();
    }

    /**
     * Set the value of QuoteReqID
     * 
     * @param id
     *            the new value for QuoteReqID
     */
    public void setQuoteReqID(String id)
    {
        this.mQuoteReqID = id;
    }

    /**
     * Set the value of QuoteRequestRejectReason
     * 
     * @param reason
     *            the new value for QuoteRequestRejectReason
     */
    public void setQuoteRequestRejectReason(int reason)
    {
        this.mQuoteRequestRejectReason = reason;
    }

    /**
     * Set the value of Text
     * 
     * @param text
     *            the new value for Text
     */
    public void setText(String text)
    {
        this.mText = text;
    }

    /**
     * Set the value of TradingSessionID
     * 
     * @param id
     *            the new value for TradingSessionID
     */
    public void setTradingSessionID(String id)
    {
        this.mTradingSessionID = id;
    }
    

    /**
     * Set the value of TradingSessionSubID
     * 
     * @param id
     *            the new value for TradingSessionSubID
     */
    public void setTradingSessionSubID(String id)
    {
        this.mTradingSessionSubID = id;
    }

    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#update(com.pridaria.messaging.IMessage)
     */
    public boolean update(IMessage msg)
    {
        return fill(msg);
    }


    public static class QuoteRequestRejectType extends ACode
    {
        /**
         * ctor.
         */
        public QuoteRequestRejectType()
        {
            // Type code "AG" matches the message type that toMessage() passes to createMessage().
            super("AG", "QuoteRequestRejectType", ""); //$NON-NLS-1$
        }
    }
}
