/*
 * Kotlin Random whose b() returns the next int from the java.util.Random a subclass supplies.
 */
package unnamed;

import kotlin.random.Random;

public abstract class RandomSourceBase extends Random {
    public abstract java.util.Random getDelegate();

    @Override
    public int b() {
        return getDelegate().nextInt();
    }
}
