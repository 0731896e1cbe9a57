/*
 * Wraps a universal user session so that, once connected, it fetches the trading session status
 * and chooses between two modes. In native mode client messages go straight to the server;
 * otherwise a RequestResponseController translates requests and replies. During open, synchronous
 * requests block on TransportMutex, and the incoming-message hook hands the matching reply to the
 * waiting thread. Other messages that arrive before mAllReady is set go into mBacklog, which is
 * replayed when a message of type h is delivered. Deliveries to client code go through
 * BackToUserQueue, a worker thread that drains a shared list and calls a snapshot of the
 * listeners. Status code 6 is reported as code 1 with reason 9 until logon work completes.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.GenericException;
import com.pridaria.fix.BusinessRejectReasonFactory;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.IBusinessRejectReason;
import com.pridaria.fix.Parameter;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.fix.other.BusinessMessageReject;
import com.pridaria.fix.pretrade.TradingSessionStatus;
import com.pridaria.fix.pretrade.TradingSessionStatusRequest;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.util.DBParamUtil;
import com.pridaria.messaging.util.ITransportSession;
import com.pridaria.messaging.util.UniversalUserSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Used to implement proper behavior in native or FIXONLY mode.
 */
@SuppressWarnings("unchecked")
public class FIXUserSession extends UniversalUserSession
{
    /**
     * Messages received before mAllReady that matched no pending synchronous request. They are
     * replayed through updateMessageHook after a message of type h reaches the listeners.
     */
    protected List mBacklog = new ArrayList();
    /**
     * Set when the trading session status reports FixSupport of FIXONLY or none at all, or copied
     * from the main session on attach. When true, send() forwards client messages unchanged and
     * updateMessageHook skips the request/response controller.
     */
    protected boolean mNativeBehavior;
    protected final BackToUserQueue mUserQueue = new BackToUserQueue(this); // used to isolate transport thread from by-customer operations
    
    protected boolean mAllReady; // this means that logon is finished and we allowed to send backlog and allow client to send requests
    
    /**
     * Initialised from the trading session status, then given instruments and system parameters
     * taken from FXCM responses.
     */
    protected FixFXMsgParser mParser;
    
    /**
     * Replaced by each TradingSessionStatus reply to a synchronous request, or built from the main
     * session's status in attach.
     */
    protected TradingSessionStatusAdj mTradingSessionStatus;
    
    /**
     * Used only when mNativeBehavior is false. It reaches this session solely through the
     * ISessionStrategy adapter built in the constructor.
     */
    protected RequestResponseController mReqRespController;
    /**
     * Lock and mailbox for the one outstanding synchronous request: the sender waits on it, and
     * updateMessageHook fills it and notifies.
     */
    protected final TransportMutex mTransportMutexEx = new TransportMutex();


    /**
     * Same as the full constructor but with a null session status id.
     */
    public FIXUserSession(String username, String password, String SessionStatusHostNameAndPort,  String SessionStatusUserBranch, String orgBranch, String GWCode, 
            String connectionType, String SessionStatusProfile, String token, Properties props)
    {
        this(username, password, SessionStatusHostNameAndPort,  SessionStatusUserBranch, orgBranch, GWCode, connectionType, SessionStatusProfile, null, token, props);
    }

