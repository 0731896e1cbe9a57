/*
 * Loads file URIs whose first path segment is android_asset: it cuts the fixed prefix off to get
 * the asset path and asks a factory for a fetcher over the AssetManager. The two nested factories
 * build stream and file-descriptor fetchers, and each creates a loader bound to itself.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.net.Uri;

public class AssetUriLoader implements pa1 {
  public static final int ASSET_PATH_OFFSET = "file:///android_asset/".length();

  public final AssetManager assetManager;
  public final AssetFetcherFactory factory;

  public static class StreamFactory implements AssetFetcherFactory, qa1 {
    public final AssetManager assetManager;

    public StreamFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public q00 createFetcher(AssetManager assetManager, String assetPath) {
      return new ed0(assetManager, assetPath);
    }

    @Override
    public pa1 c(ic1 multiModelLoaderFactory) {
      return new AssetUriLoader(assetManager, this);
    }
  }

  public static class FileDescriptorFactory implements AssetFetcherFactory, qa1 {
    public final AssetManager assetManager;

    public FileDescriptorFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public q00 createFetcher(AssetManager assetManager, String assetPath) {
      return new o72(assetManager, assetPath);
    }

    @Override
    public pa1 c(ic1 multiModelLoaderFactory) {
      return new AssetUriLoader(assetManager, this);
    }
  }

  public AssetUriLoader(AssetManager assetManager, AssetFetcherFactory factory) {
    this.assetManager = assetManager;
    this.factory = factory;
  }

  @Override
  public boolean a(Object uri) {
    return isAssetUri((Uri) uri);
  }

  @Override
  public pa1.a b(Object uri, int width, int height, gk1 options) {
    return loadAssetData((Uri) uri, width, height, options);
  }

  public pa1.a loadAssetData(Uri uri, int width, int height, gk1 options) {
    // The prefix is cut by length, so the URI string must begin with exactly that prefix.
    String assetPath = uri.toString().substring(ASSET_PATH_OFFSET);
    return new pa1.a(new si1(uri), factory.createFetcher(assetManager, assetPath));
  }

  public boolean isAssetUri(Uri uri) {
    return ContentResolver.SCHEME_FILE.equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty()
        && "android_asset".equals(uri.getPathSegments().get(0));
  }

  public interface AssetFetcherFactory {
    q00 createFetcher(AssetManager assetManager, String assetPath);
  }
}
