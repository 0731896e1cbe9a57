package unnamed;

/**
 * A gate that threads wait on until it is set (opened). Setting it wakes every waiter; resetting it closes it again.
 * A running job closes it when it starts and opens it when it stops; a change in between wakes the waiters without
 * opening the gate.
 */
public class ThresholdState {
    private boolean state;

    public ThresholdState(boolean state) {
        this.state = state;
    }

    public synchronized boolean isSet() {
        return state;
    }

    public synchronized void set() {
        state = true;
        notifyAll();
    }

    public synchronized void reset() {
        state = false;
    }

    public void open() {
        set();
    }

    /** Wakes the waiters without opening the gate: a login releases anyone waiting before it waits itself. */
    public void release() {
        notifyChanged();
    }

    public void start() {
        reset();
    }

    public void stop() {
        set();
    }

    /** Wakes the waiters so they look again; the gate stays as it is. */
    public synchronized void notifyChanged() {
        notifyAll();
    }

    /** Waits until the gate is set, however long it takes. */
    public synchronized void block() {
        boolean interrupted = false;
        while (!state) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the gate is set or the time is up; true when it is set. */
    public synchronized boolean await(long timeoutMillis) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!state && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return state;
    }
}
