/*
 * Carries a FIX business-level reject (message type "j") between the messaging layer's IMessage
 * form and typed fields. fill reads a received message into the fields and reports whether the
 * result is valid. toMessage writes the fields back out and lets callers override the request,
 * session and sub IDs. A second fill turns a Throwable into a reject with reason OTHER and the
 * stack trace as error details, and reset uses -1 to mark an absent FXCM reject reason.
 */
package com.pridaria.fix.other;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.IBusinessRejectReason;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class BusinessMessageReject
  implements ITransportable, IFixDefs {

  // members
  private IBusinessRejectReason mBusinessRejectReason;
  private String                mBusinessRejectRefID;
  private int                   mFXCMRequestRejectReason;
  private String                mFXCMErrorDetails;
  private String                mRefMsgType;
  private String                mText;
  private String                mTradingSessionID;
  private String                mTradingSessionSubID;
  /**
   * Creation time of this object, set once at construction and not changed by fill or reset.
   */
  private long                  mMakingTime = System.currentTimeMillis();

  /**
   * Clears earlier values first, then reads every field, turning the integer reason tag into a
   * reason object through BusinessRejectReasonFactory. It returns isValid, so false means the
   * message lacked a referenced message type or a reason.
   */
  public boolean fill(IMessage msg) {

    reset();

    setRefMsgType(msg.getValueString("372"));
    setBusinessRejectRefID(msg.getValueString("379"));
    setBusinessRejectReason(
      BusinessRejectReasonFactory.toCode(
      msg.getValueInt("380")));
    setText(msg.getValueString("58"));
    setFXCMErrorDetails(msg.getValueString("9029"));
    setFXCMRequestRejectReason(msg.getValueInt("9025"));
    setTradingSessionID(msg.getValueString("336"));
    setTradingSessionSubID(msg.getValueString("625"));

    return isValid();
  }

  public IMessage toMessage(String sender, IMessageFactory f) {
    return toMessage(sender, null, null, null, 0, f);
  }

  public IMessage toMessage(
    String sender,
    String sessionID,
    String subID,
    String requestID,
    int transport,
    IMessageFactory f
    ) {

    // Null arguments fall back to the values this object holds, so the short toMessage overload
    // sends exactly what fill or the setters stored.
    if(requestID == null)
      requestID = getBusinessRejectRefID();

    if(sessionID == null)
      sessionID = getTradingSessionID();

    if(subID == null)
      subID = getTradingSessionSubID();

    IMessage msg = f.createMessage(sender, "j");

    // The reason and the FXCM fields are written only when present. A null reason, an FXCM reason
    // below zero (the -1 set by reset) or null details leave their tags out of the message.
    if(getBusinessRejectReason() != null)
      msg.setValue("380", getBusinessRejectReason().getCode());

    msg.setValue("372", getRefMsgType());
    msg.setValue("379", requestID);
    msg.setValue("58", getText());

    if(getFXCMRequestRejectReason() >= 0)
      msg.setValue("9025", getFXCMRequestRejectReason());

    if(getFXCMErrorDetails() != null)
      msg.setValue("9029", getFXCMErrorDetails());

    // The session and sub IDs are sent as a pair keyed on the session ID. The sub ID is written
    // even if it is null, and without a session ID neither is sent.
    if(sessionID != null) {
        msg.setValue("336", sessionID);
        msg.setValue("625", subID);
    }

    return msg;
  }

  /**
   * Does not call reset and does not set a referenced message type, so fields from earlier use
   * remain. isValid may still be false even though this method returns true.
   */
  public boolean fill(Throwable t) {

    setBusinessRejectReason(
      BusinessRejectReasonFactory.OTHER);

      // A Throwable with no message gets a fixed text, so the reject always carries some text.
      if(t.getMessage() == null) {
        setText("Null pointer exception");
      }
      else {
        setText(t.getMessage());
      }

      // Captures the full stack trace as a string through a StringWriter. The PrintWriter is
      // opened with auto-flush and closed in finally, and the IOException that StringWriter.close
      // declares is ignored.
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter (sw, true);
      try {
        sw.getBuffer().setLength(0);
        t.printStackTrace(pw);
        setFXCMErrorDetails(sw.toString());
      }
      finally {
        try {
          pw.close();
          sw.close();
        } catch (IOException e) {
        }
      }

    return true;
  }

  public static final ICode OBJ_TYPE = new BusinessMessageRejectType();

  /** Creates a new instance of BusinessMessageReject */
  public BusinessMessageReject() {
    reset();
  }

  private void reset() {
    setBusinessRejectRefID(null);
    setBusinessRejectReason(null);
    setText(null);
    setFXCMRequestRejectReason(-1);
    setFXCMErrorDetails(null);
    mTradingSessionID = null;
    mTradingSessionSubID = null;
  }

  public IBusinessRejectReason getBusinessRejectReason() {
    return mBusinessRejectReason;
  }

  public String getBusinessRejectRefID() {
    return mBusinessRejectRefID;
  }

  public String getFXCMErrorDetails() {
    return mFXCMErrorDetails;
  }

  public int getFXCMRequestRejectReason() {
    return mFXCMRequestRejectReason;
  }

  public long getMakingTime() {
    return mMakingTime;
  }

  public String getRefMsgType() {
    return mRefMsgType;
  }

  public String getRequestID() {
    return getBusinessRejectRefID();
  }

  public String getText() {
    return mText;
  }

  public String getTradingSessionID() {
    return mTradingSessionID;
  }

  public String getTradingSessionSubID() {
    return mTradingSessionSubID;
  }

  public ICode getType() {
    return OBJ_TYPE;
  }

  /**
   * Only the referenced message type and the reason are required; all other fields may be null.
   */
  public boolean isValid() {
    // validate rejected message type
    if(mRefMsgType == null)
      return false;

    // validate reason
    if(mBusinessRejectReason == null)
      return false;

    return true;
  }

  public void setBusinessRejectReason(IBusinessRejectReason reason) {
    mBusinessRejectReason = reason;
  }

  public void setBusinessRejectRefID(String id) {
    mBusinessRejectRefID = id;
  }

  public void setFXCMErrorDetails(String s) {
    mFXCMErrorDetails = s;
  }

  public void setFXCMRequestRejectReason(int i) {
    mFXCMRequestRejectReason = i;
  }

  public void setRefMsgType(String s) {
    mRefMsgType = s;
  }

  public void setText(String s) {
    mText = s;
  }

  public void setTradingSessionID(String tradingSessionID) {
    mTradingSessionID = tradingSessionID;
  }

  public void setTradingSessionSubID(String tradingSessionSubID) {
    mTradingSessionSubID = tradingSessionSubID;
  }

  public String toString() {
    return
      "BusinessMessageReject" + "{" +
      "mBusinessRejectReason=" + mBusinessRejectReason + "," +
      "mFXCMErrorDetails=" + mFXCMErrorDetails + "," +
      "mFXCMRequestRejectReason=" + mFXCMRequestRejectReason + "," +
      "mBusinessRejectRefID=" + mBusinessRejectRefID + "," +
      "mRefMsgType=" + mRefMsgType + "," +
      "mText=" + mText + "," +
      "mTradingSessionID=" + mTradingSessionID + "," +
      "mTradingSessionSubID=" + mTradingSessionSubID +
      '}';
  }

  /**
   * An update is a full refill, so fields absent from msg are cleared rather than kept.
   */
  public boolean update(IMessage msg) {
    return fill(msg);
  }

  /**
   * Type code "j" matches the message type that toMessage passes to createMessage.
   */
  public static class BusinessMessageRejectType
    extends ACode {
    public BusinessMessageRejectType() {
      super("j", "BusinessMessageRejectType", "");
    }
  }
}
