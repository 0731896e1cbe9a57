/*
 * Wraps one replaceable transport session behind a user-facing session. It loads a host
 * descriptor, builds connection parameters, tries the listed URLs in order of preference, logs on
 * or attaches, and passes incoming messages and status changes to registered client listeners. The
 * usual order is loadStationDescriptor to find the host entry, then setTradingSession to fix the
 * session IDs and derive the password digest, then open or attach; open refuses to run without a
 * host entry and a sub-ID. The inner Listener takes transport traffic, answers test requests,
 * unpacks batches and checks sequence numbers; on a disconnect status it starts a Relogger thread
 * that replaces the transport session. Shared state is guarded by three locks: the session's own
 * monitor (stop and relogin flags, listener lists, last activity), mTransportMutex (current
 * transport session, provider and parameters) and mStatus (the status snapshot).
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.admin.Heartbeat;
import com.pridaria.fix.admin.TestRequest;
import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserSessionStatusListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.util.Base64t;
import com.pridaria.util.Util;
import com.pridaria.util.logging.Utils;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * One instance holds at most one transport session at a time, and open and attach first close any
 * earlier connection, so the same object can be reconnected many times.
 */
public class UniversalUserSession implements IUserSession {
    /**
     * Descriptor loaded by loadStationDescriptor; it supplies the trading-session list, host
     * lookups by station ID and, for HostDescV3, the price-channel session.
     */
    protected HostDesc mHostDesc;
    protected HostReader mHostReader;
    /**
     * Host entry used for URLs and attributes. It stays null until loadStationDescriptor finds
     * mHostName, and open replaces it with the sub-ID entry when the descriptor has one; open and
     * retrieveTradingSessions throw while it is null.
     */
    protected HostElement mHost;
    protected ITransportSession mTransportSession;
    /**
     * Parameters of the last installed transport session, set by setTransportSession;
     * openTransportSession tries them before walking the URL list, so a reconnect first reuses the
     * connection that worked.
     */
    protected ConParams mTransportParams;
    protected ITransportProvider mTransportProvider;

    /**
     * Produced in this class only by setTradingSession, from the plain password and optional salt;
     * open and the Relogger send it on password logon.
     */
    protected String mPasswordDigest;
    /**
     * Stays true until open or attach succeeds; while it is false, both of them call close before
     * connecting again.
     */
    protected boolean mEmpty = true;
    /**
     * Tells the Relogger whether to reattach to mAttachedSID or to log on again with the password
     * digest.
     */
    protected boolean mAttached;
    protected String mAttachedSID;
    /**
     * Raw extra-parameter string of the last open or attach, passed again on every logon, attach
     * and relogin.
     */
    protected String mExtraParams;

    protected final Log moLogger;
    /**
     * Separate trace categories under the develop.trace prefix let outgoing and incoming messages,
     * market data and status changes be traced one by one.
     */
    protected final Log mTraceMessageLogger;
    protected final Log mTraceMarketDataLogger;
    protected final Log mTraceStatusLogger;
    /**
     * Read and written only while its own monitor is held; callers and listeners receive copies,
     * never this object.
     */
    protected final GenericSessionStatus mStatus;
    protected final Properties mProperties;
    /**
     * Collects parsed extra parameters and setParameter values across calls; every newly created
     * transport session receives the whole set in openTransportSession.
     */
    protected final Properties mParameters;
    /**
     * Guards mTransportSession, mTransportProvider and mTransportParams, and the copy of
     * mParameters made for a new session.
     */
    protected final Object mTransportMutex;

    protected String mHostDescriptorURL;
    protected String mHostDescriptorXML;
    protected String mHostName;
    protected String mServiceName;
    protected TradingSessionDesc mTradingSession;
    protected String mLoginID;
    protected String mOpenToken;
    /**
     * Cleared once a digest has been computed, so the digest is derived at most once per instance.
     */
    protected String mPasswordPlain;
    protected String mStationName;
    /**
     * mReloginAllowed, mUnderRelogin and mStop are read and written under this object's monitor by
     * close, Relogger and Listener; mStop is also what a waiting Relogger checks after being
     * woken.
     */
    protected boolean mReloginAllowed;
    protected boolean mUnderRelogin;
    protected boolean mStop;

    /**
     * Single adapter registered on each transport session as both message and status listener, so
     * it can be removed again by reference.
     */
    protected Listener mListener;
    /**
     * Holds both IUserMessageListener and IUserTransportableListener objects; sendToUser checks
     * the type of each one at delivery.
     */
    protected final Vector mClientMessageListeners;
    protected final Vector mClientStatusListeners;

    /**
     * Millisecond time of the last incoming message or relogin wait; the Relogger subtracts the
     * time since then from its wait before reconnecting.
     */
    protected long mLastActivity;

    /**
     * Copied into every ConParams built by createConParams, and pushed into the live session by
     * setMsgFlags.
     */
    protected long mlMsgFlags;

    /**
     * @param hostDescriptorURL used when hostDescriptorXML is null
     * @param hostDescriptorXML may be null; when defined it is used instead of hostDescriptorURL
     */
    public UniversalUserSession(String hostDescriptorURL, String hostDescriptorXML,
                                String hostName, String serviceName,
                                String subid, String id,
                                String loginID, String passwordPlain, String openToken,
                                String stationName, Properties context) {

        moLogger = Utils.getLog(UniversalUserSession.class);
        mTraceMessageLogger = Utils.getLog("develop.trace.message." + UniversalUserSession.class.getName());
        mTraceMarketDataLogger = Utils.getLog("develop.trace.marketdata." + UniversalUserSession.class.getName());
        mTraceStatusLogger = Utils.getLog("develop.trace.status." + UniversalUserSession.class.getName());
        mStatus = new GenericSessionStatus();

        // Must be set before the Listener is built at the end of the constructor, because the
        // Listener's constructor reads these properties; many later methods call getProperty on it
        // without a null check.
        mProperties = context;
        mParameters = new Properties();
        mTransportMutex = new Object();

        mHostDescriptorURL = hostDescriptorURL;
        mHostDescriptorXML = hostDescriptorXML;
        mHostName = hostName;
        mServiceName = serviceName;
        // Name and description stay null until setTradingSession copies them in from a full
        // description.
        mTradingSession = new TradingSessionDesc(id, subid, null, null);
        mTradingSession.setName(null);
        mTradingSession.setDesc(null);
        mLoginID = loginID;
        mOpenToken = openToken;
        mPasswordPlain = passwordPlain;
        mStationName = stationName;
        mReloginAllowed = false;
        mUnderRelogin = false;
        mEmpty = true;
        mStop = false;
        mListener = new Listener(this);
        mClientMessageListeners = new Vector();
        mClientStatusListeners = new Vector();
        mLastActivity = System.currentTimeMillis();
        mlMsgFlags = 0;
        // A missing, empty or non-numeric MessageFlags value, such as "0x10", leaves the flags at
        // 0.
        if (null != mProperties) {
            String strMsgFlags = mProperties.getProperty("MessageFlags");
            if (null != strMsgFlags && strMsgFlags.length() > 0)
                try {
                    mlMsgFlags = Long.parseLong(strMsgFlags);
                } catch (Exception ignore) {
                }
        }
    }

