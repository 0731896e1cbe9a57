package com.pridaria.fix.other;

import com.pridaria.entity.ACode;
import com.pridaria.entity.ICode;
import com.pridaria.fix.IFixDefs;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.TradingSessionDesc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * User response class.
 */
public class UserResponse implements ITransportable, IFixDefs {

    /**
     * the class type
     */
    public static final ICode OBJ_TYPE = new UserResponseType();
    /**
     * user status
     */
    protected int mUserStatus;
    /**
     * user status text
     */
    protected String mUserStatusText;
    // -------------------------------------------------------------------------
    //  data members
    // -------------------------------------------------------------------------
    private long mMakingTime = System.currentTimeMillis();
    /**
     * user request id
     */
    protected String mUserRequestID;
    /**
     * user request type
     */
    protected int mUserRequestType;
    /**
     * user name
     */
    protected String mUsername;
    /**
     * error details of a rejected request
     */
    protected String mFXCMErrorDetails;
    /**
     * reject reason of a rejected request
     */
    protected int mFXCMRequestRejectReason;
    /**
     * business entity parameters; name,value pairs. usage depends on messages types
     */
    protected Hashtable mParams;
    /**
     * Trading session descriptors
     */
    protected TradingSessionDesc[] mTradingSessionDescs;

    /**
     * Constructor
     */
    public UserResponse () {
        reset();
    }

    /**
     * Fills the trading sessions from a FIX trading sessions list, unless they are already set
     *
     * @param groupList Trading Sessions list coming from a FIX message
     * @return true if there are sessions
     */
    private boolean fillTradingSessions(IFieldGroupList groupList) {
        // Existing descriptors win over the list, including ones just parsed from the status text,
        // so the list is then ignored and true is returned.
        if (mTradingSessionDescs == null && groupList != null) {
            List groups = groupList.getFields();

            for (int i = 0; i < groups.size(); i++) {
                IFieldGroup group = (IFieldGroup) groups.get(i);

                if (mTradingSessionDescs == null) {
                    mTradingSessionDescs = new TradingSessionDesc[1];
                } else {
                    TradingSessionDesc[] old = mTradingSessionDescs;
                    mTradingSessionDescs = new TradingSessionDesc[old.length + 1];
                    for (int z = 0; z < old.length; z++) {
                        mTradingSessionDescs[z] = old[z];
                    }
                }

                //
                // set the trading session as "subID;ID;paramLine"
                //
                String id = group.getValueString("336");
                String subId = group.getValueString("625");
                String paramLine = group.getValueString("9018");
                if (paramLine == null) {
                    paramLine = "";
                }
                // A missing ID or sub ID becomes the literal "null" through string concatenation;
                // a missing param line becomes empty.
                String s = subId + ";" + id + ";" + paramLine;
                mTradingSessionDescs[mTradingSessionDescs.length - 1] = new TradingSessionDesc(s);
            }
        }

        // An empty or absent list leaves the array null and returns false.
        return !(mTradingSessionDescs == null);
    }

