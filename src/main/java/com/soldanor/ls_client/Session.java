/*
 * Keeps one push-stream client session: a map from subscription ids to subscriptions, two request
 * trackers for batching, a registry of pending messages, and an engine that does the wire work.
 * createConnection opens and starts the stream. startListening then starts a daemon thread whose
 * ListeningLoop calls processIncoming over and over, and sleeps and rebinds when a
 * PushLengthException arrives. ConnectionWatchdog drives timeouts and stall detection on one
 * static daemon Timer that all sessions share. It uses a generation counter so that only the
 * latest scheduled tick acts, and it posts listener callbacks to the single shared events
 * executor. terminate tears everything down and returns the subscriptions it dropped.
 */
package com.soldanor.ls_client;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.BucketRegistry;
import unnamed.FeedConfig;
import unnamed.PendingMessageHandlers;
import unnamed.IntegerBox;
import unnamed.NullCheck;
import unnamed.RequestTracker;
import unnamed.Subscription4;
import unnamed.TradeEvent;

public class Session {

	/**
	 * Shared by every session and replaced by ensureTimer once it is null or dead, so the watchdog
	 * reads it through getTimer each time instead of keeping its own reference.
	 */
	public static Timer timer = null;

	public static Logger streamLogger = Logger
			.getLogger("com.soldanor.ls_client.stream");
	public static Logger sessionLogger = Logger
			.getLogger("com.soldanor.ls_client.session");
	public static Logger actionsLogger = Logger
			.getLogger("com.soldanor.ls_client.actions");
	public static Logger protocolLogger = Logger
			.getLogger("com.soldanor.ls_client.protocol");

	/*
	 * Note: there is only one Events Executor shared by all the sessions. This
	 * implies that incoming events for a session may get dispatched behind
	 * events for other sessions.
	 */
	public static final Executor eventsExecutor = newDaemonExecutor("Session events queue");

	// session objects
	public final HashMap subscriptions = new HashMap();

	/**
	 * Passed to the engine only when a caller says more requests follow, and counted down by
	 * shrinkBatch; all batch changes lock on this object.
	 */
	public final RequestTracker subscriptionBatch = new RequestTracker();
	/**
	 * startControlBatch suspends the engine on a fresh batch of this tracker, and
	 * executeControlBatch ends it with an abort rather than a disconnect.
	 */
	public final RequestTracker controlBatch = new RequestTracker();
	/**
	 * Keyed first by sequence and then by message number; dispatchMessage and clearPending touch
	 * it only while holding its monitor.
	 */
	public final BucketRegistry pendingMessages = new BucketRegistry();

	public final e dispatcher = new e(controlBatch,
			this);
	/**
	 * An inner instance, so the loop reads this session's engine, watchdog and listener directly.
	 */
	public final ListeningLoop listeningLoop = new ListeningLoop();

	public final FeedConfig config;
	public final SessionManager engine;

	public final ConnectionWatchdog watchdog;

	public final SessionListener listener;

	/**
	 * config must be assigned before the watchdog is built, because ConnectionWatchdog's
	 * constructor reads config.secure; ensureTimer runs last so the shared timer is alive before
	 * any watchdog schedules on it.
	 */
	public Session(FeedConfig config, SessionListener listener) throws PushConnException {
		this.config = config;
		this.engine = new SessionManager(config);
		this.watchdog = new ConnectionWatchdog();
		this.listener = listener;

		ensureTimer();
	}

	/**
	 * Synchronized on the class so two sessions built at the same time cannot both replace the
	 * timer and leave one of them orphaned.
	 */
	public static synchronized void ensureTimer() {
		/*
		 * Create a single new Timer for all session connectivity checks only
		 * when the timer is not alive.
		 */
		if (!isTimerAlive(timer)) {
			timer = new Timer(true);
		}
	}

	/**
	 * These static accessors are what the watchdog's anonymous runnables use to reach this
	 * session's members.
	 */
	public static ConnectionWatchdog getWatchdog(Session session) {
		return session.watchdog;
	}

	public static SessionManager getEngine(Session session) {
		return session.engine;
	}

	public static Timer getTimer() {
		return timer;
	}

	public static Logger getActionsLogger() {
		return actionsLogger;
	}

