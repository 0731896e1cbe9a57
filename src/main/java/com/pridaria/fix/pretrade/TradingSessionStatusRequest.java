package com.pridaria.fix.pretrade;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

/**
 * Trading Session Status Request message.
 */
public class TradingSessionStatusRequest implements ITransportable,  IFixDefs
{
  public static final ICode OBJ_TYPE = new TradingSessionStatusRequestType();
  protected ISubscriptionRequestType mSubscriptionRequestType;

  protected String mTradSesReqID;
  protected String mTradingSessionID;
  protected String mTradingSessionSubID = "";
  /**
   * Set once when the object is built; neither reset() nor fill() touches it, so it keeps the
   * creation time across reuse.
   */
  private long mMakingTime = System.currentTimeMillis();
  /**
   * <p/>
   * Get the subscription request type from a string representation.
   *
   * @param reqType The subscription request type to set.
   */
  public void setSubscriptionRequestType(String reqType){
       // Whatever code the factory returns goes through the overload below, so a null result falls
       // back to SUBSCRIBE rather than being stored.
       setSubscriptionRequestType(SubscriptionRequestTypeFactory.toCode(reqType));
  }
  /**
   * Generates this object's contents as a <code>IMessage</code>.
   *
   * @param beginString  the begin string value.
   * @param factory  the factory used to create the message.
   */
  public IMessage toMessage(String beginString, IMessageFactory factory)
  {
    // The null arguments make the full overload use this object's own request ID, session ID and
    // sub-ID. The 0 flag is not read there.
    return toMessage(beginString, null, null, null, 0, factory);
  }
  /**
   * <p/>
   * Set the subscription request type from a subscription request type code
   *
   * @param reqType The subscription request type to set.
   */
  public void setSubscriptionRequestType(ISubscriptionRequestType reqType){
      // Null is never stored. toMessage() calls getCode() on this value without a check, so it
      // must stay non-null.
      if (reqType == null) {
          mSubscriptionRequestType = SubscriptionRequestTypeFactory.SUBSCRIBE;
      } else {
          mSubscriptionRequestType = reqType;
      }
  }
  /**
   * Generates this object's contents as a <code>IMessage</code>.
   *
   * @param beginString  the begin string value.
   * @param sessionId     the trading session id for the message, or null to use this object's.
   * @param sessionSubId     the trading session sub-id for the message, or null to use this object's.
   * @param reqId  the request id for the message, or null to use this object's.
   * @param factory  the factory used to create the message.
   */
  public IMessage toMessage(String beginString, String sessionId,
                            String sessionSubId, String reqId, int subscribeFlag,
                            IMessageFactory factory)
  {
    // An argument overrides the stored field only when it is non-null; an empty string is sent as
    // given.
    String mdReqId = (reqId == null) ? getTradSesReqID() : reqId;
    String sessionIdent = (sessionId == null) ? getTradingSessionID() : sessionId;
    String sessionSubIdent = (sessionSubId == null) ? getTradingSessionSubID() : sessionSubId;
    // The message type "g" matches the code given to OBJ_TYPE, so the type and the message agree.
    IMessage msg = factory.createMessage(beginString, "g");

    msg.setValue("335", mdReqId);
    msg.setValue("336", sessionIdent);
    msg.setValue("625", sessionSubIdent);
    msg.setValue("263", getSubscriptionRequestType().getCode());

    return msg;
  }
  /**
   * Creates a <code>TradingSessionStatusRequest</code> object with default values.
   */
  public TradingSessionStatusRequest()
  {
    reset();
  }
  /**
   * {@inheritDoc}
   *
   * @see com.pridaria.messaging.ITransportable#fill(IMessage)
   */
  public boolean fill(IMessage fillFrom)
  {
    // Resetting first means a null message leaves the defaults in place. Otherwise values from an
    // earlier fill could survive.
    reset();
    if (fillFrom != null) {
      setTradSesReqID(fillFrom.getValueString("335"));
      setTradingSessionID(fillFrom.getValueString("336"));
      setTradingSessionSubID(fillFrom.getValueString("625"));
      // This goes through the String overload, so a missing or unmapped 263 value ends up as
      // SUBSCRIBE.
      setSubscriptionRequestType(fillFrom.getValueString("263"));
    }

    // False only for a null message; the contents are not checked.
    return (fillFrom != null);

  }