    /**
     * Sets the values from a FIX message.
     *
     * @param message FIX message to parse
     * @return true if message was parsed without incidents
     */
    @Override
    public boolean fill(IMessage message) {
        // Clears the previous state so that fields absent from the message do not survive from an
        // earlier fill.
        reset();
        if (message == null) {
            return isValid();
        }

        //
        // Standard FIX information
        //
        setUserRequestID(message.getValueString("923"));
        // The status is set before the status text because setUserStatusText() tests it.
        setUserStatus(message.getValueInt("926"));
        setUsername(message.getValueString("553"));
        // The request type is only read below, so this call parses the text into sessions only if
        // an earlier value of the type was already 5, since reset() leaves the type alone.
        setUserStatusText(message.getValueString("927"));
        setUserRequestType(message.getValueInt("924"));

        //
        // Rejection details
        //
        if (getUserStatus() == 2 ||
                getUserStatus() == 3 ||
                getUserStatus() == 4 ||
                getUserStatus() == 6) {
            setFXCMErrorDetails(message.getValueString("9029"));
            setFXCMRequestRejectReason(message.getValueInt("9025"));
            // In a rejection the status text is an error message, so sessions come only from the
            // 386 list.
            fillTradingSessions(message.getValueList("386"));
        }
        //
        // Or Trading Session information
        //
        else {
            //
            // Standard Trading Session information
            //
            if (!fillTradingSessions(message.getValueList("386"))) {
                //
                // no sessions list - parse the status text instead
                //

                if (getUserRequestType() == 5) {
                    // The request type is known only now, so the status text is parsed here when
                    // the message carried no 386 list.
                    fillTradingSessions();
                }
            }
        }

        //
        // Additional parameters
        //
        IFieldGroupList groupList = message.getValueList("9016");

        if (groupList != null) {
            List groups = groupList.getFields();

            for (int i = 0; i < groups.size(); i++) {
                IFieldGroup group = (IFieldGroup) groups.get(i);

                // A pair with a null name is skipped, a null value is stored as "", and a repeated
                // name keeps the last value.
                setParam(group.getValueString("9017"),
                        group.getValueString("9018"));
            }
        }

        if (message.getSessionID() != null) {
            // This is added after the 9016 pairs, so it replaces any parameter named "SID" from
            // the message.
            setParam("SID", message.getSessionID());
        }

        return isValid();
    }

    /**
     * Converts this object into a FIX message
     *
     * @param sessionID FIX session ID
     * @param msgFact   a factory to create the specific message types
     * @return message created
     */
    @Override
    public IMessage toMessage(String sessionID, IMessageFactory msgFact) {
        // Passing a null request ID makes the other overload use this object's user request ID.
        return toMessage(sessionID, null, null, null, 0, msgFact);
    }

    /**
     * Converts this object into a FIX message
     *
     * @param sessionID    the session ID of the message
     * @param sender       sender comp ID (not used)
     * @param target       target comp ID (not used)
     * @param requestID    the request ID of the message (default: the user request ID of this object)
     * @param msgSeqNumber message sequence number (not used)
     * @param msgFact      a factory to create the specific message types
     * @return the message created
     */
    @Override
    public IMessage toMessage(String sessionID, String sender, String target,
                              String requestID, int msgSeqNumber, IMessageFactory msgFact) {
        if (requestID == null) {
            requestID = getUserRequestID();
        }

        // "BF" matches the code of OBJ_TYPE.
        IMessage m = msgFact.createMessage(sessionID, "BF");

        m.setValue("923", requestID);
        m.setValue("926", getUserStatus());
        m.setValue("553", getUsername());
        m.setValue("924", getUserRequestType());

        //
        // Rejection details
        //
        if (getUserStatus() == 2 ||
                getUserStatus() == 3 ||
                getUserStatus() == 4 ||
                getUserStatus() == 6) {
            String s = getUserStatusText();
            // -1 marks an unset reason; any other reason stands in for missing text, e.g. reason 7
            // gives text "7".
            if (s == null && getFXCMRequestRejectReason() != -1) {
                s = String.valueOf(getFXCMRequestRejectReason());
            }

            if (s != null) {
                m.setValue("927", s);
            }

            // Only non-negative reasons are written, so a reason of -2 appears as text "-2" but
            // 9025 is omitted.
            if (getFXCMRequestRejectReason() >= 0) {
                m.setValue("9025", getFXCMRequestRejectReason());
            }

            if (getFXCMErrorDetails() != null) {
                m.setValue("9029", getFXCMErrorDetails());
            }
        }
        //
        // Or Trading Session information
        //
        else {
            //
            // Standard Trading Session information
            //
            if (getUserRequestType() == 5) {
                //
                // do more - build our string literal
                //
                if (mTradingSessionDescs == null) {
                    // This rebuilds the descriptors from the status text so the 386 group below
                    // can be written.
                    fillTradingSessions();
                    if (getUserStatusText() != null) {
                        m.setValue("927", getUserStatusText());
                    }
                } else {
                    // This text round-trips through fillTradingSessions(): a "0" header line, then
                    // one "subID;ID;name;desc" line per session, e.g.
                    // "0\nS1;I1;N1;D1\nS2;I2;N2;D2\n".
                    String s = "0\n";
                    for (int i = 0; i < mTradingSessionDescs.length; i++) {
                        s += mTradingSessionDescs[i].getSubID() +
                                ";" + mTradingSessionDescs[i].getID() +
                                ";" + mTradingSessionDescs[i].getName() +
                                ";" + mTradingSessionDescs[i].getDesc() + "\n";
                    }
                    m.setValue("927", s);
                }
            } else if (getUserStatusText() != null) {
                m.setValue("927", getUserStatusText());
            }

        }

        if (mTradingSessionDescs != null) {
            IFieldGroupList groups = msgFact.createFieldGroupList();

            for (int i = 0; i < mTradingSessionDescs.length; i++) {
                IFieldGroup newGroup = msgFact.createFieldGroup();

                newGroup.setValue("336", mTradingSessionDescs[i].getID());
                newGroup.setValue("625", mTradingSessionDescs[i].getSubID());
                // The param line travels in 9018, the same tag that fill() reads back.
                newGroup.setValue("9018", mTradingSessionDescs[i].getParamLine());

                groups.put(newGroup);
            }

            m.setValue("386", groups);
        }

        if (mParams != null && !mParams.isEmpty()) {
            IFieldGroupList groups = msgFact.createFieldGroupList();
            // Hashtable order is unspecified, so the 9016 pairs may come out in any order; all
            // keys and values must be Strings or the casts below throw ClassCastException.
            Enumeration e = mParams.keys();

            while (e.hasMoreElements()) {
                IFieldGroup newGroup = msgFact.createFieldGroup();
                String name = (String) e.nextElement();
                String value = (String) mParams.get(name);
                newGroup.setValue("9017", name);
                newGroup.setValue("9018", value);
                groups.put(newGroup);
            }

            m.setValue("9016", groups);
        }

        return m;
    }

