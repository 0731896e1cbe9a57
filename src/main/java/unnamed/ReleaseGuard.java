/*
 * Tracks whether a resource has been released. create returns an ActiveGuard, whose
 * checkNotReleased throws IllegalStateException once the flag is set. The flag is volatile, so a
 * release on one thread is visible to checks on other threads.
 */
package unnamed;

public abstract class ReleaseGuard {

    public abstract void checkNotReleased();

    public abstract void setReleased(boolean released);

    public static ReleaseGuard create() {
        return new ActiveGuard();
    }

    public static class ActiveGuard extends ReleaseGuard {
        public volatile boolean released;

        public ActiveGuard() {
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void checkNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
