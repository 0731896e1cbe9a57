/*
 * Relays session events to a PushListener by queueing each notification as a task on an
 * ExecutorService, so listener code runs off the caller's thread. Many callbacks first look up a
 * target through sessionRegistry.f(sessionKey) and skip the notification when it yields null or
 * the dispatcher is closed. The batch limit, rebind error, connection error and timeout callbacks
 * set closed, as does close(), so later notifications that check the flag are dropped. Depending
 * on c.d, all dispatchers share one static pair of daemon executors or each dispatcher owns a
 * non-daemon pair, and only an owned pair is ever shut down.
 */
package com.soldanor.ls_client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.PushListener;
import unnamed.PushListenerQueue;
import unnamed.StatusListener;
import unnamed.Subscription4;
import unnamed.TradeEvent;

public class SessionEventDispatcher implements Session.SessionListener {

	/**
	 * Logged at WARNING when the listener has no usable extended start method and the plain status
	 * callback is used instead.
	 */
	public static String extMethodFallbackWarning = "Couldn't find the expected \"onSessionStartedExt\" method; using \"onSessionStarted\"";

	/* config fields */
	public final d sessionRegistry;
	/**
	 * Set once at construction; onBound, onSessionCreated, onFailure, onCheckTimeout and onReturn
	 * notify this listener directly rather than a target looked up through sessionRegistry.
	 */
	public final PushListener listener;

	public final ExecutorService notifyExecutor;
	public final ExecutorService messagesExecutor;

	/**
	 * Created lazily on first need under sharedLock and never shut down here, because close() and
	 * onClear() compare against these references before shutting down.
	 */
	public static ExecutorService sharedNotifyExecutor = null;
	public static ExecutorService sharedMessagesExecutor = null;
	public final static Object sharedLock = new Object();

	public static Logger logger = Logger.getLogger("com.soldanor.ls_client.actions");

	/**
	 * Key passed to sessionRegistry.f to obtain the listener that the guarded callbacks notify.
	 */
	public final int sessionKey;

	/**
	 * Read and written inside synchronized methods; once true, the callbacks that check it return
	 * false or do nothing, but onBound and onSessionCreated still notify.
	 */
	public boolean closed = false;

	/**
	 * True only when the system property is present and equals "true" ignoring case; absent or
	 * unreadable leaves it false.
	 */
	public final boolean extendedSessionInfo;


	public SessionEventDispatcher(d registry, PushListener listener, int key) {
		this.sessionRegistry = registry;
		this.listener = listener;
		this.sessionKey = key;

		if (c.c) {
			c.b();
			
		}

			if (c.d) {
				// The null check and both assignments happen under the same lock, so concurrent
				// constructors create the shared pair only once and both fields become non-null
				// together.
				synchronized (sharedLock) {
					if ( sharedNotifyExecutor == null) {
						sharedNotifyExecutor = Session.newDaemonExecutor("Shared notifications queue");
						sharedMessagesExecutor = Session.newDaemonExecutor("Shared messages notifications queue");
					}
					notifyExecutor = this.sharedNotifyExecutor;
					messagesExecutor = this.sharedMessagesExecutor;
				}
			} else {
				// Owned executors use non-daemon threads and are shut down by close() and
				// onClear().
				notifyExecutor = Session.newNonDaemonExecutor("Notifications queue");
				messagesExecutor = Session.newNonDaemonExecutor("Messages notifications queue");
			}

		String enabled = null;
		// A security manager may deny the property read; enabled then stays null and the extended
		// info is disabled.
		try {
			enabled = System.getProperty("soldanor.extended_session_info");
		} catch (AccessControlException ace) {
		}
		if (enabled != null) {
			extendedSessionInfo = enabled.equalsIgnoreCase("true");
			if (extendedSessionInfo)
				logger.log(Level.FINER, "Extended session info enabled");
		} else {
			extendedSessionInfo = false;
		}
	}

	public static PushListener getListener(SessionEventDispatcher dispatcher) {
		return dispatcher.listener;
	}

	public static boolean isExtendedSessionInfo(SessionEventDispatcher dispatcher) {
		return dispatcher.extendedSessionInfo;
	}

	public static void notifySessionStarted(final PushListener listener, final String sessionId, final boolean isBound, final String nodeName) {
		final Method method;
		try {
			// Looks up a public onSessionStartedExt(String, boolean) on the listener's runtime
			// class; nodeName is not passed on this path.
			method = listener.getClass().getMethod("onSessionStartedExt", String.class,boolean.class);
		} catch (NoSuchMethodException nsme) {
			logger.log(Level.WARNING, extMethodFallbackWarning, nsme);
			notifySessionStartedFallback(listener, isBound, nodeName);
			return;
		} catch (SecurityException se) {
			logger.log(Level.WARNING, extMethodFallbackWarning, se);
			notifySessionStartedFallback(listener, isBound, nodeName);
			return;
		}
		try {
			// Any exception thrown by the listener arrives wrapped in InvocationTargetException
			// and is discarded, as are access and argument errors.
			method.invoke(listener, new Object[] {sessionId, new Boolean(isBound)});
		} catch (IllegalAccessException iae) {
			//ignore
		} catch (IllegalArgumentException iae) {
			//ignore
		} catch (InvocationTargetException ite) {
			//ignore
		}
	}

	public static void notifySessionStartedFallback(final PushListener listener, final boolean isBound, final String nodeName) {
		// A StatusListener also receives the node name; any other PushListener gets only the bound
		// flag.
		if (listener instanceof StatusListener) {
			((StatusListener)listener).onStatusChanged(isBound, nodeName);
		} else {
			listener.onActiveChanged(isBound);
		}
	}

