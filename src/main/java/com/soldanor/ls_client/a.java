/*
 * Routes control requests either into a shared batch, which is posted later on one connection, or
 * onto a connection of their own. The current batch is held in a_3, and each new batch takes its
 * character limit from b. e() is the entry point. Under the tracker's lock and then this object's
 * lock, it adds the request to the batch, swaps in a fresh batch when the current one is full, or
 * falls back to f(). A closed batch is sent by d() on a separate thread, and each caller then
 * blocks on its slot until the response reader arrives.
 */
package com.soldanor.ls_client;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.PushStreamReader;
import unnamed.RequestTracker;

public class a {
  public static Logger c = Logger.getLogger("com.soldanor.ls_client.protocol");
  public int b = 0;
  public b a_3;

  public static Logger b() {
    return c;
  }

  /**
   * Sends the batch on a new thread; if sending throws, the error is passed down the batch's slot
   * chain so that waiting callers wake.
   */
  public static void d(final b batch) {
    (new Thread("Batch closing activity") {
      public void run() {
        try {
          b().fine("Opening control connection to send batched requests");
          batch.m();
        }
        catch (Throwable ex) {
          b().severe("Error in batch operation: " + ex.getMessage());
          batch.j(ex);
        }
      }
    }).start();
  }

  public synchronized void a() {
    if (a_3 != null) {
      a_3.j(new SubscrException("requests batch aborted"));
      a_3 = null;
    }
  }

  /**
   * Detaches the batch while holding the lock but sends it outside the lock, so the send never
   * holds this monitor.
   */
  public void c() {
    b aBatch;

    synchronized (this) {
      aBatch = a_3;
      a_3 = null;
    }

    if (aBatch != null) {
      d(aBatch);
    }
  }

  public PushStreamReader e(String baseUrl, HashMap params, RequestTracker setup)
      throws PushConnException, SubscrException {
    PushStreamReader result = null;
    b closingBatch = null;
    b.b_2 slot = null;
    boolean lastChance = false;

    synchronized (setup) {
      synchronized (this) {
        if (!setup.isDone()) {
          setup.completeOne();

          if (a_3 != null) {
            c.fine("Batching control request");
            if (c.isLoggable( Level.FINER ))
              c.finer("Control params: " + params );

            // actually attempt to batch
            slot = a_3.l(params);

            if (slot != null) {
              if (setup.isDone()) {
                // if it was the last request
                closingBatch = a_3;
                a_3 = null;
              }
            }
            else if (a_3.n()) {
              // the request does not fit even in an empty batch;
              // it is sent on its own connection
              c.fine("Batching failed; trying without batch");

              if (setup.isDone()) {
                a_3 = null;
              }
            }
            else {
              // get the current batch and replace it with a new one
              c.fine("Batching failed; trying a new batch");
              closingBatch = a_3;

              // completeOne has already counted this request, so one pending request is added back
              // for the retry on the fresh batch; the retry's own completeOne then cancels it.
              lastChance = true;
              setup.addPending(1);
              a_3 = new b(baseUrl, b);
            }
          }
        }
        else {
          // A request that arrives after the tracker reports done fails the open batch and drops
          // it.
          if (a_3 != null) {
            a_3.j(new SubscrException("wrong requests batch"));
            a_3 = null;
          }
        }
      }
    }

    if (closingBatch != null) {
      d(closingBatch);
    }

    // Notifies before blocking in slot.e(), which waits until the batch's reader or an error
    // reaches this slot.
    if (slot != null) {
      setup.notifyListener();

      result = slot.e();
    }
    else if (lastChance) {
      // retry with the new batch
      result = e(baseUrl, params, setup);
    }
    else {
      // batch disabled or too long
      result = f(baseUrl, params);
    }

    return result;
  }

  public PushStreamReader f(String baseUrl, HashMap params)
      throws PushConnException {
    c requests = new c(baseUrl);

    c.fine("Opening control connection");

    if (c.isLoggable( Level.FINER ))
      c.finer("Control params: " + params );

    InputStream is = requests.e(params, false);

    return new PushStreamReader(is, 1024);
  }

  public void g(int chars) {
    b = chars;
  }

  public synchronized void h(String baseUrl) {
    if (a_3 != null) {
      a_3.j(new SubscrException("requests batch discarded"));
    }

    a_3 = new b(baseUrl, b);
  }
}
