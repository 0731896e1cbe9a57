/*
 * Drives the client side of a session with a remote server over a UniComm communicator. It covers
 * logon with a password or token, attaching to an existing session ID, posting messages, fetching
 * the user's trading sessions and logging out. Each server exchange is wrapped in a job and queued
 * on a StateMachine, and synchronous calls block on the job reaching jobDone with a timeout.
 * Background jobs for message polling, pinging and keep-alive are queued at construction. Session
 * ID and session state live in the SessionParams base: state 2 after logon or attach, 3 while
 * logout runs, 4 afterwards.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.GenericException;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.messaging.util.AuthenticationException;
import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.ITransportProvider;
import com.pridaria.messaging.util.ITransportSessionEx;
import com.pridaria.messaging.util.pdas.PDasMessageFactory;
import com.pridaria.messaging.util.pdas.TransportProvider;
import com.pridaria.messaging.util.pdas.communicator.ICommStatusListener;
import com.pridaria.messaging.util.pdas.communicator.IMessageReceiver;
import com.pridaria.messaging.util.pdas.communicator.ISessionStatusReceiver;
import com.pridaria.messaging.util.pdas.communicator.UniComm;
import com.pridaria.messaging.util.pdas.statemachine.AJob;
import com.pridaria.messaging.util.pdas.statemachine.JobDasCommand;
import com.pridaria.messaging.util.pdas.statemachine.JobDasMessage;
import com.pridaria.messaging.util.pdas.statemachine.JobDasPinger;
import com.pridaria.messaging.util.pdas.statemachine.JobDasRequest;
import com.pridaria.messaging.util.pdas.statemachine.JobKeepAlive;
import com.pridaria.messaging.util.pdas.statemachine.JobStateEnum;
import com.pridaria.messaging.util.pdas.statemachine.StateMachine;
import com.pridaria.messaging.util.versioning.FXCMVersion;
import com.pridaria.util.Base64t;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

/**
 * Passes itself to UniComm as its callback target, so communicator events arrive in the on*
 * methods here. Subclasses supply stop(), which close() calls between logout and dispose.
 */
public abstract class PDasTransportSession extends SessionParams implements ISessionStatusReceiver, ICommStatusListener, IMessageReceiver,ITransportSessionEx
{

  /**
   * Counter behind getNextID, guarded by mStateLock and wrapped so it stays within 1..134217712.
   */
  protected long mRequestID;
  /**
   * Filled by retrieveTradingSessions and otherwise null. Logon and attach look an entry up by
   * sub-ID and copy its properties into the communicator.
   */
  protected TradingSessionDescEx[] mTSDs;
  /**
   * User ID and kind are reset to 0 at the start of each logon or attach. They are set only from
   * the third and second fields of a state-1 logon response.
   */
  protected int mUserID;
  protected int mUserKind;
  private final Log mLogger = Utils.getLog(PDasTransportSession.class);
  protected Properties mParameters;
  /**
   * Taken from the pdas entry of a server parameter list; a null value never overwrites it.
   */
  protected String mServerVersion;
  /**
   * Defaults are 3 attempts and 10000 ms, replaced only through setCommunicatorReconnect.
   */
  protected int mNoReconnectAttempts;
  protected long mReconnectTimeout;
  protected final ConParams mConParams;
  /**
   * mStateLock guards the request counter and mLogonLock serializes logon and attach. mLogoutLock
   * makes the state check and change in logout happen as one step.
   */
  protected final Object mStateLock;
  protected final Object mLogonLock;
  protected final Object mLogoutLock;
  protected final UniComm mUniComm;
  /**
   * Runs every request, command and background job over mUniComm. logout cancels its waiting jobs
   * and dispose shuts it down.
   */
  protected final StateMachine mStateMachine;
  protected Random mRandom;
  protected JobDasMessage mJobDasMessage;
  protected JobDasPinger mJobDasPinger;
  protected JobKeepAlive mJobKeepAlive;
  /**
   * Maximum wait in ms for each logon round-trip and for retrieveTradingSessions. Read from option
   * login-timeout, default 180000.
   */
  protected final long mLoginTimeout;
  /**
   * Delay handed to the message job by force(). A negative value turns force() into a no-op, and
   * values sent by the server can only lower it.
   */
  protected long mForceMessagesDelay;

  public void force()
  {
    // Forcing is skipped entirely while the delay is negative.
    if (this.mForceMessagesDelay >= 0L)
      force(this.mForceMessagesDelay);
  }

