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
 * 
 * Object for transporting data for MsgType=R (QuoteRequest).
 */
public class QuoteRequest implements ITransportable, IFixDefs
{
	/**
     * Define constant instance (type code) for objects of this class. This is
     * set to the FIX message type identifier
     */
    public static final ICode OBJ_TYPE = new QuoteRequestType();

    /**
     * Define attributes
     */
    private String                     mAccount;
    private Instrument       	       mInstrument;
    private double                     mOrderQty2;
    private Parties   			       mParties;
    private String                     mQuoteReqID;    
    private String						mClOrdID;    
    
    /**
     * These have no defaults. They stay null until they are set or filled, and reset() does not
     * clear them.
     */
    private String						mTradingSessionID;
    private String						mTradingSessionSubID;
    
    /**
     * Taken once when the object is built. reset(), fill() and update() leave it as it is.
     */
    private long mMakingTime = System.currentTimeMillis();
    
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
        // request ID, not to the ClOrdID that getRequestID() returns.
        if (sTradingSessionID == null)
            sTradingSessionID = getTradingSessionID();
        if (sTradingSessionSubID == null)
            sTradingSessionSubID = getTradingSessionSubID();
        if (sReqID == null)
            sReqID = getQuoteReqID();
            
        
        //---------------------------------------------------------------------
        IMessage ret = factory.createMessage(sTarget, "R");
        ret.setValue("131", sReqID);
        ret.setValue("11", this.getClOrdID());
        // Exactly one entry is written to this group, and fill() reads back only the first entry.
        IFieldGroupList grp = factory.createFieldGroupList();

        IFieldGroup one = factory.createFieldGroup(); 
        
        one.setValue("1", this.getAccount());
        
        // A null instrument throws on the first call, which omits both symbol fields. The rest of
        // the entry is still written. If getSymbol() fails, the symbol ID is skipped too.
        try {
        	one.setValue("55", this.mInstrument.getSymbol());
        	one.setValue("9000", this.mInstrument.getFXCMSymID());
        } catch (Exception e) 
        {
        	//nop
        }
        one.setValue("336", sTradingSessionID);
        one.setValue("625", sTradingSessionSubID);
        // Always written. On an object whose quantity was never set it is 0.0, because reset()
        // does not touch it.
        one.setValue("192", this.getOrderQty2());
        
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
        
        return ret;
    }
    
    /**
     * ctor.
     */
    public QuoteRequest()
    {
        // reset() leaves the quote request ID and the instrument null, so a new object is invalid.
        reset();
    }

    /**
     * Set this object's attributes to values such that the state of this
     * object is invalid
     */
    private void reset()
    {
    	// Only these five fields are cleared. OrderQty2 and both session IDs keep their values
    	// across reset(), and so across fill() when msg has no usable 146 group.
    	mClOrdID			 = null;
    	mQuoteReqID          = null;
        mInstrument 		 = null;
        mAccount       		 = null;
        mParties      		 = new Parties();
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
        reset();

        setQuoteReqID(msg.getValueString("131"));
        setClOrdID(msg.getValueString("11"));
        
        IFieldGroupList grp = msg.getValueList("146");
        
        // A missing or empty group leaves the instrument null, which makes fill() return false.
        if (grp != null) 
        {
        	List subList = grp.getFields();
        	if (subList != null && !subList.isEmpty()) 
        	{
        		// Only the first entry of the group is read. Any further entries are ignored.
        		IFieldGroup one = (IFieldGroup) subList.get(0);
        		String sSymbol = one.getValueString("55");    
        		int nFXCMSymID = one.getValueInt("9000");     
        	
	            Instrument instrument = new Instrument(sSymbol, nFXCMSymID, 0);
	        	setInstrument(instrument);
        	
	        	setAccount(one.getValueString("1"));
		        setTradingSessionID(one.getValueString("336"));
		        setTradingSessionSubID(one.getValueString("625"));
		        setOrderQty2(one.getValueDouble("192"));
        	}                
        }        

        // mParties is not null here because reset() has just created it.
        mParties.fill(msg.getValueList("453"));
        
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
     * Get the value of ClOrdID
     * 
     * @return the value of ClOrdID
     */
    public String getClOrdID()
    {
        return this.mClOrdID;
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
     * Get the value of OrderQty2
     * 
     * @return the value of OrderQty2
     */
    public double getOrderQty2()
    {
        return this.mOrderQty2;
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
    
    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#getRequestID()
     */
    public String getRequestID() 
    {
    	// The transport sees the ClOrdID as the request ID, while toMessage() fills the quote
    	// request ID field from getQuoteReqID() by default.
    	return getClOrdID();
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
        // Only the quote request ID and the instrument are required. Account, ClOrdID, quantity,
        // session IDs and parties are optional.
        return ( mQuoteReqID != null ) && ( mInstrument != null );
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
     * Set the value of ClOrdID
     * 
     * @param id
     *            the new value for ClOrdID
     */
    public void setClOrdID(String id)
    {
        this.mClOrdID = id;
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
     * Set the value of OrderQty2
     * 
     * @param value
     *            the new value for OrderQty2
     */
    public void setOrderQty2(double value)
    {
        this.mOrderQty2 = value;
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

    /**
     * Get the String representation of this object
     * 
     * @return the String representation of this object
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();

        ret.append("QuoteRequest");
        ret.append("{");
        ret.append("mAccount='").append(mAccount).append('\'');
        ret.append(", mInstrument=").append(mInstrument);
        ret.append(", mOrderQty2=").append(mOrderQty2);
        ret.append(", mParties=").append(mParties);
        ret.append(", mQuoteReqID='").append(mQuoteReqID).append('\'');
        ret.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        ret.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        ret.append(", mClOrdID='").append(mClOrdID).append('\'');
        ret.append('}');

        return ret.toString();
    }

    /* (non-Javadoc)
     * @see com.pridaria.messaging.ITransportable#update(com.pridaria.messaging.IMessage)
     */
    public boolean update(IMessage msg)
    {
        return fill(msg);
    }

   
	public static class QuoteRequestType extends ACode
    {
        /**
         * ctor.
         */
        public QuoteRequestType()
        {
            // Type code "R" matches the message type that toMessage() passes to createMessage().
            super("R", "QuoteRequestType", ""); //$NON-NLS-1$
        }
    }
   
}
