/*
 * Speaks a line-based text protocol over HTTP-style requests to a push server: it opens and
 * rebinds streaming sessions, sends control requests for subscriptions and session teardown, and
 * parses what the server writes back. Each request is built as a map of parameters, sent to a path
 * under the session's control or rebind address through one of two manager objects, and the first
 * answer line is turned into either a returned value or a typed exception. The connection settings
 * are held in one object that the constructor normalizes and that rebindSession later updates.
 * Before any control request, readStreamInfo must read the session header into a SessionInfo,
 * because every request reads its session id and addresses from there. Incoming data lines go
 * through readNotification first and then through parseMessage, which uses decodeUnicode for each
 * field.
 */
package com.soldanor.ls_client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.soldanor.ls_client.SessionManager.SessionInfo;

import unnamed.BandwidthConstraint;
import unnamed.FeedConfig;
import unnamed.PushStreamReader;
import unnamed.RequestTracker;
import unnamed.Subscription4;
import unnamed.TradeEvent;

/**
 * Holds no session state itself; every request method takes the SessionInfo to use, so one client
 * can serve whichever session the caller passes in.
 */
public class PushSessionClient {
    
    /**
     * Receives the raw lines read from the server and connection open and close events, at FINER
     * and FINEST.
     */
    public static Logger streamLogger = Logger.getLogger("com.soldanor.ls_client.stream");
    /**
     * Receives the protocol-level outcome of each exchange, such as request success, session
     * parameters and parsed events.
     */
    public static Logger protocolLogger = Logger.getLogger("com.soldanor.ls_client.protocol");
    
    /**
     * The reference is final, but its fields are not fixed: rebindSession replaces its options,
     * and those options then shape later createSession and rebindSession requests.
     */
    public final FeedConfig connectionDetails;

    /**
     * Used for requests to the control path; readStreamInfo also gives it the server's request
     * limit.
     */
    public final a controlManager = new a();
    /**
     * Used for requests to the send_message path; it gets the same request limit as
     * controlManager.
     */
    public final a messageManager = new a();
    
    /**
     * Throws when no host is set, because every create-session URL is built from the host.
     */
    public PushSessionClient(FeedConfig connectionDetails) throws PushConnException {
        connectionDetails = (FeedConfig) connectionDetails.clone();
        if (connectionDetails.host == null) {
            throw new PushConnException("Connection property 'pushServerUrl' not set");
        }
        while (connectionDetails.host.endsWith("/")) {
            connectionDetails.host = connectionDetails.host.substring(0, connectionDetails.host.length() - 1);
        }
        // The user value is optional; when present it is trimmed the same way, because
        // readStreamInfo may use it as the base of the rebind address.
        if (connectionDetails.user != null) {
            while (connectionDetails.user.endsWith("/")) {
                connectionDetails.user = connectionDetails.user.substring(0, connectionDetails.user.length() - 1);
            }
        }
        this.connectionDetails = connectionDetails;
    }
    
    /**
     * Passes the same call to both managers, so the control and message paths are treated the same
     * way.
     */
    public void dispose() {
        controlManager.a();
        messageManager.a();
    }
    
   /* Method sendControlRequest.
    * Sends a request to control a subscription to the server and returns the server answer.
    * 
    * @param   session       the session info of the connection to use.
    * @param   params        request parameters.
    * @param   listener      listener for the request set up.
    * @return               the server answer, if successful.
    * @throws  PushConnException if there was a communication error.
    * @throws  PushServerException    if the server reported an error.
    * @throws  PushUserException    if the request was refused.
    */
    public final String sendControlRequest(SessionInfo session, HashMap<String,String> params, RequestTracker listener) throws PushConnException, PushServerException, PushUserException, SubscrException {  
        // All control operations share one path; only the parameters in the map differ between add
        // and delete.
        return sendRequest(session, params, "/soldanor/control.txt", listener, controlManager);
    }   
    
