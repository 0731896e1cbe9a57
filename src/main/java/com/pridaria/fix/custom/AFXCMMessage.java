/*
 * Holds the shared header fields, name/value parameters and addon groups of a custom request and
 * converts them to and from a transport IMessage made by an IMessageFactory. toMessage writes each
 * non-null field under its numeric tag and nests parameters and addons as field group lists. fill,
 * and update which calls it, read the same tags back after a reset. reset sets the defaults that
 * both constructors, copy, deepCopy and fill start from, so the trading session ID and sub ID are
 * non-null until a caller or fill changes them. Concrete subclasses supply getType(), whose code
 * becomes the message type and whose label heads toString.
 */
package com.pridaria.fix.custom;

import com.pridaria.fix.UTCTimestamp;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Concrete subclasses must provide getType(); toMessage, copy, deepCopy and toString all call it.
 */
public abstract class AFXCMMessage implements ITransportable {

    public static final String RESPONSEECODING_DAS = "DAS";
    public static final String RESPONSEECODING_DS = "DS";
    public static final String RESPONSEECODING_RE = "RE";

    private String msTestReqID = null;
    private String msTradingSessionID = null;
    private String msTradingSessionSubID = null;
    /**
     * Parameter names mapped to string values, created lazily as a Hashtable by setParam; null or
     * empty means toMessage writes no tag 9016.
     */
    private Map mParams = null;
    private String msFXCMCommandID = null;
    /**
     * Addon objects, created lazily as a Vector by addAddon; setAddons may install any List, but
     * toMessage casts every element to Addon.
     */
    private List mAddons = null;
    private String mDBAlias = null;
    private String mEntityCode = null;
    private String mResponseEncoding = null;
    private String mRequestBusID = null;
    private String mMessageBusID = null;
    private String mDatabaseBusID = null;
    private String mCustomBusID = null;
    private String mRequestorID = null;
    private String mSessionID = null;
    /**
     * Null makes toMessage stamp the current time under tag 60; a timestamp whose getTime() is 0
     * makes it omit tag 60.
     */
    protected UTCTimestamp mTransactTime;
    /**
     * Creation time in milliseconds, set once per instance; reset, copy, deepCopy and fill leave
     * it alone, so a copy gets its own construction time.
     */
    private long mMakingTime = System.currentTimeMillis();

    /**
     * Basic Constructor.
     */
    public AFXCMMessage() {
        // Field initializers leave everything null, and reset then applies the trading session
        // defaults.
        this.reset();
    }

    /**
     * Passes null for every override, so the request ID and trading session values come from the
     * fields and the session from getSessionID().
     */
    public IMessage toMessage(String theSession, IMessageFactory theFactory) {
        return this.toMessage(theSession, null, null, null, 0, theFactory);
    }