    /**
     * Same as open(String) with no extra parameters.
     */
    public boolean open() throws GenericException {
        return open(null);
    }

    /**
     * @throws NullPointerException when context arrived in constructor is null
     */
    @SuppressWarnings({"RelationalOperatorCanBeSimplified"})
    public boolean open(String extraParams) throws GenericException {
        // Parsed pairs are merged into mParameters, so keys from earlier calls stay and a repeated
        // key takes the newest value.
        mExtraParams = extraParams;
        mParameters.putAll(Util.parseParams(extraParams));

        // The sub-ID comes from the constructor or setTradingSession, and the host entry from
        // loadStationDescriptor; both must be present.
        if ((mTradingSession.getSubID() == null) || (mHost == null))
            throw new GenericException("Session is not ready to be open");
        // An existing connection is closed before reconnecting, which also sets mStop and wakes
        // any waiting Relogger.
        if (!mEmpty)
            close();

        //get open token
        try {
            HostDesc hostDesc = null;
            // The descriptor is read again, keyed by the sub-ID this time; a GenericException here
            // is swallowed, keeping the host entry and open token already known.
            if (mHostDescriptorXML == null)
                hostDesc = mHostReader.read(mHostDescriptorURL, mTradingSession.getSubID(), mStationName, mLoginID);
            else
                hostDesc = mHostReader.readFromXML(mHostDescriptorXML, mTradingSession.getSubID(), mStationName);

            if (hostDesc != null) {
                // Clearing the cached reference makes getValidSession below create a new transport
                // session instead of reusing the old one.
                if (mTransportSession != null) {
                    mTransportSession = null;
                }
                HostElement he = hostDesc.get(mTradingSession.getSubID());
                if (he != null) {
                    mHost = he;

                    if (moLogger.isDebugEnabled()) {
                        moLogger.debug("original mTransportParams = " + mTransportParams);
                    }

                    // Rebuilt from the new host entry, so the next openTransportSession starts
                    // from parameters for this host rather than those of the last session.
                    mTransportParams = createConParams();

                    if (moLogger.isDebugEnabled()) {
                        moLogger.debug("reset mTransportParams = " + mTransportParams);
                    }
                }
                // An open token in the descriptor overrides the one passed to the constructor.
                ConfigElement ce = hostDesc.getOpentoken();
                if (ce != null) {
                    mOpenToken = ce.getData();
                    if (moLogger.isDebugEnabled()) {
                        moLogger.debug("Set open token");
                    }
                }
            }
        } catch (GenericException hex) {
            // ok, we will use open token from property
        }


        // Status is published before connecting so listeners see the attempt even if
        // getValidSession throws.
        updateStatus(1, 9);
        sendStatusUpdate();
        ITransportSession session = null;
        boolean opened = false;
        try {
            session = getValidSession();

            String ot = mOpenToken;
            // A null or whitespace-only open token means password logon with the digest; otherwise
            // token logon is used. Either way, success is a non-null session ID from the
            // transport.
            if (ot == null || ot.trim().length() == 0)
                opened = session.logon(mServiceName,
                                    mTradingSession.getID(), mTradingSession.getSubID(),
                                    mLoginID, mPasswordDigest, mStationName, mExtraParams) != null;
            else
                opened = session.logonOpenToken(mServiceName,
                                    mTradingSession.getID(), mTradingSession.getSubID(), mOpenToken,
                                    mStationName, mExtraParams) != null;

        } catch (Exception ex) {
            // On any exception the half-opened session is closed, two statuses are published in
            // this order, and the error is rethrown; other exception types are wrapped with their
            // cause.
            try {
                if (session != null) {
                    setTradingSession(null);
                    session.close();
                    session = null;
                }
            } catch (Exception ignore) {
            }
            updateStatus(-2, 11);
            sendStatusUpdate();
            updateStatus(-1, 11);
            sendStatusUpdate();

            if (ex instanceof GenericException)
                throw (GenericException) ex;
            throw new GenericException(ex.getMessage(), ex);
        }
        // mStop is reset under the monitor so close and a later Relogger treat the session as live
        // again; relogin is only allowed from this point on.
        if (opened) {
            mEmpty = false;
            mAttached = false;
            mAttachedSID = null;
            synchronized (this) {
                mStop = false;
            }
            session.addMessageListener(mListener);
            session.addSessionStatusListener(mListener);
            // The transport's connection and protocol details are copied first, then the code and
            // message are overwritten with the opened pair.
            updateStatus(session.getCurrentStatus());
            updateStatus(6, 12);
            mReloginAllowed = true;
        } else {
            // A null session ID is not an error: the transport session is closed and open returns
            // false after publishing the closed status.
            try {
                setTradingSession(null);
                session.close();
            } catch (Exception ignore) {
            }
            updateStatus(-1, 11);
        }
        sendStatusUpdate();

        return opened;
    }

    /**
     * Works like open but joins an existing server session by sid; unlike open, it registers the
     * listener before attaching and skips open's host and sub-ID check.
     */
    public void attach(String sid, String extraParams) throws GenericException {
        boolean attached = false;
        if (!mEmpty)
            close();

        mExtraParams = extraParams;
        mParameters.putAll(Util.parseParams(extraParams));

        ITransportSession session = getValidSession();
        session.addMessageListener(mListener);
        session.addSessionStatusListener(mListener);

        attached = false;
        try {
            // Attach requires the extended transport interface; any other session type ends in the
            // same error path as a failed attach.
            if (session instanceof ITransportSessionEx) {
                attached = ((ITransportSessionEx)session).attach(sid, mTradingSession.getID(), mTradingSession.getSubID(),
                        mStationName, mExtraParams);
            } else
                throw new GenericException("attach is not supported by transport provider");
        } catch (Exception ex1) {
            try {
                if (session != null) {
                    setTradingSession(null);
                    session.close();
                    session = null;
                }
            } catch (Exception ignore) {
            }
            updateStatus(-2, 11);
            sendStatusUpdate();
            updateStatus(-1, 11);
            sendStatusUpdate();

            if (ex1 instanceof GenericException)
                throw (GenericException) ex1;
            throw new GenericException(ex1.getMessage(), ex1);
        }

        // The sid is kept so that a later Relogger can reattach to the same server session after a
        // disconnect.
        if (attached) {
            mEmpty = false;
            mAttached = true;
            mAttachedSID = sid;
            synchronized (this) {
                mStop = false;
            }
            updateStatus(session.getCurrentStatus());
            updateStatus(6, 12);
            mReloginAllowed = true;
        } else {
            try {
                setTradingSession(null);
                session.close();
            } catch (Exception ignore) {
            }
            updateStatus(-1, 11);
        }
        sendStatusUpdate();

    }

