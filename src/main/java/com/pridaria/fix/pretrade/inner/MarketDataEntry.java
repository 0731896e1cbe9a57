package com.pridaria.fix.pretrade.inner;

import com.pridaria.fix.Instrument;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimeOnly;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IMessageFactory;

/**
 * Holds the fields of a market data entry. The toGroup method
 * creates the repeating group.
 */
public class MarketDataEntry {
    private String mMDEntryType;
    private String mMDEntryID;
    private double mMDEntryPx;
    private String mCurrency;
    private double mMDEntrySize;
    private UTCDate mMDEntryDate;
    private UTCTimeOnly mMDEntryTime;
    private String mTradingSessionID;
    private String mTradingSessionSubID;
    private String mQuoteCondition;
    private String mMDEntryOriginator;
    private UTCDate mExpireDate;
    private UTCTimeOnly mExpireTime;
    private int mMDQuoteType;
    private String mQuoteEntryID;
    // Constructors.

    /**
    * Creates a new <code>MarketDataEntry</code> object.
     */
    public MarketDataEntry()
    {
        reset();
    }

    /**
    * Creates the Entry ID used by the system from the values provided.
    * @param sesion the trader session ID
    * @param typ the Market Data Entry type
    * @param pri the offer/bid price
    * @param extra some extra data
    * @return the Entry ID String
     */
    public static String createEntryID(int sesion, String typ, double pri, String extra)
    {
        // Defaults the reference to 0, so createEntryID(3, "0", 250000, null) yields "0-3-0-3".
        return createEntryID(0, sesion, typ, pri, extra);
    }

    /**
    * Creates the Entry ID used by the system from the values provided.
    * @param refer some reference number
    * @param sesion the trader session ID
    * @param typ the Market Data Entry type
    * @param pri the offer/bid price
    * @param extra some extra data
    * @return the Entry ID String
     */
    public static String createEntryID(int refer, int sesion, String typ, double pri, String extra)
    {
       StringBuffer id = new StringBuffer();
       // The price is scaled down by 1E5 and rounded to a long; zero or negative prices give 0.
       // For example, 250000 gives round(2.5) = 3, while 1.2345 gives 0, as does any price below
       // 50000.
       long p = (pri > 0) ? Math.round(pri / 1E5) : 0;
       id.append(refer);
       id.append("-");
       id.append(sesion);
       id.append("-");
       id.append(typ);
       id.append("-");
       id.append(p);

       // Extra is added only if it has non-blank content; when added it is appended untrimmed,
       // e.g. "0-3-0-3- x".
       if (extra != null && extra.trim().length() != 0) {
         id.append("-");
         id.append(extra);
       }

       return id.toString();
    }

    /**
     * Creates a new <code>MarketDataEntry</code> object, copying
     * the specified source value.
     */
    public MarketDataEntry(MarketDataEntry mde)
    {
       // The getters and setters store references directly, so the copy shares its UTCDate and
       // UTCTimeOnly instances with the source. A null source throws here.
       setMDEntryType(mde.getMDEntryType());
       setMDEntryID(mde.getMDEntryID());
       setMDEntryPx(mde.getMDEntryPx());
       setCurrency(mde.getCurrency());
       setMDEntrySize(mde.getMDEntrySize());
       setMDEntryDate(mde.getMDEntryDate());
       setMDEntryTime(mde.getMDEntryTime());
       setTradingSessionID(mde.getTradingSessionID());
       setTradingSessionSubID(mde.getTradingSessionSubID());
       setQuoteCondition(mde.getQuoteCondition());
       setMDEntryOriginator(mde.getMDEntryOriginator());
       setExpireDate(mde.getExpireDate());
       setExpireTime(mde.getExpireTime());
       setMDQuoteType(mde.getMDQuoteType());
       setQuoteEntryID(mde.getQuoteEntryID());
    }