    /**
     * Builds the transport message; null arguments fall back to the values
     * held by this message.
     */
    public IMessage toMessage(String theSession,
            String strTradingSessionID, String theTradingSessionSubID,
            String strRequestID, int intNull, IMessageFactory theFactory) {
        // Each value falls back on its own. For example, theSession "S2" with strRequestID null
        // builds the message for S2 and writes the stored msTestReqID under tag 112, if that is
        // set.
        String strRequestIDToUse = strRequestID;
        if (strRequestIDToUse == null) {
            strRequestIDToUse = this.msTestReqID;
        }
        String strTradingSessionIDToUse = strTradingSessionID;
        if (strTradingSessionIDToUse == null) {
            strTradingSessionIDToUse = this.msTradingSessionID;
        }
        String strTradingSessionSubIDToUse = theTradingSessionSubID;
        if (strTradingSessionSubIDToUse == null) {
            strTradingSessionSubIDToUse = this.msTradingSessionSubID;
        }
        String strSession = theSession;
        if (strSession == null) {
            strSession = this.getSessionID();
        }
        // The message is created first and every tag is then set on it; when both the argument and
        // the stored session ID are null, null is passed to the factory as the session.
        IMessage theMessage = theFactory.createMessage(strSession,
                this.getType().getCode());
        if (strRequestIDToUse != null) {
            theMessage.setValue("112", strRequestIDToUse);
        }
        // The check is on the value in use, the argument or else the stored value: tag 336 is
        // written whenever that value is not null. Tag 625 follows the same rule.
        if (strTradingSessionIDToUse != null) {
            theMessage.setValue("336",
                    strTradingSessionIDToUse);
        }
        if (strTradingSessionSubIDToUse != null) {
            theMessage.setValue("625",
                    strTradingSessionSubIDToUse);
        }
        String strCmd = this.msFXCMCommandID;
        if (strCmd != null) {
            theMessage.setValue("9028", strCmd);
        }
        // Each entry becomes its own group, with the name under 9017 and the value under 9018, and
        // the whole list goes under 9016. With a Hashtable the groups follow its iteration order,
        // not insertion order.
        if (this.mParams != null && this.mParams.size() > 0) {
            IFieldGroupList theParams = theFactory.createFieldGroupList();
            Iterator theIterator = this.mParams.keySet().iterator();
            while (theIterator.hasNext()) {
                IFieldGroup theParam = theFactory.createFieldGroup();
                String strName = (String) theIterator.next();
                String strValue = (String) this.mParams.get(strName);
                theParam.setValue("9017", strName);
                theParam.setValue("9018", strValue);
                theParams.put(theParam);
            }
            theMessage.setValue("9016", theParams);
        }
        // The addon list goes under tag 9055, one group per Addon, built by Addon.toGroup with the
        // same factory.
        if (this.mAddons != null && this.mAddons.size() > 0) {
            IFieldGroupList theAddons = theFactory.createFieldGroupList();
            Iterator theIterator = this.mAddons.iterator();
            while (theIterator.hasNext()) {
                Addon theAddon = (Addon) theIterator.next();
                theAddons.put(theAddon.toGroup(theFactory));
            }
            theMessage.setValue("9055", theAddons);
        }
        if (this.mDBAlias != null) {
            theMessage.setValue("9057", this.mDBAlias);
        }
        if (this.mEntityCode != null) {
            theMessage.setValue("9058", this.mEntityCode);
        }
        String strEncoding = this.mResponseEncoding;
        if (strEncoding != null) {
            theMessage.setValue("9059", strEncoding);
        }
        String strRequestBusID = this.mRequestBusID;
        if (strRequestBusID != null) {
            theMessage.setValue("9032", strRequestBusID);
        }
        String strMessageBusID = this.mMessageBusID;
        if (strMessageBusID != null) {
            theMessage.setValue("9033", strMessageBusID);
        }
        String strDatabaseBusID = this.mDatabaseBusID;
        if (strDatabaseBusID != null) {
            theMessage.setValue("9034",
                    strDatabaseBusID);
        }
        String strCustomBusID = this.mCustomBusID;
        if (strCustomBusID != null) {
            theMessage.setValue("9035", strCustomBusID);
        }
        String strRequestorID = this.mRequestorID;
        if (strRequestorID != null) {
            theMessage.setValue("9037", strRequestorID);
        }
        // Three cases: mTransactTime null writes the current time; a set time with getTime() of 0
        // writes no tag 60; any other time is written with milliseconds.
        if (this.mTransactTime != null) {
            if (this.getTransactTime().getTime() != 0) {
                theMessage.setValue("60",
                        this.getTransactTime().toStringMs());
            }
        } else {
            theMessage.setValue("60",
                    new UTCTimestamp().toStringMs());
        }
        return theMessage;
    }

    /**
     * Copy constructor.
     */
    public AFXCMMessage(AFXCMMessage theOriginal) {
        // copy runs reset itself, and its boolean result is dropped here.
        this.reset();
        this.copy(theOriginal);
    }

