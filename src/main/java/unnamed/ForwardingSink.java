/*
 * Okio sink that passes writes, flushes, timeout queries and close straight to a wrapped sink, so
 * subclasses override only the calls they change.
 */
package unnamed;

public abstract class ForwardingSink implements okio.Sink {

    public final okio.Sink delegate;

    public ForwardingSink(okio.Sink delegate) {
        // A missing delegate fails at construction rather than on the first write.
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
    }

    @Override public void write(okio.Buffer source, long byteCount) throws java.io.IOException {
        delegate.write(source, byteCount);
    }

    @Override public void flush() throws java.io.IOException {
        delegate.flush();
    }

    @Override public okio.Timeout timeout() {
        return delegate.timeout();
    }

    @Override public void close() throws java.io.IOException {
        delegate.close();
    }

    @Override public String toString() {
        // Uses the runtime subclass name, giving the form Name(delegate).
        return getClass().getSimpleName() + "(" + delegate.toString() + ")";
    }
}