    /* Method sendRequest.
     * Sends a request and returns the server answer.
     * 
     * @param   session       the session info of the connection to use.
     * @param   params    request content.
     * @param   address   request relative address.
     * @param   listener    listener for the request set up.
     * @param   connMan     message or control connection manager.
     * @return  the server answer, if successful.
     * @throws  PushConnException if there was a communication error.
     * @throws  PushServerException    if the server reported an error.
     * @throws  PushUserException    if the request was refused.
     */
    public final String sendRequest(SessionInfo session, HashMap<String,String> params, String address, RequestTracker listener, final a connMan) throws PushConnException, PushServerException, PushUserException, SubscrException {
        // The listener decides which manager method opens the reader, and the reader is used the
        // same way afterwards either way.
        PushStreamReader in = null;
        // The path is appended to the session's control address, which readStreamInfo may have
        // pointed at a host the server named.
        String targetUrl= session.controlAddress + address;
        if (listener != null) {
            in = connMan.e(targetUrl, params, listener);
        } else {
            in = connMan.f(targetUrl, params);
        }
        try {   
            // Only the first answer line decides the outcome; readAnswer returns the payload of a
            // successful answer and throws for anything else.
            return readAnswer(in);
        } catch (final PushEndException anExc) {
            // An END answer on a control connection means the session is over, so it is reported
            // as a server error with code 7 instead of the end-of-stream exception that streaming
            // code expects.
            throw new PushServerException(7);
        } finally {
            // Closing runs in finally so the reader is released on success and on every exception
            // path; errors while closing are only logged, so they never hide the answer or the
            // original exception.
            try {
                if (!(in instanceof b.a)) {
                    streamLogger.finer("Closing control connection");
                }
                in.close();
            } catch(final Throwable anExc) {
                streamLogger.log(Level.FINER, "Error closing control connection", anExc);
            }
        }
    }
    
    public void cancelControl() {
        controlManager.c();
    }
   
    public void cancelMessages() {
        messageManager.c();
    }
    
    /**
     * Builds the same control URL that sendControlRequest uses and hands it to the control
     * manager.
     */
    public void refreshControl(SessionInfo session) {
        String targetUrl= session.controlAddress + "/soldanor/control.txt";
        controlManager.h(targetUrl);
    }
    
    /**
     * Same as refreshControl, but uses the message path and the message manager.
     */
    public void refreshMessages(SessionInfo session) {
        String targetUrl= session.controlAddress + "/soldanor/send_message.txt";
        messageManager.h(targetUrl);
    }
    