	/* SessionListener implementation follows. */

	@Override
	public synchronized boolean onBatchLimit(final int batchLimit) {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {
			// Marking closed before queueing makes this a one-shot event: a second call, or any
			// later guarded callback, returns false.
			this.closed = true;
			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
						target.onStatusCode(batchLimit);
					} catch (Throwable t) {
						// ignored
					}
				}
			});
			// True means a notification was queued, not that the listener has already run.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean onLatency(final long latency) {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {

			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
						target.onTimestamp(latency);
					} catch (Throwable t) {
						// ignored
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean onServerError(final PushServerException error) {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {

			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
						target.onServerError(error);
					} catch (Throwable t) {
						// ignored
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean onStalled(final boolean inStalled) {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {

			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
						target.onConnectionState(inStalled);
					} catch (Throwable t) {
						// ignored
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBound() {

		// Not synchronized and checks neither closed nor the registry, so it notifies even after
		// close().
		notifyExecutor.execute(new Runnable() {
			public void run() {
				try {
					getListener(SessionEventDispatcher.this).onConnected();
				} catch (Throwable t) {
					// ignored
				}
			}
		});
	}

	@Override
	public synchronized boolean onRebindError(final PushServerException error) {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {
			this.closed = true;

			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
						target.onSubscriptionError(error);
					} catch (Throwable t) {
						// ignored
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean onConnectionError(final PushConnException error) {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {
			this.closed = true;

			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
						target.onConnectionError(error);
					} catch (Throwable t) {
						// ignored
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClear() {
		// Identity comparison: a shared messages executor is left running for the other
		// dispatchers.
		if (messagesExecutor != sharedMessagesExecutor)
			messagesExecutor.shutdown();
	}

	@Override
	public void onSessionCreated(final String sessionId, final boolean isBound, final String nodeName) {
		notifyExecutor.execute(new Runnable() {
			public void run() {
				try {
					// The choice between the reflective extended call and the plain status call is
					// made when the task runs.
					if (isExtendedSessionInfo(SessionEventDispatcher.this))
						notifySessionStarted(getListener(SessionEventDispatcher.this), sessionId, isBound, nodeName);
					else
						notifySessionStartedFallback(getListener(SessionEventDispatcher.this), isBound, nodeName);
				} catch (Throwable t) {
					// ignored
				}
			}
		});
	}

	@Override
	public boolean onUpdate(Subscription4 subscription, final TradeEvent event) {

		// Runs on the caller's thread rather than the executor; a PushServerException is passed to
		// onServerError, which applies its own closed check, and true is still returned.
		PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null) { /* no cancellation check needed */

			try {
				subscription.addListener(event);
			} catch (PushServerException pne) {
				logger.log(Level.FINER, "Error in received values", pne);
				onServerError(pne);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized void onFailure(final Exception err) {

		// Only PushListenerQueue listeners are told of failures; any other listener is ignored
		// here.
		if (this.listener instanceof PushListenerQueue) {
			if (!this.closed) {

				notifyExecutor.execute(new Runnable() {
					public void run() {
						try {
							((PushListenerQueue) getListener(SessionEventDispatcher.this)).setError(err);
						} catch (Throwable t) {
							// ignored
						}
					}
				});
			}
		}
	}

	@Override
	public synchronized boolean onTimeout() {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null && ! this.closed) {
			this.closed = true;

			// Same error code that onCheckTimeout passes to fail().
			final PushServerException error = new PushServerException(11);
			// A PushListenerQueue is failed directly; any other listener gets onSubscriptionError
			// with the same error.
			if (target instanceof PushListenerQueue) {
				notifyExecutor.execute(new Runnable() {
					public void run() {
						((PushListenerQueue) target).fail(error);
					}
				});
			} else {
				notifyExecutor.execute(new Runnable() {
					public void run() {
						try {
							target.onSubscriptionError(error);
						} catch (Throwable t) {
							// ignored
						}
					}
				});
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized void onCheckTimeout() {

		// Unlike onTimeout this does not set closed, so it can fail the queue again on each call.
		if (this.listener instanceof PushListenerQueue) {
			if (!this.closed) {

				final PushServerException error = new PushServerException(11);
				notifyExecutor.execute(new Runnable() {
					public void run() {
						((PushListenerQueue) getListener(SessionEventDispatcher.this)).fail(error);
					}
				});
			}
		}
	}

	@Override
	public synchronized void onReturn() {

		if (this.listener instanceof PushListenerQueue) {
			if (!this.closed) {

				notifyExecutor.execute(new Runnable() {
					public void run() {
						((PushListenerQueue) getListener(SessionEventDispatcher.this)).signal();
					}
				});
			}
		}
	}

	@Override
	public boolean onClose() {

		final PushListener target = this.sessionRegistry.f(this.sessionKey);
		if (target != null) { /* no cancellation check needed */
			// Closed is not consulted; true is returned only when sessionRegistry.f yields a
			// target.
			this.sessionRegistry.d();
			return true;
		} else {
			return false;
		} 
	}

	/* Other methods follow */

	public synchronized void close(final PushListener target) {

		// Set even when target is null. The task is queued before shutdown(), and
		// ExecutorService.shutdown still runs tasks submitted earlier, so an owned executor
		// delivers onClose before stopping.
		this.closed = true;
		if (target != null) {
			notifyExecutor.execute(new Runnable() {
				public void run() {
					try {
					target.onClose();
					} catch (Throwable t) {
						// ignored
					}
				}
			});
		}

		// also shut down the executor, when internally made
		if (notifyExecutor != sharedNotifyExecutor)
			notifyExecutor.shutdown();
	}

}