  /**
   * Only password, connection and user name are checked here, and none of them is sent before the
   * communicator is opened. The private logon adds request IDs and client parameters to this
   * message.
   */
  public String logon(String connection, String session, String subSession, String userName, String password, String appCode, String pinParams) throws GenericException
  {
    if ((password == null) || (connection == null) || (userName == null))
    {
      updateStatus(-2, 4);
      throw new AuthenticationException("Login failed.");
    }
    IMessage loginMessage = getMessageFactory().createMessage(null, "BE");
    loginMessage.setValue("553", userName);
    loginMessage.setValue("554", password);
    return logon(loginMessage, connection, session, subSession, appCode, pinParams);
  }

  /**
   * Token variant of logon: only token and connection are checked. The message carries the token
   * instead of a user name and password.
   */
  public String logonOpenToken(String connection, String session, String subSession, String token, String appCode, String pinParams) throws GenericException
  {
    if ((token == null) || (connection == null))
    {
      updateStatus(-2, 4);
      throw new AuthenticationException("Login failed.");
    }
    IMessage loginMessage = getMessageFactory().createMessage(null, "BE");
    loginMessage.setValue("556", token);
    return logon(loginMessage, connection, session, subSession, appCode, pinParams);
  }

  /**
   * The receive and send callbacks turn communicator progress into updateStatus calls. The
   * percentage overloads pass the given value through as the second argument.
   */
  public void onReceived()
  {
    updateStatus(0, 5);
  }

  public void onReceiving()
  {
    updateStatus(3, 0);
  }

  public void onReceived(int percents)
  {
    updateStatus(0, percents);
  }

  public void onReceiving(int percents)
  {
    updateStatus(3, percents);
  }

  /**
   * Delegates to the polling job created in the constructor, so it is callable before logon too.
   */
  public void force(long iDelay)
  {
    this.mJobDasMessage.force(iDelay);
  }

  public String logonOpenToken(String connection, String session, String subSession, String token, String appCode) throws GenericException
  {
    return logonOpenToken(connection, session, subSession, token, appCode, null);
  }