    /**
     * Dispatches on the first line: "OK" returns itself, the five "Name:" prefixes return the text
     * after the colon, and ERROR, END and SYNC ERROR are turned into exceptions; any other line is
     * reported as error 5 carrying the line.
     */
    public String readAnswer(PushStreamReader in) throws PushConnException, PushEndException, PushServerException, PushUserException {
        final String answerLine = in.readLine();
        streamLogger.finest("Read answer: " + answerLine);
        // A stream that ends before any answer line is error 6.
        if (answerLine == null) {
            throw new PushServerException(6);
        }

        if (answerLine.equals("OK")) {
            protocolLogger.fine("Request successful");
            return answerLine;
        }
        
        // An ERROR answer takes two more lines, a numeric code and a message. A missing code is
        // error 4, a non-numeric code is error 5, and a missing message falls back to "Request
        // refused". For example, lines "ERROR", "17", "bad item" throw a PushUserException with
        // code 17 and message "bad item".
        if (answerLine.equals("ERROR")) {
            String errCode = in.readLine();
            streamLogger.finest("Read error code: " + errCode);
            if (errCode == null) {
                throw new PushServerException(4);
            }
            String errMessage = in.readLine();
            streamLogger.finest("Read error message: " + errMessage);
            if (errMessage == null) {
                errMessage = "Request refused";
            }
            int intErrCode;
            try {
                intErrCode = Integer.parseInt(errCode);
            } catch (NumberFormatException e) {
                protocolLogger.log(Level.FINER, "Error in received answer", e);
                throw new PushServerException(5, errCode);
            }
            throw new PushUserException(intErrCode, errMessage);
        }
        
        // An END line with no code, or an empty code, throws PushEndException without a code;
        // otherwise the code is parsed. The PushEndException thrown inside the try is not caught
        // there, because only NumberFormatException is caught.
        if (answerLine.equals("END")) {
            String errCode = in.readLine();
            if (errCode == null || errCode.length() == 0) {
                streamLogger.finest("Read end with no code");
                throw new PushEndException();
            }
            int intErrCode;
            try {
                intErrCode = Integer.parseInt(errCode);
                streamLogger.finest("Read end with code: " + intErrCode);
                throw new PushEndException(intErrCode);
            } catch (NumberFormatException e) {
                protocolLogger.log(Level.FINER, "Error in received answer", e);
                throw new PushServerException(5, errCode);
            }
        }

        if (answerLine.equals("SYNC ERROR")) {
            throw new PushServerException(8);
        }
        
        // Each substring offset equals its prefix length: "SubscriptionId:" is 15 characters, so
        // "SubscriptionId:42" returns "42". The prefixes differ in case or spelling, so at most
        // one of them can match.
        if (answerLine.startsWith("SubscriptionId:")) {
            String subId = answerLine.substring(15);
            streamLogger.finest("Read subscription ID: " + subId);
            protocolLogger.fine("Request successful");
            return subId;
        }

        // "Subscriptions:" is 14 characters long.
        if (answerLine.startsWith("Subscriptions:")) {
            String subId = answerLine.substring(14);
            streamLogger.finest("Read subscriptions: " + subId);
            protocolLogger.fine("Request successful");
            return subId;
        }

        // "SubscriptionStatus:" is 19 characters long; it does not clash with "Subscriptions:"
        // because the capital S differs from the lowercase s.
        if (answerLine.startsWith("SubscriptionStatus:")) {
            String status = answerLine.substring(19);
            streamLogger.finest("Read subscription status: " + status);
            protocolLogger.fine("Request successful");
            return status;
        }

        // "RestoredSubscriptions:" is 22 characters long.
        if (answerLine.startsWith("RestoredSubscriptions:")) {
            String restValue = answerLine.substring(22);
            streamLogger.finest("Read restored subscriptions: " + restValue);
            protocolLogger.fine("Request successful");
            return restValue;
        }

        // "DeactivatedSubscriptions:" is 25 characters long.
        if (answerLine.startsWith("DeactivatedSubscriptions:")) {
            String deactValue = answerLine.substring(25);
            streamLogger.finest("Read deactivated subscriptions: " + deactValue);
            protocolLogger.fine("Request successful");
            return deactValue;
        }
 
        throw new PushServerException(5, answerLine);
    }

   /* Method deleteSubscriptions.
    * Sends a request to control the deletion of subscriptions to the server.
    * 
    * @param   session       the session info of the connection to use.
    * @param   subIds        ids of the subscriptions to be deleted.
    * @param   listener      listener for the request set up.
    * @throws  PushConnException if there was a communication error.
    * @throws  PushServerException    if the server reported an error.
    * @throws  PushUserException    if the request was refused.
    */
    public void deleteSubscriptions(SessionInfo session, String[] subIds, RequestTracker listener) throws PushConnException, PushServerException, PushUserException, SubscrException {  
        // Ids are sent under numbered keys starting at 1, so ["7","9"] becomes LS_table1=7 and
        // LS_table2=9. An empty array sends only the session and the operation, and a repeated id
        // is sent once per position.
        HashMap<String,String> reqInfo = new HashMap<>();
        reqInfo.put("LS_session", session.sessionId);
        reqInfo.put("LS_op","delete");
        for (int i = 0; i < subIds.length; i++) {
            reqInfo.put("LS_table" + (i+1), subIds[i]);
        }
        sendControlRequest(session, reqInfo, listener);
    }   