    public FIXUserSession(String username, String password, String SessionStatusHostNameAndPort,  String SessionStatusUserBranch, String orgBranch, String GWCode, 
            String connectionType, String SessionStatusProfile, String sessionStatusId, String token, Properties props)
    {
        super(username, password, SessionStatusHostNameAndPort,  SessionStatusUserBranch, orgBranch, GWCode, connectionType, SessionStatusProfile, sessionStatusId, token, props);
        
        mParser = new FixFXMsgParser();
        // UseOriginRate defaults to true, and any value other than the exact string true turns it
        // off.
        mParser.setUseOriginRate(("true".equals(props.getProperty("com.pridaria.messaging.IConnectionManager.UseOriginRate", "true"))));
        // Each strategy method delegates to the enclosing session at call time, so the controller
        // always sees current state, such as a trading session status replaced after construction.
        mReqRespController = new RequestResponseController(new ISessionStrategy()
        {
            @Override
            public boolean isClosed()
            {
                return FIXUserSession.this.isClosed();
            }

            @Override
            public IMessageFactory getMessageFactory()
            {
                return FIXUserSession.this.getMessageFactory();
            }

            @Override
            public TradingSessionStatusAdj getTradingSessionStatus()
            {
                return FIXUserSession.this.getTradingSessionStatus();
            }

            @Override
            public Object getParameter(String s)
            {
                return FIXUserSession.this.getParameter(s);
            }

            @Override
            public boolean updateParam(Parameter param)
            {
                return FIXUserSession.this.updateParam(param);
            }

            @Override
            public int getUserKind()
            {
                return FIXUserSession.this.getUserKind();
            }

            @Override
            public FixFXMsgParser getParser()
            {
                return FIXUserSession.this.getParser();
            }

            @Override
            public String getNextRequestID() throws GenericException
            {
                return FIXUserSession.this.getNextRequestID();
            }

            @Override
            public long getMsgFlags()
            {
                return FIXUserSession.this.getMsgFlags();
            }

            @Override
            public void sendToServer(ITransportable transport) throws GenericException
            {
                FIXUserSession.this.sendToServer(transport);
            }

            @Override
            public int getUserID()
            {
                return FIXUserSession.this.getUserID();
            }

            @Override
            public String getSessionID()
            {
                return FIXUserSession.this.getSessionID();
            }
            
            @Override
            public String getTradingSessionID()
            {
                // getTradingSession() is dereferenced directly here and below, so it must be
                // non-null whenever the controller asks for these ids.
                return FIXUserSession.this.getTradingSession().getID();
            }
            
            @Override
            public String getTradingSessionSubID()
            {
                return FIXUserSession.this.getTradingSession().getSubID();
            }

            @Override
            public void sendBackToUser(List msgs)
            {
                FIXUserSession.this.sendBackToUser(msgs);
            }

            @Override
            public void sendBackToUser(IMessage msg)
            {
                FIXUserSession.this.sendBackToUser(msg);
            }

            @Override
            public void sendBackToUser(ITransportable transport)
            {
                FIXUserSession.this.sendBackToUser(transport);
            }

            @Override
            public void setParameter(String s, String s1)
            {
                FIXUserSession.this.setParameter(s, s1);
            }
        });
    }

	@Override
    public boolean open() throws GenericException
    {
        return open(null);
    }

    @Override
    public boolean open(final String url) throws GenericException
    {
        // The delivery thread starts first so replies routed to the user during logon already have
        // a consumer; start() does nothing if the thread is already running.
        mUserQueue.start();

        boolean isOpened = false;
        // When isValid() holds, the listener is re-attached to the existing transport and that
        // transport's validity decides success, instead of opening a new connection through the
        // base class.
        if (isValid())
        {
            ITransportSession session = getValidSession();
            session.addMessageListener(mListener);
            session.addSessionStatusListener(mListener);
            isOpened = session.isValid();
        }
        else
        {
            isOpened = super.open(url);
        }

        if (isOpened)
        {
            // The status request picks native or translated mode and initialises the parser. If it
            // fails or times out, open returns false and mAllReady stays false.
            isOpened = retrieveTradingSession();

            if (isOpened)
            {
                // System parameters are fetched only in translated mode, and their result is
                // ignored, so a failed fetch does not fail open.
                if (!isNative())
                {
                    processSynchronousFXCMRequest(FXCMCommandType.GET_SYSTEM_PARAMETERS);
                }  
                int nUserKind = getUserKind();
                // these user kinds also need the instrument list
                if (nUserKind == 20 || nUserKind == 22 || nUserKind == 24)
                {
                    // For these user kinds a failed instrument fetch makes open return false, yet
                    // mAllReady is still set just below.
                    isOpened = processSynchronousFXCMRequest(FXCMCommandType.GET_INSTRUMENTS);
                }

                // Setting mAllReady before updateStatus(6, 12) lets that status pass through
                // unchanged instead of being rewritten to 1/9.
                mAllReady = true;
                updateStatus(6, 12);
                sendStatusUpdate();
            }
        }

        return isOpened;
    }

    @Override
    public synchronized void removeMessageListener(IUserTransportableListener listener)
    {
        super.removeMessageListener(listener);

        // fillListeners recopies the client listener list only when its size differs from the
        // queue's current snapshot.
        synchronized (mUserQueue)
        {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }
    }

