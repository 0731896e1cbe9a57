package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * One monitored quote: the quote the updates are written into, the request id it is monitored
 * under, the workspace it belongs to, and the UI handlers that show it. Each commit posts message
 * what=1 with the quote to every handler; the quote stays monitored while any handler is bound.
 */
public class MonitorEntry {
    public Quote2 quote;
    public final WorkspaceDTO account;
    public int id;
    public final List handlers = new ArrayList();

    public MonitorEntry(Quote2 quote, Handler uiHandler, WorkspaceDTO account, int id) {
        this.quote = quote;
        this.account = account;
        this.id = id;
        if (uiHandler != null) {
            handlers.add(uiHandler);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Sets the request id the quote is monitored under, when it is monitored anew.
     */
    public synchronized void setQuote(int id) {
        this.id = id;
    }

    public synchronized Quote2 getQuote() {
        return quote;
    }

    public WorkspaceDTO getAccount() {
        return account;
    }

    /**
     * Makes the given quote the one updates go to, and adds the handler unless it is bound already.
     */
    public synchronized void bind(Handler handler, Quote2 quote) {
        this.quote = quote;
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Posts message what=1 with the quote to each bound handler.
     */
    public synchronized void commit() {
        for (Object h : handlers) {
            Message m = ((Handler) h).obtainMessage(1, quote);
            m.sendToTarget();
        }
    }

    /**
     * Unbinds the handler and returns how many handlers are still bound.
     */
    public synchronized int removeHandler(Handler handler) {
        handlers.remove(handler);
        return handlers.size();
    }

    /**
     * As removeHandler: the handler no longer shows this quote; 0 means nobody does.
     */
    public int checkStatus(Handler handler) {
        return removeHandler(handler);
    }

    /**
     * Unbinds every handler, when the monitoring ends.
     */
    public synchronized void release() {
        handlers.clear();
    }

    public synchronized int getRefCount() {
        return handlers.size();
    }
}