    /* Method addSubscription.
     * Sends a request to control creation of subscriptions to the server.
     * 
     * @param   session       the session info of the connection to use.
     * @param   subId         subscription id.
     * @param   req           the subscription to be added.
     * @param   listener      listener for the request set up.
     * @throws  PushConnException if there was a communication error.
     * @throws  PushServerException    if the server reported an error.
     * @throws  PushUserException    if the request was refused.
   */
    public void addSubscription(SessionInfo session, String subId, Subscription4 req, RequestTracker listener) throws PushConnException, PushServerException, PushUserException, SubscrException {
        // Required values are always put in the map. Optional ones are added only when the
        // subscription supplies them, so the server's defaults apply to anything left out.
        HashMap<String,String> reqInfo = new HashMap<>();
        reqInfo.put("LS_session", session.sessionId);
        reqInfo.put("LS_op","add");
        reqInfo.put("LS_table", subId);
        reqInfo.put("LS_id", req.getFields());
        reqInfo.put("LS_mode", req.getMode());
        reqInfo.put("LS_schema", req.getItemGroup());
        if (req.getDataAdapter() != null) {
            reqInfo.put("LS_data_adapter", req.getDataAdapter());
        }
        if (req.getSelector() != null) {
            reqInfo.put("LS_selector", req.getSelector());
        }
        // The snapshot value is sent only for an active request: the command position as text if
        // one is set, otherwise "true".
        if (req.isActive()) {
            if (req.getCommandPosition() != null) {
                reqInfo.put("LS_snapshot", req.getCommandPosition().toString());
            } else {
                reqInfo.put("LS_snapshot", "true");
            }
        }
        if (req.getStart() != null) {
            reqInfo.put("LS_start", req.getStart().toString());
        }
        if (req.getEnd() != null) {
            reqInfo.put("LS_end", req.getEnd().toString());
        }
        // isSubscribed wins over any frequency and asks for "unfiltered"; otherwise a frequency is
        // sent only when it is non-null.
        if (req.isSubscribed()) {
            reqInfo.put("LS_requested_max_frequency", "unfiltered");
        } else if (req.getFrequency() != null) {
            reqInfo.put("LS_requested_max_frequency", req.getFrequency().toString());
        }
        if (req.getKeyPosition() != null) {
            reqInfo.put("LS_requested_buffer_size", req.getKeyPosition().toString());
        }
        sendControlRequest(session, reqInfo, listener);
    }
    
    /* Method destroySession.
     * Sends a request to control session disconnection from the server.
     * 
     * @param   session       the session info of the connection to use.
     * @throws  PushConnException if there was a communication error.
     * @throws  PushServerException    if the server reported an error.
     * @throws  PushUserException    if the request was refused.
     */
     public void destroySession(SessionInfo session) throws PushConnException, PushServerException, PushUserException {
         // The request is always made without a listener, through the control manager's f method.
         HashMap<String,String> reqInfo = new HashMap<>();
         reqInfo.put("LS_session", session.sessionId);
         reqInfo.put("LS_op","destroy");
         String targetUrl= session.controlAddress + "/soldanor/control.txt";
         PushStreamReader in = controlManager.f(targetUrl, reqInfo);
         try {   
             // The answer text is discarded; a successful return only means the line was one
             // readAnswer accepts, because refusals and errors arrive as exceptions.
             readAnswer(in);
         } catch (final PushEndException anExc) {
             throw new PushServerException(7);
         } finally {
             try {
                 streamLogger.finer("Closing destroy connection");
                 in.close();
             } catch(final Throwable anExc) {
                 streamLogger.log(Level.FINER, "Error closing destroy connection", anExc);
             }
         }
     }
   