  /**
   * Returns the making time.
   *
   * @return long
   */
  public long getMakingTime(){
      return mMakingTime;
  }
  /**
   *
   * Returns the request ID for this Trading Session Status Request
   * object.
   *
   * @return the request ID for this Trading Session Status, or null
   */
  public String getRequestID()
  {
    return getTradSesReqID();
  }
  /**
   * Returns the subscription request type for this
   * object.
   *
   * @return the subscription request type for this object.
   */
  public ISubscriptionRequestType getSubscriptionRequestType(){
        return mSubscriptionRequestType;
  }
  /**
   * Gets the request ID for this Trading Session Request object.
   *
   * @return the request ID for this object, or null.
   */
  public String getTradSesReqID()
  {
    return mTradSesReqID;
  }
  /**
   * Gets the trading session ID for this Trading Session Request object.
   *
   * @return the trading session ID for this object, or null.
   */
  public String getTradingSessionID()
  {
    return mTradingSessionID;
  }
  /**
   * Gets the trading session sub-ID for this Trading Session Request object.
   *
   * @return the trading session sub-ID for this object, or null.
   */
  public String getTradingSessionSubID()
  {
    return mTradingSessionSubID;
  }
  /**
   * Gets the code type for this object.
   *
   * @return the code type for this object.
   */
  public ICode getType(){
      return OBJ_TYPE;
  }
  /**
   * Determines whether or not this object is valid.
   *
   * @return <code>true</code> if this object is valid,
   * <code>false</code> otherwise.
   */
  public boolean isValid()
  {
    // No field is checked, so even a null request ID counts as valid.
    return true;
  }
    /**
     * Resets the fields to their default values.
     */
  public void reset()
  {
    // Default session ID and empty sub-ID. The request ID is cleared, so callers must set one or
    // pass reqId to toMessage().
    setTradingSessionID("FXCM");
    setTradingSessionSubID("");
      setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
      setTradSesReqID(null);
  }

  /**
   * Sets the request ID for this Trading Session Request object.
   *
   * @param tradSesReqID the request ID for this object.
   */
  public void setTradSesReqID(String tradSesReqID)
  {
    mTradSesReqID = tradSesReqID;
  }

  /**
   * Sets the trading session ID for this Trading Session Request object.
   *
   * @param tradingSessionID the trading session ID for this object.
   */
  public void setTradingSessionID(String tradingSessionID)
  {
    mTradingSessionID = tradingSessionID;
  }
  /**
   * Sets the trading session Sub-ID for this Trading Session Request object.
   *
   * @param tradingSessionSubID the trading session sub-ID for this object.
   */
  public void setTradingSessionSubID(String tradingSessionSubID)
  {
    mTradingSessionSubID = tradingSessionSubID;
  }
    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    public String toString(){
        StringBuffer result = new StringBuffer();

        result.append("TradingSessionStatusRequest").append('{');
        result.append("mMakingTime=").append(mMakingTime);
        result.append(", mSubscriptionRequestType=").append(mSubscriptionRequestType);
        result.append(", mTradingSessionID='").append(mTradingSessionID).append('\'');
        result.append(", mTradingSessionSubID='").append(mTradingSessionSubID).append('\'');
        result.append(", mTradSesReqID='").append(mTradSesReqID).append('\'');
        result.append('}');

        return result.toString();
    }
    /**
     * {@inheritDoc}
     *
     * @see com.pridaria.messaging.ITransportable#update(IMessage)
     */
  public boolean update(IMessage updateFrom)
  {
    // An update is a full replace: fill() resets every field first, so nothing is merged.
    return fill(updateFrom);
  }
    // Inner Classes.
    /**
     * A code describing the type of this object.
     */
    public static class TradingSessionStatusRequestType extends ACode {

        /**
         * Creates a <code>TradingSessionStatusRequestType</code> object.
         */
        public TradingSessionStatusRequestType() {
            // "g" must stay equal to the message type written in toMessage().
            super("g", "TradingSessionStatusRequestType", "");
        }
    }

}