    /**
     * Copies the request id, request type, username, parameters and trading session from a request object
     *
     * @param request request used to create the respose
     */
    public UserResponse(UserRequest request) {
        // Runs reset() first, so fields not copied below keep their default values.
        this();

        mUserRequestID = request.getUserRequestID();
        mUserRequestType = request.getUserRequestType();
        mUsername = request.getUsername();
        mParams = request.getParams();
        // Both IDs are required; name and description are both ID followed by sub ID, e.g. "A" and
        // "B" give "AB".
        if (request.getTradingSessionID() != null && request.getTradingSessionSubID() != null) {
            mTradingSessionDescs = new TradingSessionDesc[1];
            mTradingSessionDescs[0] = new TradingSessionDesc(
                    request.getTradingSessionSubID(),
                    request.getTradingSessionID(),
                    request.getTradingSessionID() + request.getTradingSessionSubID(),
                    request.getTradingSessionID() + request.getTradingSessionSubID()
            );
        }
    }

    /**
     * Fills the trading session array from the user status text
     *
     * @return true if sessions were added/created on the array
     */
    private boolean fillTradingSessions() {
        // Any earlier descriptors are discarded even when the text does not parse, leaving the
        // array null and the result false.
        mTradingSessionDescs = null;

        if (getUserStatus() == 1) {
            String s = getUserStatusText();

            // This needs the "0\n" header that toMessage writes; the bare header "0\n" has length
            // 2 and yields nothing.
            if (s != null && s.length() > 2 && s.startsWith("0\n")) {
                Vector <TradingSessionDesc> descVector = new Vector <TradingSessionDesc>();
                StringTokenizer st = new StringTokenizer(s, "\n");
                while (st.hasMoreTokens()) {
                    String str = st.nextToken();
                    // Skips the "0" header line and any one-character line; StringTokenizer
                    // already drops empty lines, so "0\nA;B;C;D\n" yields one descriptor.
                    if (str.length() > 1) {
                        descVector.add(new TradingSessionDesc(str));
                    }
                }

                if (!descVector.isEmpty()) {
                    mTradingSessionDescs = new TradingSessionDesc[descVector.size()];
                    for (int i = 0; i < descVector.size(); i++) {
                        mTradingSessionDescs[i] = descVector.get(i);
                    }
                }
            }
        }
        return !(mTradingSessionDescs == null);
    }

