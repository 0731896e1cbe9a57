package unnamed;

import android.content.res.Resources;

import java.io.IOException;

/**
 * Decoder that delegates decoding to another decoder and wraps the decoded resource
 * together with the {@link Resources} into a {@link android.graphics.drawable.BitmapDrawable} resource.
 */
public class ResourceDrawableLoader implements SourceDecoder {
  public final Resources resources;
  public final SourceDecoder delegate;

  public ResourceDrawableLoader(Resources resources, SourceDecoder delegate) {
    // Both dependencies are checked here so decode and canDecode never call through null.
    this.resources = (Resources) Preconditions2.checkNotNull(resources);

    this.delegate = (SourceDecoder) Preconditions2.checkNotNull(delegate);
  }

  @Override
  public DecodedResource decode(Object source, int width, int height,
                                                LoadOptions options) throws IOException {
    // Decoding and the canDecode check both go to the delegate. This class only wraps the result
    // with the resources.
    final DecodedResource bitmapResource = delegate.decode(source, width, height, options);
    return BitmapDrawableResource.wrap(resources, bitmapResource);
  }

  @Override
  public boolean canDecode(Object source, LoadOptions options) throws IOException {
    return delegate.canDecode(source, options);
  }
}
