/*
 * Creates coroutine mutexes, optionally locked at creation, and holds two shared marker values.
 */
package unnamed;

import kotlinx.coroutines.sync.MutexImpl;

public abstract class Mutexes {
  public static final BracketedText NO_OWNER = new BracketedText("NO_OWNER");
  public static final BracketedText ALREADY_LOCKED_BY_OWNER = new BracketedText("ALREADY_LOCKED_BY_OWNER");

  public static final kotlinx.coroutines.sync.Mutex mutex(boolean locked) {
    return new MutexImpl(locked);
  }

  // Default-argument variant: bit 0 of the mask means "locked" was not given
  public static kotlinx.coroutines.sync.Mutex mutex(boolean locked, int mask, Object symbol2) {
    // For example mutex(true, 1, null) yields an unlocked mutex and mutex(true, 0, null) a locked
    // one; symbol2 is ignored.
    if ((mask & 1) != 0) {
      locked = false;
    }

    return mutex(locked);
  }

  public static BracketedText getNoOwner() {
    return NO_OWNER;
  }
}
