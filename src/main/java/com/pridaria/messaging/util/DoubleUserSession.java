/*
 * Runs a trading session and, when a price terminal is known, a second price session tied to it.
 * After the base open succeeds, open sends a system-parameters request. It then blocks in
 * processSynchronousRequest on mTransportMutexEx until updateMessageHook sees a message with the
 * same request ID, or until the timeout passes; a terminal name in the reply replaces any from the
 * host descriptor. With a terminal name and a reply, open builds the price session, sets message
 * flags on both sessions, attaches it under this session's ID and copies the client listeners onto
 * it. Listener changes, close and relog are then forwarded to the price session when it exists.
 */
package com.pridaria.messaging.util;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.custom.AFXCMMessage;
import com.pridaria.fix.custom.FXCMRequest;
import com.pridaria.fix.custom.FXCMResponse;
import com.pridaria.messaging.ConnectionManagerEx;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserSessionStatusListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DoubleUserSession extends UniversalUserSession {

    /**
     * Command number of the request sent in open; processSynchronousRequest parses the reply's
     * parameters only for this command.
     */
    private static final int CMD_GET_SYSTEM_PARAMS = 3;

    /**
     * Monitor and slot for the one outstanding synchronous request: the thread in open waits on
     * it, and updateMessageHook fills it and notifies.
     */
    protected final TransportMutex mTransportMutexEx = new TransportMutex();

    /**
     * Stays null unless open got a reply and learned a terminal name, so every use checks for null
     * first.
     */
    protected IUserSession mPriceSession;

    /**
     * Price terminal name, set first from the host descriptor's price channel and then replaced by
     * a non-empty value from the system-parameters reply.
     */
    protected String mExtPriceTerminal;

    @Override
    public synchronized void removeMessageListener(IUserMessageListener listener) {
        // Removes from the base session first, then mirrors the removal on the price session if
        // one was created.
        super.removeMessageListener(listener);
        if (mPriceSession != null) {
            mPriceSession.removeMessageListener(listener);
        }
    }

    /**
	 * @return boolean
	 * @param listener
	 *            IUserMessageListener
	 */
    @Override
    public synchronized boolean setMessageListener(
            IUserMessageListener listener) {
        // Null is refused before either session is touched; otherwise the listener goes to the
        // base session and, once it exists, to the price session.
        if (listener == null) {
            return false;
        }
        super.setMessageListener(listener);
        if (mPriceSession != null) {
            mPriceSession.setMessageListener(listener);
        }
        return true;
    }

    @Override
    public synchronized void removeMessageListener(IUserTransportableListener listener) {
        // Same mirroring as the message-listener removal above, for transportable listeners.
        super.removeMessageListener(listener);
        if (mPriceSession != null) {
            mPriceSession.removeMessageListener(listener);
        }
    }

    @Override
    public synchronized boolean setMessageListener(
            IUserTransportableListener listener) {
        // Null is refused before either session is touched, as in the message-listener setter.
        if (listener == null) {
            return false;
        }
        super.setMessageListener(listener);
        if (mPriceSession != null) {
            mPriceSession.setMessageListener(listener);
        }
        return true;
    }

	/**
	 * Constructor; all arguments are passed on to the base session.
	 * 
	 * @param hostDescriptorURL String
	 * @param connectionName    String
	 * @param userID            String
	 * @param password          String
	 * @param accountID         String
	 * @param pin               String
	 * @param stationID         String
	 * @param stationName       String
	 * @param useUDPTransport   String
	 * @param options           String
	 * @param properties        Properties
	 */
    public DoubleUserSession(String hostDescriptorURL, String connectionName, String userID, String password,
                String accountID, String pin, String stationID,
                String stationName, String useUDPTransport, String options, Properties properties) {
        super(hostDescriptorURL, connectionName, userID, password, accountID, pin, stationID,
                stationName, useUDPTransport, options, properties);
    }

    /**
     * Sends the request and blocks until the matching reply arrives or the timeout passes; returns
     * true only when some reply was received.
     */
    private boolean processSynchronousRequest(ITransportable transportable, int uiCommand) {
        IMessage message = transportable.toMessage(getSessionID(), getMessageFactory());
        ITransportable response = null;
        // Timeout in milliseconds, read from the session properties and defaulting to 180000,
        // which is three minutes.
        long responseTimeOutMs = getLongProperty("com.pridaria.messaging.IConnectionManager.SyncRequestTimeout", 180000L);
        synchronized (mTransportMutexEx) {
            try {
                // The ID is registered before send so that a reply arriving at once can already be
                // matched by updateMessageHook.
                mTransportMutexEx.setRequestID(transportable.getRequestID());
                super.send(message);
                // wait releases the monitor, which lets updateMessageHook enter, store the
                // response and notify; a timeout or the notifyAll in close leaves the response
                // null.
                mTransportMutexEx.wait(responseTimeOutMs);
                response = mTransportMutexEx.getResponse();
                mTransportMutexEx.clear();
            } catch (Exception e) {
                moLogger.error(e.getMessage(), e);
            } finally {
                mTransportMutexEx.clear();
            }
        }
        if (response != null && moLogger.isDebugEnabled()) {
            moLogger.debug("processSynchronousRequest.response = "+response);
        }
        // Any reply counts as success, even one that is not a response object or that is for
        // another command.
        boolean bSuccess = response != null;
        if (bSuccess) {
            if (response.getType().equals(FXCMResponse.OBJ_TYPE)) {
                if (CMD_GET_SYSTEM_PARAMS == uiCommand) {
                    FXCMResponse fxcmResponse = (FXCMResponse)response;
                    // The DAS parameter holds key;value lines that parseParameters turns into a
                    // map.
                    String param = fxcmResponse.getParam("DAS");
                    Map chash = parseParameters(param);
                    Object ptt = chash.get("EXT_PRICE_TERMINAL");
                    // The key is tried in upper case, then in lower case; an empty value leaves
                    // the earlier terminal name in place.
                    if (ptt == null) {
                        ptt = chash.get("ext_price_terminal");
                    }
                    if (ptt != null) {
                        String sPtt = (String)ptt;
                        if (sPtt.length() > 0) {
                            mExtPriceTerminal = sPtt;
                        }
                    }
                }
            }
        }
        return bSuccess;
    }

	/**
	 * Close this session (internal)
	 */
	@Override
	public void close()
	{
		// Wakes a thread blocked in processSynchronousRequest, so it returns false now instead of
		// waiting out the timeout.
		synchronized(mTransportMutexEx) {
			mTransportMutexEx.notifyAll();
		}
		super.close();
		if (mPriceSession != null) {
			try {
				// A failure to close the price session is logged and does not stop close.
				mPriceSession.close();
			}
			catch (GenericException gex) {
				moLogger.error(gex.getMessage(),gex);
			}
		}
	}

	/**
	 * Do anything relog-dependent there
	 */
	@Override
	public void onRelogSuccess()
	{
		moLogger.debug("DoubleUserSession.relog. Run price attach");
		if (mPriceSession == null) {
			return;
		}
		// The price session is re-attached with this session's current session ID; a failure is
		// logged and not rethrown.
		try {
			// re-attach price session
			mPriceSession.attach(getSessionID(), null);
		}
		catch (GenericException gex) {
			moLogger.error(gex.getMessage(),gex);
		}
	}

	/**
	 * Open this session (internal)
	 */
	@Override
	public boolean open(String hostURL) throws GenericException
	{

		// The base result is what this method returns; the price-session steps below never change
		// it, though a missing station descriptor throws.
		boolean open = super.open(hostURL);
		// the price terminal may already be known from the host descriptor
		TradingSessionDesc priceDesc = getPriceChannelSessionDesc();
		// A price channel from the host descriptor sets the terminal name even when the base open
		// failed; the server reply may replace it later.
		if (priceDesc != null) {
			mExtPriceTerminal = priceDesc.getName();
		}
		if (open) {
			// here, post request to Server and find if there is a terminal to use
			AFXCMMessage requestObj = new FXCMRequest();
			// One request ID serves as both the test request ID and the QID parameter; SID carries
			// this session's ID.
			String qid = getNextRequestID();
			requestObj.setTradingSessionID(getTradingSession().getID());
			requestObj.setTradingSessionSubID(getTradingSession().getSubID());
			requestObj.setTestReqID(qid);
			requestObj.setFXCMCommandID(String.valueOf(CMD_GET_SYSTEM_PARAMS));
			Map reqHash = new HashMap();
			reqHash.put("SID", getSessionID());
			reqHash.put("QID", qid);
			requestObj.setParams(reqHash);
			boolean bSuccess = processSynchronousRequest(requestObj, CMD_GET_SYSTEM_PARAMS);
			if (bSuccess) {
				if (mExtPriceTerminal != null) {
					// we have terminal - only attach if we have one!
					UniversalConnectionManager priceConnectionManager = new UniversalConnectionManager();
					// The price session gets its own UniversalConnectionManager and reuses this
					// session's host descriptor URL and station name.
					mPriceSession = ConnectionManagerEx.createUserSession(mHostDescriptorURL, mExtPriceTerminal, null, null, null, mStationName, priceConnectionManager);
					if (!mPriceSession.loadStationDescriptor()) {
						throw new GenericException("Problem getting station descriptor for price session");
					}
					// Shares this session's trading session descriptor.
					mPriceSession.setTradingSession(getTradingSession());
					 // set msg flags for price session only, since logged in:
					String sMsgFlagsDef222 = mProperties.getProperty("MessageFlags");
					// Trading flags start at 1 and pricing flags at a fixed default. A non-zero
					// MessageFlags property is ORed into both, so MessageFlags=4 gives trading
					// flags 5. A value of 0 changes nothing, and an unparsable value is logged and
					// ignored.
					long flags4trading = 1L;
					long flags4pricing = 0x37eL;
					if (sMsgFlagsDef222 != null) {
						try {if (!"0".equals(sMsgFlagsDef222)) {
							long msgFlagsDef222 = Long.parseLong(sMsgFlagsDef222);
							flags4pricing |= msgFlagsDef222;
							flags4trading |= msgFlagsDef222;
						}}
						catch (Exception ee) {
							moLogger.error("problem parsing msg flags:"+sMsgFlagsDef222, ee);
						}
					}
					// Both flag sets are applied before the price session attaches with this
					// session's ID.
					mPriceSession.setMsgFlags(flags4pricing);
					setMsgFlags(flags4trading);
					mPriceSession.attach(getSessionID(), null);
					// set listeners on price session, using list of custom listeners kept by this object
					for (Object oProc: mClientMessageListeners) {
						if (oProc instanceof IUserMessageListener) {
							IUserMessageListener mlProc = (IUserMessageListener)oProc;
							mPriceSession.setMessageListener(mlProc);
						}
						else if (oProc instanceof IUserTransportableListener) {
							IUserTransportableListener tlProc = (IUserTransportableListener)oProc;
							mPriceSession.setMessageListener(tlProc);
						}
					}
					Iterator ssListeners = mClientStatusListeners.iterator();
					for(;ssListeners.hasNext();) {
						IUserSessionStatusListener statusListener = (IUserSessionStatusListener)ssListeners.next();
						mPriceSession.setSessionStatusListener(statusListener);
					}
				}
			}
		}
		return open;
	}

    /**
     * Parses newline-separated key;value lines into a map, rejoining extra fields, so A;1;2 maps A
     * to 1;2. Lines with fewer than two fields are dropped, and a repeated key keeps its last
     * value.
     */
    public Map parseParameters(String param) {
        Map ret = new HashMap();
        String[] arr = Util.splitToArray(param, "\n");
        for (int i = 0; i < arr.length; i++) {
            String line = arr[i];
            String aa[] = Util.splitToArray(line, ";");
            if (aa.length == 2) {
                ret.put(aa[0], aa[1]);
            } else if (aa.length > 2) {
                StringBuffer paramValue = new StringBuffer();
                for (int j = 1; j < aa.length; j++) {
                    paramValue.append(aa[j]);
                    if (j != aa.length - 1) {
                        paramValue.append(";");
                    }
                }
                ret.put(aa[0], paramValue.toString());
            }
        }
        return ret;
    }

	@Override
	public void updateMessageHook(IMessage message) {
		// An unlocked read comes first, so ordinary traffic skips conversion and locking while no
		// request is pending.
		String qID = mTransportMutexEx.getRequestID();
		boolean handled = false;
		if (qID != null) {
			ITransportable transportable = FixObjectFactory.toObject(message);
			if (qID.equals(transportable.getRequestID())) {
				// The ID is read again under the lock because the waiting thread may have timed
				// out and cleared it since the first check.
				synchronized(mTransportMutexEx) {
					qID = mTransportMutexEx.getRequestID();
					if (qID != null) {
						if (qID.equals(transportable.getRequestID())) {
							// A matched reply is handed to the waiter and kept away from the base
							// handler.
							mTransportMutexEx.setResponse( transportable);
							mTransportMutexEx.notifyAll();
							handled = true;
						}
					}
				}
				if (handled) {
					return;
				}
			}
		}
		// Every message not consumed as a pending reply goes through the base handler.
		super.updateMessageHook(message);
	}

	/**
	 * Holds the single pending request ID and its reply; the instance itself is the monitor for
	 * wait and notify.
	 */
	public static class TransportMutex
	{
		protected String mRequestID;
		protected ITransportable mResponse;

		public void clear()
		{
			// Clearing both means a late reply no longer matches and goes to normal handling.
			mRequestID = null;
			mResponse = null;
		}

		public String getRequestID()
		{
			return( mRequestID);
		}

		public ITransportable getResponse()
		{
			return( mResponse);
		}

		public void setRequestID(String requestID)
		{
			mRequestID = requestID;
			// Setting a new ID drops any reply left over from an earlier request.
			mResponse = null;
		}

		public void setResponse( ITransportable response)
		{
			mResponse = response;
		}

	}

}
