package unnamed;

/**
 * Holds the thread given at construction, and getThread always returns that same thread.
 */
public final class ThreadElement extends kotlinx.coroutines.EventLoopImplBase {

    public final Thread thread;

    public ThreadElement(Thread thread) {
        this.thread = thread;
    }

    @Override
    public Thread getThread() {
        return thread;
    }
}
