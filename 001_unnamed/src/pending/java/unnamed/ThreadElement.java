package unnamed;

/**
 * Holds the thread given at construction, and G always returns that same thread.
 */
public final class ThreadElement extends kotlinx.coroutines.b {

    public final Thread thread;

    public ThreadElement(Thread thread) {
        this.thread = thread;
    }

    @Override
    public Thread G() {
        return thread;
    }
}