    /**
     * Fills current data of this object with a <code>IFieldGroup</code>.
     *
     * @param input the <code>IFieldGroup</code> to use for filling this
     * object with data.
     */
    public boolean fill(IFieldGroup input)
    {
        // Resetting first leaves the entry date and time as fresh objects when tags 272 and 273
        // are absent. The expire date and time stay null when 432 and 126 are absent.
        reset();
        // This overwrites the "0" default from reset(), with null if tag 269 is absent.
        setMDEntryType(input.getValueString("269"));
        setMDEntryID(input.getValueString("278"));
        setMDEntryPx(input.getValueDouble("270"));
        setCurrency(input.getValueString("15"));
        setMDEntrySize(input.getValueDouble("271"));
        if(input.getValueString("272") != null) {
         setMDEntryDate (new UTCDate((input.getValueString("272"))));
        }
        if(input.getValueString("273") != null) {
            setMDEntryTime (new UTCTimeOnly((input.getValueString("273"))));
        }
        setTradingSessionID(input.getValueString("336"));
        setTradingSessionSubID(input.getValueString("625"));
        setQuoteCondition(input.getValueString("276"));
        setMDEntryOriginator(input.getValueString("282"));
        if(input.getValueString("432") != null) {
            setExpireDate(new UTCDate(input.getValueString("432")));
        }
        if(input.getValueString("126") != null) {
            setExpireTime(new UTCTimeOnly(input.getValueString("126")));
        }
        setMDQuoteType(input.getValueInt("537"));
        setQuoteEntryID(input.getValueString("299"));

        // Every field is filled regardless. True only when an entry type is present and the price
        // is non-zero.
        return (getMDEntryType() != null) && (getMDEntryPx() != 0.0);
    }
    // Public methods

    /**
    * reads the Currency
    * @return the Currency
     */
    public String getCurrency()
    {
        return mCurrency;
    }

    /**
    * reads the Expire Date
    * @return the Expire Date
     */
    public UTCDate getExpireDate()
    {
        return mExpireDate;
    }

    /**
    * reads the Expire Time
    * @return the Expire Time
     */
    public UTCTimeOnly getExpireTime()
    {
        return mExpireTime;
    }

    /**
    * reads the Market Data Entry Date
    * @return the Market Data Entry Date
     */
    public UTCDate getMDEntryDate()
    {
        return mMDEntryDate;
    }

    /**
    * reads the Market Data Entry ID
    * @return the Market Data Entry ID
     */
    public String getMDEntryID()
    {
        return mMDEntryID;
    }

    /**
    * reads the Market Data Entry Originator
    * @return the Market Data Entry Originator
     */
    public String getMDEntryOriginator()
    {
        return mMDEntryOriginator;
    }

    /**
    * reads the Market Data Entry Price
    * @return the Market Data Entry Price
     */
    public double getMDEntryPx()
    {
        return mMDEntryPx;
    }

    /**
    * reads the Market Data Entry Size
    * @return the Market Data Entry Size
     */
    public double getMDEntrySize()
    {
        return mMDEntrySize;
    }

    /**
    * reads the Market Data Entry Time
    * @return the Market Data Entry Time
     */
    public UTCTimeOnly getMDEntryTime()
    {
        return mMDEntryTime;
    }

    /**
    * reads the Market Data Entry Type
    * @return the Market Data Entry Type
     */
    public String getMDEntryType()
    {
        return mMDEntryType;
    }

    /**
    * reads the Market Data Entry Quote Type
    * @return the Market Data Entry Quote Type
     */
    public int getMDQuoteType()
    {
        return mMDQuoteType;
    }

    /**
    * reads the Quote Condition
    * @return the Quote Condition
     */
    public String getQuoteCondition()
    {
        return mQuoteCondition;
    }

    /**
    * reads the Quote Entry ID
    * @return the Quote Entry ID
     */
    public String getQuoteEntryID()
    {
        return mQuoteEntryID;
    }

    /**
    * reads the Trading Session ID
    * @return the Trading Session ID
     */
    public String getTradingSessionID()
    {
        return mTradingSessionID;
    }

