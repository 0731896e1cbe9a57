package unnamed;

/** A DecodedResource that wraps a byte array directly. */
public class ByteArrayResource implements DecodedResource<byte[]> {
  public final byte[] data;

  public ByteArrayResource(byte[] data) {
    this.data = Preconditions2.checkNotNull(data);
  }

  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @Override
  public byte[] get() {
    return data;
  }

  @Override
  public int getSize() {
    return data.length;
  }

  @Override
  public void recycle() {
    // Nothing to do.
  }
}
