package com.pridaria.fix.posttrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.Parties;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.ThreadSafeNumberFormat;

import java.text.DecimalFormat;

/**
 * This class implements the Collateral Report (BA) message.
 */
public class CollateralReport implements ITransportable, IFixDefs
{
  /**
   * Shared type code; getType returns this same instance for every collateral report.
   */
  public static final ICode OBJ_TYPE = new CollateralReportType();
  /**
   * Shared by all instances and used only by toString to print the numeric fields.
   */
  protected static final DecimalFormat NUMBER_FORMATTER = new ThreadSafeNumberFormat().getInstance();
  protected String mAccount;
  protected double mCashOutstanding;
  protected String mCollInquiryID;
  protected String mCollRptID;
  protected double mEndCash;
  protected double mFXCMCashDaily;
  protected String mFXCMMarginCall;
  protected double mFXCMUsedMargin;
  protected double mFXCMUsedMargin3;
  protected boolean mLastRptRequested;
  protected double mMarginRatio;
  protected Parties mParties;
  protected double mQuantity;
  protected double mStartCash;
  protected int mTotNumReports;
  protected String mTradingSessionID;
  protected String mTradingSessionSubID;
  /**
   * Set once at construction. Neither reset nor fill touches it, so an object reused through fill
   * keeps its original making time.
   */
  private long mMakingTime = System.currentTimeMillis();

  /**
   * @param messageType The FIX message type of the resulting message; this
   * must not be null.
   * @param factory A message factory to use for creating output; this must
   * not be null.
   * @return A message representation of this object.
   */
  public IMessage toMessage(String messageType, IMessageFactory factory)
  {
    // Passing nulls makes the full overload fall back to this object's inquiry ID and session IDs.
    // The 0 is ignored there, because the stored report count is written instead.
    return toMessage(messageType,
                     null,
                     null,
                     null,
                     0,
                     factory);
  }

  /**
   * @param messageType The FIX message type of the resulting message; this
   * must not be null.
   * @param sessionID The trading session ID for this message; when null, the
   * trading session ID of this object is used.
   * @param sessionSubID The trading session sub-ID for this message; when
   * null, the trading session sub-ID of this object is used.
   * @param collInquiryID The collateral inquiry ID for this message; when
   * null, the collateral inquiry ID of this object is used.
   * @param totNumReports Not used; the total number of reports of this object
   * is written instead.
   * @param factory A message factory to use for creating output; this must
   * not be null.
   * @return A message representation of this object.
   */
  public IMessage toMessage(String messageType,
                            String sessionID,
                            String sessionSubID,
                            String collInquiryID,
                            int totNumReports,
                            IMessageFactory factory)
  {
    // A non-null argument overrides the stored value for this message only; the object's own field
    // is not changed.
    String colInquID = (collInquiryID == null ? getCollInquiryID() : collInquiryID);
    String sessID = (sessionID == null ? getTradingSessionID() : sessionID);
    String sessSubID = (sessionSubID == null ? getTradingSessionSubID() : sessionSubID);

    // "BA" is the same code as OBJ_TYPE, so building and parsing agree on the message kind.
    IMessage message = factory.createMessage(messageType, "BA");

    message.setValue("1", getAccount());
    message.setValue("901", getCashOutstanding());
    message.setValue("909", colInquID);
    message.setValue("908", getCollRptID());
    message.setValue("9047", getFXCMCashDaily());
    message.setValue("9045", getFXCMMarginCall());
    message.setValue("9038", getFXCMUsedMargin());
    message.setValue("9046", getFXCMUsedMargin3());
    // Written as Y or N. In fill, anything other than exactly "Y" reads back as false.
    message.setValue("912", isLastRptRequested() ? "Y" : "N");
    message.setValue("921", getStartCash());
    message.setValue("911", getTotNumReports());
    message.setValue("336", sessID);
    message.setValue("625", sessSubID);

    // The setter and reset never leave this null, but the field is protected, so a subclass could.
    // The party group is then omitted, as it is when toList yields null.
    if (mParties != null) {
      IFieldGroupList parties = mParties.toList(factory);

      if (parties != null) {
        message.setValue("453", parties);
      }
    }

    // Tag 910 is always written as 0 here, whatever the object holds.
    int positionCount = 0;

    message.setValue("910", positionCount);
    message.setValue("53", getQuantity());
    message.setValue("898", getMarginRatio());
    message.setValue("922", getEndCash());

    return message;
  }

  public CollateralReport()
  {
    reset();
  }

