/*
 * Accepts Uri models with an http or https scheme and passes their loading to another loader,
 * which the factory obtains from factories.d(vk0.class, InputStream.class). b turns the Uri into
 * its string form, wraps it in vk0 and passes width, height and options unchanged to that
 * delegate.
 */
package unnamed;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UriModelLoader2 implements pa1 {

  public static final Set<String> supportedSchemes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

  public final pa1 glideLoader2;

  public UriModelLoader2(pa1 urlLoader) {
    this.glideLoader2 = urlLoader;
  }

  @Override
  public boolean a(Object url) {
    // The cast throws ClassCastException for a model that is not a Uri.
    return isSupportedUri((Uri) url);
  }

  @Override
  public pa1.a b(Object model, int width, int height, gk1 options) {
    return buildDelegateLoadData((Uri) model, width, height, options);
  }

  public pa1.a buildDelegateLoadData(Uri model, int width, int height, gk1 options) {
    vk0 url = new vk0(model.toString());
    return glideLoader2.b(url, width, height, options);
  }

  public boolean isSupportedUri(Uri uri) {
    // The scheme must match exactly and with case; a Uri without a scheme gives null, which the
    // set does not contain, so it is rejected.
    return supportedSchemes.contains(uri.getScheme());
  }

  /**
   * Factory for loading {@link InputStream}s from URLs.
   */
  public static class UriModelLoaderFactory implements qa1 {

    @Override
    public pa1 c(ic1 factories) {
      return new UriModelLoader2(factories.d(vk0.class, InputStream.class));
    }
  }

}