    /**
     * Creates a Vector on first use; after copy the list may be the original's, so the addon is
     * then added to both messages.
     */
    public void addAddon(Addon theAddon) {
        if (this.mAddons == null) {
            this.mAddons = new Vector();
        }
        this.mAddons.add(theAddon);
    }

    /**
     * Copy.
     */
    public boolean copy(AFXCMMessage theOriginal) {
        // Shallow copy: mParams and mAddons end up as the same objects as in theOriginal, so later
        // setParam or addAddon calls on either message change both. It returns isValid(), which in
        // this class is always true.
        this.reset();
        this.msTestReqID = theOriginal.msTestReqID;
        this.msTradingSessionID = theOriginal.msTradingSessionID;
        this.msTradingSessionSubID = theOriginal.msTradingSessionSubID;
        this.msFXCMCommandID = theOriginal.msFXCMCommandID;
        this.mParams = theOriginal.mParams;
        this.mAddons = theOriginal.mAddons;
        this.mDBAlias = theOriginal.mDBAlias;
        this.mEntityCode = theOriginal.mEntityCode;
        this.mResponseEncoding = theOriginal.mResponseEncoding;
        this.mRequestBusID = theOriginal.mRequestBusID;
        this.mMessageBusID = theOriginal.mMessageBusID;
        this.mDatabaseBusID = theOriginal.mDatabaseBusID;
        this.mCustomBusID = theOriginal.mCustomBusID;
        this.mRequestorID = theOriginal.mRequestorID;
        this.mSessionID = theOriginal.mSessionID;
        // The transact time is carried over only when both messages report equal types, and then
        // as a new UTCTimestamp. Otherwise it stays null from reset, and toMessage will stamp the
        // current time.
        if (this.getType().equals(theOriginal.getType())) {
            if (theOriginal.mTransactTime != null) {
                this.mTransactTime = new UTCTimestamp(theOriginal.mTransactTime);
            }
        }
        return this.isValid();
    }

    /**
     * Deep copy: parameters and addons are cloned rather than shared.
     */
    public boolean deepCopy(AFXCMMessage theOriginal) {
        // Same field-by-field copy as copy, except that the parameter map and the addon list are
        // new objects, so the two messages can be changed independently.
        this.reset();
        this.msTestReqID = theOriginal.msTestReqID;
        this.msTradingSessionID = theOriginal.msTradingSessionID;
        this.msTradingSessionSubID = theOriginal.msTradingSessionSubID;
        this.msFXCMCommandID = theOriginal.msFXCMCommandID;
        // A Hashtable is cloned; any other Map is copied into a new HashMap.
        if (theOriginal.mParams != null) {
            if (theOriginal.mParams instanceof Hashtable) {
                this.mParams = (Map) ((Hashtable) theOriginal.mParams).clone();
            }
            else {
                this.mParams = new HashMap(theOriginal.mParams);
            }
        }
        if (theOriginal.mAddons != null) {
            // The list is always a new Vector, whatever List type theOriginal used, and each Addon
            // is cloned so that addons do not share parameter maps.
            this.mAddons = new Vector();
            Iterator theIterator = theOriginal.mAddons.iterator();
            while (theIterator.hasNext()) {
                Addon theOldAddon = (Addon) theIterator.next();
                Addon theNewAddon = (Addon) theOldAddon.clone();
                this.mAddons.add(theNewAddon);                
            }
        }

        this.mDBAlias = theOriginal.mDBAlias;
        this.mEntityCode = theOriginal.mEntityCode;
        this.mResponseEncoding = theOriginal.mResponseEncoding;
        this.mRequestBusID = theOriginal.mRequestBusID;
        this.mMessageBusID = theOriginal.mMessageBusID;
        this.mDatabaseBusID = theOriginal.mDatabaseBusID;
        this.mCustomBusID = theOriginal.mCustomBusID;
        this.mRequestorID = theOriginal.mRequestorID;
        this.mSessionID = theOriginal.mSessionID;
        if (this.getType().equals(theOriginal.getType())) {
            if (theOriginal.mTransactTime != null) {
                this.mTransactTime = new UTCTimestamp(theOriginal.mTransactTime);
            }
        }
        return this.isValid();
    }