   /* Method rebindSession.
    * Sends a request to open a connection to recover current push session.
    * 
    * @param   session       the session info of the connection to use.
    * @param   options       passed notification options.
    * @throws  PushConnException if there was a communication error.
    */
   public InputStream rebindSession(SessionInfo session, BandwidthConstraint options) throws PushConnException {
       // The rebind request carries only the session id plus the connection and bandwidth
       // settings; it has no credentials.
       HashMap<String,String> args = new HashMap<>();
       args.put("LS_session", session.sessionId);
       // Options passed in replace the stored ones, so later rebinds and createSession send the
       // same bandwidth unless new options are given. When options is null, the previous settings
       // are reused.
       if (options != null) {
           connectionDetails.options = (BandwidthConstraint) options.clone(); 
       }
       addConnectionParams(args, connectionDetails);
       addBandwidthParams(args, connectionDetails.options);
       // Goes to the rebind address chosen by readStreamInfo, which may differ from the address
       // used for control requests.
       String targetUrl= session.rebindAddress + "/soldanor/bind_session.txt";
       c connection = new c(targetUrl);
       protocolLogger.fine("Opening stream connection to rebind current session");
       if (protocolLogger.isLoggable(Level.FINER)) {
           protocolLogger.finer("Rebinding params: " + args);
       }
       return connection.e(args, true);
   }
   
  /* Method createSession.
   * Sends a request to control session creation to the server.
   * 
   * @throws  PushConnException if there was a communication error.
   */
   public InputStream createSession() throws PushConnException {
       // Credentials are sent only when set. The operation, the fixed client id and the adapter
       // set are always sent.
       HashMap<String,String> args = new HashMap<>();
       String tmp = connectionDetails.password;
       if (tmp != null) {
           args.put("LS_user", tmp);
       }
       tmp = connectionDetails.server;
       if (tmp != null) {
           args.put("LS_password", tmp);
       }
       args.put("LS_op2", "create");
       args.put("LS_cid", "pcYgxptg4pkpW37AP3P4hwLri8L5PAn");
       args.put("LS_adapter_set", connectionDetails.getMode());
       addConnectionParams(args, connectionDetails);
       addBandwidthParams(args, connectionDetails.options);
       String targetUrl= connectionDetails.host + "/soldanor/create_session.txt";
       c connection = new c(targetUrl);
       protocolLogger.fine("Opening stream connection");
       if (protocolLogger.isLoggable(Level.FINER)) {
           // the password is masked so that it does not end up in the log
           HashMap<String,String> loggedArgs = new HashMap<>(args);
           if (loggedArgs.containsKey("LS_password")) {
               loggedArgs.put("LS_password", "***");
           }
           protocolLogger.finer("Connection params: " + loggedArgs);
       }
       return connection.e(args, true);
   }

   /**
    * Inserts the connection parameters into the specified map. 
    * 
    * @param args a map with connection parameters
    * @param options the connection configuration
    */
   public static void addConnectionParams(HashMap<String,String> args, FeedConfig options) {
       // Each numeric setting is sent only when it is positive; a value of 0 or less leaves the
       // key out, so the server's default applies. For example, maxBytes 0 sends no
       // LS_content_length.
       long tmp = options.maxBytes;
       if (tmp > 0) {
           args.put("LS_content_length", Long.toString(tmp));
       }
       tmp = options.initialDelay;
       if (tmp > 0) {
           args.put("LS_keepalive_millis", Long.toString(tmp));
       }
       // When secure is set, polling parameters are added: LS_polling is "true", and
       // LS_polling_millis falls back to "0" when offset is not positive. The idle time is still
       // sent only when positive.
       if (options.secure) {
           args.put("LS_polling","true");
           tmp = options.offset;
           if (tmp > 0) {
               args.put("LS_polling_millis", Long.toString(tmp));
           } else {
               args.put("LS_polling_millis", "0");
           }
           tmp = options.idleTimeout;
           if (tmp > 0) {
               args.put("LS_idle_millis", Long.toString(tmp));
           }
       }
       // Always sent, whatever the other settings are.
       args.put("LS_report_info", "true");
   }
   
   /**
    * Inserts the bandwidth parameters into the specified map. 
    * 
    * @param args a map with connection parameters
    * @param options the bandwidth constraint
    */
   public static void addBandwidthParams(HashMap<String,String> args,
           BandwidthConstraint options) {
       // options must not be null, because it is dereferenced directly; a null bandwidth simply
       // sends no limit.
       Double limit = options.bandwidth;
       if (limit != null) {
           args.put("LS_requested_max_bandwidth", limit.toString());
       }
   }