  /**
   * Holds mLogonLock for the whole exchange so concurrent logon or attach calls cannot interleave
   * session fields. It pushes the trading session's properties into the communicator, opens it and
   * sends the login request. It then loops: wait up to mLoginTimeout, let processResponse parse
   * the reply, and poll again until the server reports completion. Every failure reports status
   * -2, 4 and throws. Success stamps activity times, sets state 2 and returns the session ID.
   */
  private String logon(IMessage loginMessage, String connection, String session, String subSession, String appCode, String pinValue) throws GenericException
  {
    synchronized (this.mLogonLock)
    {
      // Clearing the old ID makes getNextRequestID build a NewSession- ID for the first request.
      setSessionID(null);
      setTradingSessionID(session);
      setTradingSessionSubID(subSession);
      TradingSessionDesc tsd = TradingSessionDescEx.getTSDBySubID(this.mTSDs, subSession);
      if (tsd != null)
      {
        Map properties = tsd.getProperties();
        if (properties != null)
        {
          // Copies each property with both key and value present into the communicator before it
          // is opened; pairs with a null side are skipped.
          Iterator keys = properties.keySet().iterator();
          while (keys.hasNext())
          {
            String key = (String)keys.next();
            String value = (String)properties.get(key);
            if ((key == null) || (value == null)) {
              continue;
            }
            this.mUniComm.setParam(key, value);
          }

        }

      }

      // Cleared so a failed logon never leaves a previous user's ID or kind visible.
      this.mUserKind = 0;
      this.mUserID = 0;
      updateStatus(this.mConParams.msName, "HTTP", this.mConParams.mbUseSecure ? "S" : "", 1, 9, this.mConParams.mbUseSecure);
      try
      {
        openCommunicator();
      }
      catch (GenericException ex)
      {
        // Status is reported before rethrowing so listeners see the failure as well as the caller.
        updateStatus(-2, 4);
        throw ex;
      }
      String msgID;

      msgID = getNextRequestID();
      // The same request ID goes into both fields of the login message.
      loginMessage.setValue("923", msgID);
      loginMessage.setValue("112", msgID);
      loginMessage.setValue("924", 1);

      // Client parameters travel as groups with the name in 9017 and the value in 9018, collected
      // into one list stored in 9016.
      IFieldGroupList fl = getMessageFactory().createFieldGroupList();

      IFieldGroup fc = getMessageFactory().createFieldGroup();
      fc.setValue("9017", "aClientTransport");
      fc.setValue("9018", new FXCMVersion().toString());
      fl.put(fc);

      fc = getMessageFactory().createFieldGroup();
      fc.setValue("9017", "MessageFlags");
      fc.setValue("9018", Long.toString(this.mConParams.mlMsgFlags));
      fl.put(fc);

      // The PIN comes from the PIN entry of the parsed pinParams. When pinParams is null or has no
      // PIN, no PIN group is sent.
      if (pinValue != null)
      {
        Map params = Util.parseParams(pinValue);
        String pin = (String)params.get("PIN");
        if (pin != null)
        {
          try {
            // Sends the Base64 text of the MD5 digest of the PIN bytes in the platform default
            // charset. Any failure is only logged, and logon continues without the PIN group.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(pin.getBytes());
            byte[] digestBytes = digest.digest();
            digestBytes = Base64t.encode(digestBytes);

            fc = getMessageFactory().createFieldGroup();
            fc.setValue("9017", "aPIN");
            fc.setValue("9018", new String(digestBytes));
            fl.put(fc);
          }
          catch (Exception ex) {
            this.mLogger.error("", ex);
          }
        }
      }

      if (this.mLogger.isDebugEnabled())
        this.mLogger.debug(" mConParams.getOptionalParamters():\n" + this.mConParams.getOptionalParamters());
      // The address is the configured value, then the local host name, each followed by a
      // semicolon: value X and host pc1 give X;pc1;. If the host lookup fails the text stays X;,
      // because the first semicolon is appended before the lookup.
      String addr = this.mConParams.getOptionalParameter("client-connection-factory", "INCORRECT Hosts.jsp");
      try
      {
        addr = addr + ";";
        InetAddress localhost = InetAddress.getLocalHost();
        addr = addr + localhost.getHostName();
        addr = addr + ";";
      }
      catch (Exception q)
      {
      }

      // An fcaddr system property replaces the whole address built above.
      if (System.getProperty("fcaddr") != null)
        addr = System.getProperty("fcaddr");

      fc = getMessageFactory().createFieldGroup();
      fc.setValue("9017", "aRemoteAddress");
      fc.setValue("9018", addr);
      fl.put(fc);

      fc = getMessageFactory().createFieldGroup();
      fc.setValue("9017", "aRemoteAppName");
      fc.setValue("9018", this.mConParams.getOptionalParameter("com.pridaria.messaging.IConnectionManager.Agent", "JAVA-API"));
      fl.put(fc);

      fc = getMessageFactory().createFieldGroup();
      fc.setValue("9017", "aRemoteAppCode");
      fc.setValue("9018", appCode);
      fl.put(fc);

      fc = getMessageFactory().createFieldGroup();
      fc.setValue("9017", "asynch");
      fc.setValue("9018", "yes");
      fl.put(fc);

      loginMessage.setValue("9016", fl);

      // The first round sends the login message; later rounds send the follow-up message built
      // below.
      JobDasRequest job = new JobDasRequest(this, loginMessage);
      IMessage responce = null;
      boolean logonComplete;
      do
      {
        this.mStateMachine.addJob(job);
        // If the job does not reach jobDone within mLoginTimeout, the whole logon is aborted.
        if (!job.wait(JobStateEnum.jobDone, this.mLoginTimeout, true))
        {
          updateStatus(-2, 4);
          throw new AuthenticationException("Login timeout.");
        }
        // processResponse returns false while the server reports logon in progress, after storing
        // the interim session ID.
        logonComplete = processResponse(job);

        // A reply without a session ID fails even when processResponse reported completion, for
        // example state 0 with no usable text.
        if (getSessionID() == null)
        {
          updateStatus(-2, 4);
          throw new AuthenticationException("Login Failed");
        }

        // Re-read every round; a non-numeric logon-polling-interval makes Long.parseLong throw out
        // of logon.
        long checkInterval = Long.parseLong(this.mConParams.getOptionalParameter("logon-polling-interval", "500"));
        // In a do-while, continue jumps to the loop test, which ends the loop because logon is
        // complete.
        if (logonComplete)
          continue;
        try
        {
          // Pauses between polls; an interruption is swallowed and polling goes on.
          Thread.sleep(checkInterval);
        }
        catch (Exception q)
        {
        }
        // The follow-up message is built once and reused. It carries the user name from the login
        // message, the interim session ID and 0 in 924, and only its request IDs change per round.
        if (responce == null)
        {
          responce = getMessageFactory().createMessage(null, "BE");
          responce.setValue("553", loginMessage.getValueString("553"));
          responce.setSessionID(getSessionID());
          responce.setValue("924", 0);
        }
        msgID = getNextRequestID();
        responce.setValue("923", msgID);
        responce.setValue("112", msgID);
        job = new JobDasRequest(this, responce);
      }

      while (!logonComplete);
      if (this.mLogger.isDebugEnabled())
        this.mLogger.debug("Logon SID=" + getSessionID());
      // Both activity timestamps start at the moment logon completes.
      setLastInActivity(System.currentTimeMillis());
      setLastOutActivity(System.currentTimeMillis());
      setSessionState(2);
      pinValue = getSessionID();
      return pinValue;
    }
  }