    public void sendBackToUser(IMessage message)
    {
        // The message is queued rather than delivered inline, so the caller, often the transport
        // thread, returns before any client listener runs.
        mUserQueue.put(message);
    }

    public String sendToServer(IMessage message) throws GenericException
    {
        // Goes straight to the base session and bypasses the native/translated routing in this
        // class's send().
        return super.send(message);
    }

    public void sendBackToUser(ITransportable transportable)
    {
        mUserQueue.put(transportable);
    }

    public String sendToServer(ITransportable transportable) throws GenericException
    {
        // Converts the object with this session's id and message factory, then sends it.
        return sendToServer(transportable.toMessage(getSessionID(), getMessageFactory()));
    }

    public void sendBackToUser(List msgs)
    {
        // Appends every message in list order as one batch, under a single notification.
        mUserQueue.put(msgs);
    }

    @Override
    public synchronized boolean setMessageListener(IUserTransportableListener listener)
    {
        boolean isSet = super.setMessageListener(listener);

        // Same snapshot refresh as in removeMessageListener, so a newly set listener is seen by
        // the delivery thread.
        synchronized (mUserQueue)
        {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }

        return isSet;
    }

    @Override
    public synchronized void removeMessageListener(IUserMessageListener listener)
    {
        super.removeMessageListener(listener);

        synchronized (mUserQueue)
        {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }
    }

    @Override
    public synchronized boolean setMessageListener(IUserMessageListener listener)
    {
        boolean isSet = super.setMessageListener(listener);

        synchronized (mUserQueue)
        {
            mUserQueue.fillListeners();
            mUserQueue.notifyAll();
        }

        return isSet;
    }
    
    @Override
    public void updateStatus(ISessionStatus statusParam)
    {
        // Holding mStatus makes the base update and any 1/9 override a single step for other
        // threads that lock mStatus.
        synchronized (mStatus)
        {
            super.updateStatus(statusParam);

            // logon requests are still pending, so the session is not reported as ready yet
            if (!mAllReady && statusParam.getStatusCode() == 6)
            {
                updateStatus(1, 9);
            }
        }
    }

    @Override
    public void updateStatus(int statusCode, int reasonCode)
    {
        // until logon is finished the ready status is replaced by the logon one
        if (!mAllReady && statusCode == 6)
        {
            statusCode = 1;
            reasonCode = 9;
        }
        // Example: updateStatus(6, 12) before mAllReady reaches the base class as (1, 9), and
        // after it as (6, 12); other codes are never altered.
        super.updateStatus(statusCode, reasonCode);
    }
    
    /**
     * Used to obtain FXCM instruments and system parameters.
     * @param type 
     * @throws com.pridaria.GenericException 
     */
    private boolean processSynchronousFXCMRequest(FXCMCommandType type) throws GenericException
    {
        FXCMRequest req = new FXCMRequest();
        // The same id goes into TestReqID and into the QID parameter.
        String reqid = getNextRequestID();
        req.setTradingSessionID(getTradingSession().getID());
        req.setTradingSessionSubID(getTradingSession().getSubID());
        req.setTestReqID(reqid);
        req.setFXCMCommandID(type.getType());
        Map map = new HashMap();
        map.put("SID", getSessionID());
        map.put("TraderID", String.valueOf(getUserID()));
        map.put("QID", reqid);
        req.setParams(map);
        // The command's type code lets processSynchronousRequest tell an instrument reply from a
        // system-parameter reply, since both arrive as FXCMResponse.
        return processSynchronousRequest(req, type.getTypeCode()); 
    }
    
