package unnamed;

/**
 * Calls the delegate once and returns that same result from every later get. The value is volatile
 * and the check is repeated inside the lock.
 */
public final class ScopedProvider<T> implements Provider<T> {
  public volatile Provider<T> provider;

  // INVARIANT: if "value" ever transitions to a place other than UNSET, it must never transition
  // to UNSET
  public volatile Object value = UNSET;

  public static final Object UNSET = new Object();

  public ScopedProvider(Provider<T> provider) {
    this.provider = provider;
  }



  /** Factory method to create a new {@code ScopedProvider} */
  public static <T> Provider<T> of(Provider<T> delegate) {
    // A null delegate is rejected. An existing ScopedProvider is returned as it is rather than
    // wrapped again.
    Preconditions.checkNotNull(delegate);
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }
    return new ScopedProvider<T>(delegate);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    T t1 = (T) value;
    if (t1 == UNSET) {
      synchronized (/*lock*/ this) {
        if (value == UNSET) {
          // have to test inside of the lock for safety
          Object current = provider.get();
          value = checkResult(value, current);
          // The delegate is dropped after the first result. value never returns to UNSET, so
          // provider is not read again.
          provider = null;
        }
        t1 = (T) value;
      }
    }
    return t1;
  }

  /**
   * Throws if a value was already set and differs by identity from the new one.
   */
  public static Object checkResult(Object oldValue, Object newValue) {
    if (oldValue != UNSET) {
      if (oldValue != newValue) {
        throw new IllegalStateException(
            "Scoped provider was invoked recursively returning "
                + "different results: "
                + oldValue
                + " & "
                + newValue
                + ". This is likely "
                + "due to a circular dependency.");
      }
    }
    return newValue;
  }

}
