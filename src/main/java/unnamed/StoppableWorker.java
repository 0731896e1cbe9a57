package unnamed;

public abstract class StoppableWorker implements Runnable, Startable {
    public abstract void execute2();

    /**
     * Holds null before start, TRUE while running and FALSE once stopped or cancelled.
     */
    public final ValueHolder lock = new ValueHolder(null);

    /**
     * Stop the running job.
     */
    public final void cancel() {
        synchronized (lock) {
            // A cancel before run starts leaves FALSE, so run then returns without executing.
            lock.setValue(Boolean.FALSE);
            lock.notifyAll();
        }
    }

    /**
     * Waits until the job stops; returns false at once if it is not running.
     */
    public final boolean waitUntilDone() {
        synchronized (lock) {
            if (!isSet()){
                return false;
            }
            try {
                // Woken by cancel; interrupts are rethrown unchecked.
                lock.wait();
            } catch (InterruptedException e) {
                throw StoppableWorker.<RuntimeException>sneakyThrow(e);
            }
            return isSet();
        }
    }


    /**
     * Returns true or false, signaling if the job is running or not.
     */
    public final boolean isRunning() {
        synchronized (lock) {
            return isSet();
        }
    }

    /**
     * Runs the job unless it was cancelled before it started.
     */
    public final void run(){
        synchronized (lock) {
            // The state is checked and set under the lock so a concurrent cancel is either seen
            // here or applied after start.
            Boolean state = (Boolean) lock.getValue();
            if (state == null) {
                lock.setValue(Boolean.TRUE);
            } else if (!state){
                return;
            }
        }
        try {
            execute2();
        } finally {
            // Runs even if execute2 throws, so waiters are always woken.
            cancel();
        }
    }


    public final boolean isSet() {
        Boolean b = (Boolean) lock.getValue();
        if (b == null) {
            return false;
        }
        return b;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
