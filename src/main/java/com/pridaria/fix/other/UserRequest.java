/*
 * Maps a FIX user request (message type "BE") between IMessage and typed fields. The fields are
 * the credentials, the request ID and type, the trading session IDs and a free-form table of named
 * parameters. fill resets the object, reads every field, collects the repeating parameter group
 * into mParams and adds the message's session ID under "SID". toMessage writes the same fields
 * back and sends mParams as a repeating group. toString masks passwords and the open token, and
 * mMakingTime records only the construction time.
 */
package com.pridaria.fix.other;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UserRequest
  implements ITransportable, IFixDefs {

  public static final ICode OBJ_TYPE = new UserRequestType();

  protected String mNewPassword;
  protected String mOpenToken;

  /**
   * Name-to-value table that stays null until the first setParam; setParam never stores a null
   * value.
   */
  protected Hashtable mParams;
  protected String mPassword;

  protected String mTradingSessionID;
  protected String mTradingSessionSubID;

  protected String mUserRequestID;
  protected int mUserRequestType;

  protected String mUsername;
  private long mMakingTime = System.currentTimeMillis();

  public IMessage toMessage(String sender, IMessageFactory f) {
    return toMessage(sender, null, null, null, 0, f);
  }

  public IMessage toMessage(String sender,
                            String sessionID,
                            String subID,
                            String requestID,
                            int transport,
                            IMessageFactory f) {

    // Null arguments fall back to the stored values, so the short overload sends exactly what fill
    // or the setters stored.
    if(requestID == null)
      requestID = getUserRequestID();

    if(sessionID == null)
      sessionID = getTradingSessionID();

    if(subID == null)
      subID = getTradingSessionSubID();

    // set required attributes
    IMessage msg = f.createMessage(sender, "BE");
    // Required tags are written even when the value is null, unlike the optional ones below.
    msg.setValue("336", sessionID);
    msg.setValue("625", subID);
    msg.setValue("923", requestID);
    msg.setValue("924", getUserRequestType());
    msg.setValue("553", getUsername());
    msg.setValue("554", getPassword());

    // set optional attributes
    if(getNewPassword() != null)
      msg.setValue("925", getNewPassword());
    if(getOpenToken() != null)
      msg.setValue("556", getOpenToken());

    // An absent or empty table sends no group at all. Each entry becomes one group holding the
    // name and value, and because Hashtable enumeration order is unspecified the group order can
    // differ from insertion order.
    if(mParams != null && mParams.size() > 0) {
      IFieldGroupList list =
        f.createFieldGroupList();
      Enumeration keys = mParams.keys();

      while(keys.hasMoreElements()) {
        IFieldGroup group = f.createFieldGroup();
        // The casts assume every key and value is a String, which setParam guarantees but
        // setParams does not check.
        String key = (String)keys.nextElement();
        String value = (String)mParams.get(key);
        group.setValue("9017", key);
        group.setValue("9018", value);

        list.put(group);
      }

      msg.setValue("9016", list);
    }

    return msg;
  }

  /** Creates a new instance of UserRequest */
  public UserRequest() {
    reset();
  }

  public boolean fill(IMessage msg) {
    // Resetting first drops mParams, so parameters from an earlier fill are replaced, not merged.
    // A null msg leaves the object in its reset state.
    reset();

    if(msg != null) {
      // get required values
      setTradingSessionID(msg.getValueString("336"));
      setTradingSessionSubID(msg.getValueString("625"));
      setUserRequestID(msg.getValueString("923"));
      setUserRequestType(msg.getValueInt("924"));
      setUsername(msg.getValueString("553"));
      setPassword(msg.getValueString("554"));

      // get optional values
      setNewPassword(msg.getValueString("925"));
      setOpenToken(msg.getValueString("556"));

      IFieldGroupList list =
        msg.getValueList("9016");

      // Each group entry goes through setParam, so a group with no name is skipped and a missing
      // value is stored as an empty string. If a name repeats, the last value wins.
      if(list != null) {
        List fields = list.getFields();
        for(int i = 0; i < fields.size(); i++) {
          IFieldGroup group = (IFieldGroup)fields.get(i);

          String key = group.getValueString("9017");
          String value = group.getValueString("9018");

          setParam(key, value);
        }
      }

      // The transport session ID is stored as an extra parameter named "SID". It is added after
      // the group, so it overwrites any "SID" sent in the group, and a later toMessage sends it as
      // an ordinary parameter.
      String sessionID = msg.getSessionID();
      if(sessionID != null)
        setParam("SID", sessionID);
    }

    // isValid always returns true, so fill reports success for any message, including null.
    return isValid();
  }

  public long getMakingTime() {
    return mMakingTime;
  }

  /**
   * @return Returns the newPassword.
   */
  public String getNewPassword() {
    return mNewPassword;
  }

  /**
   * @return Returns the openToken.
   */
  public String getOpenToken() {
    return mOpenToken;
  }

  /**
   * Null-safe lookup: a missing table or a null name gives null rather than an exception.
   */
  public String getParam(String name) {
    return (mParams == null || name == null)
      ? null
      : (String)mParams.get(name);
  }

  /**
   * Returns the live table, so changes the caller makes affect what toMessage sends.
   */
  public Hashtable getParams() {
    return mParams;
  }

  /**
   * @return Returns the password.
   */
  public String getPassword() {
    return mPassword;
  }

  public String getRequestID() {
    return getUserRequestID();
  }

  /**
   * @return Returns the tradingSessionID.
   */
  public String getTradingSessionID() {
    return mTradingSessionID;
  }

  /**
   * @return Returns the tradingSessionSubID.
   */
  public String getTradingSessionSubID() {
    return mTradingSessionSubID;
  }

  public ICode getType() {
    return OBJ_TYPE;
  }

  /**
   * @return Returns the userRequestID.
   */
  public String getUserRequestID() {
    return mUserRequestID;
  }

  /**
   * @return Returns the userRequestType.
   */
  public int getUserRequestType() {
    return mUserRequestType;
  }

  /**
   * @return Returns the username.
   */
  public String getUsername() {
    return mUsername;
  }

  public boolean isValid() {
    return true;
  }

  /**
   * Type 0 and a null table are the empty state. The method is public, so an instance can also be
   * cleared for reuse.
   */
  public void reset() {
    setTradingSessionID(null);
    setTradingSessionSubID(null);
    setUserRequestID(null);
    setUserRequestType(0);
    setUsername(null);
    setPassword(null);
    setNewPassword(null);
    setOpenToken(null);
    mParams = null;
  }

  /**
   * @param newPassword The newPassword to set.
   */
  public void setNewPassword(String newPassword) {
    mNewPassword = newPassword;
  }

  /**
   * @param openToken The openToken to set.
   */
  public void setOpenToken(String openToken) {
    mOpenToken = openToken;
  }

  public void setParam(String name, String value) {
    if(name == null)
      return;

    if(mParams == null)
      mParams = new Hashtable();

    // Hashtable rejects null keys and values, so null names are ignored and null values are stored
    // as ""; for example, setParam("a", null) followed by getParam("a") returns "".
    mParams.put(name, value == null ? "" : value);
  }

  /**
   * Stores the caller's table by reference without copying it or checking its contents.
   */
  public void setParams(Hashtable params) {
    mParams = params;
  }

  /**
   * @param password The password to set.
   */
  public void setPassword(String password) {
    mPassword = password;
  }

  /**
   * @param tradingSessionID The tradingSessionID to set.
   */
  public void setTradingSessionID(String tradingSessionID) {
    mTradingSessionID = tradingSessionID;
  }

  /**
   * @param tradingSessionSubID The tradingSessionSubID to set.
   */
  public void setTradingSessionSubID(String tradingSessionSubID) {
    mTradingSessionSubID = tradingSessionSubID;
  }

  /**
   * @param userRequestID The userRequestID to set.
   */
  public void setUserRequestID(String userRequestID) {
    mUserRequestID = userRequestID;
  }

  /**
   * @param userRequestType The userRequestType to set.
   */
  public void setUserRequestType(int userRequestType) {
    mUserRequestType = userRequestType;
  }

  /**
   * @param username The username to set.
   */
  public void setUsername(String username) {
    mUsername = username;
  }

  /**
   * Secrets print as *** or null, so only whether they are set shows. mParams is printed in full,
   * including any SID entry.
   */
  public String toString() {
    return
      "UserRequest" + "{" +
      "mNewPassword=" + (mNewPassword == null ? "null" : "***") + "," +
      "mUserRequestID=" + mUserRequestID + "," +
      "mUserRequestType=" + mUserRequestType + "," +
      "mUsername=" + mUsername + "," +
      "mPassword=" + (mPassword == null ? "null" : "***") + "," +
      "mOpenToken=" + (mOpenToken == null ? "null" : "***") + "," +
      "mParams=" + mParams + "," +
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
   * Type code "BE" matches the message type that toMessage creates.
   */
  public static class UserRequestType
    extends ACode {
    public UserRequestType() {
      super("BE", "UserRequestType", "");
    }
  }
}