    /**
     * Update the contents of this message using the content
     * of the specified message.
     */
    public boolean fill(IMessage theMessage) {
        // A null message returns false before reset, leaving this message unchanged.
        if (theMessage == null) {
            return false;
        }
        // Reset first so that parameters, addons and transact time from earlier content do not
        // survive when the incoming message lacks tags 9016, 9055 or 60. Each scalar setter below
        // overwrites its field, including the trading session defaults.
        this.reset();
        this.setSessionID(theMessage.getSessionID());
        this.setTradingSessionID(
                theMessage.getValueString("336"));
        this.setTradingSessionSubID(
                theMessage.getValueString("625"));
        this.setTestReqID(
                theMessage.getValueString("112"));
        this.setFXCMCommandID(
                theMessage.getValueString("9028"));
        // Tag 60 is parsed only when present; otherwise mTransactTime stays null from reset.
        String strValue = theMessage.getValueString("60");
        if (strValue != null) {
            this.setTransactTime(new UTCTimestamp(strValue));
        }
        IFieldGroupList theParams =
                theMessage.getValueList("9016");
        if (theParams != null) {
            String strName;
            boolean bSIDIncluded = false;
            List theFields = theParams.getFields();
            int iLen = theFields.size();
            for (int i = 0; i < iLen; i++) {
                IFieldGroup theParam = (IFieldGroup) theFields.get(i);
                strName = theParam.getValueString(
                        "9017");
                strValue = theParam.getValueString(
                        "9018");
                // A parameter named SID in any letter case is rewritten. With session ID "S1", an
                // incoming SID "abc" is stored as "S1", while an incoming empty SID stays "". It
                // is stored under the incoming spelling of the name.
                if (strName.equalsIgnoreCase("SID")) {
                    if (strValue.length() > 0) {
                        strValue = this.getSessionID();
                    }
                    bSIDIncluded = true;
                }
                this.setParam(strName, strValue);
            }
            // When no SID parameter arrived, one is added with the session ID, and setParam turns
            // a null session ID into "". So after a successful fill the parameters hold an SID
            // entry in some letter case.
            if (!bSIDIncluded) {
                this.setParam("SID", this.getSessionID());
            }
        }
        else {
            this.setParam("SID", this.getSessionID());
        }
        IFieldGroupList theAddons =
                theMessage.getValueList("9055");
        // The addon list is rebuilt only when tag 9055 is present, with each group read through
        // Addon.fill; otherwise mAddons stays null.
        if (theAddons != null) {
            this.mAddons = new Vector();
            List theFields = theAddons.getFields();
            int iLen = theFields.size();
            for (int i = 0; i < iLen; i++) {
                IFieldGroup theParam = (IFieldGroup) theFields.get(i);
                Addon theAddon = new Addon();
                theAddon.fill(theParam);
                this.mAddons.add(theAddon);
            }
        }
        this.setDBAlias(
                theMessage.getValueString("9057"));
        this.setEntityCode(
                theMessage.getValueString("9058"));
        this.setResponseEncoding(
                theMessage.getValueString("9059"));
        this.setRequestBusID(
                theMessage.getValueString("9032"));
        this.setMessageBusID(
                theMessage.getValueString("9033"));
        this.setDatabaseBusID(
                theMessage.getValueString("9034"));
        this.setCustomBusID(
                theMessage.getValueString("9035"));
        this.setRequestorID(
                theMessage.getValueString("9037"));
        // Returns true whenever the message is non-null.
        return true;
    }

    public List getAddons() {
        return this.mAddons;
    }

    public String getCustomBusID() {
        return this.mCustomBusID;
    }

    public String getDBAlias() {
        return this.mDBAlias;
    }