    /**
     * Returns null instead of throwing when the parameters are null or empty, the provider name is
     * unknown, the provider fails to initialise, or the provider rejects the parameters.
     */
    public ITransportSession openTransportSession(ConParams inputParams) throws GenericException {
        ITransportSession session = null;

        if ((inputParams != null) && (!inputParams.isEmpty())) {
            ITransportProvider provider = TransportProviderFactory.get(inputParams.msTransportProvider);
            if (provider != null) {
                // Providers are initialised lazily with the session properties on first use.
                if (!provider.isInitiated()) {
                    provider.init(mProperties);
                }
                if (provider.isInitiated()) {
                    // The provider may add its own fields before validation; the result, not the
                    // input, is validated and used.
                    ConParams conParams = provider.addExtra(inputParams);
                    if (provider.isValid(conParams)) {
                        session = provider.createSession(conParams);
                        if (session != null) {
                            Properties props = null;
                            // A snapshot of the parameters is taken under the mutex, then applied
                            // outside it one key at a time.
                            synchronized (mTransportMutex) {
                                props = (Properties) mParameters.clone();
                            }
                            for (Enumeration enumr = props.propertyNames(); enumr.hasMoreElements();) {
                                String key = (String) enumr.nextElement();
                                session.setParameter(key, props.getProperty(key));
                            }
                        }
                    }
                }
            } else {
                if (moLogger.isDebugEnabled()) {
                    moLogger.debug("Provider " + inputParams.msTransportProvider + " not found");
                }
            }
        }
        return session;
    }

    /**
     * Reuses the cached transport session while it reports valid; otherwise the cached one is
     * dropped and closed and a fresh one is opened and cached.
     */
    public ITransportSession getValidSession() throws GenericException {
        ITransportSession session = getTransportSession();
        boolean valid = false;
        if (session != null) {
            try {
                // An exception from isValid counts as invalid.
                valid = session.isValid();
            } catch (Exception ex) {
            }
            if (!valid) {
                // The cache is cleared before closing, so other threads stop seeing the dead
                // session as soon as possible.
                setTransportSession(null);
                try {
                    session.close();
                } catch (Exception ex) {
                }
                session = null;
            }
        }
        if (session == null) {
            // Caching through setTransportSession also records the new session's provider and
            // connection parameters.
            session = openTransportSession();
            setTransportSession(session);
        }
        return session;
    }

    /**
     * Tries the parameters of the last session first, then each descriptor URL in preference
     * order, returning the first session created.
     */
    public ITransportSession openTransportSession() throws GenericException {
        ITransportSession session = null;
        GenericException sfe = null;

        ConParams inputParams = getTransportParams();
        if (inputParams != null) {
            moLogger.debug("Try to use previous connection");
            try {
                session = openTransportSession(inputParams);
            } catch (GenericException gex) {
                sfe = gex;
            }
        }

        if (session == null) {
            // Fresh parameters supply the proxy flag; the secure preference comes from the
            // SecurePreferable property, falling back to mbUseSecure, which createConParams sets
            // to false.
            inputParams = createConParams();
            UrlElement urls[] = getAvailableUrls(getBooleanProperty("com.pridaria.messaging.IConnectionManager.SecurePreferable", inputParams.mbUseSecure),
                    inputParams.mbUseProxy);
            if ((urls == null) || (urls.length == 0))
                throw new CommunicationException("Incorrect URL");

            // Each URL is tried in turn; a GenericException is remembered and the loop goes on, so
            // only the last failure is kept.
            for (int i = 0, len = urls.length; i < len; i++) {
                try {
                    if (moLogger.isDebugEnabled())
                        moLogger.debug("URL no " + i + " of " + len + " :" + urls[i].getUrlString());

                    inputParams.setUrl(urls[i]);
                    session = openTransportSession(inputParams);
                    if (session != null)
                        break;
                } catch (GenericException gex) {
                    sfe = gex;
                }
            }
        }
        // The last error is rethrown only when nothing opened; if every attempt returned null
        // without throwing, null is returned.
        if ((session == null) && (sfe != null))
            throw sfe;
        return session;
    }

    /**
     * Uses the descriptor's session list when it has entries and asks the server only when it does
     * not.
     */
    public TradingSessionDesc[] retrieveTradingSessions() throws GenericException {
        TradingSessionDesc[] res = null;
        if (mHostDesc != null) {
            res = mHostDesc.retrieveSessionDescriptions();
            if ((res != null) && (res.length > 0)) {
                return res;
            }
        }
        if (mHost == null)
            throw new GenericException("Session is not ready");
        updateStatus(4, 1);
        sendStatusUpdate();
        ITransportSession session = null;
        try {
            session = getValidSession();
            // A null or empty answer closes the transport session and is returned as it stands.
            res = session.retrieveTradingSessions(mServiceName, mLoginID, null);
            if ((res == null) || (res.length == 0)) {
                session.close();
                session = null;
            }
        } catch (Exception ex) {
            try {
                if (session != null) {
                    setTradingSession(null);
                    session.close();
                    session = null;
                }
            } catch (Exception ignore) {
            }
            // On failure the two statuses are published in order; a non-GenericException keeps its
            // message but not its cause.
            updateStatus(-2, 4);
            sendStatusUpdate();
            updateStatus(7, 0);
            sendStatusUpdate();
            if (ex instanceof GenericException)
                throw (GenericException) ex;
            throw new GenericException(ex.getMessage());
        }
        updateStatus(7, 0);
        sendStatusUpdate();
        return res;
    }