   /**
    * Reads "Name:value" header lines until the first blank line, then builds the SessionInfo.
    * Later lines overwrite earlier ones with the same name, and unknown names are logged and
    * skipped.
    */
   public SessionInfo readStreamInfo(PushStreamReader in) throws PushConnException, PushServerException {
        protocolLogger.fine("Reading stream connection info");
        String sID = null;
        long wd = 0;
        String ctrl = null;
        
        do {
            final String infoLine = in.readLine();
            streamLogger.finest("Read info line: " + infoLine);
            // The stream ending before the blank line is error 4.
            if (infoLine == null) {
                throw new PushServerException(4);
            }
    
            if (infoLine.trim().equals("")) {
                // A header without a SessionId line is error 7.
                if (sID == null) {
                    throw new PushServerException(7);
                }
                FeedConfig options = connectionDetails;
                // The rebind address starts from user when it is set, otherwise from host; control
                // requests always start from host.
                String establishedAddress = options.user != null ? options.user : options.host;
                String controlAddress = options.host;
                if (ctrl != null) {
                    try {
                        if (options.autoReconnect) {
                            URL targetUrl = new URL(establishedAddress);
                            targetUrl = new URL(
                                    targetUrl.getProtocol(), 
                                    ctrl, 
                                    targetUrl.getPort(),
                                    targetUrl.getFile());
                            establishedAddress = targetUrl.toExternalForm();

                            targetUrl = new URL(controlAddress);
                            targetUrl = new URL(
                                    targetUrl.getProtocol(), 
                                    ctrl, 
                                    targetUrl.getPort(),
                                    targetUrl.getFile());
                            controlAddress = targetUrl.toExternalForm();
                        }
                    } catch (IOException e) {
                        throw new PushConnException(e);                    
                    } 
 
                } else {
                    ctrl = null;    
                }
                SessionInfo current = new SessionInfo(sID, establishedAddress, controlAddress, ctrl, wd);
                if (protocolLogger.isLoggable(Level.FINER)) {
                    protocolLogger.finer("Using info: " + current);
                }
                return current;
            }
            if (infoLine.startsWith("SessionId:")) {
                sID = infoLine.substring(10);
                continue;
            }
            if (infoLine.startsWith("ControlAddress:")) {
                ctrl = infoLine.substring(15);
                continue;
            }
            // "KeepaliveMillis:" is 16 characters long; a non-numeric value is error 7. If the
            // line is absent, wd stays 0.
            if (infoLine.startsWith("KeepaliveMillis:")) {
                String maxIdleTimeInfo = infoLine.substring(16);
                try {    
                    wd = Long.parseLong(maxIdleTimeInfo);
                } catch (NumberFormatException e) {
                    throw new PushServerException(7);
                }
                continue;
            }
            if (infoLine.startsWith("MaxBandwidth:")) {
                //not used
                continue;
            }
            // "RequestLimit:" is 13 characters long. The parsed limit is passed to both managers
            // at once, so control and message requests get the same value.
            if (infoLine.startsWith("RequestLimit:")) {
                String limitInfo = infoLine.substring(13);
                int limit;
                try {    
                    limit = Integer.parseInt(limitInfo);
                } catch (NumberFormatException e) {
                    throw new PushServerException(7);
                }
                streamLogger.finer("Using " + limit + " as the request maximum length");
                controlManager.g(limit);
                messageManager.g(limit);
                continue;
            }
            if (infoLine.startsWith("Preamble:")) {
                //not used
                continue;
            }
            if (infoLine.startsWith("ServerName:")) {
                protocolLogger.fine("Server name received: " + infoLine.substring(11));
                continue;
            }
            protocolLogger.fine("Discarded unknown property: " + infoLine);
        } while(true);
    }
   
