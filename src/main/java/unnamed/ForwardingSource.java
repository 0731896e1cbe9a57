package unnamed;

import java.io.IOException;

import okio.Buffer;

/**
 * A source which forwards all its methods to another source.
 */
public abstract class ForwardingSource implements BufferSource {

  public final BufferSource delegate;

  public ForwardingSource(BufferSource source) {
    // Rejecting null here means every forwarding method has a delegate to call.
    if (source == null) {
      throw new IllegalArgumentException("delegate == null");
    }
    this.delegate = source;
  }

  /**
   * Returns the {@link BufferSource} that all method calls on this
   * {@code BufferSource} are forwarded to.
   *
   * @return the {@link BufferSource} that all method calls on this
   *         {@code BufferSource} are forwarded to.
   */
  public final BufferSource getDelegate() {
    return delegate;
  }

  @Override 
  public long read(Buffer sink, long byteCount) {
	 return delegate.read(sink, byteCount);
  }
  
  @Override public okio.Timeout timeout() {
	  return delegate.timeout();
  }
  
  @Override public void close() throws IOException {
    delegate.close();
  }

  @Override public String toString() {
    // Uses the runtime subclass name, giving e.g. "MySource(<delegate text>)".
    return getClass().getSimpleName() + "(" + delegate.toString() + ")";
  }
}