    /**
     * Fills the object from an exception
     *
     * @param throwable exception thrown
     * @return true if the object was completed
     */
    public boolean fill(Throwable throwable) {
        // No reset is done, so the request ID, username and type from earlier stay in place.
        setUserStatus(2);
        setFXCMRequestRejectReason(4);

        //
        // exception message
        //
        if (throwable.getMessage() == null) {
            // A missing message is reported with this fixed text whatever the exception type.
            setUserStatusText("Null pointer exception");
        } else {
            setUserStatusText(throwable.getMessage());
        }

        //
        // exception stack trace
        //
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        try {
            sw.getBuffer().setLength(0);
            throwable.printStackTrace(pw);
            setFXCMErrorDetails(sw.toString());
        } finally {
            try {
                pw.close();
            } catch (Exception e) {
            }
            try {
                sw.close();
            } catch (Exception e) {
            }
        }

        // Always returns true.
        return true;
    }

    //--------------------------------------------------------------------------
    //*********           implementation of ITransportable         *************
    //--------------------------------------------------------------------------

    /**
     * Compares user status, user request id, user status text and username.
     *
     * @param obj an object to be tested
     * @return true if they are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        UserResponse that = (UserResponse) obj;

        if (mUserStatus != that.mUserStatus) {
            return false;
        }
        if (mUserRequestID != null ? !mUserRequestID.equals(that.mUserRequestID) : that.mUserRequestID != null) {
            return false;
        }
        if (mUserStatusText != null ? !mUserStatusText.equals(that.mUserStatusText) : that.mUserStatusText != null) {
            return false;
        }
        if (mUsername != null ? !mUsername.equals(that.mUsername) : that.mUsername != null) {
            return false;
        }

        return true;
    }

    /**
     * Returns error details.
     *
     * @return error details
     */
    public String getFXCMErrorDetails() {
        return mFXCMErrorDetails;
    }

    /**
     * Returns a reject reason
     *
     * @return reject reason
     */
    public int getFXCMRequestRejectReason() {
        return mFXCMRequestRejectReason;
    }

    /**
     * Retrieves the creation time of this object
     *
     * @return the time (long value) this object was created
     */
    @Override
    public long getMakingTime() {
        return mMakingTime;
    }

    /**
     * Returns a parameter (name) value. Specifically created for BF messages
     *
     * @param name parameter name
     * @return parameter value
     */
    public String getParam(String name) {
        return (mParams != null && name != null) ? (String) mParams.get(name) : null;
    }

    /**
     * Returns the BE parameters table
     *
     * @return the BE parameters table
     */
    public Hashtable getParams() {
        return mParams;
    }

    /**
     * Retrieves a request ID, if any, of this object (request object)
     *
     * @return request ID or null if absent
     */
    @Override
    public String getRequestID() {
        return getUserRequestID();
    }

    /**
     * Returns a trading session id, if any
     *
     * @return trading session id
     */
    @Override
    public String getTradingSessionID() {
        // Only the first descriptor is reported.
        return (mTradingSessionDescs != null && mTradingSessionDescs.length > 0) ?
                mTradingSessionDescs[0].getID() : null;
    }

    /**
     * Returns a trading session sub id, if any
     *
     * @return trading session sub id
     */
    @Override
    public String getTradingSessionSubID() {
        return (mTradingSessionDescs != null && mTradingSessionDescs.length > 0) ?
                mTradingSessionDescs[0].getSubID() : null;
    }

    /**
     * Returns trading sessions
     *
     * @return trading sessions
     */
    public TradingSessionDesc[] getTradingSessions() {
        // Parses lazily from the status text; the result can still be null.
        if (mTradingSessionDescs == null) {
            fillTradingSessions();
        }

        return mTradingSessionDescs;
    }

    /**
     * Returns an object type
     *
     * @return the type of the object
     */
    @Override
    public ICode getType() {
        return OBJ_TYPE;
    }

    /**
     * Returns a user request ID
     *
     * @return user request id
     */
    public String getUserRequestID() {
        return mUserRequestID;
    }

    /**
     * Returns request type.
     *
     * @return request type
     */
    public int getUserRequestType() {
        return mUserRequestType;
    }

    /**
     * Returns account/session status
     *
     * @return account/session status
     */
    public int getUserStatus() {
        return mUserStatus;
    }