    /**
     * Sends one request and blocks the caller until updateMessageHook posts a reply with the same
     * request id, or until the timeout. Any reply counts as success except a TradingSessionStatus
     * that carries a reject reason.
     */
    private boolean processSynchronousRequest(ITransportable request, int cmd)
    {
        IMessage freq = request.toMessage(getSessionID(), getMessageFactory());
        boolean valid = false;
        ITransportable resp = null;
        // The timeout defaults to 180000 ms (three minutes) and can be overridden by property.
        final long timeout = getLongProperty("com.pridaria.messaging.IConnectionManager.SyncRequestTimeout", 180000L);

        synchronized (mTransportMutexEx)
        {
            try
            {
                // The id is registered before sending so a fast reply is already recognised.
                // Because this thread holds the monitor until wait() releases it, the hook cannot
                // notify before the wait begins.
                mTransportMutexEx.setRequestID(request.getRequestID());
                if (moLogger.isDebugEnabled())
                {
                    moLogger.debug("processSynchronousRequest.request = " + freq);
                }
                super.send(freq);
                // wait returns on a matched reply, on close() notifying, on timeout, or
                // spuriously; in every case but the first the response is null and the call
                // returns false.
                mTransportMutexEx.wait(timeout);
                resp = mTransportMutexEx.getResponse();
                if (moLogger.isDebugEnabled())
                {
                    moLogger.debug("processSynchronousRequest.response = " + resp);
                }
            }
            catch (Exception e)
            {
                // Send or wait failures are logged rather than rethrown, and the call then returns
                // false.
                moLogger.error("", e);
            }            
            finally
            {
                // Clearing the id means a late reply with that id is no longer captured here and
                // goes through normal routing.
                mTransportMutexEx.clear();
            }
        }
        if (resp != null)
        {
            valid = true;
            // A TradingSessionStatus reply replaces the stored status whichever command was sent.
            if (TradingSessionStatus.OBJ_TYPE.equals(resp.getType()))
            {
                mTradingSessionStatus = new TradingSessionStatusAdj((TradingSessionStatus) resp);

                if (mTradingSessionStatus.getTradSesStatusRejReason() == null)
                {
                    mParser.init(mTradingSessionStatus);
                    // a missing support level is treated as FIXONLY
                    String fixSupport = mTradingSessionStatus.getParameterValue("FixSupport");
                    // Any FixSupport value other than FIXONLY leaves mNativeBehavior as it was.
                    if ("FIXONLY".equals(fixSupport == null ? "FIXONLY" : fixSupport))
                    {
                        mNativeBehavior = true;
                    }
                }
                else
                {
                    if (moLogger.isErrorEnabled())
                    {
                        moLogger.error("Unable to obtain TradingSessionStatus." + mTradingSessionStatus.getText());
                    }
                    // A rejected status makes retrieveTradingSession, and so open, return false.
                    valid = false;
                }
            }
            else
            {
                if (resp.getType().equals(FXCMResponse.OBJ_TYPE))
                {
                    // The DAS parameter carries the payload, and cmd decides whether it is an
                    // instrument list or system parameters; reply types matched by neither branch
                    // still count as success.
                    final String das = ((FXCMResponse)resp).getParam("DAS");
                    if (FXCMCommandType.GET_INSTRUMENTS.getTypeCode() == cmd)
                    {
                        mParser.setInstruments(das);
                    }
                    else if (FXCMCommandType.GET_SYSTEM_PARAMETERS.getTypeCode() == cmd)
                    {
                        Parameter params[] = mParser.parseSystemParameters(das);
                        for (int i = 0; i < params.length; i++)
                        {
                            // Each parsed parameter is written into the trading session status,
                            // and the boolean result is ignored.
                            updateParam(params[i]);
                        }
                    }
                }
            }
        }
        return valid;
    }

    @Override
    public void attach(String userId, String accountId) throws GenericException
    {
        // Starts the delivery thread before the base attach, as open does.
        mUserQueue.start();
        super.attach(userId, accountId);
		// Searches the sessions registered under the same user id and takes the first that is not
		// this one as the main session.
		Enumeration st = ConnectionManagerEx.getUserSessions(userId);
		IUserSession session = null;
		while (st.hasMoreElements())
		{
			session = (IUserSession) st.nextElement();
			if (session != this)
				break;
			// Resetting to null means that if every session found is this one, the loop ends with
			// null and attach throws.
			session = null;
		}
		if (session != null && session instanceof FIXUserSession)
		{
            FIXUserSession fixSession = (FIXUserSession) session;
            // The attached session builds its own status wrapper from the main session's, reuses
            // its mode and skips the synchronous logon requests, so it becomes ready at once.
            mTradingSessionStatus = new TradingSessionStatusAdj(fixSession.getTradingSessionStatus());
            mParser.init(mTradingSessionStatus);
            mNativeBehavior = fixSession.isNative();
            mAllReady = true;
            updateStatus(6, 12);
            sendStatusUpdate();
		}
		else
		{
			throw new GenericException("Main session is not found for attached one");
		}
    }
    
