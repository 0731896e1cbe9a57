/*
 * Adapts a three-argument acceptor to the cache store's single-file check, binding the data and
 * options once and forwarding them with each file.
 */
package unnamed;

import java.io.File;

public class EncodeFileFilter implements FileCacheStore.FileAcceptor
{
  public final FileAcceptor encoder;
  public final Object data;
  public final LoadOptions options;

  public EncodeFileFilter(FileAcceptor encoder, Object data, LoadOptions options)
  {
    this.encoder = encoder;
    this.data = data;
    this.options = options;
  }

  @Override
  public boolean accepts(File file)
  {
    return encoder.accept(data, file, options);
  }
}