   public static String decodeUnicode(String aString) throws PushServerException {    
       //Scan for the unicode sequence start.
       int end = aString.length();
       char[] buf = aString.toCharArray();
       StringBuffer decoded = new StringBuffer(end);
       int start = 0;
       
       while(true) {
           int cur = start;
           // Finds the next backslash at or after start; if there is none, the rest of the text is
           // appended and returned.
           for(; cur < end && buf[cur] != '\\'; cur++);
           if (cur >= end) {
               return decoded.append(buf, start, cur - start).toString();
           }
           int next = cur + 6;
           // The length check comes first, so a backslash in the last position is rejected before
           // buf[cur + 1] is read.
           if (next > end || buf[cur + 1] != 'u') {
               protocolLogger.log(Level.FINER, "Encoding error in received answer");
               throw new PushServerException(5, aString);
           }
           String code = new String(buf, cur + 2, 4);
           try {
               // The decoded character overwrites the backslash in buf, so one append covers both
               // the plain text before it and the new character.
               buf[cur] = (char)Integer.parseInt(code, 16);
           } catch (Exception e) {
               protocolLogger.log(Level.FINER, "Encoding error in received answer");
               throw new PushServerException(5, aString);
           }
           // append the plain text before the sequence together with the decoded character
           decoded.append(buf, start, cur + 1 - start);
           start = next;
       }
   }
   
   /**
    * Handles two formats. A "MSG,..." line gives a message outcome. Any other line is "id,subId"
    * followed either by "|"-separated field values or by a ",EOS" or ",OVn" end tag.
    */
   public TradeEvent parseMessage(String notification) throws PushServerException {
        TradeEvent event = null;

        if (notification.startsWith("MSG")) {
            // The limit of 6 keeps any commas in the error text inside the last element. For
            // example, "MSG,p1,3,DONE" gives 4 parts, and "MSG,p1,3,ERR,12,a,b" gives 6 parts with
            // "a,b" last.
            String[] msgPars = notification.split(",", 6);
            boolean ok = false;
            try{
                if (msgPars != null && msgPars.length == 4 && 
                        msgPars[3].equals("DONE")) {
                        event = new TradeEvent(msgPars[1], Integer.parseInt(msgPars[2]));
                        ok = true;
                } else if (msgPars != null && msgPars.length == 6 && 
                        msgPars[3].equals("ERR")) {
                        event = new TradeEvent(msgPars[1], Integer.parseInt(msgPars[2]), Integer.parseInt(msgPars[4]), msgPars[5]);
                        ok = true;
                }
            } catch (final NumberFormatException e) {
                throw new PushServerException(5, notification);
            } catch (final Throwable t) {
                throw new PushServerException(5, notification);
            }
            
            if (!ok) {
                throw new PushServerException(5, notification);
            }
        } else {            
            int firstSep = notification.indexOf('|');
            String idPair;
            String endTag = null;
            // Without a '|', the text after the last comma is the end tag. For example, "2,1,EOS"
            // gives id "2", subId "1" and tag "EOS". This branch always returns or throws, so the
            // field loop below only runs when the line contains a '|'.
            if (firstSep == -1) {
                int idSep = notification.lastIndexOf(',');
                if (idSep == -1) {
                    throw new PushServerException(5, notification);
                }
                idPair = notification.substring(0, idSep);
                endTag = notification.substring(idSep + 1);
            } else {
                idPair = notification.substring(0, firstSep);
            }
            String id = null;
            String subId = null;
            int secondSep = idPair.indexOf(',');
            if (secondSep == -1) {
                throw new PushServerException(5, notification);
            }
            id = idPair.substring(0, secondSep);
            subId = idPair.substring(secondSep + 1);
            
            if (endTag != null) {
                if (endTag.equals("EOS")) {
                    return new TradeEvent(id, subId, true);
                }
                else
                    if (endTag.startsWith("OV")) {
                        try{
                            int notificationCount = Integer.parseInt(endTag.substring(2));
                            return new TradeEvent(id, subId, notificationCount);
                        }catch (Exception e) {
                            throw new PushServerException(5, notification);
                        }
                    }
                    else
                    {
                        throw new PushServerException(5, notification);
                    }
            }
            
            event = new TradeEvent(id, subId);
            
            // Each pass reads the field between two '|' separators. An empty field becomes
            // UNCHANGED_VALUE, "$" becomes "", and "#" becomes null; a leading '$' or '#' on a
            // longer field is dropped before decoding. For example, "2,1|a||$|#|#x" gives "a",
            // unchanged, "", null and "x". A trailing '|' adds one more unchanged value.
            int fPos = firstSep;
            while (fPos < notification.length()) {
                int sPos = fPos + 1;
                
                fPos = notification.indexOf('|', sPos);
                if (fPos == -1) {
                    fPos = notification.length();
                }
                    
                if (fPos == sPos) {
                    event.addValue(TradeEvent.UNCHANGED_VALUE);
                } else {
                    String field = notification.substring(sPos, fPos);
                    // The field is never empty here, because fPos differs from sPos, so charAt(0)
                    // is in range.
                    if (field.length() == 1 && field.charAt(0) == '$') {
                        event.addValue("");
                    } else if (field.length() == 1 && field.charAt(0) == '#') {//null
                        event.addValue(null);
                    } else if (field.charAt(0) == '$' || field.charAt(0) == '#') {
                        event.addValue(decodeUnicode(field.substring(1)));
                    } else {
                        event.addValue(decodeUnicode(field));
                    }
                }
            }
        }
        if (protocolLogger.isLoggable(Level.FINEST)) {
            protocolLogger.finest("Read " + event);
        }
        return event;
   }