    /**
     * Builds a new HostReader with the proxy settings, reads the descriptor from XML or URL, and
     * sets mHost to the mHostName entry; returns whether that entry was found.
     */
    public boolean loadStationDescriptor() throws GenericException {
        boolean loaded = true;
        updateStatus(4, 1);
        sendStatusUpdate();
        // Clearing the host first means a failed load leaves mHost null, so open refuses to run
        // afterwards.
        mHost = null;
        mHostReader = new HostReader();
        // The proxy port defaults to 80; the context passed to the constructor must not be null
        // here.
        mHostReader.setProxyParameters(mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyServer"),
                (int) getLongProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", 80),
                mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID"),
                mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword"),
                getBooleanProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", false));
        if (mHostDescriptorXML == null)
            mHostDesc = mHostReader.read(mHostDescriptorURL, mHostName, mStationName, mLoginID);
        else
            mHostDesc = mHostReader.readFromXML(mHostDescriptorXML, mHostName, mStationName);

        if (mHostDesc != null) {
            mHost = mHostDesc.get(mHostName);
            // A version-2 descriptor with no session list for a given login is taken to mean an
            // unknown user and ends in AuthenticationException, after the status is set but before
            // it is sent.
            if (mLoginID != null && mHostDesc.retrieveSessionDescriptions() == null && mHostDesc instanceof HostDescV2) {
                updateStatus(-2, 4);
                throw new AuthenticationException("User not exist");
            }
            ConfigElement ce = mHostDesc.getOpentoken();
            if (ce != null) {
                mOpenToken = ce.getData();
                if (moLogger.isDebugEnabled())
                    moLogger.debug("Set open token");
            }
        }
        // The result depends only on whether mHostName was found, not on the open token or session
        // list.
        loaded = mHost != null;

        if (loaded)
            updateStatus(7, 0);
        else
            updateStatus(-2, 4);

        sendStatusUpdate();
        return loaded;
    }

    /**
     * Called by the Relogger while it holds the session monitor, right after a new transport
     * session has been installed.
     */
    public void onRelogSuccess() {

    }

    public String getHostParamValue(String parameterName) {
        return (mHost != null) ? mHost.getAttribute(parameterName) : null;
    }

    /**
     * Returns null unless both a trading session and a descriptor are present; lookup errors are
     * logged and also give null.
     */
    public HostElement getHostElement(String stationID)
    {
        HostElement he = null;
        if ((mTradingSession != null) && (mHostDesc != null)) {
            try {
                he = mHostDesc.get(stationID);
            } catch (GenericException gex) {
                moLogger.error(gex.getMessage(), gex);
            }
        }

        return he;
    }


    /**
     * Any failure along the host, station list and station chain, such as an unknown station name,
     * gives null.
     */
    public String getStationParamValue(String parameterName) {
        String res = null;
        if ((mHost != null) && (mStationName != null)) {
            try {
                res = mHost.getStations().getStation(mStationName).getAttribute(parameterName);
            } catch (Exception ex) {
            }
        }
        return res;
    }

    /**
     * Copies into the existing description object, so references obtained earlier from
     * getTradingSession see the new values; a null argument changes nothing.
     */
    public void setTradingSession(TradingSessionDesc tradingSession) {
        if (tradingSession != null) {
            mTradingSession.setID(tradingSession.getID());
            mTradingSession.setSubID(tradingSession.getSubID());
            mTradingSession.setName(tradingSession.getName());
            mTradingSession.setDesc(tradingSession.getDesc());

            String salt = tradingSession.getProperty("S");

            // The digest is made only once: after the first success the plain password is cleared,
            // so later calls with another salt keep the first digest.
            if ((mPasswordPlain != null) && (mPasswordDigest == null)) {
                try {
                    MessageDigest pwd = MessageDigest.getInstance("SHA-1");
                    byte[] saltBytes = (salt != null) ? salt.getBytes() : null;
                    // A salt is used only when its length is a multiple of four. For example, an
                    // 8-character salt decodes to 6 bytes; with password "ab" the 8 bytes
                    // password-then-salt are hashed and the 20-byte SHA-1 result is Base64-encoded
                    // to 28 characters.
                    if ((saltBytes != null) && ((saltBytes.length % 4) == 0)) {
                        byte[] key = Base64t.decode(saltBytes);
                        byte[] pwdBytes = mPasswordPlain.getBytes();
                        byte[] bytes = new byte[pwdBytes.length + key.length];
                        for (int j = 0; j < pwdBytes.length; j++)
                            bytes[j] = pwdBytes[j];
                        for (int j = 0; j < key.length; j++)
                            bytes[pwdBytes.length + j] = key[j];

                        byte[] digest = pwd.digest(bytes);
                        mPasswordDigest = new String(Base64t.encode(digest));
                    } else {
                        // Without a usable salt, the SHA-1 of the password is written as 40
                        // lowercase hex characters, two per byte, high nibble first.
                        byte[] digest = pwd.digest(mPasswordPlain.getBytes());
                        mPasswordDigest = "";
                        for (int j = 0; j < digest.length; j++) {
                            mPasswordDigest += toHex((digest[j] >> 4) & 0x0F) + toHex(digest[j] & 0x0F);
                        }
                    }
                    // If any step throws, the digest stays null and the plain password is kept, so
                    // a later call can try again.
                    mPasswordPlain = null;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Expects 0 to 15. Digits map from '0'; from 10 the offset 'W' (87) gives 10 + 87 = 97, which
     * is 'a', so 15 gives 'f'.
     */
    private static String toHex(int i) {
        char[] c = new char[1];
        if (i < 10)
            c[0] = (char) (i + '0');
        else
            c[0] = (char) (i + 'W');
        return new String(c);
    }

    /**
     * Setting null only clears the session; the provider and parameters are kept, so
     * openTransportSession can still retry the last connection.
     */
    public void setTransportSession(ITransportSession session) {
        synchronized(mTransportMutex) {
            mTransportSession = session;
            if (session != null) {
                mTransportProvider = mTransportSession.getTransportProvider();
                mTransportParams = new ConParams(mTransportSession.getConParams());
            }
        }
    }

    public ITransportSession getTransportSession() {
        synchronized(mTransportMutex) {
            return mTransportSession;
        }
    }

    public ITransportProvider getTransportProvider() {
        synchronized(mTransportMutex) {
            return mTransportProvider;
        }
    }

    public void setTransportProvider(ITransportProvider transportProvider) {
        synchronized(mTransportMutex) {
            mTransportProvider = transportProvider;
        }
    }


    public TradingSessionDesc getTradingSession() {
        return mTradingSession;
    }

    /**
     * Only HostDescV3 descriptors supply a price channel, looked up by the trading session's name;
     * otherwise null.
     */
    public TradingSessionDesc getPriceChannelSessionDesc() {
        if ((mTradingSession != null) && (mHostDesc instanceof HostDescV3))
            return ((HostDescV3) mHostDesc).getPriceChannelSessionDesc(mTradingSession.getName());
        else
            return null;
    }

    public ConParams getTransportParams() {
        synchronized(mTransportMutex) {
            return mTransportParams;
        }
    }

    /**
     * Vector keeps duplicates, so a listener added twice is called twice; adding always returns
     * true.
     */
    public synchronized boolean setMessageListener(IUserMessageListener listener) {
        mClientMessageListeners.add(listener);
        return true;
    }

    public synchronized void removeMessageListener(IUserMessageListener listener) {
        mClientMessageListeners.remove(listener);
    }

        /**
         * Transportable listeners share the message-listener list and are told apart only at
         * delivery.
         */
        public synchronized boolean setMessageListener(IUserTransportableListener listener)
    {
        mClientMessageListeners.add(listener);
        return true;
    }

        public synchronized void removeMessageListener(IUserTransportableListener listener)
    {
        mClientMessageListeners.remove(listener);
    }

    public synchronized boolean setSessionStatusListener(IUserSessionStatusListener listener) {
        mClientStatusListeners.add(listener);
        return true;
    }

    public synchronized void removeSessionStatusListener(IUserSessionStatusListener listener) {
        mClientStatusListeners.remove(listener);
    }

    /**
     * Returns a copy, so callers never see later changes.
     */
    public ISessionStatus getCurrentStatus() {
        return new GenericSessionStatus(mStatus);
    }

    public String getSessionID() {
        String res = null;
        ITransportSession session = getTransportSession();
        if (session != null)
            res = session.getSessionID();
        return res;
    }

    public IMessageFactory getMessageFactory() {
        IMessageFactory res = null;
        ITransportSession session = getTransportSession();
        if (session != null)
            res = session.getMessageFactory();
        return res;
    }

    /**
     * Returns an error string instead of throwing when there is no message or no transport
     * session; batch requests are checked first.
     */
    public String send(IMessage message) throws GenericException {
        if (message == null)
            return "Error:NoMessage";

        // Every item in a batch request's 9036 list must carry the same 9028 value as the first
        // item. For example, A then A passes; A then B, or A then a missing value, throws.
        if( "U54.Batch.Req".equals( message.getMsgType() ) ) {
            IFieldGroupList list = message.getValueList( "9036" );
            if( list != null ) {
                List fields = list.getFields();
                String fxcmcommandid = "";
                for( int i = 0; i < fields.size(); i++ ) {
                    IFieldGroup item = (IFieldGroup)fields.get( i );
                    if( 0 == i ) {
                        fxcmcommandid = item.getValueString( "9028" );
                        if( null == fxcmcommandid )
                            throw new GenericException( "No FXCMCommandID specified in first message of BatchRequest" );
                    } else if( !fxcmcommandid.equals( item.getValueString( "9028" ) ) ) {
                        throw new GenericException( "Different FXCMCommandIDs in a single BatchRequest is unsupported" );
                    }
                }
            }
        }

        if (mTraceMessageLogger.isTraceEnabled())
            mTraceMessageLogger.trace("out >>> " + FixObjectFactory.toObject(message));

        // The transport session is read once so a concurrent close cannot make it null between the
        // check and the post.
        ITransportSession session = getTransportSession();
        return (session != null) ? session.postMessage(message) : "Error:NoSessionOpen";
    }//send

    public Object getParameter(String parameter) {
        return mParameters.getProperty(parameter);
    }

    /**
     * The value goes to the live session and is also remembered, so future transport sessions
     * receive it too.
     */
    public void setParameter(String parameter, String value) {
        ITransportSession session = getTransportSession();
        if (session != null)
            session.setParameter(parameter, value);
        mParameters.put(parameter, value);
    }

    public String getNextRequestID() throws GenericException {
        String res = null;
        ITransportSession session = getTransportSession();
        if (session != null)
            res = session.getNextRequestID();
        else
            throw new GenericException("No session open");
        return res;
    }

    /**
     * Only the first close after a successful open or attach logs out; repeated calls skip
     * straight to clearing the fields.
     */
    public void close() {
        ITransportSession session;
        boolean needToStop;
        synchronized (this) {
            needToStop = mStop;
        }
        if (!needToStop) {
            synchronized (this) {
                mReloginAllowed = false;
                mStop = true;
                // Wakes a Relogger waiting on this monitor so it sees mStop and exits instead of
                // reconnecting.
                this.notifyAll();
            }
            Thread.yield();
            session = getTransportSession();
            if (session != null) {
                setTransportSession(null);
                try {
                    // Logout and close each swallow their exceptions so that removing the listener
                    // still happens.
                    session.logout();
                } catch (Exception ignore) {
                }
                try {
                    session.close();
                } catch (Exception ignore) {
                }
                session.removeMessageListener(mListener);
                session.removeSessionStatusListener(mListener);
            }
        }
        // These fields are cleared on every call, whether or not a logout happened.
        mTransportSession = null;
        mTransportProvider = null;
        mAttached = false;
        mAttachedSID = null;
    }

    public void force() {
        ITransportSession session = getTransportSession();
        if (session != null) {
            session.force();
        }
    }

    /**
     * False before the first open, true after close, and false again after the next successful
     * open or attach.
     */
    public synchronized boolean isClosed() {
        return mStop;
    }

    public boolean isValid() {
        boolean res = false;
        ITransportSession session = getTransportSession();
        if (session != null) {
            res = session.isValid();
        }
        return res;
    }

    public int getQueueSize() {
        int res = 0;
        ITransportSession session = getTransportSession();
        if (null != session)
            res = session.getQueueSize();
        return res;
    }

    public int getUserID() {
        int res = 0;
        ITransportSession session = getTransportSession();
        if (null != session)
            res = session.getUserID();
        return res;
    }

    public int getUserKind() {
        int res = 0;
        ITransportSession session = getTransportSession();
        if (null != session)
            res = session.getUserKind();
        return res;
    }

    /**
     * Closes the connection and drops all client listeners when the object is collected.
     */
    public void finalize() {
        close();
        mClientStatusListeners.clear();
        mClientMessageListeners.clear();
    }

    /**
     * Only the exact string "true" counts as true, so "TRUE" or "yes" give false; a missing or
     * empty value gives the default.
     */
    public boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        String p = mProperties.getProperty(propertyName);
        return ((p == null) || (p.length() <= 0)) ? defaultValue : ("true".equals(p));
    }

    /**
     * A missing, empty or non-numeric value returns the default unchanged.
     */
    public long getLongProperty(String propertyName, long defaultValue) {
        String p = mProperties.getProperty(propertyName);
        if ((p != null) && (p.length() > 0))
            try {
                defaultValue = Long.parseLong(p);
            } catch (Exception ignore) {
            }
        return defaultValue;
    }

    /**
     * Affects parameters built from now on and the live session's parameters, but not the cached
     * mTransportParams.
     */
    public void setMsgFlags(long lFlags) {
        mlMsgFlags = lFlags;
        ITransportSession transportSession = getTransportSession();
        if (null != transportSession) {
            transportSession.getConParams().mlMsgFlags = lFlags;
        }
    }

    /**
     * Transport, host, port and script are blanks to be filled later from a URL; proxy and app
     * settings come from the properties.
     */
    public ConParams createConParams() {
        ConParams cp = new ConParams();
        cp.msName = "";
        if (null != mHost) {
            cp.msName = mHost.getName();
        }
        cp.msTransportProvider = "";
        cp.msHost = "";
        cp.miPort = -1;
        cp.mbUseHttp = false;
        cp.msScript = "";
        cp.msApp = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.AppInfo");
        cp.msUid = "";
        cp.msUpwd = "";
        cp.mbUseProxy = false;
        cp.msProxyHost = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyServer");
        cp.miProxyPort = (int) getLongProperty("com.pridaria.messaging.IConnectionManager.ProxyPort", 80);
        cp.msProxyUid = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID");
        cp.msProxyPwd = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword");
        cp.mProxyAuthenticationRealm = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyRealm");
        cp.mProxyType = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyType");
        cp.mbProxyHTTP11 = getBooleanProperty("com.pridaria.messaging.IConnectionManager.ProxyHTTP11", false);
        cp.msHttpUid = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyUserID");
        cp.msHttpPwd = mProperties.getProperty("com.pridaria.messaging.IConnectionManager.ProxyPassword");
        cp.mbUseSecure = false;
        cp.mlMsgFlags = mlMsgFlags;

        // Proxy use needs a non-blank host and a positive port. For example, host "p1" with port 0
        // gives false, and since the port defaults to 80, any non-blank proxy host alone turns it
        // on.
        cp.mbUseProxy = (cp.msProxyHost != null && cp.msProxyHost.trim().length() > 0 && cp.miProxyPort > 0);
        return cp;
    }

    /**
     * Names and messages come from GenericSessionStatus tables; this does not notify anyone, so
     * callers follow it with sendStatusUpdate.
     */
    public void updateStatus(int statusCode, int messageID) {
        synchronized (mStatus) {
            mStatus.setStatusCode(statusCode);
            mStatus.setStatusName(GenericSessionStatus.getStatusName(statusCode));
            mStatus.setStatusMessageID(messageID);
            mStatus.setStatusMessage(GenericSessionStatus.getStatusMessage(messageID));
        }
    }

    /**
     * Copies connection, protocol and security details as well as the code and message, all under
     * the status lock.
     */
    public void updateStatus(ISessionStatus status) {
        synchronized (mStatus) {
            mStatus.setConnectionName(status.getConnectionName());
            mStatus.setProtocolName(status.getProtocolName());
            mStatus.setSecureProtocolString(status.getSecureProtocolString());
            mStatus.setStatusCode(status.getStatusCode());
            mStatus.setStatusName(status.getStatusName());
            mStatus.setStatusMessageID(status.getStatusMessageID());
            mStatus.setStatusMessage(status.getStatusMessage());
        }
    }

    /**
     * index is the last filled slot and is incremented before each store, so chains start at -1.
     * For example, two elements from -1 fill slots 0 and 1 and return 1, which the next call
     * continues from.
     */
    private int addAll(UrlElement[] array, Vector vector, int index) {
        if ((array != null) && (vector != null)) {
            Enumeration enumr = vector.elements();
            while (enumr.hasMoreElements()) {
                index++;
                array[index] = (UrlElement) enumr.nextElement();
            }
        }
        return index;
    }//addAll

    /**
     * Sorts the host's URLs into four groups by secure flag and by protocol "tcp", then
     * concatenates the groups in an order chosen by the two flags; returns null when there is no
     * host entry.
     */
    private UrlElement[] getAvailableUrls(boolean mForceSecure, boolean mForceProxy) {
        UrlElement[] res = null;
        UrlElement urlElement = null;
        HostElement hostElement;
        Vector urls = null;
        Vector pu = new Vector();
        Vector snpu = new Vector();
        Vector pnu = new Vector();
        Vector nsnpu = new Vector();

        if (mHost == null)
            return res;

        hostElement = mHost;
        try {
            urls = hostElement.getUrls().getUrls();
        } catch (Exception ignore) {
        }

        if ((urls != null) && (!urls.isEmpty())) {
            for (Enumeration enumr = urls.elements(); enumr.hasMoreElements();) {
                urlElement = (UrlElement) enumr.nextElement();
                boolean secure = "true".equals(urlElement.getSecure());
                boolean proxy = "tcp".equals(urlElement.getProtocol());

                if (secure) {
                    if (proxy)
                        pu.addElement(urlElement);
                    else
                        snpu.addElement(urlElement);
                } else {
                    if (proxy)
                        pnu.addElement(urlElement);
                    else
                        nsnpu.addElement(urlElement);
                }
            }
            // Each URL lands in exactly one group, so the four concatenated groups exactly fill an
            // array sized to the whole list.
            res = new UrlElement[urls.size()];
            // Orders used: secure and proxy gives snpu, pu, nsnpu, pnu; secure alone gives pu,
            // snpu, pnu, nsnpu; proxy alone gives nsnpu, snpu, pnu, pu; neither keeps descriptor
            // order.
            if (mForceSecure) {
                if (mForceProxy)
                    addAll(res, pnu, addAll(res, nsnpu, addAll(res, pu, addAll(res, snpu, -1))));
                else
                    addAll(res, nsnpu, addAll(res, pnu, addAll(res, snpu, addAll(res, pu, -1))));
            } else {
                if (mForceProxy)
                    addAll(res, pu, addAll(res, pnu, addAll(res, snpu, addAll(res, nsnpu, -1))));
                else
                    addAll(res, urls, -1);
            }
            pu.clear();
            snpu.clear();
            pnu.clear();
            nsnpu.clear();
            urls.clear();
        }
        return res;
    }

    /**
     * The Listener passes every delivered non-heartbeat message here; this version forwards it to
     * sendToUser.
     */
    public void updateMessageHook(IMessage msg) {
        sendToUser(msg);
    }

    /**
     * Sends a copy of the current status to a cloned listener list, so listeners may add or remove
     * listeners during the callback without upsetting the loop.
     */
    public void sendStatusUpdate() {
        Vector listeners;
        GenericSessionStatus ssc = new GenericSessionStatus(mStatus);
        synchronized (this) {
            listeners = (Vector) mClientStatusListeners.clone();
        }
        if (mTraceStatusLogger.isTraceEnabled())
            mTraceStatusLogger.trace("\n" + ssc);

        for (Enumeration enumr = listeners.elements(); enumr.hasMoreElements();)
            ((IUserSessionStatusListener) enumr.nextElement()).update(this, ssc);
        listeners.clear();
    }

    /**
     * Sends the message to a snapshot of the client listeners; plain listeners get the message,
     * transportable listeners get it converted to an object, once per listener.
     */
    public void sendToUser(IMessage message) {
        Vector listeners;
        if (message == null)
            return;

        synchronized (this) {
            listeners = (Vector) mClientMessageListeners.clone();
        }

        // Messages of type "W" go to the market-data trace category; all others go to the message
        // category.
        if ("W".equals(message.getMsgType())) {
            if (mTraceMarketDataLogger.isTraceEnabled())
                mTraceMarketDataLogger.trace("inc <<< " + FixObjectFactory.toObject(message));
        } else if (mTraceMessageLogger.isTraceEnabled())
            mTraceMessageLogger.trace("inc <<< " + FixObjectFactory.toObject(message));

        for (Enumeration enumr = listeners.elements(); enumr.hasMoreElements();) {
            Object listener = enumr.nextElement();
            if (listener instanceof IUserMessageListener) {
                ((IUserMessageListener) listener).update(this, message);
            } else if (listener instanceof IUserTransportableListener) {
                ((IUserTransportableListener) listener).update(this,  FixObjectFactory.toObject(message));
            }
        }
        listeners.clear();

    }


    /**
     * Runs the reconnect loop on its own thread; at most one runs at a time, enforced through
     * mUnderRelogin.
     */
    public class Relogger implements Runnable {
        private final UniversalUserSession mSession;
        private ISessionStatus mSessionStatus;

        /**
         * A non-null status must be a GenericSessionStatus, because of the cast; the copy is what
         * clients receive if every reconnect attempt fails.
         */
        public Relogger(UniversalUserSession userSession, ISessionStatus status) {
            mSession = userSession;
            if (status != null)
                mSessionStatus = new GenericSessionStatus((GenericSessionStatus) status);
        }

        public void start() {
            Thread thread = new Thread(this, "UniversalUserSessionRelogger");
            thread.start();
        }

        /**
         * Attaches the new transport session to the stored sid; a non-extended session type
         * throws, which run counts as a failed attempt.
         */
        private boolean reattach(ITransportSession session) throws GenericException {
            boolean attached = false;
            if (session instanceof ITransportSessionEx) {
                attached = ((ITransportSessionEx)session).attach(mSession.mAttachedSID, mTradingSession.getID(),
                        mTradingSession.getSubID(), mSession.mStationName, mSession.mExtraParams);
            } else
                throw new GenericException("attach is not supported by transport provider");
            if (moLogger.isDebugEnabled()) {
                if (attached)
                    moLogger.debug("UserSession.Relogger.Attached to session with SID = " + mSession.mAttachedSID);
                else
                    moLogger.debug("UserSession.Relogger.Session attach failed. Continue");
            }
            return attached;
        }

        /**
         * Logs on again with the stored digest; a null session ID means failure, and the loop
         * moves on to the next attempt.
         */
        private boolean relogin(ITransportSession session) throws GenericException {
            String sid = session.logon(mSession.mServiceName, mTradingSession.getID(),
                    mTradingSession.getSubID(), mSession.mLoginID,
                    mSession.mPasswordDigest, mSession.mStationName,
                    mSession.mExtraParams);
            if (moLogger.isDebugEnabled()) {
                if (sid != null)
                    moLogger.debug("UserSession.Relogger.Session opened with SID = " + sid);
                else
                    moLogger.debug("UserSession.Relogger.Session opening returns null. Continue");
            }
            return sid != null;
        }

        @SuppressWarnings({"RedundantStringConstructorCall", "ResultOfMethodCallIgnored", "BusyWait"})
        public void run() {
            boolean stopped;
            long timeout;
            boolean needToExit = false;
            ITransportSession session = null;
            boolean sessionOpened = false;

            // Exits at once unless relogin is allowed, the session is not stopped and no other
            // Relogger holds the flag; taking the flag in the same block prevents two loops.
            synchronized (mSession) {
                stopped = ((!mSession.mReloginAllowed) | mSession.mStop | mSession.mUnderRelogin);
                if (!stopped)
                    mSession.mUnderRelogin = true;
            }

            if (!stopped) {
                try {
                    // Attempt count from NoReloginAttempts, default 3.
                    final int iNoReloginAttempts = (int) mSession.getLongProperty("com.pridaria.messaging.IConnectionManager.NoReloginAttempts", 3);
                    for (int i = 0; i < iNoReloginAttempts; i++) {
                        // A session left by a failed attempt that did not throw is closed at the
                        // top of the next attempt.
                        if (session != null) {
                            moLogger.debug("UserSession.Relogger.Close bad session before continue");
                            try {
                                session.close();
                            } catch (Exception ignore) {
                            }
                            session = null;
                        }
                        synchronized (mSession) {
                            stopped = mSession.mStop;
                            // Wait equals the relogin timeout minus the time since the last
                            // activity, with a minimum of 100 ms. For example, with the default
                            // 2000 and activity 500 ms ago it waits 1500 ms; with activity 3000 ms
                            // ago it waits 100 ms.
                            timeout = mSession.getLongProperty("com.pridaria.messaging.IConnectionManager.ReloginTimeout", 2000);
                            long lastActivity = new Date().getTime();
                            timeout -= (lastActivity - mSession.mLastActivity);
                            if (timeout <= 0)
                                timeout = 100;
                            // The current session is taken and detached under the monitor, so
                            // other threads see no session during the reconnect.
                            session = mSession.getTransportSession();
                            mSession.setTransportSession(null);
                        }

                        if (!stopped) {
                            sessionOpened = false;
                            if (session != null) {
                                moLogger.debug("UserSession.Relogger.logging out");
                                // The listener is removed before logout and close, so statuses
                                // raised by tearing down the old session do not reach mListener.
                                session.removeMessageListener(mSession.mListener);
                                session.removeSessionStatusListener(mSession.mListener);
                                try {
                                    session.logout();
                                } catch (Exception ex) {
                                    moLogger.debug("", ex);
                                }
                                try {
                                    session.close();
                                } catch (Exception ex) {
                                    moLogger.debug("", ex);
                                }
                                session = null;
                            }
                            if (moLogger.isDebugEnabled())
                                moLogger.debug("UserSession.Relogger wait to relogin = " + timeout);
                            mSession.updateStatus(-1, 14);
                            mSession.sendStatusUpdate();
                            mSession.updateStatus(7, 9);
                            mSession.sendStatusUpdate();
                            synchronized (mSession) {
                                try {
                                    // The wait ends early when close calls notifyAll; mStop is
                                    // checked again right after.
                                    mSession.wait(timeout);
                                } catch (Exception ex) {
                                    moLogger.debug("", ex);
                                }
                                // Activity time is reset after the wait, so the next attempt's
                                // wait is computed from now.
                                if (!mSession.mStop)
                                    mSession.mLastActivity = new Date().getTime();
                                needToExit = mSession.mStop;
                            }
                            if (moLogger.isDebugEnabled())
                                moLogger.debug("UserSession.Relogger getting to relogin, " + timeout + " needToExit = " + needToExit);
                            if (needToExit) {
                                moLogger.debug("UserSession.Relogger got signal to stop. exit");
                                break;
                            }
                            try {
                                if (moLogger.isDebugEnabled())
                                    moLogger.debug("Relogger.opening session " + (i + 1) + " of " + iNoReloginAttempts);
                                mSession.updateStatus(1, 9);
                                mSession.sendStatusUpdate();
                                // A new transport session is opened through the same URL search as
                                // open, then joined by reattach or relogin according to mAttached.
                                session = mSession.openTransportSession();
                                boolean relogged;
                                if (mSession.mAttached)
                                    relogged = reattach(session);
                                else
                                    relogged = relogin(session);
                                if (relogged) {
                                    // The session is installed, the relogin flag cleared and
                                    // waiters woken while the monitor is held, before listeners
                                    // are re-registered.
                                    synchronized (mSession) {
                                        mSession.setTransportSession(session);
                                        mSession.mUnderRelogin = false;
                                        mSession.notifyAll();
                                        onRelogSuccess();
                                    }
                                    session.addMessageListener(mSession.mListener);
                                    session.addSessionStatusListener(mSession.mListener);
                                    mSession.updateStatus(session.getCurrentStatus());
                                    mSession.updateStatus(6, 12);
                                    mSession.sendStatusUpdate();
                                    // Cleared so the finally block does not close the session that
                                    // is now in use.
                                    session = null;
                                    sessionOpened = true;
                                    break;
                                }
                            } catch (Exception ex1) {
                                // An exception only fails this attempt; the loop goes on with the
                                // next one.
                                sessionOpened = false;
                                if (moLogger.isDebugEnabled()) {
                                    moLogger.debug("UserSession.Relogger.Exception catched " + ex1.getMessage() + ". continue", ex1);
                                }
                            }
                        } else {
                            moLogger.debug("UserSession.Relogger got signal to stop. exit");
                            break;
                        }
                    } // tries
                } finally {
                    if (session != null) {
                        moLogger.debug("UserSession.Relogger.Close bad session before stop");
                        try {
                            session.close();
                        } catch (Exception ign) {
                        }
                    }
                    // When no attempt succeeded and a status was passed in, the user session is
                    // closed and clients receive the original disconnect status that the Listener
                    // held back.
                    if (!sessionOpened && mSessionStatus != null) {
                        try {
                            mSession.close();
                            moLogger.debug("UserSession.Relogger.Notify clients about disconnect");
                            Vector listeners = null;
                            synchronized (mSession) {
                                // Uses the enclosing session's client status list, cloned under
                                // its monitor.
                                listeners = (Vector) mClientStatusListeners.clone();
                            }
                            Enumeration enumr;
                            for (enumr = listeners.elements(); enumr.hasMoreElements();)
                                ((IUserSessionStatusListener) enumr.nextElement()).update(mSession, mSessionStatus);
                            listeners.clear();
                            mSessionStatus = null;
                        } catch (Exception ign) {
                        }
                    }
                    // The flag is always cleared on exit, so a later disconnect can start a new
                    // Relogger.
                    synchronized (mSession) {
                        mSession.mUnderRelogin = false;
                    }
                }
                moLogger.debug("UserSession.Relogger.Getting out");
            } else {
                moLogger.debug("UserSession.Relogger not alowed to relogin; exit");
                moLogger.debug("UserSession.Relogger.Getting out");
            }
        }
    }

    /**
     * Bridges transport callbacks to the enclosing session: tracks activity and sequence numbers,
     * answers test requests and turns disconnects into Relogger runs.
     */
    public class Listener implements IMessageListener, ISessionStatusListener {
        private final UniversalUserSession mSession;
        /**
         * Last sequence number seen; 0 means none yet and turns the gap check off, and it is reset
         * to 0 on every disconnect status.
         */
        private int mLastMsgNo;
        /**
         * When false, heartbeat messages are only traced and never reach client listeners.
         */
        private boolean mListenAdminMessages;

        public Listener(UniversalUserSession session) {
            mSession = session;
            mLastMsgNo = 0;
            mListenAdminMessages = (mSession.mProperties != null)
                    && mSession.getBooleanProperty("com.pridaria.messaging.IConnectionManager.AdminMessages", false);
        }

        public void update(IMessage message) {
            String msgType = message.getMsgType();

            synchronized (mSession) {
                // Every incoming message counts as activity, which shortens a later relogin wait.
                mSession.mLastActivity = new Date().getTime();
            }

            if( "U54.Batch".equals( message.getMsgType() ) ) {
                // A batch whose 9073 value is not positive is split into its 9036 items; each item
                // is passed through update again, and the batch itself is not delivered.
                if( message.getValueInt( "9073" ) <= 0 ) {
                    IFieldGroupList list = message.getValueList( "9036" );
                    if( moLogger.isDebugEnabled() ) {
                        moLogger.debug( "List messages recieved " + list );
                    }
                    if( list != null ) {
                        List fields = list.getFields();

                        for( int i = 0; i < fields.size(); i++ ) {
                            final IFieldGroup innerMsg = (IFieldGroup)fields.get( i );
                            final IMessage m = new UniversalMessage( innerMsg );
                            if( moLogger.isDebugEnabled() ) {
                                moLogger.debug( "create message from batch " + m );
                            }
                            update( m );
                        }
                        return;

                    }
                }
            }
            // A test request is answered with a Heartbeat carrying the same request ID and is not
            // passed to clients; a send failure is only logged.
            if ("1".equals(msgType)) {        //TestRequest
              try {
                ITransportable incoming = FixObjectFactory.toObject( message );

                ITransportable outgoing = new Heartbeat( ( (TestRequest) incoming ).getTestReqID() );

                UniversalUserSession.this.send(
                    outgoing.toMessage( UniversalUserSession.this.getSessionID(),mSession.getMessageFactory()) );
              } catch( Exception ex ) {
                moLogger.error("Unable to send heartbeat in reply to test request", ex);
              }
            } else {
                // Heartbeats ("0") are only traced unless AdminMessages is set, so they skip the
                // hook and the sequence check.
                if ("0".equals(msgType) && (!mListenAdminMessages))
                    mTraceMessageLogger.trace("inc <<< " + FixObjectFactory.toObject(message));
                else {
                    try {
                        updateMessageHook(message);
                    } catch (Exception e) {
                        moLogger.error("we got a problem in message hook, moving on.", e);
                    }
                    // Field 34 holds the sequence number; a zero or missing value skips the gap
                    // check.
                    int msgSeqNo = message.getValueInt("34");

                    if (msgSeqNo == 0)
                        return;
                    else {
                        int lastMsgNo;
                        synchronized (mSession) {
                            lastMsgNo = mLastMsgNo;
                        }
                        // For example, last 5 and incoming 6 passes; incoming 8 publishes two
                        // statuses. Either way the stored number becomes the incoming one, so
                        // later checks continue from 8.
                        if ((lastMsgNo > 0) && ((lastMsgNo + 1) != msgSeqNo)) {
                            if (moLogger.isDebugEnabled()) {
                                moLogger.debug("Message sequence destroyed: instead of " + mLastMsgNo + " we have " + msgSeqNo);

                            }
                            mSession.updateStatus(-2, 18);
                            mSession.sendStatusUpdate();
                            mSession.updateStatus(6, 18);
                            mSession.sendStatusUpdate();
                        }
                        synchronized (mSession) {
                            mLastMsgNo = msgSeqNo;
                        }
                    }
                }
            }
        }

        /**
         * Status changes other than a disconnect are copied into the session status and broadcast;
         * a disconnect is either handed to a Relogger or dropped.
         */
        public void update(ISessionStatus status) {
            if (status != null) {
                boolean stopped = false;
                if (status.getStatusCode() == -1) {
                    int iSTT = 0;
                    synchronized (mSession) {
                        mLastMsgNo = iSTT;
                        stopped = mSession.mUnderRelogin;
                        // iSTT stays 0 only when relogin is allowed, no Relogger is running and
                        // the session is not stopped.
                        if (!(mSession.mReloginAllowed & (!stopped) & (!mSession.mStop)))
                            iSTT = 1;
                    }
                    if (iSTT == 0) { //means - relogin is allowed, we are not under relogin
                        moLogger.debug("UserSession.Listener.Disconnected. Run relogger");
                        // The disconnect is not broadcast now; the Relogger sends it later only if
                        // reconnecting fails.
                        new Relogger(mSession, status).start();
                        return;
                    }
                    // Disconnects that arrive while a Relogger is running are dropped so clients
                    // do not see every failed attempt.
                    if (stopped) {
                        return;
                    }
                }
                mSession.updateStatus(status);
                mSession.sendStatusUpdate();
            }
        }
    }
}
