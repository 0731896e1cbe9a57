package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves an asset path as an InputStream. closeData casts, so it only accepts what openData
 * returned.
 */
public class AssetStreamLoader
  extends AssetDataFetcher {

  public AssetStreamLoader(final AssetManager assetManager, final String path) {
    super(assetManager, path);
  }

  @Override
  public Class getDataClass() {
    return InputStream.class;
  }

  @Override
  public void closeData(final Object data)
    throws IOException {
    closeStream((InputStream) data);
  }

  /**
   * Close the given data.
   *
   * @param stream InputStream
   * @throws java.io.IOException if closing the data throws an IO exception
   */
  @SuppressWarnings("UnusedDeclaration")
  public void closeStream(InputStream stream) throws IOException {
    stream.close();
  }

  @Override
  public InputStream openData(final AssetManager assetManager, final String path)
    throws IOException {
    // AssetManager.open throws IOException when the asset does not exist.
    return assetManager.open(path);
  }
}