    /**
    * reads the Trading Session Sub ID
    * @return the Trading Session Sub ID
     */
    public String getTradingSessionSubID()
    {
        return mTradingSessionSubID;
    }


    public int hashCode(){
        // Hashes on the entry ID alone, so entries with equal IDs collide. A null ID hashes to 0.
        return (getMDEntryID() == null) ? 0 : getMDEntryID().hashCode();
    }
    
    // Public methods.

    /**
    * Reset the values to initials
     */
    public void reset()
    {
        mMDEntryType = "0";
        mMDEntryID = null;
        mMDEntryPx = 0.0;
        mCurrency = null;
        mMDEntrySize = 0.0;
        // Non-null defaults, so toGroup() emits tags 272 and 273 unless they are set to null
        // explicitly.
        mMDEntryDate = new UTCDate();
        mMDEntryTime = new UTCTimeOnly();
        mTradingSessionID = null;
        mTradingSessionSubID = null;
        mQuoteCondition = null;
        mMDEntryOriginator = null;
        mExpireDate = null;
        mExpireTime = null;
        mMDQuoteType = 0;
        mQuoteEntryID = null;
    }

    // Setters

    /**
    * sets the Currency
    * @param cur the Currency
     */
    public void setCurrency(String cur)
    {
        mCurrency = cur;
    }

    /**
    * sets the Expire Date
    * @param date the Expire Date
     */
    public void setExpireDate(UTCDate date)
    {
        mExpireDate = date;
    }

    /**
    * sets the Expire Time
    * @param time the Expire Time
     */
    public void setExpireTime(UTCTimeOnly time)
    {
        mExpireTime = time;
    }

    /**
    * sets the Market Data Entry Date
    * @param date the Market Data Entry Date
     */
    public void setMDEntryDate(UTCDate date)
    {
        mMDEntryDate = date;
    }

    /**
    * sets the Market Data Entry ID
    * @param id the Market Data Entry ID
    * If the ID is not null and its length is 0 then the ID will be set to null.
     */
    public void setMDEntryID(String id)
    {
        // An empty ID is normalized to null, so toGroup() omits tag 278 and hashCode() returns 0.
        if (id != null && id.length() == 0) {
          mMDEntryID = null;
        } else {
          mMDEntryID = id;
        }
    }

    /**
    * sets the Market Data Entry Originator
    * @param id the Market Data Entry Originator
     */
    public void setMDEntryOriginator(String id)
    {
        mMDEntryOriginator = id;
    }

    /**
    * sets the Market Data Entry Price
    * @param price the Market Data Entry Price
     */
    public void setMDEntryPx(double price)
    {
        mMDEntryPx = price;
    }

    /**
    * sets the Market Data Entry Size
    * @param size the Market Data Entry Size
     */
    public void setMDEntrySize(double size)
    {
        mMDEntrySize = size;
    }

    /**
    * sets the Market Data Entry Time
    * @param time the Market Data Entry Time
     */
    public void setMDEntryTime(UTCTimeOnly time)
    {
        mMDEntryTime = time;
    }

    /**
    * sets the Market Data Entry Type
    * @param type the Market Data Entry Type
     */
    public void setMDEntryType(String type)
    {
        mMDEntryType = type;
    }

    /**
    * sets the Market Data Entry Quote Type
    * @param type the Market Data Entry Quote Type
     */
    public void setMDQuoteType(int type)
    {
        mMDQuoteType = type;
    }

    /**
    * sets the Quote Condition
    * @param condition the Quote Condition
     */
    public void setQuoteCondition(String condition)
    {
        mQuoteCondition = condition;
    }

    public void setQuoteEntryID(String id)
    {
        mQuoteEntryID = id;
    }

    /**
    * sets the Trading Session ID
    * @param id the Trading Session ID
     */
    public void setTradingSessionID(String id)
    {
        mTradingSessionID = id;
    }

    /**
    * sets the Trading Session Sub ID
    * @param id the Trading Session Sub ID
     */
    public void setTradingSessionSubID(String id)
    {
        mTradingSessionSubID = id;
    }

