/*
 * A request batch that extends c. Each call to l() appends params to the shared body and adds a
 * response slot to a linked list, and m() posts the body once. All slots share one reader: it is
 * handed to the head slot, and closing it passes it on to the next slot. Responses are therefore
 * read in request order, and only the last close ends the connection. An error given to a slot
 * travels down the rest of the chain.
 */
package com.soldanor.ls_client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Logger;

import unnamed.PushStreamReader;

public class b extends c {
  public static Logger l = Logger.getLogger("com.soldanor.ls_client.stream");
  public static class a extends PushStreamReader {
    public b_2 b_3;

    public a(InputStreamReader isr, int buflen) {
      super(isr, buflen);
    }

    @Override
    public void close() throws IOException {
      // call the PushStreamReader close only if this is the last reader
      if (!b_2.d(b_3)) {
        com.soldanor.ls_client.b.k().finer("Closing control connection");
        super.close();
      }
    }

    public void c(b_2 b_3) {
      this.b_3 = b_3;
    }
  }
  // abstraction of the response to a particular request
  public static class b_2 {
    public b_2 c;

    public a b;
    public Throwable a;

    public static void a(b_2 slot, b_2 next) {
      slot.h(next);
    }

    public static void b(b_2 slot,
        a reader) {
      slot.i(reader);
    }

    public static void c(b_2 slot, Throwable error) {
      slot.g(error);
    }

    public static boolean d(b_2 slot) {
      return slot.f();
    }

    /**
     * Blocks until i() or g() sets a field; errors other than the two checked types are wrapped in
     * PushConnException.
     */
    public synchronized PushStreamReader e() throws PushConnException, SubscrException {
      while (b == null && a == null) {
        try {
          wait();
        }
        catch (InterruptedException ie) {
        }
      }

      if (a != null) {
        if (a instanceof PushConnException) {
          throw (PushConnException) a;
        }
        else if (a instanceof SubscrException) {
          throw (SubscrException) a;
        }
        else {
          throw new PushConnException("Unexpected error", a);
        }
      }

      return b;
    }

    /**
     * Passes this slot's reader to the next slot and reports whether there was a next slot.
     */
    public final boolean f() {
      if (c != null) {
        c.i(b);

        return true;
      }

      return false;
    }

    public final void g(Throwable error) {
      synchronized (this) {
        this.a = error;
        notify();
      }

      if (c != null) {
        c.g(error);
      }
    }

    public final void h(b_2 next) {
      this.c = next;
    }

    public final synchronized void i(a reader) {
      this.b = reader;
      reader.c(this);
      notify();
    }
  }

  public static Logger k() {
    return l;
  }

  public b_2 h;
  public b_2 i;
  public final int k;

  /**
   * Set once the batch is sent or failed; after that, l() throws and m() returns without doing
   * anything.
   */
  public boolean j = false;

  public b(String baseUrl, int chars) {
    super(baseUrl);
    k = chars;
  }

  public void j(Throwable err) {
    b_2 slotHead;

    synchronized (this) {
      j = true;
      slotHead = h;
    }

    if (slotHead == null) {
      return;
    }

    b_2.c(slotHead, err);
  }

  public synchronized b_2 l(HashMap params)
      throws PushConnException, SubscrException {
    if (j) {
      throw new SubscrException("Illegal use of a batch");
    }

    // Limit k applies to the whole body, including earlier requests; when a request is rejected,
    // nothing is appended.
    if (!a(params, k)) {
      return null;
    }

    b_2 slot = new b_2();
    if (i == null) {
      h = slot;
    }
    else {
      b_2.a(i, slot);
    }
    i = slot;

    return slot;
  }

  public void m() {
    b_2 slotHead;

    synchronized (this) {
      if (j) {
        return;
      }

      j = true;
      slotHead = h;
    }

    if (slotHead == null) {
      return;
    }

    InputStream is;
    // Sends synchronously; on failure, the error is passed through j() to the slot chain.
    try {
      is = d(false);
    }
    catch (PushConnException ex) {
      l.severe("Error in batch operation: " + ex.getMessage());
      j(ex);
      return;
    }

    a reader = new a(new InputStreamReader(is), 1024);

    b_2.b(slotHead, reader);
  }

  public synchronized boolean n() {
    return h == null;
  }
}