    public String getDatabaseBusID() {
        return this.mDatabaseBusID;
    }

    public String getEntityCode() {
        return this.mEntityCode;
    }

    public String getFXCMCommandID() {
        return this.msFXCMCommandID;
    }

    public long getMakingTime() {
        return this.mMakingTime;
    }

    public String getMessageBusID() {
        return this.mMessageBusID;
    }

    /**
     * Returns null when there is no map, when the name is null, or when the name is absent.
     */
    public String getParam(String strName) {
        String strResult = null;
        if (this.mParams != null && strName != null) {
            strResult = (String) this.mParams.get(strName);
        }
        return strResult;
    }

    /**
     * Returns the live map, not a copy, so changes to it show in toMessage and toString.
     */
    public Map getParams() {
        return this.mParams;
    }

    public String getRequestBusID() {
        return this.mRequestBusID;
    }

    /**
     * Same field as getTestReqID, written under tag 112.
     */
    public String getRequestID() {
        return this.getTestReqID();
    }

    public String getRequestorID() {
        return this.mRequestorID;
    }

    public String getResponseEncoding() {
        return this.mResponseEncoding;
    }

    public String getSessionID() {
        return this.mSessionID;
    }

    public String getTestReqID() {
        return this.msTestReqID;
    }

    public String getTradingSessionID() {
        return this.msTradingSessionID;
    }

    public String getTradingSessionSubID() {
        return this.msTradingSessionSubID;
    }

    public UTCTimestamp getTransactTime() {
        return this.mTransactTime;
    }

    /**
     * @return the validity of this message.
     */
    public boolean isValid() {
        // Always true here; copy and deepCopy return this value.
        return true;
    }

    /**
     * Reset.
     */
    public void reset() {
        // Every field except mMakingTime is reset. The trading session ID gets a fixed default and
        // the sub ID an empty string, so a fresh message writes tags 336 and 625, the latter
        // empty.
        this.msTestReqID = null;
        this.msTradingSessionID = "FXCM";
        this.msTradingSessionSubID = "";
        this.mParams = null;
        this.msFXCMCommandID = null;
        this.mAddons = null;
        this.mDBAlias = null;
        this.mEntityCode = null;
        this.mResponseEncoding = null;
        this.mRequestBusID = null;
        this.mMessageBusID = null;
        this.mDatabaseBusID = null;
        this.mCustomBusID = null;
        this.mRequestorID = null;
        this.mSessionID = null;
        this.mTransactTime = null;
    }

    public void setAddons(List theAddons) {
        this.mAddons = theAddons;
    }

    public void setCustomBusID(String strCustomBusID) {
        this.mCustomBusID = strCustomBusID;
    }

    public void setDBAlias(String strDBAlias) {
        this.mDBAlias = strDBAlias;
    }

    public void setDatabaseBusID(String strDatabaseBusID) {
        this.mDatabaseBusID = strDatabaseBusID;
    }

    public void setEntityCode(String strEntityCode) {
        this.mEntityCode = strEntityCode;
    }

    public void setFXCMCommandID(String strCmdID) {
        this.msFXCMCommandID = strCmdID;
    }

    public void setMessageBusID(String strMessageBusID) {
        this.mMessageBusID = strMessageBusID;
    }

    /**
     * A null name is ignored and a null value is stored as "", because the Hashtable created here
     * rejects null values. An existing name is overwritten.
     */
    public void setParam(String strName, String strValue) {
        if (strName != null) {
            if (this.mParams == null) {
                this.mParams = new Hashtable();
            }
            if (strValue == null) {
                this.mParams.put(strName, "");
            }
            else {
                this.mParams.put(strName, strValue);
            }
        }
    }

    /**
     * Installs the caller's map as it is. Later setParam calls write into it, and deepCopy copies
     * any non-Hashtable map into a HashMap.
     */
    public void setParams(Map theParams) {
        this.mParams = theParams;
    }

    public void setRequestBusID(String strRequestBusID) {
        this.mRequestBusID = strRequestBusID;
    }

