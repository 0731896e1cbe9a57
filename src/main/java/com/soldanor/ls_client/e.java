/*
 * Reacts to tracker signals by polling one element of a queue and, when in state 2, by flushing
 * the session's control batch. Both tasks run on daemon threads of a shared cached pool. The
 * constructor registers this object as the tracker's listener.
 */
package com.soldanor.ls_client;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.NullCheck;
import unnamed.RequestTracker;
import unnamed.SignalListener;

public class e implements SignalListener {

  public static final ExecutorService g;

  static {
    ThreadFactory threadFactory = new ThreadFactory() {
      @Override public Thread newThread(Runnable r) {
        Thread th = new Thread(r, "SendMessage thread");
        th.setDaemon(true);
        return th;
      }
    };
    g = Executors.newCachedThreadPool(threadFactory);
  }

  public ConcurrentLinkedQueue c = new ConcurrentLinkedQueue();
  public RequestTracker a;
  public Session b;
  /**
   * State 2 makes the next onSignal schedule f() and move to state 3, so the flush happens once
   * per entry into state 2.
   */
  public int d = 1;

  public int e_2 = 0;
  public int f = 0;

  public e(RequestTracker tracker, Session sess) {
    a = tracker;
    a.setListener(this);

    b = sess;
  }

  public static RequestTracker b(e queue) {
    return queue.a;
  }

  public static Session c(e queue) {
    return queue.b;
  }

  public static ConcurrentLinkedQueue d(e queue) {
    return queue.c;
  }

  @Override
  public synchronized void onSignal() {
    --e_2;

    ++f;

    e();

    if (d == 2) {
      f();

      d = 3;
    }
  }

  public synchronized void e() {
    g.submit(new Runnable() {

      public void run() {
        NullCheck.checkNull(d(e.this).poll());
      }
    });
  }

  public void f() {
    g.submit(new Runnable() {
      public void run() {
        synchronized (b(e.this)) {
          // Runs under the tracker's lock; the batch is executed and a new one started only when
          // the tracker is not idle.
          if (!b(e.this).isIdle()) {
            c(e.this).executeControlBatch();

            try {
              c(e.this).startControlBatch(0);
            }
            catch (PhaseException pexc) {
            }
          }
        }
      }
    });
  }
}