    /**
    * Creates a Market Data Entry Repeating Group.
    * @param factory the Message factory to use
    * @param instrument the Instrument to use
    * @return the MarketData Entry Repeating Group.
     */
    public IFieldGroup toGroup(IMessageFactory factory, Instrument instrument)
    {
        IFieldGroup grp = factory.createFieldGroup();

        if (getMDEntryType() != null) {
            grp.setValue("269", getMDEntryType());
        }

        if (getMDEntryID() != null) {
            grp.setValue("278", getMDEntryID());
        }

        // "H" entries send the price truncated to an int, with no instrument formatting and even
        // when it is 0. Other types send the price only when non-zero, and then the instrument
        // must be non-null.
        if("H".equals(getMDEntryType())) {
            grp.setValue("270", Integer.toString((int)getMDEntryPx()));
        }
        else if (getMDEntryPx() != 0) {
            grp.setValue("270", instrument.priceToString(getMDEntryPx()));
        }

        if (getCurrency() != null) {
            grp.setValue("15", getCurrency());
        }

        // Types "4" and "5" always carry tag 286 with value 0.
        if ("4".equals(getMDEntryType()) || "5".equals(getMDEntryType())) {
            grp.setValue("286", 0);
        }

        // Size is sent only for types "0" and "1", and is sent even when it is 0.
        if ("0".equals(getMDEntryType()) || "1".equals(getMDEntryType())) {
            grp.setValue("271", getMDEntrySize());
        }

        if (getMDEntryDate() != null) {
            grp.setValue("272", getMDEntryDate().toString());
        }

        if (getMDEntryTime() != null) {
            grp.setValue("273", getMDEntryTime().toString());
        }

        // The session ID and sub-ID are emitted only when non-empty; null and "" are treated
        // alike.
        if (getTradingSessionID() != null && getTradingSessionID().length() > 0) {
          grp.setValue("336", getTradingSessionID());
        }

        if (getTradingSessionSubID() != null && getTradingSessionSubID().length() > 0) {
          grp.setValue("625", getTradingSessionSubID());
        }

        if (getQuoteCondition() != null) {
            grp.setValue("276", getQuoteCondition());
        }

        if (getMDEntryOriginator() != null) {
            grp.setValue("282", getMDEntryOriginator());
        }

        if (getExpireDate() != null) {
            grp.setValue("432", getExpireDate().toString());
        }

        if (getExpireTime() != null) {
            grp.setValue("126", getExpireTime().toString());
        }

        // A quote type of 0 is treated as unset and not sent.
        if( getMDQuoteType() != 0) {
            grp.setValue("537", getMDQuoteType());
        }

        if( getQuoteEntryID() != null) {
              grp.setValue("299", getQuoteEntryID());
        }

        return grp;
    }
    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    public String toString(){
        StringBuffer result = new StringBuffer();

        result.append("MarketDataEntry").append('{');
        result.append("mCurrency='").append(mCurrency).append('\'');
        result.append(", mMDEntryType='").append(mMDEntryType).append('\'');
        result.append(", mMDEntryID='").append(mMDEntryID).append('\'');
        result.append(", mMDEntryPx=").append(mMDEntryPx);
        result.append(", mMDEntrySize=").append(mMDEntrySize);
        result.append(", mMDEntryDate=").append(mMDEntryDate);
        result.append(", mMDEntryTime=").append(mMDEntryTime);
        result.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        result.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        result.append(", mQuoteCondition='").append(mQuoteCondition).append('\'');
        result.append(", mMDEntryOriginator='").append(mMDEntryOriginator).append('\'');
        result.append(", mExpireDate=").append(mExpireDate);
        result.append(", mExpireTime=").append(mExpireTime);
        result.append(", mMDQuoteType=").append(mMDQuoteType);
        result.append(", mQuoteEntryID='").append(mQuoteEntryID).append('\'');
        result.append('}');

        return result.toString();
    }

}