  public String logon(String connection, String session, String subSession, String userName, String password, String appCode) throws GenericException
  {
    return logon(connection, session, subSession, userName, password, appCode, null);
  }

  /**
   * Creates the locks, communicator and state machine, and queues the three background jobs at
   * once, before any logon. Intervals are optional parameters in ms: polling-interval 3000,
   * sticking-time 0, session-ping-interval 120000, login-timeout 180000 and force-messages-delay
   * 500. Keep-alive is fixed at 20000. Any non-numeric value makes Long.parseLong throw out of the
   * constructor.
   */
  public PDasTransportSession(ConParams conParams)
  {
    this.mParameters = new Properties();
    this.mServerVersion = null;
    this.mNoReconnectAttempts = 3;
    this.mReconnectTimeout = 10000L;
    this.mConParams = new ConParams(conParams);

    this.mStateLock = new Object();
    this.mLogonLock = new Object();
    this.mLogoutLock = new Object();

    this.mUniComm = new UniComm(this, this, this.mConParams);

    this.mStateMachine = new StateMachine(this.mUniComm);
    this.mRandom = new Random();

    long pollingInterval = Long.parseLong(this.mConParams.getOptionalParameter("polling-interval", "3000"));
    long stickingTime = Long.parseLong(this.mConParams.getOptionalParameter("sticking-time", "0"));
    this.mJobDasMessage = new JobDasMessage(this, pollingInterval, stickingTime);
    this.mStateMachine.addJob(this.mJobDasMessage);

    long pingInterval = Long.parseLong(this.mConParams.getOptionalParameter("session-ping-interval", "120000"));

    this.mJobDasPinger = new JobDasPinger(this, pingInterval);
    this.mStateMachine.addJob(this.mJobDasPinger);

    this.mJobKeepAlive = new JobKeepAlive(this, 20000L);
    this.mStateMachine.addJob(this.mJobKeepAlive);

    this.mLoginTimeout = Long.parseLong(this.mConParams.getOptionalParameter("login-timeout", "180000"));

    this.mForceMessagesDelay = Long.parseLong(this.mConParams.getOptionalParameter("force-messages-delay", "500"));
  }

  /**
   * Exceptions from closing are logged at debug level and never propagate, and the result is
   * always true.
   */
  private boolean closeCommunicator()
  {
    try
    {
      if (this.mUniComm != null)
        this.mUniComm.close();
    }
    catch (Exception e)
    {
      this.mLogger.debug("closeCommunicator unhandled exception", e);
    }
    return true;
  }

  /**
   * Increments under mStateLock and wraps past 134217712 back to 1, so 0 is never returned. For
   * example, 134217712 is followed by 1.
   */
  private long getNextID()
  {
    synchronized (this.mStateLock)
    {
      this.mRequestID += 1L;
      if (this.mRequestID > 134217712L) {
        this.mRequestID = 1L;
      }
      return this.mRequestID;
    }
  }

  /**
   * Milliseconds elapsed since this class was initialized, measured from ciStartTick.
   */
  public static long getTickCount()
  {
    return System.currentTimeMillis() - ciStartTick;
  }

  /**
   * Checks an attach reply the way processResponse checks a logon reply. The job is destroyed
   * first, and a missing reply or a type other than BF reports status -2, 4 and throws. State 1 is
   * success, and its parameter list updates the server version and force delay only when a session
   * ID is set. Any other state throws with the server's 927 text when present, without a status
   * update.
   */
  private void processAttachResponse(JobDasRequest job)throws GenericException
  {
    IFieldGroup pResponceMsg = getMessageFactory().createMessage(job.getResponse());
    job.setState(JobStateEnum.jobDestroy);

    String logoutText = "Session attach failed.";
    if(pResponceMsg == null)
    {
      this.updateStatus(-2, 4);
      throw new AuthenticationException(logoutText);
    }

    String msgType = pResponceMsg.getValueString("35");
    if((msgType == null) || (!msgType.equals("BF")))
    {
      this.updateStatus(-2, 4);
      throw new AuthenticationException(logoutText);
    }

    int logonState = pResponceMsg.getValueInt("926");
    String userText = pResponceMsg.getValueString("927");

    if(logonState == 1)
    {
      if (getSessionID() == null){
        return;
      }
      IFieldGroupList fl = pResponceMsg.getValueList("9016");
      if(fl != null){
        List fields = fl.getFields();
        int i;
        IFieldGroup param;
        String name;
        String value;
        for(i = 0;i<fields.size();i++){
          param = (IFieldGroup)fields.get(i);
          name = param.getValueString("9017");
          value = param.getValueString("9018");
          if( (name == null) || (value == null)){
            continue;
          }
          if( "pdas".equalsIgnoreCase(name) ){
            setServerVersion(value);
          }
            else
            if( "force-messages-delay".equalsIgnoreCase(name) ){
            setForceMessagesDelay(value);
          }
        }
      }
    }
    else
    {
      if(pResponceMsg.getValueString("927") != null)
      {
        userText = pResponceMsg.getValueString("927");
      }

      if(userText != null)
        logoutText = userText;
      throw new AuthenticationException(logoutText);
    }
  }