  /**
   * The fill method is used during deserialization (parsing) of a message.
   * See com.pridaria.messaging.ITransportable.
   *
   * @param message The message with data for this object; this must not be
   * null.
   * @return true if this object is valid after the call to this method, and
   * false otherwise.
   */
  public boolean fill(IMessage message)
  {
    // Reset first so mParties is a fresh, non-null instance before the party group is filled into
    // it. Party entries from an earlier message therefore do not carry over.
    reset();
    setCollRptID(message.getValueString("908"));
    setCollInquiryID(message.getValueString("909"));
    setAccount(message.getValueString("1"));
    setTotNumReports(message.getValueInt("911"));
    setLastRptRequested("Y".equals(message.getValueString("912")));
    setCashOutstanding(message.getValueDouble("901"));
    setStartCash(message.getValueDouble("921"));
    setFXCMUsedMargin(message.getValueDouble("9038"));
    setFXCMMarginCall(message.getValueString("9045"));
    setFXCMUsedMargin3(message.getValueDouble("9046"));
    setFXCMCashDaily(message.getValueDouble("9047"));
    // A missing 336 or 625 goes through the setters, which restore the defaults instead of storing
    // null.
    setTradingSessionID(message.getValueString("336"));
    setTradingSessionSubID(message.getValueString("625"));
    mParties.fill(message.getValueList("453"));
    setQuantity(message.getValueDouble("53"));
    setMarginRatio(message.getValueDouble("898"));
    setEndCash(message.getValueDouble("922"));

    // isValid always returns true, so fill reports success whatever the message contains.
    return isValid();
  }

  public String getAccount()
  {
    return mAccount;
  }

  public double getCashOutstanding()
  {
    return mCashOutstanding;
  }

  public String getCollInquiryID()
  {
    return mCollInquiryID;
  }

  public String getCollRptID()
  {
    return mCollRptID;
  }

  public double getEndCash()
  {
    return mEndCash;
  }

  public double getFXCMCashDaily()
  {
    return mFXCMCashDaily;
  }

  public String getFXCMMarginCall()
  {
    return mFXCMMarginCall;
  }

  public double getFXCMUsedMargin()
  {
    return mFXCMUsedMargin;
  }

  public double getFXCMUsedMargin3()
  {
    return mFXCMUsedMargin3;
  }

  /** See com.pridaria.messaging.ITransportable.getMakingTime. */
  public long getMakingTime()
  {
    return mMakingTime;
  }

  public double getMarginRatio()
  {
    return mMarginRatio;
  }

  public Parties getParties()
  {
    return mParties;
  }

  public double getQuantity()
  {
    return mQuantity;
  }

  /**
   * @return The collateral inquiry ID.
   */
  public String getRequestID()
  {
    return getCollInquiryID();
  }

  /**
   * getStartCash.
   *
   * @return The start cash for this collateral report.
   */
  public double getStartCash()
  {
    return mStartCash;
  }

  /**
   * getTotNumReports.
   *
   * @return Total number of collateral reports.
   */
  public int getTotNumReports()
  {
    return mTotNumReports;
  }

  /**
   * getTradingSessionID.
   *
   * @return The trading session ID.
   */
  public String getTradingSessionID()
  {
    return mTradingSessionID;
  }

  /**
   * getTradingSessionSubID.
   *
   * @return The trading session sub-ID.
   */
  public String getTradingSessionSubID()
  {
    return mTradingSessionSubID;
  }

  /** See com.pridaria.messaging.ITransportable.getType. */
  public ICode getType()
  {
    return OBJ_TYPE;
  }

  public boolean isLastRptRequested()
  {
    return mLastRptRequested;
  }

  /**
   * The isValid method is used during deserialization (parsing) of a message.
   * See com.pridaria.messaging.ITransportable.
   *
   *
   * @return Always returns true.
   */
  public boolean isValid()
  {
    return true;
  }

  public void reset()
  {
    mCollRptID = null;
    mCollInquiryID = null;
    mAccount = null;
    mTotNumReports = 0;
    mLastRptRequested = false;
    mCashOutstanding = 0;
    mStartCash = 0;
    // The defaults are no margin call ("N"), the default session ID and an empty sub-ID. toMessage
    // writes these when nothing else has been set.
    mFXCMMarginCall = "N";
    mFXCMUsedMargin3 = 0;
    mFXCMUsedMargin = 0;
    mFXCMCashDaily = 0;
    mTradingSessionID = "FXCM";
    mTradingSessionSubID = "";
    mParties = new Parties();
    mQuantity = 0;
    mMarginRatio = 0;
    mEndCash = 0;
  }

  public void setAccount(String account)
  {
    mAccount = account;
  }

  public void setCashOutstanding(double cashOutstanding)
  {
    mCashOutstanding = cashOutstanding;
  }

