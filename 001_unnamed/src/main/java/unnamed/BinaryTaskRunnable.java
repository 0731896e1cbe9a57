package unnamed;

/**
 * Holds two arguments fixed at construction and passes them to action on every run.
 */
public abstract class BinaryTaskRunnable implements Runnable {

    public final Object first;

    public final Object second;

    public abstract void action(Object p1, Object p2);

    public BinaryTaskRunnable(Object p1, Object p2) {
        this.first = p1;
        this.second = p2;
    }

    @Override
    public final void run() {
        action(this.first, this.second);
    }
}
