package unnamed;

/**
 * Generates sequential ids using a synchronized counter.
 * 
 */
public class IdGenerator implements Sized {
    public int counter;

    /**
     * Creates a new instance with a starting id of 1.
     */
    public IdGenerator() {
        this(1);
    }

    /**
     * Creates a new instance with a given starting id.
     * 
     * @param initialSize the first id to return
     */
    public IdGenerator(int initialSize) {
        // Stored one below the first id: IdGenerator(5) keeps 4, so the first size() returns 5.
        this.counter = initialSize - 1;
    }

    /**
     * Returns the next id in the series.
     * 
     * @return the next id
     */
    @Override
    public final synchronized int size() {
        // Synchronized so concurrent callers each get a distinct id.
        return ++counter;
    }
}