    /**
     * Returns a status text
     *
     * @return status text
     */
    public String getUserStatusText() {
        return mUserStatusText;
    }

    /**
     * Returns a username
     *
     * @return username
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Returns a hash code value for the object
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        // A constant keeps this consistent with equals(), which compares only four fields, at the
        // cost of every instance sharing one hash bucket.
        return 0;
    }

    /**
     * Checks if the object contents is valid
     *
     * @return always true
     */
    @Override
    public boolean isValid() {
        // Because this is always true, fill(IMessage) always returns true.
        return true;
    }

    /**
     * Resets object to default values
     */
    public void reset() {
        setUserRequestID(null);
        setUserStatus(0);
        setUsername(null);
        setUserStatusText(null);
        mParams = null;
        mTradingSessionDescs = null;
        mFXCMErrorDetails = null;
        // -1 means no reject reason; toMessage tests for it.
        mFXCMRequestRejectReason = -1;
    }

    /**
     * Sets an error details
     *
     * @param errorDetails error details
     */
    public void setFXCMErrorDetails(String errorDetails) {
        mFXCMErrorDetails = errorDetails;
    }

    /**
     * Sets a reject reaons
     *
     * @param reason reject reason
     */
    public void setFXCMRequestRejectReason(int reason) {
        mFXCMRequestRejectReason = reason;
    }

    /**
     * Sets an additional parameter
     *
     * @param name  a parameter name. Ignored if null.
     * @param value a parameter value. Value null is stored as an empty string.
     */
    public void setParam(String name, String value) {
        if (name != null) {
            if (mParams == null) {
                mParams = new Hashtable();
            }

            mParams.put(name, value != null ? value : "");
        }
    }

    /**
     * Sets a parameters table
     *
     * @param params table of additional params (used by specific messages)
     */
    public void setParams(Hashtable params) {
        mParams = params;
    }

    /**
     * Sets a user request ID
     *
     * @param requestID user request ID
     */
    public void setUserRequestID(String requestID) {
        mUserRequestID = requestID;
    }

    /**
     * Sets a user request type
     *
     * @param userRequestType user request type
     */
    public void setUserRequestType(int userRequestType) {
        mUserRequestType = userRequestType;
    }

    /**
     * Sets a user status
     *
     * @param userStatus user status
     */
    public void setUserStatus(int userStatus) {
        mUserStatus = userStatus;
    }

    /**
     * Sets a status text
     *
     * @param textStatus status text
     */
    public void setUserStatusText(String textStatus) {
        mUserStatusText = textStatus;

        // Setting the text re-parses the sessions only when status 1 and request type 5 are
        // already set, so callers must set both before the text.
        if (getUserStatus() == 1 && getUserRequestType() == 5) {
            mTradingSessionDescs = null;
            fillTradingSessions();
        }
    }

    /**
     * Sets a username
     *
     * @param username username
     */
    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Returns string representation of the object
     *
     * @return object as string
     */
    @Override
    public String toString() {
        return "UserResponse" + "{" +
                "mUserRequestID='" + mUserRequestID + '\'' +
                ", mUserStatus=" + mUserStatus +
                ", mUsername='" + mUsername + '\'' +
                ", mUserStatusText='" + mUserStatusText + '\'' +
                ", mParams=" + mParams +
                ", mTradingSessionDescs=" +
                (mTradingSessionDescs == null ? "null" : Arrays.asList(mTradingSessionDescs).toString()) +
                ", mFXCMErrorDetails='" + mFXCMErrorDetails + '\'' +
                ", mFXCMRequestRejectReason=" + mFXCMRequestRejectReason +
                '}';
    }

    /**
     * Updates itself from the message
     *
     * @param message FIX message
     * @return true if updated
     */
    @Override
    public boolean update(IMessage message) {
        // A full refill: fill() resets first, so nothing from the earlier state is merged.
        return fill(message);
    }

    /**
     * Type code of the user response (BF).
     */
    public static class UserResponseType extends ACode {

        /**
         * Default constructor.
         */
        public UserResponseType() {
            // The code "BF" is the message type that toMessage creates.
            super("BF", "UserResponseType", "");
        }
    }
}