    @Override
    public void close()
    {
        // Wakes any thread blocked in processSynchronousRequest so it returns with no response
        // instead of waiting out the timeout.
        synchronized (mTransportMutexEx)
        {
            mTransportMutexEx.notifyAll();    
        }
        super.close();
        // Stopping the queue ends the worker after its current item, and anything still queued is
        // not delivered.
        mUserQueue.stop();
    }
    
    public long getMsgFlags()
    {
        ITransportSession transport = getTransportSession();
        // Returns 0 when no transport is attached; updateMessageHook passes that value to
        // isMsgReceiveOn.
        return (transport == null)? 0: transport.getConParams().mlMsgFlags;
    }

    /**
     * One worker thread that delivers queued IMessage and ITransportable items to client listeners
     * in the order they were put.
     */
    public class BackToUserQueue implements Runnable
    {
        /**
         * Pending items guarded by mMutex; every put appends and notifies the worker.
         */
        private List mMessages;
        private final Object mMutex = new Object();
        private final FIXUserSession mSession;
        /**
         * Changed only under mMutex; run checks it between items and again under the lock before
         * waiting.
         */
        private boolean mbContinue;
        /**
         * Copy of mClientMessageListeners used during delivery, so the registered list can change
         * while callbacks run.
         */
        private List mSafeListeners;

        public void put(IMessage msg)
        {
            synchronized (mMutex)
            {
                mMessages.add(msg);
                mMutex.notifyAll();
            }
        }

        public void put(ITransportable tr)
        {
            synchronized (mMutex)
            {
                mMessages.add(tr);
                mMutex.notifyAll();
            }
        }

        public void put(List msgs)
        {
            synchronized (mMutex)
            {
                mMessages.addAll(msgs);
                mMutex.notifyAll();
            }
        }

        public BackToUserQueue(FIXUserSession session)
        {
            mSession = session;
            mMessages = new ArrayList();
            mSafeListeners = new ArrayList();
        }

        private void releaseBacklog()
        {
            // Replays early messages through updateMessageHook so they are routed as if just
            // received. The finally clears the list even if a replay throws, dropping the rest.
            if (!mBacklog.isEmpty())
            {
                try
                {
                    for (int i = 0; i < mBacklog.size(); i++)
                    {
                        IMessage backMsg = (IMessage) mBacklog.get(i);
                        updateMessageHook(backMsg);
                    }
                }
                finally
                {
                    mBacklog.clear();
                }
            }
        }

        public void fillListeners()
        {
            // Requires mClientMessageListeners to be a Vector; the copy is taken under the
            // session's lock, the same lock the synchronized listener setters hold.
            if (mClientMessageListeners.size() != mSafeListeners.size())
            {
                synchronized (mSession)
                {
                    mSafeListeners = (Vector) mClientMessageListeners.clone();
                }
            }
        }

