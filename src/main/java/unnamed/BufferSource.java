/*
 * Closeable source contract that reads a requested byte count into an okio Buffer and exposes a
 * Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;

public interface BufferSource
  extends Closeable
{
  @Override
  public abstract void close()
    throws IOException;
  
  public abstract long read(Buffer sink, long count);
  
  public abstract okio.Timeout timeout();
}
