package unnamed;

/**
 * Holds two arguments fixed at construction and passes them to execute on every run.
 */
public abstract class BinaryTaskRunnable<T, U> implements Runnable {

    public final T first;

    public final U second;

    protected abstract void execute(T p1, U p2);

    public BinaryTaskRunnable(T p1, U p2) {
        this.first = p1;
        this.second = p2;
    }

    @Override
    public final void run() {
        execute(this.first, this.second);
    }
}