  /**
   * Parses one logon reply and tells the logon loop whether to stop. The job is destroyed before
   * inspection, and a null reply or non-BF type reports status -2, 4 and throws. State 0 means in
   * progress, state 1 means done, and any other state throws with the server text when present.
   * The 927 text is split on CR and LF, and the second line holds semicolon-separated fields.
   */
  private boolean processResponse(JobDasRequest job) throws GenericException
  {
    String loginText ;
    IFieldGroup pResponceMsg = getMessageFactory().createMessage(job.getResponse());
    job.setState(JobStateEnum.jobDestroy);

    if (pResponceMsg == null) {
      this.updateStatus(-2, 4);
      loginText = "Login failed.";
      throw new AuthenticationException(loginText);
    }

    String msgType = pResponceMsg.getValueString("35");
    if ((msgType == null) || (!msgType.equals("BF"))) {
      this.updateStatus(-2, 4);
      loginText = "Login failed.";
      throw new AuthenticationException(loginText);
    }

    int logonState = pResponceMsg.getValueInt("926");
    String userText = pResponceMsg.getValueString("927");
    int i;
    switch (logonState) {
      case 0:
        // With more than two characters of text, the first field of the second line becomes the
        // interim session ID and false asks for another poll; hdr\r\nS1;x gives S1. Without usable
        // text true is returned, and the caller fails on the missing session ID.
        if ((userText != null) && (userText.length() > 2)){
          StringTokenizer st = new StringTokenizer(userText, "\r\n");
          if (!st.hasMoreTokens()){
            throw new GenericException("Login failed. Unknown format of server response. It is empty");
          }
          String responceHdr = st.nextToken();

          if ((!st.hasMoreTokens()) || ((responceHdr = st.nextToken()).length() == 0)){
            throw new GenericException("Login failed. Unknown format of server response. No message body.");
          }
          st =  new StringTokenizer(responceHdr, ";");
          if (!st.hasMoreTokens()) {
            return true;
          }
          // logon still in progress: keep the session ID and let the caller poll again
          setSessionID(st.nextToken().trim());
          return false;
        }
        return true;
      case 1:
        // Fields of the second line are, in order, session ID, user kind and user ID;
        // hdr\r\nS1;2;345 sets S1, 2 and 345. Fields after the third are ignored, and a
        // non-numeric kind or ID throws GenericException. Without text, a session ID kept from
        // earlier state-0 rounds is used.
        if ((userText != null) && 
          (userText.length() > 2))
        {
          StringTokenizer st = new StringTokenizer(userText, "\r\n");
          if (!st.hasMoreTokens())
            throw new GenericException("Login failed. Unknown format of server response. It is empty");
          String responceHdr = st.nextToken();

          if ((!st.hasMoreTokens()) || ((responceHdr = st.nextToken()).length() == 0)) {
            throw new GenericException("Login failed. Unknown format of server response. No message body.");
          }
          st = new StringTokenizer(responceHdr, ";");
          for (int state = 0; st.hasMoreTokens(); ++state) {
            String value = st.nextToken().trim();
            switch (state) {
              case 0:
                setSessionID(value);
                break;
              case 1:
                try {
                  this.mUserKind = Integer.parseInt(value);
                }
                catch (NumberFormatException q) {
                  throw new GenericException("Login failed. Unknown format of server response. Kind.");
                }
                break;
              case 2:
                try
                {
                  this.mUserID = Integer.parseInt(value);
                }
                catch (NumberFormatException q) {
                  throw new GenericException("Login failed. Unknown format of server response. Id.");
                }
                break;
            }

          }

        }

        // Server parameters apply only once a session ID exists. pdas sets the server version,
        // force-messages-delay may lower the force delay, and other names are ignored.
        if (getSessionID() != null) {
          IFieldGroupList fl = pResponceMsg.getValueList("9016");
          if (fl != null) {
            List fields = fl.getFields();
            for (i = 0; i < fields.size(); ++i) {
              IFieldGroup param = (IFieldGroup)fields.get(i);
              String name = param.getValueString("9017");
              String value = param.getValueString("9018");
              if ((name == null) || (value == null)) {
                continue;
              }
              if ("pdas".equalsIgnoreCase(name))
                setServerVersion(value);
              else if ("force-messages-delay".equalsIgnoreCase(name))
                setForceMessagesDelay(value);
            }
          }
        }
        break;
      default:
        loginText = "Login Failed";
        if (userText != null)
          loginText = userText;
        throw new AuthenticationException(loginText);
    }

    return true;
  }