        @Override
        public void run()
        {
            // tmp holds the batch taken from mMessages, so callbacks run outside mMutex and
            // producers are never blocked by a slow listener.
            List tmp = new ArrayList();
            while (mbContinue)
            {
                try
                {
                    synchronized (mMutex)
                    {
                        if (mbContinue)
                        {
                            if (mMessages.isEmpty())
                            {
                                // The 3-second timed wait makes the loop recheck mbContinue even
                                // without a notification.
                                mMutex.wait(3000);
                            }
                            else
                            {
                                tmp.addAll(mMessages);
                                mMessages.clear();
                            }
                        }
                    }
                    while (mbContinue && !tmp.isEmpty())
                    {
                        // Refreshed before each item, so a listener added mid-batch receives the
                        // items that follow.
                        fillListeners();
                        Object msg = tmp.remove(0);
                        if (msg instanceof IMessage)
                        {
                            IMessage imsg = (IMessage) msg;
                            // Market data messages of type W are traced to their own logger, and
                            // all others to the message logger.
                            if ("W".equals(imsg.getMsgType()))
                            {
                                if (mTraceMarketDataLogger.isTraceEnabled())
                                {
                                    mTraceMarketDataLogger.trace("inc <<< " + FixObjectFactory.toObject(imsg));
                                }
                            }
                            else
                            {
                                if (mTraceMessageLogger.isTraceEnabled())
                                {
                                    mTraceMessageLogger.trace("inc <<< " + FixObjectFactory.toObject(imsg));
                                }
                            }
                            // An IUserMessageListener gets the raw message, an
                            // IUserTransportableListener gets it converted to an object, and any
                            // other listener is skipped.
                            for (int i = 0; i < mSafeListeners.size(); i++)
                            {
                                Object listener = mSafeListeners.get(i);
                                if (listener instanceof IUserMessageListener)
                                {
                                    ((IUserMessageListener) listener).update(mSession, imsg);
                                }
                                else
                                {
                                    if (listener instanceof IUserTransportableListener)
                                    {
                                        ((IUserTransportableListener)listener).update(mSession, FixObjectFactory.toObject(imsg));
                                    }
                                }
                            }
                            if ("h".equalsIgnoreCase(imsg.getMsgType())) // release backlog after run listeners
                            {
                                releaseBacklog();
                            }
                        }
                        else
                        {
                            if (msg instanceof ITransportable)
                            {
                                ITransportable transportable = (ITransportable) msg;
                                if ("W".equals(transportable.getType().getCode()))
                                {
                                    if (mTraceMarketDataLogger.isTraceEnabled())
                                    {
                                        mTraceMarketDataLogger.trace("inc <<< " + transportable);
                                    }
                                }
                                else
                                {
                                    if (mTraceMessageLogger.isTraceEnabled())
                                    {
                                        mTraceMessageLogger.trace("inc <<< " + transportable);
                                    }
                                }
                                for (int i = 0; i < mSafeListeners.size(); i++)
                                {
                                    Object listener = mSafeListeners.get(i);
                                    if (listener instanceof IUserMessageListener)
                                    {
                                        ((IUserMessageListener) listener).update(mSession, transportable.toMessage(getSessionID(), getMessageFactory()));
                                    }
                                    else
                                    {
                                        if (listener instanceof IUserTransportableListener)
                                        {
                                            ((IUserTransportableListener)listener).update(mSession, transportable);
                                        }
                                    }
                                }
                                if ("h".equalsIgnoreCase(transportable.getType().getCode())) // release backlog after run listeners
                                {
                                    releaseBacklog();
                                }
                            }
                        }
                    }
                }
                catch (ThreadDeath td)
                {
                    // ThreadDeath is rethrown so the thread can end. Any other throwable is logged
                    // and the loop continues, and items left in tmp are delivered on the next
                    // pass.
                    throw td;
                }
                catch (Throwable th)
                {
                    moLogger.error("", th);
                }
            }
        }

        public void start()
        {
            synchronized (mMutex)
            {
                // The flag makes start idempotent while running, so a second call does not spawn
                // another thread.
                if (!mbContinue)
                {
                    mbContinue = true;
                    new Thread(this, "BackToUserQueue").start();
                }
            }
        }

        public void stop()
        {
            synchronized (mMutex)
            {
                mbContinue = false;
                // The notify wakes a waiting worker so it exits without waiting out its timed
                // wait.
                mMutex.notifyAll();
            }
        }

    }

    @Override
    public String send(IMessage message) throws GenericException
    {
        // In translated mode the caller gets this fixed text rather than an id returned by the
        // transport.
        String ret = "sent out";
        if (mNativeBehavior)
        {
            ret = super.send(message);
        }
        else
        {
            // UNKNOWN means the controller could not map the message. The client then receives a
            // BusinessMessageReject through the queue instead of an exception.
            if (mReqRespController.processRequest(message) == RequestResponseController.UNKNOWN)
            {
                // send directly to user
                final BusinessMessageReject rej = new BusinessMessageReject();
                rej.setFXCMErrorDetails("Unsupported message type " + message.getMsgType());
                rej.setFXCMRequestRejectReason(1);
                IBusinessRejectReason reason = BusinessRejectReasonFactory.UNSUPPORTED_MESSAGE_TYPE;
                rej.setBusinessRejectReason(reason);
                ITransportable resp = FixObjectFactory.toObject(message);
                // The reject points back to the request id parsed from the client's own message.
                rej.setBusinessRejectRefID(resp.getRequestID());
                rej.setRefMsgType(message.getMsgType());
                rej.setText(reason.getDesc());
                // Requires a trading session status, which open or attach sets.
                rej.setTradingSessionID(getTradingSessionStatus().getTradingSessionID());
                rej.setTradingSessionSubID(getTradingSessionStatus().getTradingSessionSubID());
                sendBackToUser(rej);
            }
        }

        return ret;
    }