    public void setRequestorID(String strRequestorID) {
        this.mRequestorID = strRequestorID;
    }

    public void setResponseEncoding(String strResponseEncoding) {
        this.mResponseEncoding = strResponseEncoding;
    }

    public void setSessionID(String strSessionID) {
        this.mSessionID = strSessionID;
    }

    public void setTestReqID(String strTestReqID) {
        this.msTestReqID = strTestReqID;
    }

    public void setTradingSessionID(String theSessionID) {
        this.msTradingSessionID = theSessionID;
    }

    public void setTradingSessionSubID(String theSubSessionID) {
        this.msTradingSessionSubID = theSubSessionID;
    }

    public void setTransactTime(UTCTimestamp theTransactTime) {
        this.mTransactTime = theTransactTime;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Example shape: "<label> msTestReqID=R1,msTradingSessionID=...,mParams={
        // SID=S1;a=1},mAddons={[...]},...,mTransactTime=null"; the parameter and addon parts
        // appear only when non-empty.
        StringBuffer theBuffer = new StringBuffer();
        theBuffer.append(this.getType().getLabel());
        theBuffer.append(" msTestReqID=");
        theBuffer.append(this.msTestReqID);
        theBuffer.append(",msTradingSessionID=");
        theBuffer.append(this.msTradingSessionID);
        theBuffer.append(",msTradingSessionSubID=");
        theBuffer.append(this.msTradingSessionSubID);
        theBuffer.append(",msFXCMCommandID=");
        theBuffer.append(this.msFXCMCommandID);
        if (this.mParams != null && this.mParams.size() > 0) {
            char c;
            theBuffer.append(",mParams={");
            // The first entry is preceded by a space and each later one by ';', so two parameters
            // print as " SID=S1;a=1".
            c = ' ';
            Iterator theIterator = this.mParams.keySet().iterator();
            while (theIterator.hasNext()) {
                theBuffer.append(c);
                String strName = (String) theIterator.next();
                theBuffer.append(strName);
                theBuffer.append('=');
                theBuffer.append(this.mParams.get(strName));
                c = ';';
            }
            theBuffer.append("}");
        }
        if (this.mAddons != null && this.mAddons.size() > 0) {
            theBuffer.append(",mAddons={");
            Iterator theIterator = this.mAddons.iterator();
            while (theIterator.hasNext()) {
                theBuffer.append('[');
                Object theAddon = theIterator.next();
                theBuffer.append(theAddon);
                theBuffer.append(']');
            }
            theBuffer.append("}");
        }
        theBuffer.append(",mDBAlias=");
        theBuffer.append(this.mDBAlias);
        theBuffer.append(",mEntityCode=");
        theBuffer.append(this.mEntityCode);
        theBuffer.append(",mResponseEncoding=");
        theBuffer.append(this.mResponseEncoding);
        theBuffer.append(",mRequestBusID=");
        theBuffer.append(this.mRequestBusID);
        theBuffer.append(",mMessageBusID=");
        theBuffer.append(this.mMessageBusID);
        theBuffer.append(",mDatabaseBusID=");
        theBuffer.append(this.mDatabaseBusID);
        theBuffer.append(",mCustomBusID=");
        theBuffer.append(this.mCustomBusID);
        theBuffer.append(",mRequestorID=");
        theBuffer.append(this.mRequestorID);
        theBuffer.append(",mSessionID=");
        theBuffer.append(this.mSessionID);
        theBuffer.append(",mTransactTime=");
        if (this.mTransactTime == null) {
            theBuffer.append("null");
        } else {
            theBuffer.append(this.mTransactTime.toStringMs());
        }
        return theBuffer.toString();
    }

    /**
     * Update the contents of this message using the content
     * of the specified message.
     */
    public boolean update(IMessage theMessage) {
        // Behaves exactly as fill, including the reset and the false result for null.
        return this.fill(theMessage);
    }

}