	public static Executor getEventsExecutor() {
		return eventsExecutor;
	}

	public static ListeningLoop getListeningLoop(Session session) {
		return session.listeningLoop;
	}

	public static Logger getSessionLogger() {
		return sessionLogger;
	}

	public static SessionListener getListener(Session session) {
		return session.listener;
	}

	public static Logger getProtocolLogger() {
		return protocolLogger;
	}

	public static FeedConfig getConfig(Session session) {
		return session.config;
	}

	// check whether a timer is alive
	public static boolean isTimerAlive(Timer timer) {
		// java.util.Timer throws IllegalStateException from schedule once it is cancelled or its
		// thread has died. Each probe of a live timer therefore leaves one empty task queued,
		// which runs after a second.
		if (timer == null)
			return false;
		// the only way to check if a timer is alive seems to schedule
		// something on it
		TimerTask fakeTask = new TimerTask() {
			public void run() {
			}
		};
		try {
			timer.schedule(fakeTask, 1000);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * A simple utility to create a non-daemon and non-parallel Executor
	 * 
	 * @param name the name of the executor thread
	 * @return a non-daemon and non-parallel Executor
	 */
	public static final ExecutorService newNonDaemonExecutor(final String name) {
		// Differs from newDaemonExecutor only in keeping the JVM alive while its thread exists;
		// tasks run one at a time in submission order.
		return Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable run) {
				Thread t = new Thread(run, name);
				t.setDaemon(false);
				return t;
			}
		});
	}

	/**
	 * A simple utility to create a daemon and non-parallel Executor.
	 * 
	 * @param name the name of the executor thread
	 * @return a daemon and non-parallel Executor
	 */
	public static final ExecutorService newDaemonExecutor(final String name) {
		return Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable run) {
				Thread t = new Thread(run, name);
				t.setDaemon(true);
				return t;
			}
		});
	}

	// rebinds the current session; returns false if the session cannot go on
	public boolean rebind(ConnectionWatchdog watch) {
		// startCheck(false) bumps the generation and arms the rebind timeout before the blocking
		// rebind. The markBound in finally bumps it again, so that timeout tick is ignored whether
		// the rebind succeeded or failed.
		watch.startCheck(false);

		boolean ret;
		try {
			engine.rebind();
			ret = true;

		} catch (PushEndException e) {
			streamLogger.log(Level.FINER, "Forced connection end", e);
			sessionLogger
					.severe("Connection forcibly closed by the Server while trying to rebind to session "
							+ engine.getSessionId());
			listener.onBatchLimit(e.a());
			ret = false;
		} catch (PushServerException e) {
			protocolLogger
					.log(Level.FINER, "Error in rebinding to the session", e);
			sessionLogger
					.severe("Error while trying to rebind to session "
							+ engine.getSessionId());
			listener.onRebindError(e);
			ret = false;

		} catch (PushConnException e) {
			streamLogger.log(Level.FINER, "Error in connection", e);
			sessionLogger.severe("Error while trying to rebind to session "
					+ engine.getSessionId());
			listener.onConnectionError(e);
			ret = false;

		} catch (PhaseException e) {
			sessionLogger.fine("Listening loop closed for session "
					+ engine.getSessionId());
			ret = false;

		} finally {
			watch.markBound();
		}
		return ret;
	}

	public void startListening() {
		listeningLoop.start3();
	}

	/**
	 * The id is reserved and the subscription stored before engine.subscribe runs, so an update
	 * that arrives for the new id during the call can already be routed by findSubscription. On
	 * any throwable the map entry is removed and the same exception rethrown, and the reserved id
	 * is not handed back to the engine.
	 */
	public IntegerBox addSubscription(Subscription4 rc, boolean execute)
			throws PhaseException, PushConnException, PushServerException,
			PushUserException, SubscrException {
		IntegerBox ritem;
		actionsLogger.fine("Adding " + rc + " to session "
				+ engine.getSessionId());
		synchronized (this.subscriptions) {
			ritem = engine.nextSubscriptionId();
			subscriptions.put(ritem.getValue(), rc);
		}
		try {
			// With execute false the request is sent without joining subscriptionBatch.
			engine.subscribe(rc, ritem, execute ? subscriptionBatch : null);

			return ritem; // ok, subscription added
		} catch (Throwable e) {
			actionsLogger.fine("Undoing add of " + rc + " to session "
					+ engine.getSessionId());
			synchronized (this.subscriptions) {
				subscriptions.remove(ritem.getValue());
			}
			throw e;
		}
	}

	/**
	 * An update whose table number is missing from the map is reported only when the engine says
	 * the id is not valid. A valid id that was just removed, for example by removeSubscriptions or
	 * terminate, is dropped silently.
	 */
	public final void dispatchUpdate(TradeEvent ev) {
		Subscription4 rc = findSubscription(ev);
		if (rc == null) {
			// refuse the update only if it is referred to a nonexistent
			// subscription
			if (!engine.isValidSubscriptionId(ev.getTableNumber())) {
				listener.onServerError(new PushServerException(1));
			}
		} else {
			listener.onUpdate(rc, ev);
		}
	}

	/**
	 * Counts one request of the running subscription batch as done. If that makes the tracker
	 * done, the engine is told to disconnect, as in executeSubscriptionBatch but without the
	 * reset. A tracker that is already done is left alone.
	 */
	public void shrinkBatch() {
		synchronized (subscriptionBatch) {
			if (!subscriptionBatch.isDone()) {
				subscriptionBatch.completeOne();
				if (subscriptionBatch.isDone()) {
					actionsLogger
							.finer("Shrinking and executing the current batch in session "
									+ engine.getSessionId());
					engine.disconnect();
				} else {
					actionsLogger
							.finer("Shrinking the current batch in session "
									+ engine.getSessionId());
				}
			}
		}
	}

	// external commands --------------------------------------------------

	public void sendRequests(IntegerBox[] ritems, boolean moreToCome)
			throws PhaseException, PushConnException, PushServerException,
			SubscrException {
		// An empty array with moreToCome still counts as one completed request, so the batch can
		// reach its end; an empty array without it does nothing.
		if (ritems.length == 0) {
			if (moreToCome) {
				shrinkBatch();
			}
		} else {
			engine.deleteItems(ritems, moreToCome ? subscriptionBatch : null);
		}
	}

	// called from the listening thread: returns false when the loop should end
	public boolean processIncoming(ConnectionWatchdog watch) {

		// Returns true to keep the loop running and false to end it. A PushServerException from
		// readUpdate is reported and the loop goes on, while connection, end and phase errors stop
		// it. Any other throwable, PushLengthException included, propagates to listenOnce.
		try {
			TradeEvent ev = null;
			try {
				ev = engine.readUpdate(watch);
			} catch (PushServerException f) {
				protocolLogger.log(Level.FINER, "Error in received data", f);
				sessionLogger.severe("Error while listening for data in session "
						+ engine.getSessionId());
				listener.onServerError(f);
				return true;
			}

			// A null event means nothing was read this round; the method still returns true.
			if (ev != null) {
				if (ev.hasTable()) {
					dispatchUpdate(ev);
				} else {
					dispatchMessage(ev);
				}
				// The value given to onLatency is the growth of the engine's byte counter since
				// the previous event, not a time: counters of 5000 and then 5300 pass 300, and
				// 5300 becomes the new baseline.
				long byteCount = engine.getBytesReceived();
				listener.onLatency(byteCount
						- ConnectionWatchdog.getLastEvent(watch));
				ConnectionWatchdog.setLastEvent(watch, byteCount);
			}
		} catch (PushConnException e) {
			// io error
			streamLogger.log(Level.FINER, "Error in connection", e);
			sessionLogger.severe("Error while listening for data in session "
					+ engine.getSessionId());
			listener.onConnectionError(e);
			return false; // terminates the session
		} catch (PushEndException e) {
			// protocol end error
			streamLogger.log(Level.FINER, "Forced connection end", e);
			// The severe log is skipped once the watchdog is closed, so an end that arrives during
			// terminate is not logged as an error; onBatchLimit is called either way.
			if (watch.isOpen()) {
				sessionLogger
						.severe("Connection forcibly closed by the Server in session "
								+ engine.getSessionId());
			}

			listener.onBatchLimit(e.a());
			return false;
		} catch (PhaseException e) {
			// session is dying, just give up
			sessionLogger.fine("Listening loop closed for session "
					+ engine.getSessionId());
			return false; // terminates the session
		}

		return true; // data processed
	}

	/**
	 * The error message field carries a decimal count of discarded messages ending at this event's
	 * message number. With message number 10 and count 3, events for 8, 9 and 10 are built and
	 * dispatched. Text that is not numeric reports server error 7, and a count of zero or less
	 * dispatches nothing.
	 */
	public final void handleDiscarded(TradeEvent ev) {
		int count = 0;
		boolean valid = true;

		try {
			count = Integer.parseInt(ev.getErrorMessage());
		} catch (NumberFormatException e) {
			valid = false;
			listener.onServerError(new PushServerException(7));
		}

		if (valid && count > 0) {
			for (int i = ev.getMessageNumber() - count + 1; i <= ev
					.getMessageNumber(); i++) {
				// The built events use row 38, not 39, so dispatchMessage does not route them back
				// into handleDiscarded.
				this.dispatchMessage(new TradeEvent(ev.getSequence(), i, 38,
						"Message discarded"));
			}
		}
	}

	// find the subscription based on the table number of the event
	public final Subscription4 findSubscription(TradeEvent ev) {
		// HashMap is not thread-safe; the listening thread reads it here while callers add and
		// remove entries on other threads.
		synchronized (subscriptions) {
			return (Subscription4) subscriptions.get(ev.getTableNumber());
		}
	}

	public final void dispatchMessage(TradeEvent ev) {
		// Row 39 marks a discard notice; every other message makes the listener receive server
		// error 13 while pendingMessages is still locked.
		if (ev.getRow() == 39) {
			handleDiscarded(ev);
		} else {
			synchronized (pendingMessages) {
				pendingMessages.bucketFor(ev.getSequence())
						.getHandler(ev.getMessageNumber());
				listener.onServerError(new PushServerException(13));
			}
		}
	}

	/**
	 * Both starters share startBatch; the flag picks engine.suspend for a fresh control batch and
	 * engine.resume for a fresh subscription batch.
	 */
	public void startControlBatch(int count) throws PhaseException {
		startBatch(count, controlBatch, true);
	}

	public void startSubscriptionBatch(int count) throws PhaseException {
		startBatch(count, subscriptionBatch, false);
	}

	public void executeSubscriptionBatch() {
		executeBatch(subscriptionBatch, false);
	}

	public void executeControlBatch() {
		executeBatch(controlBatch, true);
	}

	/**
	 * startCheck(true) arms a read timeout only for a non-secure, unbound config. The order is
	 * connect, onBound, then start2 reads the session start from the stream, then
	 * onSessionCreated. A PhaseException makes the method return normally without
	 * onSessionCreated. Each of the other three failures fires onFailure with the cause wrapped in
	 * an Exception, then rethrows it.
	 */
	public void createConnection() throws PushConnException, PushServerException, PushUserException {
		watchdog.startCheck(true);
		InputStream in = null;
		// once the session has been started on the stream, it is left open
		boolean started = false;
		try {
			in = engine.connect();
			listener.onBound();

			engine.start2(in);
			listener.onSessionCreated(engine.getSessionId(), config.secure, engine.getServerInstance());
			started = true;

		} catch (PhaseException e) {
			// the session is closing; only release the connection

		} catch (PushConnException e) {
			actionsLogger
					.finer("Notifying an exception on the current connection");
			listener.onFailure(new Exception(e));
			throw e;

		} catch (PushServerException e) {
			actionsLogger
					.finer("Notifying an exception on the current connection");
			listener.onFailure(new Exception(e));
			throw e;

		} catch (PushUserException e) {
			actionsLogger
					.finer("Notifying an exception on the current connection");
			listener.onFailure(new Exception(e));
			throw e;

		} finally {
			// markBound bumps the generation and so cancels the creation timeout before the stream
			// is closed.
			watchdog.markBound();
			if (!started) {
				streamLogger.finer("Closing create connection");
				try {
					if (in != null)
						in.close();
				} catch (Throwable e) {
					streamLogger.log(Level.FINER, "Error closing create connection", e);
				}
			}
		}
	}

	// remove subscriptions from the internal map -----------
	public Subscription4[] removeSubscriptions(IntegerBox[] ritems) {
		// The result lines up by index with ritems. An entry is null for a null id, for an id not
		// in the map, or for a repeated id whose mapping the first occurrence already removed.
		Subscription4[] ret = new Subscription4[ritems.length];
		synchronized (subscriptions) {
			for (int i = 0; i < ritems.length; i++) {
				if (ritems[i].getValue() != null) {
					ret[i] = (Subscription4) subscriptions
							.remove(ritems[i].getValue());
				} else {
					ret[i] = null;
				}
			}
		}

		// The guard skips building log strings when FINE is off.
		if (actionsLogger.isLoggable(Level.FINE)) {
			for (int i = 0; i < ritems.length; i++) {
				if (ret[i] != null) {
					actionsLogger.fine("Removed " + ret[i] + " from session "
							+ engine.getSessionId());
				}
			}
		}

		return ret;
	}

	/**
	 * Walks every bucket under the pendingMessages lock, then calls onClear once while still
	 * holding it.
	 */
	public final void clearPending() {
		synchronized (pendingMessages) {
			Iterator it = pendingMessages.drainBuckets();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				PendingMessageHandlers reg = (PendingMessageHandlers) entry.getValue();
				Iterator it2 = reg.iterateEntries();
				if (it2.hasNext()) {
					// a pending message handler is not expected here
					NullCheck.checkNull(((Map.Entry) it2.next()).getValue());
					throw null;
				}
			}
			listener.onClear();
		}
	}

	public Subscription4[] terminate() {
		// The watchdog is closed first so that any timer tick arriving afterwards returns without
		// acting.
		watchdog.close();
		Subscription4[] her;
		// Taking a snapshot and clearing the map in one locked step means later updates find no
		// subscription; the order of the returned array is the HashMap's and is not defined.
		synchronized (subscriptions) {
			Collection values = subscriptions.values();
			her = (Subscription4[]) values
					.toArray(new Subscription4[0]);
			subscriptions.clear();
		}
		clearPending();

		sessionLogger.fine("Terminating session " + engine.getSessionId());
		engine.close(true);

		// closeLoop fires onClose only if the loop was not already closed, so a listening thread
		// that ended first gets no second callback.
		ListeningLoop.closeLoop(listeningLoop);

		// Both batches are finished last, the subscription batch with a disconnect and the control
		// batch with an abort, and each tracker is reset.
		executeSubscriptionBatch();
		executeControlBatch();

		if (actionsLogger.isLoggable(Level.FINE)) {
			for (int i = 0; i < her.length; i++) {
				actionsLogger.fine("Discarded " + her[i] + " from session "
						+ engine.getSessionId());
			}
		}
		return her;
	}

	/**
	 * A done tracker starts a fresh batch and switches the engine; a running one is only extended.
	 * A maxRequests of zero or less is logged as unlimited but is still passed to addPending as
	 * given.
	 */
	public final void startBatch(int maxRequests, RequestTracker requestScope,
			boolean controlling) throws PhaseException {

		synchronized (requestScope) {
			if (requestScope.isDone()) {
				if (controlling) {
					engine.suspend();
				} else {
					engine.resume();
				}

				if (maxRequests <= 0) {
					actionsLogger
							.finer("Starting a new batch for unlimited requests in session "
									+ engine.getSessionId());
				} else {
					actionsLogger.finer("Starting a new batch for "
							+ maxRequests + " requests in session "
							+ engine.getSessionId());
				}

			} else {
				if (maxRequests <= 0) {
					actionsLogger
							.finer("Extending the current batch with unlimited requests in session "
									+ engine.getSessionId());
				} else {
					actionsLogger
							.finer("Extending the current batch with "
									+ maxRequests
									+ " requests in session "
									+ engine.getSessionId());
				}
			}

			requestScope.addPending(maxRequests);
		}
	}

	/**
	 * The flag chooses engine.abort or engine.disconnect, and the tracker is reset after either
	 * one while its lock is held.
	 */
	public final void executeBatch(RequestTracker trk, boolean error) {
		synchronized (trk) {
			actionsLogger
					.finer("Executing the current batch in session "
							+ engine.getSessionId());
			if (error) {
				engine.abort();
			} else {
				engine.disconnect();
			}
			trk.reset();
		}
	}

	/**
	 * Only some boolean returns are read here: onStalled true enables the stall log, onTimeout
	 * true closes the session, and onRebindError true closes it when raised by an activity
	 * timeout.
	 */
	public interface SessionListener {
		boolean onBatchLimit(int cause);

		boolean onLatency(long delta);

		boolean onServerError(PushServerException e);

		boolean onStalled(boolean stalled);

		void onBound();

		boolean onRebindError(PushServerException e);

		boolean onConnectionError(PushConnException e);

		void onClear();

		void onSessionCreated(String sessionId, boolean secure, String serverInstance);

		boolean onUpdate(Subscription4 subscription, TradeEvent event);

		void onFailure(Exception e);

		boolean onTimeout();

		void onCheckTimeout();

		void onReturn();

		boolean onClose();
	}

	// runs the listening loop on a dedicated thread and rebinds the session
	// when the server asks for it.
	public class ListeningLoop {

		/**
		 * Volatile so listenOnce and retryAfterDelay can read it without a lock; every write goes
		 * through the synchronized markClosed.
		 */
		public volatile boolean closed = false;

		// returns true only for the call that actually closes the loop
		private synchronized boolean markClosed() {
			if (closed) {
				return false;
			}
			closed = true;
			return true;
		}

		/**
		 * onClose fires at most once across notifyClosed, listenOnce and retryAfterDelay, since
		 * each fires it only when markClosed returned true.
		 */
		public final void notifyClosed() {
			if (markClosed()) {
				listener.onClose();
			}
		}

		public static void runLoop(ListeningLoop me) {
			me.listen();
		}

		public static void closeLoop(ListeningLoop me) {
			me.notifyClosed();
		}

		/**
		 * An interrupt during the sleep is swallowed and the rebind goes ahead. After a successful
		 * rebind watchdog.resume starts a fresh tick chain. A false from rebind or any throwable
		 * closes the loop, and a throwable is also reported as server error 12.
		 */
		public final boolean retryAfterDelay(long millis) {

			// try rebinding. If this sessions is closed, this returns false
			// immediately.
			if (closed) {
				return false;
			}

			if (millis > 0) {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					;
				}
			}
			boolean ended = false;
			try {
				if (!rebind(watchdog)) {
					ended = markClosed();
					return false;
				}
				watchdog.resume(); // reset the timer
				return true;
			} catch (Throwable e) {
				ended = markClosed();
				PushServerException pse = new PushServerException(12, e);
				protocolLogger
						.log(Level.FINER, "Error in received data", e);
				sessionLogger
						.severe("Unrecoverable error while trying to rebind to session "
								+ engine.getSessionId());
				listener.onRebindError(pse);
				return false;
			} finally {
				// onClose is sent only when the loop ended here.
				if (ended) {
					listener.onClose();
				}
			}
		}

		/**
		 * PushLengthException passes through untouched so listen can sleep and rebind. Any other
		 * unexpected throwable closes the loop and is reported as server error 12.
		 */
		public final boolean listenOnce() {
			if (closed) {
				return false;
			}
			boolean ended = false;
			try {
				if (!processIncoming(watchdog)) {
					ended = markClosed();
					return false;
				}
				return true;
			} catch (PushLengthException ple) {
				throw ple;
			} catch (Throwable e) {
				ended = markClosed();
				PushServerException pse = new PushServerException(12, e);
				protocolLogger.log(Level.FINER,
						"Error in received data", e);
				sessionLogger
						.severe("Unrecoverable error while listening to data in session "
								+ engine.getSessionId());
				listener.onRebindError(pse);
				return false;
			} finally {
				if (ended) {
					listener.onClose();
				}
			}
		}

		/**
		 * The inner loop runs until listenOnce returns false. A PushLengthException leads to
		 * retryAfterDelay, and a successful rebind resumes listening; otherwise the method returns
		 * and the thread ends.
		 */
		public final void listen() {
			engine.getPendingTask();
			while (true) {
				try {
					while (listenOnce()) {
						;
					}
				} catch (PushLengthException e) {
					if (retryAfterDelay(e.a())) {
						continue;
					}
				}
				return;
			}
		}

		/**
		 * resume arms the keepalive tick chain before the thread starts; the thread is a daemon so
		 * it does not keep the JVM alive.
		 */
		public void start3() {
			watchdog.resume();
			sessionLogger.fine("Listening for updates on session "
					+ engine.getSessionId());
			Thread t = new Thread("Soldanor listening thread") {
				{
					this.setDaemon(true);
				}

				public void run() {
					runLoop(ListeningLoop.this);
				}
			};
			t.start();

		}
	}

	public class ConnectionWatchdog {

		// host activity
		public boolean stalled;
		/**
		 * Time of the last activity seen since the tick chain was reset, with 0 meaning none;
		 * onTimer reads 0 on a tick as no activity and declares a stall.
		 */
		public long stalledSince;

		// incremented on every change of state, so that timers scheduled
		// for an older generation are ignored
		public int generation;
		// value of the engine counter at the last processed event
		public long lastEvent;

		// whether a check is pending
		public boolean checkPending;
		// whether the pending check was started on connection creation
		public boolean checkForced;

		/**
		 * Set once onReturn has been posted and never cleared here, so each watchdog sends
		 * onReturn at most once.
		 */
		public boolean returned;

		public boolean closed;

		/**
		 * Starts as config.secure; markBound sets it for non-secure configs once a connect or
		 * rebind has finished.
		 */
		public boolean bound;

		public ConnectionWatchdog() {
			closed = false;
			returned = false;
			generation = 1;
			lastEvent = 0;
			bound = Session.this.config.secure;
		}

		public static long getLastEvent(ConnectionWatchdog watch) {
			return watch.lastEvent;
		}

		public static long setLastEvent(ConnectionWatchdog watch, long lastEvent) {
			watch.lastEvent = lastEvent;
			return lastEvent;
		}

		public synchronized boolean isOpen() {
			return !closed;
		}

		// schedules a timer tick for the given generation
		public final void schedule2(long millis, final int forGeneration) {
			// Each task carries the generation it was scheduled for, and onTimer drops it if the
			// generation has moved on since.
			Session.getTimer().schedule(new TimerTask() {
				public void run() {
					onTimer(forGeneration);
				}
			}, millis);
		}

		// called when host activity is detected.
		public synchronized void onActivity() {
			// While stalled, activity clears the stall, posts the change and starts a fresh tick
			// chain. With keepalive 5000 and retryDelay 2000 the next tick comes after 7000 ms.
			// When not stalled, it only records the time.
			if (stalled) {

				notifyStalled(false);
				stalled = false;
				stalledSince = 0;

				generation++;
				schedule2(
						Session.getEngine(Session.this).getKeepaliveMillis()
								+ Session.getConfig(Session.this).retryDelay,
						generation);

			} else {
				stalledSince = System.currentTimeMillis();
			}
		}

		public final void notifyStalled(final boolean status) {
			// Posted to the shared executor so the listener runs off the timer thread and outside
			// this watchdog's lock; the log line is written only when the listener returns true.
			Session.getEventsExecutor().execute(new Runnable() {
				public void run() {
					if (getListener(Session.this).onStalled(status)) {
						if (status) {
							sessionLogger.fine("Session "
									+ getEngine(Session.this).getSessionId()
									+ " stalled");
						} else {
							sessionLogger
									.fine("Session "
											+ getEngine(Session.this)
													.getSessionId()
											+ " no longer stalled");
						}
					}
				}
			});
		}

		// called when stopping the checks for host activity
		public synchronized void close() {
			closed = true;
		}

		// called when listening starts or resumes after a rebind
		public synchronized void resume() {
			// Only a non-secure, bound config sends onReturn, and only the first time; the tick
			// chain is reset in every case.
			if (!config.secure && bound && !returned) {

				notifyReturn();
				returned = true;
			}
			reset();
		}

		public final void checkTimeout(final boolean onCreation) {
			// A check armed on creation only notifies onCheckTimeout. A rebind check asks
			// onTimeout, and a true answer closes the engine and the loop.
			getEventsExecutor().execute(new Runnable() {
				public void run() {
					if (onCreation) {
						getActionsLogger()
								.finer("Notifying a timeout check on the current connection");
						getListener(Session.this).onCheckTimeout();
					} else {
						if (getListener(Session.this).onTimeout()) {
							sessionLogger.fine("Terminating session "
									+ getEngine(Session.this).getSessionId()
									+ " because of a reconnection timeout");
							getEngine(Session.this).close(true);
							ListeningLoop
									.closeLoop(getListeningLoop(Session.this));
						}
					}
				}
			});

		}

		// this generates an activity timeout out of the eventsExecutor.
		public final void onActivityTimeout() {
			getEventsExecutor().execute(new Runnable() {
				public void run() {
					PushServerException e = new PushServerException(10);
					if (getListener(Session.this).onRebindError(e)) {
						sessionLogger.fine("Terminating session "
								+ getEngine(Session.this).getSessionId()
								+ " because of an activity timeout");
						getEngine(Session.this).close(true);
						ListeningLoop
								.closeLoop(getListeningLoop(Session.this));
					}
				}
			});

		}

		public final void notifyReturn() {
			getEventsExecutor().execute(new Runnable() {
				public void run() {
					getActionsLogger()
							.finer("Notifying return on the current connection");
					getListener(Session.this).onReturn();
				}
			});

		}

		/**
		 * On each tick the pending check wins, then the stall timeout, then stall detection, then
		 * the idle re-arm. Say activity was recorded at 1000, keepalive plus retryDelay is 7000
		 * and the tick runs at 6000: delta is 2000 and the same generation is re-armed. If delta
		 * is zero or less, the recursive call finds stalledSince at 0 and declares a stall.
		 */
		public synchronized void onTimer(int forGeneration) {
			// general ownership check

			if (closed || forGeneration != generation) {
				// a new value has been set overriding what this particular
				// timer might do.
				return;
			}

			// The generation bump after checkTimeout or onActivityTimeout ends this tick chain, so
			// nothing else fires until it is re-armed.
			if (checkPending) {
				checkTimeout(checkForced);
				generation++;

			} else if (stalled) {
				onActivityTimeout();
				generation++;

			} else if (stalledSince == 0) {
				notifyStalled(true);
				stalled = true;

				// The next tick comes after pingInterval and, if no activity has come by then,
				// takes the stalled branch and raises an activity timeout.
				schedule2(config.pingInterval, generation);

			} else {
				// idle tick

				long checkMillis = engine.getKeepaliveMillis();

				checkMillis += config.retryDelay;

				long delta = stalledSince + checkMillis
						- System.currentTimeMillis();
				// reset tick chain
				stalledSince = 0;

				// now go on
				if (delta > 0) {
					// schedule the event for the time it was scheduled for
					schedule2(delta, forGeneration);

				} else {
					// It appears it had been late.
					onTimer(forGeneration);
				}
			}
		}

		/**
		 * A rebind waits for timeout, plus idleTimeout when secure, or readTimeout alone when
		 * non-secure and unbound; with timeout 3000 and idleTimeout 2000 a secure rebind waits
		 * 5000 ms. The early returns still leave checkPending set and the generation bumped, so
		 * older ticks are ignored.
		 */
		public synchronized void startCheck(boolean onCreation) {
			checkPending = true;
			checkForced = onCreation;
			generation++;

			long millis;

			if (!onCreation) { // rebind:
				millis = config.timeout;

				if (config.secure) {
					millis += config.idleTimeout;
				} else if (!bound) {
					millis = config.readTimeout;
				}
			} else { // create:
				if (config.secure) {
					return; // no explicit timeout
				}

				if (bound) {
					return;
				}

				millis = config.readTimeout;
			}

			schedule2(millis, generation);
		}

		/**
		 * Clears any stall and pending check, then starts a new tick chain after keepalive plus
		 * retryDelay.
		 */
		public synchronized void reset() {
			stalled = false;
			stalledSince = 0;
			checkPending = false;

			generation++;
			schedule2(engine.getKeepaliveMillis() + config.retryDelay,
					generation);
		}

		/**
		 * Whatever checkForced is, a non-secure config becomes bound here. The generation bump
		 * cancels the tick armed by startCheck.
		 */
		public synchronized void markBound() {

			if (!checkForced) {
				if (!config.secure && !bound) {
					bound = true;
				}
			} else {
				if (!config.secure && !bound) {
					bound = true;
				}
			}
			generation++;
		}

		/**
		 * Records activity and then increments the generation, so any tick scheduled before or
		 * during this call is ignored by onTimer.
		 */
		public synchronized void touch() {
			onActivity();
			generation++;
		}
	}

}
