/*
 * Holds the shared state of a queue whose list doubles as its lock: each getter reads under that
 * lock, close marks the queue closed, and terminate also stops it, so isRunning turns false after
 * either call.
 */
package unnamed;

import java.util.LinkedList;

public abstract class QueueBase {
    public final LinkedList items;
    public boolean closed;
    public int count;
    public boolean running;

    public QueueBase() {
        this.items = new LinkedList();
        this.closed = false;
        this.running = true;
        this.count = 0;
    }

    /**
     * Must run while holding the items monitor, as close and terminate do; notifyAll otherwise
     * throws IllegalMonitorStateException.
     */
    public final void signalClosed() {
        this.closed = true;
        this.items.notifyAll();
    }

    public int getCount() {
        synchronized (this.items) {
            return this.count;
        }
    }

    public final boolean isRunning() {
        synchronized (this.items) {
            return this.running && !this.closed;
        }
    }

    public int size() {
        synchronized (this.items) {
            return this.items.size();
        }
    }

    public void close() {
        synchronized (this.items) {
            signalClosed();
        }
    }

    public void terminate() {
        synchronized (this.items) {
            this.running = false;
            signalClosed();
        }
    }
}
