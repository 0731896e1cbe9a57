/*
 * Drives one push session through a PushSessionClient. connect() opens a stream, and start2()
 * reads the handshake, installs the stream, reader and SessionInfo, and clears stopped.
 * readUpdate() then pulls and parses notifications, rebind() swaps in a fresh stream for the same
 * session, and close() detaches the current streams and closes them on background threads. Shared
 * fields are guarded by the instance monitor; operations call checkActive() before and after their
 * work and throw PhaseException once stopped is true. Subscription ids come from a static counter
 * shared by every manager in the process.
 */
package com.soldanor.ls_client;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.FeedConfig;
import unnamed.IntegerBox;
import unnamed.PushStreamReader;
import unnamed.RequestTracker;
import unnamed.Subscription4;
import unnamed.TradeEvent;

public class SessionManager
 {

	/**
	 * Guarded by counterLock; incremented before use, so the first id issued is 1 and ids are
	 * valid from 1 up to this value.
	 */
	public static int requestCounter = 0;
	public static Object counterLock = new Object();

	public static Logger streamLogger = Logger.getLogger("com.soldanor.ls_client.stream");
	public static Logger sessionLogger = Logger.getLogger("com.soldanor.ls_client.session");
	public static Logger protocolLogger = Logger.getLogger("com.soldanor.ls_client.protocol");

	public final PushSessionClient connector;

	public SessionInfo sessionInfo = null;

	public InputStream inputStream = null;

	public PushStreamReader streamReader = null;

	/**
	 * Set by readMessage when the stream ends or the connection fails; close() then skips asking
	 * the server to destroy the session.
	 */
	public boolean needsRebind = false;

	/**
	 * Whether no session is currently running.
	 */
	public boolean stopped = true;

	// statistics: bytes received
	public long bytesReceived = 0;

	public SessionManager(FeedConfig config)  throws PushConnException {
		this.connector = new PushSessionClient(config);
	}

	/**
	 * Reads stopped under the lock but throws outside it, so callers holding no lock do not keep
	 * the monitor while the exception propagates.
	 */
	public final void checkActive() throws PhaseException {
		boolean check;
		synchronized (this) {
			check = this.stopped;
		}
		if (check) {
			throw new PhaseException();
		}
	}

	public void disconnect() {
		this.connector.cancelControl();
	}

	public void abort() {
		this.connector.cancelMessages();
	}

	/**
	 * Returns the new stream only while no session is running (stopped is true); otherwise the
	 * freshly opened stream is closed and PhaseException is thrown.
	 */
	public InputStream connect() throws PhaseException, PushConnException {
		sessionLogger.fine("Connecting for a new session");
		InputStream inputStream;
		try {
			inputStream = this.connector.createSession();
		} catch (PushConnException pce) {
			sessionLogger.fine("Unsuccessful connection for new session");
			sessionLogger.log(Level.FINER, "Unsuccessful connection for new session", pce);
			throw pce;
		}
		boolean retry;
		synchronized (this) {
			retry = !this.stopped;
		}
		if (!retry) {
			return inputStream;
		}

		sessionLogger.fine("Connection started but no longer requested");
		try {
			streamLogger.finer("Closing stream connection");
			inputStream.close();
		} catch (Throwable t) {
			streamLogger.log(Level.FINER, "Error closing the stream connection", t);
		}
		throw new PhaseException();
	}

	public void deleteItems(IntegerBox[] itemKeys, RequestTracker tracker) throws PhaseException, PushConnException, PushServerException,
			SubscrException {
		// Ids are converted before the phase check, so a null box fails with NullPointerException
		// even on a stopped session.
		String[] subIds = new String[itemKeys.length];
		for (int i = 0; i < itemKeys.length; i++) {
			subIds[i] = itemKeys[i].getValue().toString();
		}

		// Checked again after the request so a session stopped meanwhile is reported as
		// PhaseException rather than as success.
		checkActive();
		try {
			this.connector.deleteSubscriptions(this.sessionInfo, subIds, tracker);
		} catch (PushUserException pme) {
			protocolLogger.log(Level.FINER, "Refused delete request", pme);
			// A server refusal is rethrown as PushServerException with code 9, the same code
			// rebind() uses for a refused resync.
			throw new PushServerException(9);
		}
		checkActive();
	}

	public void close(boolean abort) {
		InputStream inputStream;
		PushStreamReader streamReader;
		SessionInfo sessionInfo;
		boolean needsRebind;
		boolean stopped;
		// Fields are snapshotted and cleared under the lock so no other thread can reach the
		// streams being closed. Without abort, stopped stays false; rebind() relies on this to
		// detach the old stream and install a new one.
		synchronized (this) {
			stopped = this.stopped;
			if (!stopped) {
				inputStream = this.inputStream;
				streamReader = this.streamReader;
				needsRebind = this.needsRebind;
				sessionInfo = this.sessionInfo;
				this.inputStream = null;
				this.streamReader = null;
				this.needsRebind = false;
				if (abort) {
					this.stopped = true;
					this.connector.dispose();
				}
			} else {
				inputStream = null;
				streamReader = null;
				needsRebind = false;
				sessionInfo = null;
			}
		}
		// At the first call (on a running session), notify to the server that
		// the session is being closed, if requested.

		if (!stopped) {
			// The server is asked to destroy the session only for an abort on a stream that does
			// not need a rebind; for example close(false) or an abort after a stream end closes
			// the streams only.
			if (!abort || needsRebind) {
				closeStreamsAsync(inputStream, streamReader, null);
			} else {
				closeStreamsAsync(inputStream, streamReader, sessionInfo);
			}
		} else {
			// this.sessionInfo is not cleared by close(), so the id of the last session can still
			// appear here.
			sessionLogger.fine("Session " + (this.sessionInfo != null ? this.sessionInfo.sessionId : null) + " already terminated");
		}
	}

	public final void closeStreamsAsync(final InputStream inputStream,
			final PushStreamReader streamReader, final SessionInfo sessionInfo) {
		// the streams are closed on a separate thread
		new Thread("Connection close activity") {
			public void run() {
				try {
					inputStream.close();
				} catch (IOException e) {
					streamLogger.log(Level.FINER, "Error closing the connection", e);
				} catch (NumberFormatException nfe) {
					// tolerated only on Dalvik
					if (isDalvik())
						streamLogger.log(Level.FINER, "Error closing the connection (NFE, Dalvik bug?)", nfe);
					else
						throw nfe;
				} catch (NullPointerException npe) {
					// tolerated only on Dalvik
					if (isDalvik())
						streamLogger.log(Level.FINER, "Error closing the connection (NPE, Dalvik bug?)", npe);
					else
						throw npe;
				} catch (Throwable e) {
					streamLogger.log(Level.FINER, "Unexpected error closing the connection", e);
				}

				try {
					streamLogger.finer("Closing stream connection");
					streamReader.close();
				} catch (IOException e) {
					streamLogger.log(Level.FINER, "Error closing the stream connection", e);
				} catch (NumberFormatException nfe) {
					// tolerated only on Dalvik
					if (isDalvik())
						streamLogger.log(Level.FINER, "Error closing the connection (NFE, Dalvik bug?)", nfe);
					else
						throw nfe;
				} catch (NullPointerException npe) {
					// tolerated only on Dalvik
					if (isDalvik())
						streamLogger.log(Level.FINER, "Error closing the connection (NPE, Dalvik bug?)", npe);
					else
						throw npe;
				} catch (Throwable e) {
					streamLogger.log(Level.FINER, "Unexpected error closing the stream connection", e);
				}
			}
		}.start();

		// A non-null sessionInfo makes a separate ControlThread request server-side destruction.
		if (sessionInfo != null) {
			this.new ControlThread(sessionInfo).start();
		}
	}

	/**
	 * Calls destroySession on the owning manager's connector; server, user and connection failures
	 * are all ignored.
	 */
	public class ControlThread extends Thread {

		public SessionInfo sessionInfo;

		public ControlThread(SessionInfo sessionInfo) {
			this.sessionInfo = sessionInfo;
		}

		public void run() {
			try {
				getConnector(SessionManager.this).destroySession(this.sessionInfo);
			} catch (PushServerException pse) {
				// ignored
			} catch (PushUserException pue) {
				// ignored
			} catch (PushConnException pce) {
				// ignored
			}
		}
	}

	/**
	 * Returns null unconditionally.
	 */
	public c.b getPendingTask() {
		return null;
	}

	public String getServerInstance() {
		// Valid only after start2() has installed sessionInfo; before that this throws
		// NullPointerException, as do the next two getters.
		return this.sessionInfo.serverInstance;
	}

	public long getKeepaliveMillis() {
		return this.sessionInfo.keepaliveMillis;
	}

	public String getSessionId() {
		return this.sessionInfo.sessionId;
	}

	/**
	 * Increment and read happen under counterLock, so concurrent callers get distinct ids; after
	 * Integer.MAX_VALUE the int wraps negative.
	 */
	public IntegerBox nextSubscriptionId() {
		int result;
		synchronized (counterLock) {
			result = ++requestCounter;
			Integer res = new Integer(result);
			return new IntegerBox(res);
		}
	}

	public synchronized long getBytesReceived() {
		return bytesReceived;
	}

	public boolean isValidSubscriptionId(Integer subId) {
		synchronized (counterLock) {
			int val = subId.intValue();
			// With requestCounter at 5, ids 1 to 5 are valid while 0, negatives and 6 are not.
			return val > 0 && val <= requestCounter;
		}
	}

	public void subscribe(Subscription4 subscription, IntegerBox subKey,
			RequestTracker tracker) throws PhaseException,
			PushConnException, PushServerException, PushUserException,
			SubscrException {
		String subId = subKey.getValue().toString();

		checkActive();
		this.connector.addSubscription(this.sessionInfo, subId, subscription, tracker);
		checkActive();
	}

	/**
	 * If the handshake fails, the half-open stream is closed without destroying the session. On
	 * success the old stream is detached with close(false), which is synchronized and re-entered
	 * here under the same lock, and the new stream and SessionInfo replace it. If the session
	 * stopped in the meantime, the new stream is closed and PhaseException is thrown.
	 */
	public void rebind() throws PhaseException, PushConnException, PushEndException, PushServerException {
		checkActive();
		sessionLogger.fine("Rebinding session " + this.sessionInfo.sessionId);
		InputStream inputStream = null;
		PushStreamReader streamReader = null;
		SessionInfo sessionInfo;
		boolean handshakeDone = false;
		try {
			inputStream = this.connector.rebindSession(this.sessionInfo, null);
			streamReader = new PushStreamReader(inputStream, 8192);
			this.connector.readAnswer(streamReader);

			sessionInfo = this.connector.readStreamInfo(streamReader);
			handshakeDone = true;

		} catch (PushUserException pue) {
			sessionLogger.fine("Refused resync request" + this.sessionInfo.sessionId);
			protocolLogger.log(Level.FINER, "Refused resync request", pue);
			throw new PushServerException(9);
		} catch (PushConnException pce) {
			sessionLogger.fine("Unsuccessful rebinding of session " + this.sessionInfo.sessionId);
			sessionLogger.log(Level.FINER, "Unsuccessful rebinding of session " + this.sessionInfo.sessionId, pce);
			throw pce;
		} finally {
			// streamReader is null when rebindSession itself threw, and then nothing is closed
			// here.
			if (!handshakeDone && streamReader != null) {
				closeStreamsAsync(inputStream, streamReader, null);
			}
		}
		boolean retry;
		synchronized (this) {
			retry = this.stopped;
			if (!retry) {
				close(false);
				this.inputStream = inputStream;
				this.streamReader = streamReader;
				this.needsRebind = false;
				this.sessionInfo = sessionInfo;
			}
		}
		if (!retry) {
			sessionLogger.fine("Rebind successful on session " + this.sessionInfo.sessionId);
			return;
		} else {
			sessionLogger.fine("Rebind successful but no longer requested");
			closeStreamsAsync(inputStream, streamReader, null);
			throw new PhaseException();
		}
	}

	public void resume() throws PhaseException {
		synchronized (this) {
			// Check and request share one locked block so stopped cannot change between them.
			checkActive();
			this.connector.refreshControl(this.sessionInfo);
		}
	}

	public void suspend() throws PhaseException {
		synchronized (this) {
			checkActive();
			this.connector.refreshMessages(this.sessionInfo);
		}
	}

	public void start2(InputStream inputStream) throws PhaseException, PushConnException, PushServerException, PushUserException {
		sessionLogger.fine("Starting new session");
		PushStreamReader streamReader;
		SessionInfo sessionInfo;
		try {
			streamReader = new PushStreamReader(inputStream, 8192);
			this.connector.readAnswer(streamReader);

			sessionInfo = this.connector.readStreamInfo(streamReader);

		} catch (PushEndException pee) {
			// A stream that ends during the handshake is reported as PushServerException with code
			// 7.
			throw new PushServerException(7);
		} catch (PushConnException pce) {
			sessionLogger.fine("Unsuccessful start of new session");
			sessionLogger.log(Level.FINER, "Unsuccessful start of new session", pce);
			throw pce;
		}
		boolean retry;
		synchronized (this) {
			// a new session can only be started while no other one is running
			retry = !this.stopped;
			if (!retry) {
				this.inputStream = inputStream;
				this.streamReader = streamReader;
				this.needsRebind = false;
				this.sessionInfo = sessionInfo;
				this.stopped = false;
			}
		}
		if (!retry) {
			sessionLogger.fine("Started session " + this.sessionInfo.sessionId);
			return;
		} else {
			sessionLogger.fine("Session started but no longer requested");
			// Unlike a failed rebind, the session info is passed, so the server is asked to
			// destroy the session that was just opened.
			closeStreamsAsync(inputStream, streamReader, sessionInfo);
			throw new PhaseException();
		}
	}

	public final String readMessage(Session.ConnectionWatchdog watchdog) throws PhaseException, PushConnException, PushEndException,
			PushLengthException, PushServerException {
		String result;
		PushStreamReader streamReader;
		// The reader is taken under the lock but read outside it, so close() can detach the stream
		// while a read is blocked.
		synchronized (this) {
			checkActive();
			streamReader = this.streamReader;
		}
		try {
			result = this.connector.readNotification(streamReader);
			watchdog.onActivity();
		} catch (PushEndException pee) {
			synchronized (this) {
				// If the session was stopped meanwhile, PhaseException replaces the stream error
				// and needsRebind is left unchanged.
				checkActive();
				this.needsRebind = true;
			}
			throw pee;
		} catch (PushLengthException ple) {
			checkActive();
			// A length error calls touch() instead of onActivity() and leaves needsRebind
			// unchanged.
			watchdog.touch();

			throw ple;
		} catch (PushConnException pce) {
			synchronized (this) {
				checkActive();
				this.needsRebind = true;
			}
			throw pce;
		}
		return result;
	}

	/**
	 * Reads one update message from the stream.
	 *
	 * @return null when no message is read, the parsed message else.
	 * @throws PhaseException
	 *             When the session is no longer active.
	 * @throws PushConnException
	 *             A problem has occurred with the connection
	 * @throws PushEndException
	 *             The stream has ended; a rebind is needed
	 * @throws PushServerException
	 *             The server has sent an error message or the received message
	 *             does not parse well.
	 */
	public TradeEvent readUpdate(Session.ConnectionWatchdog watchdog) throws PhaseException, PushConnException, PushEndException, PushServerException {
		checkActive();

		String msg = readMessage(watchdog);
		if (msg == null)
			return null;

		TradeEvent row;
		try {
			row = this.connector.parseMessage(msg);
		} catch (PushServerException pse) {
			throw pse;
		} catch (Exception th) {
			// Any non-server parsing failure is wrapped as PushServerException with code 12 and
			// the cause kept.
			throw new PushServerException(12, th);
		}
		
		synchronized (this) { // to avoid data race
			// Counts the message plus its two-character line terminator, and only after a
			// successful parse: a 40-character message adds 42.
			this.bytesReceived += msg.length() + "\r\n".length();
		}

		checkActive();
		return row;
	}

	public static PushSessionClient getConnector(SessionManager manager) {
		return manager.connector;
	}

	public static Logger getStreamLogger() {
		return streamLogger;
	}

	public boolean isDalvik() {
		String vmName = null;
		try {
			vmName = System.getProperty("java.vm.name");
		} catch (SecurityException se) {}
		// True only for the exact name "Dalvik"; a missing or unreadable property gives false.
		if (vmName != null)
			return vmName.equals("Dalvik");
		else
			return false;
	}

	/**
	 * Immutable values produced by readStreamInfo during start2() or rebind(); toString() omits
	 * serverInstance.
	 */
	public static class SessionInfo {

		public final String sessionId;

		public final String controlAddress;

		public final String rebindAddress;

		public final long keepaliveMillis;

		public final String serverInstance;

		public SessionInfo(String sessionId, String controlAddress, String rebindAddress,
				String serverInstance, long keepaliveMillis) {
			this.sessionId = sessionId;
			this.controlAddress = controlAddress;
			this.rebindAddress = rebindAddress;
			this.keepaliveMillis = keepaliveMillis;
			this.serverInstance = serverInstance;
		}

		@Override
		public String toString() {
			return "[ Session ID: " + this.sessionId + " - Control Address to be used: " +
			controlAddress+ " - Rebind Address to be used: " +
			rebindAddress + " - Keepalive millis: " +  keepaliveMillis + "]";   
		}
	}

}