    /**
     * Returns null for an empty line or a PROBE line, so callers must skip null. LOOP and END
     * lines become exceptions, and any other line is returned as-is for parseMessage.
     */
    public String readNotification(PushStreamReader in) throws PushConnException, 
            PushEndException, PushLengthException, PushServerException {
        String notification = in.readLine();
        if (streamLogger.isLoggable(Level.FINEST)) {
            streamLogger.finest("Read data: " + notification);
        }
        
        // The stream ending is reported as a connection error, unlike readAnswer, which reports it
        // as a server error.
        if (notification == null) {
            throw new PushConnException("Connection end");
        }
        
        if (notification.length() == 0) {
            protocolLogger.warning("Unexpected empty line; ignored");
            return null;
        }
        
        if (notification.equals("PROBE")) {
            //probe message
            protocolLogger.finest("Got probe event");
            return null;
        }
        
        // "LOOP" alone means a wait of 0, and "LOOP 500" means 500 ms. Text after LOOP must start
        // with a space and then a number, so "LOOP5" is error 5.
        if (notification.startsWith("LOOP")) {
            long newTime = 0;
            String waitTime = notification.substring(4);
            if (waitTime.length() != 0) {
                if (waitTime.charAt(0) != ' ') {
                    throw new PushServerException(5, notification);
                }
                try {
                    newTime = Long.parseLong(waitTime.substring(1));
                } catch (final NumberFormatException e) {
                    throw new PushServerException(5, notification);
                }
            }

            if (newTime == 0) {
                protocolLogger.fine("Got notification for response content length reached");
            } else {
                protocolLogger.finer("Poll completed; next in " + newTime + " ms");
            }
            throw new PushLengthException(newTime);
        }
        // Follows the same format rules as LOOP: "END" alone has no code, "END 41" has code 41,
        // and anything else after END is error 5.
        if (notification.startsWith("END")) {
            int code = -1;
            String closeInfo = notification.substring(3);
            if (closeInfo.length() == 0) {
                protocolLogger.fine("Got notification for server originated connection closure with no code");
                throw new PushEndException();
            }
            if (closeInfo.charAt(0) != ' ') {
                throw new PushServerException(5, notification);
            }
            try {
                code = Integer.parseInt(closeInfo.substring(1));
            } catch (final NumberFormatException e) {
                throw new PushServerException(5, notification);
            }
            protocolLogger.fine("Got notification for server originated connection closure with code " + Integer.toString(code));
            throw new PushEndException(code);
        }

        return notification;
    }

}