    @Override
    public void updateMessageHook(IMessage message)
    {
        boolean processed = false;
        // The pending id is read without the lock as a cheap filter, then rechecked under the lock
        // because the waiting thread may have cleared it after a timeout.
        final String reqid = mTransportMutexEx.getRequestID();
        ITransportable response = null;
        IMessage toUser = null;
        if (reqid != null)
        {
            // The parsed object is kept so the routing below can reuse it instead of parsing
            // again.
            response = FixObjectFactory.toObject(message);
            if (response != null && reqid.equals(response.getRequestID()))
            {
                synchronized (mTransportMutexEx)
                {
                    if (reqid.equals(mTransportMutexEx.getRequestID())) // another check
                    {
                        mTransportMutexEx.setResponse(response);
                        mTransportMutexEx.notifyAll();
                        processed = true;
                    }
                }
            }
        }
        if (!processed && mAllReady && !mNativeBehavior)
        {
            // process request/respose messages for anon user
            RequestResponseController.Status status = mReqRespController.processResponse(message);
            // Any other controller status leaves the message to the routing below.
            processed = status == RequestResponseController.SUCCESS
                || status == RequestResponseController.FAILURE;
        }
        // check if message shoud be returned on TCP only
        if (!processed && mAllReady)
        {
            // A message goes to the user when the connection flags enable receiving its type's
            // channel. Otherwise it goes only if it cannot be parsed or carries a request id, so a
            // parsed message with no request id is dropped.
            if (FixObjectFactory.isMsgReceiveOn(getMsgFlags(), FixObjectFactory.getMessageChannel(message.getMsgType())))
            {
                toUser = message;
            }
            else
            {
                if (response == null)
                    response = FixObjectFactory.toObject(message);
                if (response == null || response.getRequestID() != null)
                    toUser = message;
            }
        }
        
        if (toUser != null)
        {
            sendBackToUser(toUser);
        }
        if (toUser == null && !processed && !mAllReady) // pass-through no response, no notification, no requests processed
        {
            // Before mAllReady, every message not taken by a synchronous request ends up here.
            mBacklog.add(message);
        }
    }

    public boolean updateParam(Parameter param)    
    {
        // Writes the named value into the current trading session status through DBParamUtil, so
        // that status must already be set.
        return DBParamUtil.fill(getTradingSessionStatus(), param.getName(), param.getValue());
    }
    
    // getters & setters
    public FixFXMsgParser getParser()
    {
        return mParser;
    }
    
    /**
     * Synchronized on the session, the same lock that fillListeners takes for its copy.
     */
    public synchronized TradingSessionStatusAdj getTradingSessionStatus()
    {
        return mTradingSessionStatus;
    }
    
    public boolean isNative()
    {
        return mNativeBehavior;
    }

    public boolean retrieveTradingSession() throws GenericException
    {
        // processSynchronousRequest reads cmd only for FXCMResponse replies, so this value matters
        // only if such a reply answers the status request.
        final int networkCode = 0;
        final TradingSessionStatusRequest curtreq = new TradingSessionStatusRequest();
        curtreq.setTradSesReqID(getNextRequestID());
        curtreq.setTradingSessionID(getTradingSession().getID());
        curtreq.setTradingSessionSubID(getTradingSession().getSubID());
        return processSynchronousRequest(curtreq, networkCode);
    }
    
    /**
     * Holds the request id being waited for and its reply. Callers synchronize on the instance
     * itself, which also serves as the wait/notify monitor.
     */
    public static class TransportMutex
    {
        protected ITransportable mResponse;
        protected String mRequestID;
        
        public TransportMutex()
        {
        }
        
        public void clear()
        {
            mResponse = null;
            mRequestID = null;
        }
        
        public String getRequestID()
        {
            return mRequestID;
        }
        
        public ITransportable getResponse()
        {
            return mResponse;
        }
        
        public void setRequestID(String val)
        {
            // Setting a new id also drops any earlier reply, so a leftover response cannot satisfy
            // the new request.
            mRequestID = val;
            mResponse = null;
        }
        
        public void setResponse(ITransportable val)
        {
            mResponse = val;
        }
    }

}
