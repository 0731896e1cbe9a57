/*
 * Converts a position report between this object and a message of type "AP", building on
 * ATradeTransportable for the fields it shares with other trade messages. fill first lets the
 * superclass parse its fields, then reads this class's fields, taking long and short quantities
 * from the first entry of a repeating group, and ends with isValid. toMessage does the reverse: it
 * asks the superclass for a partly filled message and adds this class's fields, several optional
 * ones and a few fixed constants. reset clears every field this class declares and creates a fresh
 * PositionQty, which fill and toMessage both use without a null check.
 */
package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.ATradeTransportable;
import com.pridaria.fix.IPosReqType;
import com.pridaria.fix.PosReqTypeFactory;
import com.pridaria.fix.PositionQty;
import com.pridaria.fix.UTCDate;
import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;

/**
 * This class implements the Position Report (AP) message.
 */
public class PositionReport
  extends ATradeTransportable
{
  /**
   * Shared type code, returned by getType for every instance; its code is "AP".
   */
  public static final ICode OBJ_TYPE = new PositionReportType();
  protected String mCurrency;
  protected double mFXCMPosCommission;
  protected String mFXCMPosID;
  protected String mFXCMPosIDRef;
  protected double mFXCMPosInterest;
  /**
   * Omitted by toMessage while null.
   */
  protected UTCTimestamp mFXCMPosOpenTime;
  protected double mFXCMUsedMargin;
  protected boolean mLastRptRequested;
  protected String mListID;
  protected String mPosMaintRptID;
  protected String mPosReqID;
  protected IPosReqType mPosReqType;
  /**
   * Dereferenced without a null check in fill and toMessage, so it must be set, by reset or
   * setPositionQty, before either runs.
   */
  protected PositionQty mPositionQty;
  protected double mSettlPrice;
  protected String mText;
  protected int mTotalNumPosReports;
  protected boolean mUnsolicitedIndicator;

  /**
   * Does no setup of its own; mPositionQty stays null until reset or setPositionQty assigns it.
   */
  public PositionReport()
  {
    super();
  }

  /**
   * The fill method is used during deserialization (parsing) of a message.
   *
   * @param message The message with data for this object; this must not be
   * null.
   *
   * @return true if this object is valid after the call to this method, and
   * false otherwise.
   */
  public boolean fill(IMessage message)
  {
    // The superclass parses the shared trade fields first; its return value is dropped, because
    // the result of this method comes only from isValid at the end.
    super.fill(message);
    setListID(message.getValueString("66"));
    setFXCMPosCommission(message.getValueDouble("9053"));
    setFXCMPosID(message.getValueString("9041"));
    setFXCMPosInterest(message.getValueDouble("9040"));
    // A new UTCTimestamp is built even when the message lacks this field, so after fill the open
    // time is never null.
    setFXCMPosOpenTime(new UTCTimestamp(message.getValueString("9042")));
    setFXCMUsedMargin(message.getValueDouble("9038"));
    // Only an exact "Y" yields true; a missing field or any other value gives false.
    setLastRptRequested("Y".equals(message.getValueString("912")));
    setPosMaintRptID(message.getValueString("721"));

    // Only the first group of the list is read; any later groups are ignored.
    IFieldGroupList qtyTypes = message.getValueList("702");
    double longQty = 0;
    double shortQty = 0;

    if ((qtyTypes != null) && (!qtyTypes.getFields().isEmpty())) {
      IFieldGroup qtyType = (IFieldGroup)qtyTypes.getFields().get(0);

      if (qtyType != null) {
        longQty = qtyType.getValueDouble("704");

        // A zero quantity is not written, so the value already in mPositionQty stays; for example,
        // a group with long 1000 and short 0 sets only the long quantity.
        if (longQty != 0f) {
          mPositionQty.setLongQty(longQty);
        }

        shortQty = qtyType.getValueDouble("705");

        if (shortQty != 0f) {
          mPositionQty.setShortQty(shortQty);
        }
      }
    }

    setPosReqID(message.getValueString("710"));
    setSettlPrice(message.getValueDouble("730"));
    setTotalNumPosReports(message.getValueInt("727"));
    setUnsolicitedIndicator("Y".equals(message.getValueString("325")));
    setCurrency(message.getValueString("15"));
    setFXCMPosIDRef(message.getValueString("9078"));
    setText(message.getValueString("58"));
    // The integer code is mapped to an IPosReqType by the factory; toMessage writes it back
    // through getCode.
    setPosReqType(PosReqTypeFactory.toCode(message.getValueInt("724")));

    // True only when an instrument, a non-zero settle price and a position ID are all present.
    return isValid();
  }

  public String getCurrency()
  {
    return mCurrency;
  }

  public double getFXCMPosCommission()
  {
    return mFXCMPosCommission;
  }

  public String getFXCMPosID()
  {
    return mFXCMPosID;
  }

  public String getFXCMPosIDRef()
  {
    return mFXCMPosIDRef;
  }

  public double getFXCMPosInterest()
  {
    return mFXCMPosInterest;
  }

  public UTCTimestamp getFXCMPosOpenTime()
  {
    return mFXCMPosOpenTime;
  }

  public double getFXCMUsedMargin()
  {
    return mFXCMUsedMargin;
  }

  public String getListID()
  {
    return mListID;
  }

  public String getPosMaintRptID()
  {
    return mPosMaintRptID;
  }

  public String getPosReqID()
  {
    return mPosReqID;
  }

  public IPosReqType getPosReqType()
  {
    return mPosReqType;
  }

  public PositionQty getPositionQty()
  {
    return mPositionQty;
  }

  /**
   * Returns the position request ID, or the ClOrdID when none is set.
   *
   * @return The request ID for this object.
   */
  public String getRequestID()
  {
    // Prefers the position request ID and falls back to the superclass ClOrdID when none was
    // parsed or set.
    if (getPosReqID() != null) {
      return getPosReqID();
    }

    return getClOrdID();
  }

  public double getSettlPrice()
  {
    return mSettlPrice;
  }

  public String getText()
  {
    return mText;
  }

  public int getTotalNumPosReports()
  {
    return mTotalNumPosReports;
  }

  public ICode getType()
  {
    return OBJ_TYPE;
  }

  public boolean isLastRptRequested()
  {
    return mLastRptRequested;
  }

  public boolean isUnsolicitedIndicator()
  {
    return mUnsolicitedIndicator;
  }

  public boolean isValid()
  {
    // A settle price of exactly 0 makes the report invalid even when the instrument and position
    // ID are set.
    return (mInstrument != null) && (mSettlPrice != 0) && (mFXCMPosID != null);
  }

  public void reset()
  {
    super.reset();
    mFXCMPosCommission = 0;
    mFXCMPosID = null;
    mFXCMPosInterest = 0;
    mFXCMPosOpenTime = null;
    mFXCMUsedMargin = 0;
    mLastRptRequested = false;
    mPosMaintRptID = null;
    // A fresh PositionQty on every reset keeps quantities from an earlier fill out of the next
    // one.
    mPositionQty = new PositionQty();
    mPosReqID = null;
    mSettlPrice = 0;
    mTotalNumPosReports = 0;
    mUnsolicitedIndicator = false;
    mCurrency = null;
    mListID = null;
    mFXCMPosIDRef = null;
    mPosReqType = null;
    mText = null;
  }

  public void setCurrency(String currency)
  {
    mCurrency = currency;
  }

  public void setFXCMPosCommission(double posCommish)
  {
    mFXCMPosCommission = posCommish;
  }

  public void setFXCMPosID(String posID)
  {
    mFXCMPosID = posID;
  }

  public void setFXCMPosIDRef(String posID)
  {
    mFXCMPosIDRef = posID;
  }

  public void setFXCMPosInterest(double posInt)
  {
    mFXCMPosInterest = posInt;
  }

  public void setFXCMPosOpenTime(UTCTimestamp openTime)
  {
    mFXCMPosOpenTime = openTime;
  }

  public void setFXCMUsedMargin(double margin)
  {
    mFXCMUsedMargin = margin;
  }

  public void setLastRptRequested(boolean lastRptReq)
  {
    mLastRptRequested = lastRptReq;
  }

  public void setListID(String listID)
  {
    mListID = listID;
  }

  public void setPosMaintRptID(String posMaintReqID)
  {
    mPosMaintRptID = posMaintReqID;
  }

  public void setPosReqID(String posReqID)
  {
    mPosReqID = posReqID;
  }

  public void setPosReqType(IPosReqType posReqType)
  {
    mPosReqType = posReqType;
  }

  /** Sets the position quantity; null is replaced by an empty PositionQty. */
  public void setPositionQty(PositionQty value)
  {
    mPositionQty = value;

    if (mPositionQty == null) {
      mPositionQty = new PositionQty();
    }
  }

  public void setSettlPrice(double price)
  {
    mSettlPrice = price;
  }

  public void setText(String text)
  {
    mText = text;
  }

  public void setTotalNumPosReports(int rpts)
  {
    mTotalNumPosReports = rpts;
  }

  public void setUnsolicitedIndicator(boolean unsolicitedIfHolder)
  {
    mUnsolicitedIndicator = unsolicitedIfHolder;
  }

  public IMessage toMessage(String msgType,
                            String sessionID,
                            String sessionSubID,
                            String requestID,
                            int maxMessages,
                            IMessageFactory factory)
  {
    // The superclass writes the shared trade fields; everything after this call adds or overwrites
    // fields on the same message.
    IMessage message = super.toMessage(msgType,
                                       sessionID,
                                       sessionSubID,
                                       requestID,
                                       maxMessages,
                                       factory);

    // A new UTCDate is created on each call, and its string form is written as the transaction
    // time.
    UTCTimestamp transTime = new UTCDate();
    String requestID2 = requestID;

    // An explicit requestID wins over the stored position request ID; when both are null, the
    // field is left out.
    if (requestID2 == null) {
      requestID2 = getPosReqID();
    }

    if (requestID2 != null) {
      message.setValue("710", requestID2);
    }

    boolean unsolicitedIfHolder = isUnsolicitedIndicator();

    message.setValue("66", getListID());
    message.setValue("715", transTime.toString());
    message.setValue("9053", getFXCMPosCommission());
    message.setValue("9041", getFXCMPosID());
    message.setValue("9040", getFXCMPosInterest());

    if (mFXCMPosOpenTime != null) {
      message.setValue("9042", getFXCMPosOpenTime().toString());
    }

    // Written through a public method, so a subclass can override it to change or drop this field.
    toMessageUsedMargin(message);

    // The last-report flag is written only for solicited reports; an unsolicited report omits it.
    if (!unsolicitedIfHolder) {
      message.setValue("912", isLastRptRequested() ? "Y" : "N");
    }

    message.setValue("721", getPosMaintRptID());

    // Exactly one quantity group is always sent, with type "TQ"; long 0 and short 500 give a group
    // holding only the type and the short quantity.
    IFieldGroupList qtyTypes = factory.createFieldGroupList();
    IFieldGroup qtyType = factory.createFieldGroup();

    qtyType.setValue("703", "TQ");

    if (mPositionQty.getLongQty() != 0) {
      qtyType.setValue("704", mPositionQty.getLongQty());
    }

    if (mPositionQty.getShortQty() != 0) {
      qtyType.setValue("705", mPositionQty.getShortQty());
    }

    qtyTypes.put(qtyType);
    message.setValue("702", qtyTypes);

    // The instrument group carries fixed values and does not reflect any state of this object.
    IFieldGroupList instrument = factory.createFieldGroupList();
    IFieldGroup instrumentField = factory.createFieldGroup();

    instrumentField.setValue("707", "CASH");
    instrumentField.setValue("708", 0);
    instrument.put(instrumentField);
    message.setValue("753", instrument);
    message.setValue("730", getSettlPrice());
    message.setValue("727", getTotalNumPosReports());
    message.setValue("325", isUnsolicitedIndicator() ? "Y" : "N");
    // These four fields are constants, written the same way for every report.
    message.setValue("728", 0);
    message.setValue("581", 6);
    message.setValue("734", 0);
    message.setValue("731", 1);
    message.setValue("9078", getFXCMPosIDRef());

    // Currency, text and request type are written only when set, so the message has no empty
    // entries for them.
    if (getCurrency() != null) {
      message.setValue("15", getCurrency());
    }

    if (mText != null) {
      message.setValue("58", getText());
    }

    if (mPosReqType != null) {
      message.setValue("724", getPosReqType().getCode());
    }

    return message;
  }

  /**
   * Writes the used margin unchanged; toMessage calls it once per message.
   */
  public void toMessageUsedMargin(IMessage message)
  {
    message.setValue("9038", getFXCMUsedMargin());
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    // The superclass output is placed between marker strings ahead of this class's own fields.
    sb.append(PositionReport.class.getSimpleName())
      .append(" --- begin superclass toString ")
      .append(super.toString())
      .append(" --- end superclass toString ")
      .append('{')
      .append("mCurrency='").append(mCurrency).append('\'')
      .append(", mFXCMPosCommission=").append(mFXCMPosCommission)
      .append(", mFXCMPosID='").append(mFXCMPosID).append('\'')
      .append(", mFXCMPosIDRef='").append(mFXCMPosIDRef).append('\'')
      .append(", mFXCMPosInterest=").append(mFXCMPosInterest)
      .append(", mFXCMPosOpenTime=").append(mFXCMPosOpenTime)
      .append(", mFXCMUsedMargin=").append(mFXCMUsedMargin)
      .append(", mLastRptRequested=").append(mLastRptRequested)
      .append(", mListID='").append(mListID).append('\'')
      .append(", mPositionQty=").append(mPositionQty)
      .append(", mPosMaintRptID='").append(mPosMaintRptID).append('\'')
      .append(", mPosReqID='").append(mPosReqID).append('\'')
      .append(", mPosReqType=").append(mPosReqType)
      .append(", mSettlPrice=").append(mSettlPrice)
      .append(", mText='").append(mText).append('\'')
      .append(", mTotalNumPosReports=").append(mTotalNumPosReports)
      .append(", mUnsolicitedIndicator=").append(mUnsolicitedIndicator)
      .append('}');

    return sb.toString();
  }

  /**
   * PositionReportType.
   */
  public static class PositionReportType
    extends ACode
  {
    public PositionReportType()
    {
      // Gives the type code "AP" and the name used by OBJ_TYPE.
      super("AP", "PositionReportType", "");
    }
  } // End of inner class PositionReportType.
}