  /**
   * Maps 0..9 to digit characters and 10..15 to lowercase letters by ASCII offset; 11 gives 98,
   * which is b. Values outside 0..15 yield other characters.
   */
  private static String toHex(int n)
  {
    char[] hex = new char[1];
    if (n < 10)
      hex[0] = ((char)(n + 48));
    else
      hex[0] = ((char)(n + 87));
    return new String(hex);
  }

  /**
   * Reuses a known session ID instead of logging on. It applies the trading session's properties
   * and opens the communicator as logon does, but sends no request and never checks the ID with
   * the server. It always returns true, so failures surface only as exceptions from opening the
   * communicator.
   */
  public boolean attach(String sessionId, String session, String subSession, String appCode, String protocol) throws GenericException
  {
    synchronized (this.mLogonLock)
    {
      setSessionID(null);
      setTradingSessionID(session);
      setTradingSessionSubID(subSession);
      TradingSessionDesc tsd = TradingSessionDescEx.getTSDBySubID(this.mTSDs, subSession);
      if (tsd != null)
      {
        Map properties = tsd.getProperties();
        if (properties != null)
        {
          Iterator keys = properties.keySet().iterator();
          while (keys.hasNext())
          {
            String key = (String)keys.next();
            String value = (String)properties.get(key);
            if ((key == null) || (value == null)) {
              continue;
            }
            this.mUniComm.setParam(key, value);
          }

        }

      }

      this.mUserKind = 0;
      this.mUserID = 0;
      updateStatus(this.mConParams.msName, "HTTP", this.mConParams.mbUseSecure ? "S" : "", 1, 9, this.mConParams.mbUseSecure);
      try
      {
        openCommunicator();
      }
      catch (GenericException ex)
      {
        updateStatus(-2, 4);
        throw ex;
      }
      // Set only after a successful open, so a failed open leaves the ID null from the reset
      // above.
      setSessionID(sessionId);
      setLastInActivity(System.currentTimeMillis());
      setLastOutActivity(System.currentTimeMillis());
      setSessionState(2);
      return true;
    }
  }

  /**
   * Shuts down in a fixed order. Listeners are removed with null arguments, and an open session is
   * logged out, with any error only logged. Then the subclass's stop runs before dispose releases
   * the state machine and communicator.
   */
  public void close()
  {
    removeMessageListener(null);
    try
    {
      if (!isClosed())
        logout();
    }
    catch (Exception e)
    {
      this.mLogger.debug("close logout unknown exception", e);
    }
    removeSessionStatusListener(null);
    stop();
    dispose();
  }

  /**
   * Disposes the state machine before closing the communicator. During close it can run twice:
   * once inside logout and again here.
   */
  public void dispose()
  {
    if (this.mStateMachine != null)
      this.mStateMachine.dispose();
    closeCommunicator();
  }

  public ConParams getConParams()
  {
    return this.mConParams;
  }

  public IMessageFactory getMessageFactory()
  {
    return PDasMessageFactory.getInstance();
  }

  /**
   * With session S1 this gives S1-7. Before a session exists it gives NewSession- followed by the
   * tick count, a random int and the thread name, joined by dashes.
   */
  public String getNextRequestID() {
    if (getSessionID() != null)
      return getSessionID() + "-" + getNextID();
    return "NewSession-" + getTickCount() + "-" + this.mRandom.nextInt() + "-" + Thread.currentThread().getName();
  }

  public String getParameter(String name) {
    return this.mParameters.getProperty(name);
  }

  public String getServerVersion() {
    return this.mServerVersion;
  }

  public String getSessionID()
  {
    return super.getSessionID();
  }

  public ITransportProvider getTransportProvider() {
    return TransportProvider.getInstance();
  }

  public int getUserID()
  {
    return this.mUserID;
  }

