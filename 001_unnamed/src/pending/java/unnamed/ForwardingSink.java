package unnamed;

/**
 * Sink that forwards every call to its delegate; subclasses override individual calls to intercept
 * them.
 */
public abstract class ForwardingSink implements z42 {

    public final z42 delegate;

    public ForwardingSink(z42 delegate) {
        // The delegate is checked at construction, so forwarded calls never hit null.
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
    }

    @Override public void write(okio.a source, long byteCount) {
        delegate.write(source, byteCount);
    }

    @Override public void flush() {
        delegate.flush();
    }

    @Override public ee2 timeout() {
        return delegate.timeout();
    }

    @Override public void close() {
        delegate.close();
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "(" + delegate.toString() + ")";
    }
}
