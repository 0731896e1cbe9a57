/*
 * Supplies a per-thread Random through a RandomHolder, so each calling thread reuses its own
 * instance.
 */
package unnamed;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomSourceBase {
    public final RandomHolder storage = new RandomHolder();

    @Override
    public Random getRandom() {
        Random random = this.storage.get();
        return random;
    }
}