  public int getUserKind()
  {
    return this.mUserKind;
  }

  /**
   * Closed means the communicator is not open, whatever the session state says.
   */
  public boolean isClosed()
  {
    return (this.mUniComm == null) || (!this.mUniComm.isOpened());
  }

  public boolean isValid()
  {
    return !isClosed();
  }

  /**
   * Cancels waiting jobs before taking mLogoutLock. Moving the state from 2 to 3 under the lock
   * lets only one caller perform the logout. In any other state the state is just set to 4 and
   * nothing is disposed.
   */
  public void logout()
  {
    this.mStateMachine.cancelWaitingJobs();
    this.mLogger.debug("logout start");
    synchronized (this.mLogoutLock)
    {
      if (getSessionState() != 2)
      {
        setSessionState(4);
        this.mLogger.debug("logout Exit");

        return;
      }
      setSessionState(3);
    }

    // The logout request waits at most one second and its outcome is ignored, as is any exception
    // raised while sending it.
    if (getSessionID() != null)
    {
      updateStatus(5, 13);
      try
      {
        IMessage logoutMessage = getMessageFactory().createMessage(null, "BE");
        String msgID = getNextRequestID();
        logoutMessage.setValue("923", msgID);
        logoutMessage.setValue("112", msgID);
        logoutMessage.setValue("924", 2);

        AJob job = new JobDasRequest(this, logoutMessage);
        this.mStateMachine.addJob(job);
        job.wait(JobStateEnum.jobDone, 1 * 1000, true);
        job.setState(JobStateEnum.jobDestroy);
      }
      catch (Exception e)
      {
        this.mLogger.debug("logout unhandled exeption", e);
      }
    }

    // Closing statuses are sent before the ID is cleared. Resources are then disposed and the
    // state ends at 4.
    if (getSessionID() != null)
    {
      updateStatus(5, 14);
      updateStatus(-1, 14);
      setSessionID(null);
    }

    dispose();
    setSessionState(4);
    this.mLogger.debug("logout end");
  }

  public void onClosed()
  {
    updateStatus(null, null, null, -1, 14, true);
  }

  public void onClosing()
  {
  }

  /**
   * Reports the exception text first, then a second status with 0.
   */
  public void onError(GenericException ex)
  {
    updateStatus(-2, ex.getMessage());
    updateStatus(7, 0);
  }

  public void onOpened()
  {
    updateStatus(0, 12);
  }

  public void onOpening()
  {
  }

  public void onSending()
  {
    updateStatus(2, 1);
  }

  public void onSent()
  {
  }

  /**
   * Logon, attach and retrieveTradingSessions ignore this result and rely on the exception
   * instead.
   */
  public boolean openCommunicator()throws CommunicationException
  {
    return this.mUniComm.open();
  }

  /**
   * Fire-and-forget send. When the communicator is not open or logout has set state 3 or 4, it
   * returns the text send error instead of throwing. Otherwise it stamps the current session ID,
   * queues a command job and returns without waiting for delivery. Any exception while queuing is
   * logged and rethrown as GenericException.
   */
  public String postMessage(IMessage message) throws GenericException
  {
    if ((!this.mUniComm.isOpened()) || (getSessionState()==4) || (getSessionState()==3))
      return "send error";
    try
    {
      message.setSessionID(getSessionID());
      updateStatus(2, 1);

      JobDasCommand job = new JobDasCommand(this, message);
      this.mStateMachine.addJob(job);

      updateStatus(0, 5);
      return "Posted to queue";
    }
    catch (Exception ex)
    {
      this.mLogger.debug("Send Unknown exception", ex);
      throw new GenericException("Send failed");
    }
  }

