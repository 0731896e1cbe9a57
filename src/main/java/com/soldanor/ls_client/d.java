/*
 * Keeps one push session per manager, or delegates every call to another manager held in f. Lock a
 * guards the session, listener, dispatcher, delegate and the generation counter b. h() connects:
 * it closes whatever is open, takes a new generation number, and either builds a Session directly
 * or first tries a non-secure test manager and falls back to a secure one. Each step that
 * publishes a result re-checks the generation. A connect that has been overtaken by d() or a later
 * h() tears down what it built instead of installing it.
 */
package com.soldanor.ls_client;

import java.util.logging.Logger;

import unnamed.FeedConfig;
import unnamed.SoldanorListener;
import unnamed.PushListener;
import unnamed.PushListenerQueue;
import unnamed.IntegerBox;
import unnamed.Subscription4;
import unnamed.Subscription5;
import unnamed.TableSubscription;

public class d {
  public static Logger h = Logger.getLogger("com.soldanor.ls_client.actions");

  public final Object a = new Object();
  public Session c;
  public PushListener d;
  public SessionEventDispatcher e;
  public int b = 0;

  public d f = null;

  public boolean g = true;

  /**
   * Closes the manager on a new thread so the caller never waits for teardown.
   */
  public static void a(final d manager) {
    new Thread() {
      public void run() {
        manager.d();
      }
    }.start();
  }

  public static void e(Session session, SessionEventDispatcher eventDispatcher, PushListener listener) {
    Subscription4[] subs = session.terminate();

    for (int i = 0; i < subs.length; ++i) {
      subs[i].unsubscribe();
    }

    eventDispatcher.close(listener);
  }

  public void b(int setupNumber) throws SubscrException {
    Session controlSession = g();

    try {
      controlSession.startSubscriptionBatch(setupNumber);
    }
    catch (PhaseException pexc) {
      throw new SubscrException("Connection closed");
    }
  }

  public void c() {
    try {
      g().executeSubscriptionBatch();
    }
    catch (SubscrException exc) {
      h.finer("Unbatch request received with no open session");
    }
  }

  /**
   * Every call bumps the generation, which invalidates connects in progress, even when there is
   * nothing to close. With a delegate, only the delegate is closed. Otherwise the fields are
   * cleared under the lock, and the teardown runs outside it.
   */
  public void d() {
    Session activeSession = null;
    SessionEventDispatcher eventDispatcher = null;
    PushListener eventListener = null;
    d fallbackManager = null;

    synchronized (a) {
      ++b;

      fallbackManager = f;
      if (fallbackManager != null) {
        f = null;
      }
      else {
        activeSession = c;

        if (activeSession == null) {
          // nothing to do
          return;
        }

        eventListener = d;
        eventDispatcher = e;

        c = null;
        d = null;
        e = null;
      }
    }

    if (fallbackManager != null) {
      fallbackManager.d();
    }
    else {
      e(activeSession, eventDispatcher, eventListener);
    }
  }

  /**
   * Returns the listener only for the current generation; for example, with b at 5, a dispatcher
   * built for generation 4 gets null.
   */
  public PushListener f(int generationId) {
    synchronized (a) {
      if (f == null) {
        if (generationId == b) {
          return d;
        }
        else {
          return null;
        }
      }
      return f.f(generationId);
    }
  }

  public Session g() throws SubscrException {
    synchronized (a) {
      if (f == null) {
        if (c == null) {
          throw new SubscrException("Connection closed");
        }

        return c;
      }

      return f.g();
    }
  }

  public void h(FeedConfig config, PushListener eventListener)
      throws PushConnException, PushServerException, PushUserException {
    final int generationId;
    synchronized (a) {
      // Called while holding a, which d() also takes; the monitor is reentrant, so any teardown
      // done here runs under the lock.
      d();

      // d() has already raised b, so the new number is two above the old one: b at 3 becomes 4 in
      // d(), then 5 here.
      generationId = b + 1;
      b = generationId;
    }

    config = (FeedConfig) config.clone();

    // A config that is enabled but not secure first runs a test connect with enabled cleared, on
    // its own thread, through a queueing listener.
    if (config.enabled && !config.secure) {
      // first try the connection through a separate manager

      final d testSession = new d();

      final PushListenerQueue curListener = new PushListenerQueue(eventListener);

      final FeedConfig config2 = (FeedConfig) config.clone();
      config2.enabled = false;

      new Thread() {
        public void run() {
          try {
            testSession.h(config2, curListener);
          }
          catch (Exception exc) {
          }
        }
      }.start();

      // When awaitResult returns false, the test manager becomes the delegate and releaseShutdown
      // is called on the queue. When it returns true, the test manager is shut down and closed,
      // and a second manager connects with secure set.
      if (!curListener.awaitResult()) {
        synchronized (a) {
          if (generationId != b) {
            curListener.shutdownNow();

            a(testSession);

            // close and exit
            return;
          }

          f = testSession;
        }

        curListener.releaseShutdown();
      }
      else {

        curListener.shutdownNow();

        a(testSession);

        synchronized (a) {
          if (generationId != b) {
            // close and exit
            return;
          }
        }

        d secureSession = new d();
        config.secure = true;
        secureSession.h(config, eventListener);

        synchronized (a) {
          if (generationId != b) {

            // close and exit
            a(secureSession);

            return;
          }
          f = secureSession;
        }
      }
    }
    else {
      SessionEventDispatcher dispatcher =
          new SessionEventDispatcher(this,
                eventListener, generationId);

      Session newSession = null;
      boolean success = false;
      try {
        newSession = new Session(config,
            dispatcher);
        newSession.createConnection();

        // success is set before the generation check, so an abandoned session is torn down by e()
        // and the finally block does not close the dispatcher a second time.
        success = true;

        synchronized (a) {
          if (generationId != b) {
            // close and exit
            e(newSession, dispatcher, eventListener);

            return;
          }
          d = eventListener;
          e = dispatcher;
          c = newSession;
        }
        newSession.startListening();
      }
      finally {
        // the session could not be created
        if (!success) {
          // Reached when Session construction or createConnection throws; the exception still
          // propagates.
          dispatcher.close(null);
          dispatcher.onClear();
        }
      }
    }
  }

  public IntegerBox i(Subscription5 subscr, SoldanorListener listener,
      boolean isSnapshotAware)
      throws PushConnException, PushServerException, PushUserException,
      SubscrException {

    Session curSession = g();

    TableSubscription tableSubscr = new TableSubscription(subscr, listener,
        isSnapshotAware);

    try {
      return curSession.addSubscription(tableSubscr, true);
    }
    catch (PhaseException pexc) {
      throw new SubscrException("Connection closed");
    }
  }

  public void j(IntegerBox tableNumber)
      throws PushConnException, PushServerException, SubscrException {
    Session curSession = g();

    IntegerBox[] array = {
        tableNumber
    };
    Subscription4[] subsArray = curSession.removeSubscriptions(array);

    if (subsArray[0] != null) {
      subsArray[0].unsubscribe();

      try {
        curSession.sendRequests(array, true);
      }
      catch (PhaseException pexc) {
        h.finer("Unsubscription failed due to connection closed");
      }
    }
    else {
      // For an unknown table, an empty request list is still sent, and then SubscrException is
      // thrown.
      try {
        array = new IntegerBox[0];
        curSession.sendRequests(array, true);
      }
      catch (PhaseException pexc) {
        // ignore
      }

      throw new SubscrException("Table not found");
    }
  }

}
