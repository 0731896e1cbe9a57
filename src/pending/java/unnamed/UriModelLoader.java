/*
 * A ModelLoader for Uri models with the file, content or android.resource scheme. handles checks
 * the scheme against that set. buildLoadData keys the load on the Uri itself, and a FetcherFactory
 * picks the fetcher. Each of the three nested factories holds a ContentResolver, builds fetchers
 * of one kind and, when asked for a loader, returns a UriModelLoader bound to itself.
 */
package unnamed;

import com.bumptech.glide.load.data.DataFetcher;
import android.content.ContentResolver;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UriModelLoader
  implements ModelLoader
{
  /**
   * A Uri with a null scheme, or any scheme outside this set, is not handled.
   */
  public static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] { "file", "content", "android.resource" })));
  public final UriModelLoader.FetcherFactory factory;

  public UriModelLoader(UriModelLoader.FetcherFactory paramFetcherFactory)
  {
    factory = paramFetcherFactory;
  }

  @Override
  public boolean handles(Object paramObject)
  {
    // The model is cast to Uri, so a model of any other type throws ClassCastException.
    return isSupportedUri((Uri)paramObject);
  }

  @Override
  public ModelLoader.LoadData buildLoadData(Object paramObject, int paramInt1, int paramInt2, LoadOptions paramLoadOptions)
  {
    return createLoadData((Uri)paramObject, paramInt1, paramInt2, paramLoadOptions);
  }

  public ModelLoader.LoadData createLoadData(Uri paramUri, int paramInt1, int paramInt2, LoadOptions paramLoadOptions)
  {
    // Width, height and options are ignored. The key wraps the Uri, so equal Uris give equal keys.
    return new ModelLoader.LoadData(new ObjectKey(paramUri), factory.buildFetcher(paramUri));
  }

  public boolean isSupportedUri(Uri paramUri)
  {
    return SUPPORTED_SCHEMES.contains(paramUri.getScheme());
  }

  /**
   * Builds ParcelFileDescriptorLoader fetchers with its resolver.
   */
  public static class DescriptorUriFactory
    implements ItemMapper, UriModelLoader.FetcherFactory
  {
    public final ContentResolver resolver;

    public DescriptorUriFactory(ContentResolver paramContentResolver)
    {
      resolver = paramContentResolver;
    }

    @Override
    public DataFetcher buildFetcher(Uri paramUri)
    {
      return new ParcelFileDescriptorLoader(resolver, paramUri);
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry paramModelLoaderRegistry)
    {
      return new UriModelLoader(this);
    }
  }

  /**
   * Builds ContentFetcher fetchers with its resolver.
   */
  public static final class ContentUriFactory
    implements ItemMapper, UriModelLoader.FetcherFactory
  {
    public final ContentResolver resolver;

    public ContentUriFactory(ContentResolver paramContentResolver)
    {
      resolver = paramContentResolver;
    }

    @Override
    public DataFetcher buildFetcher(Uri paramUri)
    {
      return new ContentFetcher(resolver, paramUri);
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry paramModelLoaderRegistry)
    {
      return new UriModelLoader(this);
    }
  }

  public interface FetcherFactory
  {
    DataFetcher buildFetcher(Uri paramUri);
  }

  /**
   * Builds ThumbnailFetcher fetchers with its resolver.
   */
  public static class ThumbnailUriFactory
    implements ItemMapper, UriModelLoader.FetcherFactory
  {
    public final ContentResolver resolver;

    public ThumbnailUriFactory(ContentResolver paramContentResolver)
    {
      resolver = paramContentResolver;
    }

    @Override
    public DataFetcher buildFetcher(Uri paramUri)
    {
      return new ThumbnailFetcher(resolver, paramUri);
    }

    @Override
    public ModelLoader build(ModelLoaderRegistry paramModelLoaderRegistry)
    {
      return new UriModelLoader(this);
    }
  }
}
