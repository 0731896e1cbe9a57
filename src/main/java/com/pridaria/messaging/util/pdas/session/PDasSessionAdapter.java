/*
 * Hands incoming messages and status changes to one message listener and one status listener
 * through a queue drained on a separate thread. The constructor starts a NotifierThread running
 * run(). receiveMessage and the queuing updateStatus calls append a QueueElement and signal event
 * -3. run wakes on each signal and empties the queue in arrival order. Message elements also raise
 * and lower the queue size kept in the inherited status, and status elements carry a
 * GenericSessionStatus snapshot taken under mSessionStateLock. Delivery happens under
 * mListenerLock, so adding or removing a listener waits for a delivery in progress.
 */
package com.pridaria.messaging.util.pdas.session;

import com.pridaria.GenericException;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.GenericSessionStatus;
import com.pridaria.messaging.util.IMessageListener;
import com.pridaria.messaging.util.ISessionStatusListener;
import com.pridaria.messaging.util.pdas.Event;
import com.pridaria.messaging.util.pdas.ThreadContainer;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDasSessionAdapter extends PDasTransportSession implements Runnable {
	/**
	 * Holds either a message or a status snapshot, never both; isMessage tells which.
	 */
	public class QueueElement {
		protected IMessage mMessage;
		protected boolean mEventType; // true if Message, false if SessionStatus
		protected ISessionStatus mSessionStatus;

		public QueueElement(ISessionStatus aSessionStatus) {
			super();

			mSessionStatus = aSessionStatus;
			mMessage = null;
			mEventType = false;
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("QueueElement( ISessionStatus *) = " + mSessionStatus + "\n");
			}
		}

		public QueueElement(IMessage aMsg) {
			super();

			mSessionStatus = null;
			mMessage = aMsg;
			mEventType = true;

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("QueueElement( IMessage *) = " + mMessage);
			}
		}

		public IMessage getMessage() {
			return mMessage;
		}

		public ISessionStatus getSessionStatus() {
			return mSessionStatus;
		}

		public boolean isMessage() {
			return mEventType;
		}
	}

	private IMessageListener mMessageListener;
	private ISessionStatusListener mSessionStatusListener;

	private final Log mLogger = LogFactory.getLog(PDasSessionAdapter.class);
	/**
	 * Cleared by run on the quit event, and by NotifierThread.interrupt.
	 */
	boolean mRun = true;
	/**
	 * Signal -3 means elements were queued, and -2 means quit.
	 */
	final Event mQueueNotifier = Event.synchronizeEvent();
	/**
	 * Guards the listener fields and every listener call.
	 */
	private final Object mListenerLock = new Object();
	/**
	 * Guards the inherited status fields and the queue size counter.
	 */
	private final Object mSessionStateLock = new Object();
	/**
	 * Vector methods are synchronized per call, so producer threads can append while run removes.
	 */
	private Vector mQueue = new Vector();
	protected long mLastTouchIn = System.currentTimeMillis();
	protected long mLastTouchOut = System.currentTimeMillis();
	
	private ThreadContainer mThreadContainer = new ThreadContainer();

	public PDasSessionAdapter(ConParams params) {
		super(params);
		// Dispatch starts as soon as the object is built, with this as the Runnable.
		mThreadContainer.start(new NotifierThread(this, this));
	}

	@Override
	public boolean addMessageListener(IMessageListener aMessageHandler) {
		synchronized (mListenerLock) {
			// Only one listener is kept; a new one replaces the previous one.
			mMessageListener = aMessageHandler;
			return true;
		}
	}

	@Override
	public boolean addSessionStatusListener(ISessionStatusListener aStatusHandler) {
		synchronized (mListenerLock) {
			mSessionStatusListener = aStatusHandler;
			return true;
		}
	}

	/**
	 * Delivers a message to the listener, or turns a forced reconnect
	 * from the server into a sequence of status updates.
	 */
	public void callMessageListener(IMessage anMsg) {
		boolean bForceDisc = false;
		synchronized (mListenerLock) {
			// A message with tag 35 equal to "BF", ignoring case, and tag 926 equal to 3 is never
			// passed to the message listener.
			String str35 = anMsg.getValueString("35");
			if (str35 != null && str35.equalsIgnoreCase("BF")) {
				int n926 = anMsg.getValueInt("926");
				if (3 == n926) {
					bForceDisc = true;
				}
			}
			if (!bForceDisc) {
				if (mMessageListener != null) {
					mMessageListener.update(anMsg);
				} 
			}
		}
		// Runs outside mListenerLock; the three statuses -2, 5 and -1 are queued in that order.
		if (bForceDisc) {
			String str927 = anMsg.getValueString("927");
			if (str927 != null) {
				// Newlines become spaces so the log entry stays on one line.
				str927 = str927.replaceAll("\n", " ");
			}
			mLogger.error("onMessageRecieved::Force reconnect from server. Update session state::" + str927);
			updateStatus(-2, "Force reconnect from server: " + str927);
			updateStatus(5, "Force reconnect from server: " + str927);
			updateStatus(-1, "Force reconnect from server: " + str927);
		}
	}

	public void callStatusListener(ISessionStatus aSessionStatus) {
		synchronized (mListenerLock) {
			if (aSessionStatus != null) {
				if (mSessionStatusListener != null) {
					mSessionStatusListener.update(aSessionStatus);
				}
			}
		}
	}

	@Override
	public ISessionStatus getCurrentStatus() {
		synchronized (mSessionStateLock) {
			// Returns a copy taken under the state lock.
			return (new GenericSessionStatus(this));
		}
	}

	@Override
	public long getLastInActivity() {
		return mLastTouchIn;
	}

	@Override
	public long getLastOutActivity() {
		return mLastTouchOut;
	}

	@Override
	public int getQueueSize() {
		synchronized (mSessionStateLock) {
			return super.getQueueSize();
		}
	}

	@Override
	public String logonOpenToken(String aUsername, String aPassword, String anAccountID, String aToken, String aSessionId) throws GenericException {
		// Always throws; token logon is not offered here.
		throw new GenericException("unsupported");
	}

	public String logonOpenToken(String aUsername, String aPassword, String anAccountID, String aToken) throws GenericException {
		throw new GenericException("unsupported");
	}

	@Override
	public void receiveMessage(IMessage anIMSG) {
		mQueue.addElement(new QueueElement(anIMSG));
		synchronized (mSessionStateLock) {
			// getQueueSize takes the same lock again, which Java monitors allow.
			updateQueueSize(getQueueSize() + 1);
		}
		setLastInActivity(System.currentTimeMillis());
		// The element and the counter are updated before the dispatch thread is woken.
		mQueueNotifier.setEvent(-3);		
	}

	@Override
	public void removeMessageListener(IMessageListener aMessageHandler) {
		synchronized (mListenerLock) {
			// The argument is ignored; any call clears the current listener.
			mMessageListener = null;
		}
	}

	@Override
	public void removeSessionStatusListener(ISessionStatusListener aStatusHandler) {
		synchronized (mListenerLock) {
			mSessionStatusListener = null;
		}
	}

	/**
	 * Dispatches queued messages and status updates to the listeners
	 * until the notifier signals quit (-2).
	 */
	@Override
	public void run() {
		while (mRun) {
			// Blocks until signalled; on -2 the loop ends and elements still queued are not
			// delivered.
			int eventType = mQueueNotifier.waitAll();
			if (eventType == -2) {
				mRun = false;
				break;
			}
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("UpdateProcessorThread. force");
			}
			while (!mQueue.isEmpty()) {
				if (!mQueue.isEmpty()) {
					QueueElement element = (QueueElement) mQueue.remove(0);
					if (element != null) {
						if (element.isMessage()) {
							synchronized (mSessionStateLock) {
								// Only message elements lower the counter, and it is lowered
								// before delivery.
								updateQueueSize(getQueueSize() - 1);
							}
							callMessageListener(element.getMessage());
							if (mLogger.isDebugEnabled()) {
								mLogger.debug("Message updated on Client");
							}
						} else {
							callStatusListener(element.getSessionStatus());
							if (mLogger.isDebugEnabled()) {
								mLogger.debug("Status updated on Client");
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void setLastInActivity(long aTime) {
		mLastTouchIn = aTime;
	}

	@Override
	public void setLastOutActivity(long aTime) {
		mLastTouchOut = aTime;
	}

	@Override
	public void stop() {
		mThreadContainer.stop();	
	}
	
	public void updateQueueSize(long aSize) {
		synchronized (mSessionStateLock) {
			// The cast keeps only the low 32 bits of values beyond the int range.
			setQueueSize((int) aSize);
		}
	}

	@Override
	public void updateStatus(int aStatCode, int anID) {
		updateStatus(null, null, null, aStatCode, anID, false);
	}

	@Override
	public void updateStatus(int anStatCode, String aStatMessage) {
		GenericSessionStatus oSessionStatus = null;
		synchronized (mSessionStateLock) {
			setStatusCode(anStatCode);
			setStatusName(GenericSessionStatus.getStatusName(anStatCode));
			// The message ID is reset to 0 and the given text is used as the status message.
			setStatusMessageID(0);
			setStatusMessage(aStatMessage);
			oSessionStatus = new GenericSessionStatus(this);
		}
		mQueue.addElement(new QueueElement(oSessionStatus));
		mQueueNotifier.setEvent(-3);
	}

	/**
	 * Updates the session status; with forceNow the listener is called
	 * directly, otherwise the status is queued for the dispatch thread.
	 */
	@Override
	public void updateStatus(String aConnectionName, String aProtocolName, String aSecureProtocolString, int aStatCode, int anID, boolean forceNow) {
		GenericSessionStatus oSessionStatus = null;
		synchronized (mSessionStateLock) {
			// Null arguments leave the previous connection, protocol and secure protocol values in
			// place.
			if (aConnectionName != null) {
				setConnectionName(aConnectionName);
			}
			if (aProtocolName != null) {
				setProtocolName(aProtocolName);
			}
			if (aSecureProtocolString != null) {
				setSecureProtocolString(aSecureProtocolString);
			}
			setStatusCode(aStatCode);
			setStatusName(GenericSessionStatus.getStatusName(aStatCode));
			setStatusMessageID(anID);
			setStatusMessage(GenericSessionStatus.getStatusMessage(anID));
			oSessionStatus = new GenericSessionStatus(this);
		}
		// forceNow calls the listener on the caller's thread, ahead of anything still queued.
		if (forceNow) {
			callStatusListener(oSessionStatus);
		} else {
			mQueue.addElement(new QueueElement(oSessionStatus));
			mQueueNotifier.setEvent(-3);
		}
	}
}