  /**
   * One-shot request for the user's trading sessions that always closes the session in finally, so
   * a later logon must open the communicator again. The request carries the user name and 5 in
   * 924. Every exception, including AuthenticationException, is logged and rethrown as
   * GenericException with the same message.
   */
  public TradingSessionDesc[] retrieveTradingSessions(String accountID, String userName, String password) throws GenericException
  {
    try
    {
      this.mLogger.debug("pdas: retrieveTradingSessions START");
      setTradingSessionID("");
      setTradingSessionSubID(accountID);
      updateStatus(this.mConParams.msName, "HTTP", this.mConParams.mbUseSecure ? "S" : "", 1, 9, this.mConParams.mbUseSecure);

      // The null checks come after the status update, so listeners see the connecting status
      // before the failure.
      if ((accountID == null) || (userName == null))
      {
        updateStatus(-2, 4);
        throw new AuthenticationException("Login failed.");
      }
      try
      {
        openCommunicator();
      }
      catch (GenericException ex)
      {
        updateStatus(-2, 4);
        throw ex;
      }

      IMessage pRequestMsg = getMessageFactory().createMessage(null, "BE");

      if (this.mLogger.isDebugEnabled())
        this.mLogger.debug("pRequestMsg=" + pRequestMsg);

      String msgID = getNextRequestID();
      pRequestMsg.setValue("923", msgID);
      pRequestMsg.setValue("112", msgID);
      pRequestMsg.setValue("924", 5);
      pRequestMsg.setValue("553", userName);

      JobDasRequest job = new JobDasRequest(this, pRequestMsg);

      this.mStateMachine.addJob(job);

      if (!job.wait(JobStateEnum.jobDone, this.mLoginTimeout, true))
      {
        updateStatus(-2, 4);
        throw new AuthenticationException("Login timeout.");
      }

      IFieldGroup pResponceMsg = job.getResponse();

      job.setState(JobStateEnum.jobDestroy);

      if (pResponceMsg == null)
      {
        updateStatus(-2, 4);
        throw new AuthenticationException("Login failed.");
      }
      String msgType = pResponceMsg.getValueString("35");
      if ((msgType == null) || (!msgType.equals("BF")))
      {
        updateStatus(-2, 4);
        throw new AuthenticationException("Login failed.");
      }
      int logonState = pResponceMsg.getValueInt("926");
      String userText = pResponceMsg.getValueString("927");
      if (this.mLogger.isDebugEnabled()) this.mLogger.debug(" retrieveTradingSessions userText=" + userText);

      if (logonState != 1)
      {
        updateStatus(-2, 4);
        if (userText != null)
          throw new AuthenticationException(userText);
      }
      else
      {
        List accIDs = new ArrayList();

        IFieldGroupList fl = pResponceMsg.getValueList("386");
        if (fl != null)
        {
          List fields = fl.getFields();
          for (int i = 0; i < fields.size(); i++)
          {
            IFieldGroup param = (IFieldGroup)fields.get(i);
            String description = param.getValueString("336");
            String type = param.getValueString("625");
            String extType = param.getValueString("9018");

            // Each entry becomes a descriptor built from type;description;extType; A, B and C give
            // A;B;C. A missing field appears as null in the text through string concatenation.
            TradingSessionDescEx accID = new TradingSessionDescEx(type + ";" + description + ";" + extType);
            accIDs.add(accID);
          }
        }

        // Replaces any earlier array, even with an empty one when the reply lists no entries.
        this.mTSDs = new TradingSessionDescEx[accIDs.size()];
        for (int i = 0; i < accIDs.size(); i++)
        {
          this.mTSDs[i] = ((TradingSessionDescEx)accIDs.get(i));
        }

        fl = pResponceMsg.getValueList("9016");
        if (fl != null)
        {
          List fields = fl.getFields();
          for (int j = 0; j < fields.size(); j++)
          {
            IFieldGroup param = (IFieldGroup)fields.get(j);
            String name = param.getValueString("9017");
            String value = param.getValueString("9018");
          }
        }
      }

      if (this.mTSDs == null)
      {
        updateStatus(-2, 4);
        throw new AuthenticationException("Login failed.");
      }
      TradingSessionDesc[] tradingSessions = this.mTSDs;
      return tradingSessions;
    }
    catch (Exception e)
    {
      this.mLogger.error(e.getMessage(), e);
      throw new GenericException(e.getMessage(), e);
    }
    finally
    {
      close();
    }
  }
  public void setCommunicatorReconnect(int attempts, long timeout) {
    this.mNoReconnectAttempts = attempts;
    this.mReconnectTimeout = timeout;
  }

  /**
   * Accepts the value only if it is lower or the current delay is negative: with 500 current, 200
   * gives 200 while 800 keeps 500. Null is ignored, and non-numeric text throws
   * NumberFormatException.
   */
  public void setForceMessagesDelay(String delay)
  {
    if (delay != null)
    {
      long iDelay = Long.parseLong(delay);
      if ((iDelay < this.mForceMessagesDelay) || (this.mForceMessagesDelay < 0L))
      {
        this.mForceMessagesDelay = iDelay;
      }
    }
  }

  public void setParameter(String name, String value) {
    this.mParameters.put(name, value);
  }

  public void setServerVersion(String value) {
    if (value != null)
      this.mServerVersion = value;
  }

  /**
   * Called by close after logout and before dispose.
   */
  public abstract void stop();

  /**
   * Set when the class is loaded and used as the zero point of getTickCount.
   */
  private static long ciStartTick = System.currentTimeMillis();
}
