package unnamed;

/**
 * Small runnables for work that is put off until later.
 */
public abstract class Tasks {

    /**
     * Runs accept on the value it was built with, so a deferred action sees the value as it was
     * when the action was made.
     */
    public abstract static class ValueRunnable<T> implements Runnable {
        public final T value;

        public ValueRunnable(T value) {
            this.value = value;
        }

        public abstract void accept(T value);

        @Override
        public final void run() {
            this.accept(this.value);
        }
    }
}