  public void setCollInquiryID(String collInquiryID)
  {
    mCollInquiryID = collInquiryID;
  }

  public void setCollRptID(String collRptID)
  {
    mCollRptID = collRptID;
  }

  public void setEndCash(double endCash)
  {
    mEndCash = endCash;
  }

  public void setFXCMCashDaily(double fcdb)
  {
    mFXCMCashDaily = fcdb;
  }

  public void setFXCMMarginCall(String margCall)
  {
    mFXCMMarginCall = margCall;
  }

  public void setFXCMUsedMargin(double fxm)
  {
    mFXCMUsedMargin = fxm;
  }

  public void setFXCMUsedMargin3(double fxm3)
  {
    mFXCMUsedMargin3 = fxm3;
  }

  public void setLastRptRequested(boolean lastRptReq)
  {
    mLastRptRequested = lastRptReq;
  }

  public void setMarginRatio(double marginRatio)
  {
    mMarginRatio = marginRatio;
  }

  /** Sets the parties; null is replaced by an empty Parties instance. */
  public void setParties(Parties value)
  {
    // A null argument is replaced below, so toMessage and fill can rely on a Parties instance
    // being present.
    mParties = value;

    if (mParties == null) {
      mParties = new Parties();
    }
  }

  public void setQuantity(double quantity)
  {
    mQuantity = quantity;
  }

  /**
   * setStartCash.
   *
   * @param startCash The start cash for this collateral report.
   */
  public void setStartCash(double startCash)
  {
    mStartCash = startCash;
  }

  /**
   * setTotNumReports.
   *
   * @param totNumReports The total number of collateral reports.
   */
  public void setTotNumReports(int totNumReports)
  {
    mTotNumReports = totNumReports;
  }

  /**
   * setTradingSessionID.
   *
   * @param tradingSessionID The trading session ID for this object.
   */
  public void setTradingSessionID(String tradingSessionID)
  {
    // Null restores the same default session ID that reset assigns, so this setter never leaves
    // the field null.
    if (tradingSessionID != null) {
      mTradingSessionID = tradingSessionID;
    } else {
      mTradingSessionID = "FXCM";
    }
  }

  /**
   * setTradingSessionSubID.
   *
   * @param tradingSessionSubID The trading session sub-ID for this object.
   */
  public void setTradingSessionSubID(String tradingSessionSubID)
  {
    // Null becomes the empty string, the same value reset assigns.
    if (tradingSessionSubID != null) {
      mTradingSessionSubID = tradingSessionSubID;
    } else {
      mTradingSessionSubID = "";
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    // Numeric fields, including the integer report count, go through NUMBER_FORMATTER. String
    // fields are quoted, and the parties print through their own toString.
    sb.append(CollateralReport.class.getSimpleName())
      .append('{')
      .append("mAccount='").append(mAccount).append('\'')
      .append(", mCashOutstanding=").append(NUMBER_FORMATTER.format(mCashOutstanding))
      .append(", mCollInquiryID='").append(mCollInquiryID).append('\'')
      .append(", mCollRptID='").append(mCollRptID).append('\'')
      .append(", mFXCMCashDaily=").append(NUMBER_FORMATTER.format(mFXCMCashDaily))
      .append(", mFXCMMarginCall='").append(mFXCMMarginCall).append('\'')
      .append(", mFXCMUsedMargin=").append(NUMBER_FORMATTER.format(mFXCMUsedMargin))
      .append(", mFXCMUsedMargin3=").append(NUMBER_FORMATTER.format(mFXCMUsedMargin3))
      .append(", mLastRptRequested=").append(mLastRptRequested)
      .append(", mStartCash=").append(NUMBER_FORMATTER.format(mStartCash))
      .append(", mTotNumReports=").append(NUMBER_FORMATTER.format(mTotNumReports))
      .append(", mTradingSessionID='").append(mTradingSessionID).append('\'')
      .append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'')
      .append(", mParties=").append(mParties)
      .append(", mMarginRatio=").append(NUMBER_FORMATTER.format(mMarginRatio))
      .append(", mQuantity=").append(NUMBER_FORMATTER.format(mQuantity))
      .append(", mEndCash=").append(NUMBER_FORMATTER.format(mEndCash))
      .append('}');

    return sb.toString();
  }

  public boolean update(IMessage message)
  {
    // This does not merge into the existing state. It resets the object and refills it entirely
    // from the message.
    return fill(message);
  }

  /**
   * CollateralReportType.
   */
  public static class CollateralReportType extends ACode
  {
    public CollateralReportType()
    {
      // The "BA" code matches the message type that toMessage passes to the factory.
      super("BA", "CollateralReportType", "");
    }
  } // End of inner class CollateralReportType.
}
