/*
 * Serves any model object back as its own data. a accepts every model, and b pairs a new si1 built
 * from the object with an ObjectDataFetcher that returns that same object. One shared loader and
 * one shared factory exist, and the factory's c ignores its registry argument and returns the
 * shared loader.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

public class ObjectModelLoader implements pa1 {

  public static final ObjectModelLoader INSTANCE = new ObjectModelLoader();

  public static ObjectModelLoader getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean a(Object model) {
    return true;
  }

  @Override
  public pa1.a b(Object object, int width, int height, gk1 options) {
    return new pa1.a(new si1(object), new ObjectDataFetcher(object));
  }

  /**
   * Factory that hands out the shared loader instance.
   */
  public static class ObjectModelLoaderFactory implements qa1 {

    public static final ObjectModelLoaderFactory INSTANCE = new ObjectModelLoaderFactory();

    public static ObjectModelLoaderFactory getInstance() {
      return INSTANCE;
    }

    @Override
    public pa1 c(ic1 registry) {
      return ObjectModelLoader.getInstance();
    }
  }

  public static class ObjectDataFetcher implements q00 {

    public final Object object;

    public ObjectDataFetcher(Object object) {
      this.object = object;
    }

    @Override
    public Class a() {
      // Reports the object's runtime class, so the object must not be null here.
      return object.getClass();
    }

    @Override
    public void cleanup() {
      // No-op.
    }

    @Override
    public void cancel() {
      // No-op.
    }

    @Override
    public DataSource d() {
      return DataSource.LOCAL;
    }

    @Override
    public void c(Priority priority, q00.a callback) {
      // Hands the object straight to the callback on the calling thread with no loading step,
      // which is why cancel and cleanup have nothing to stop or free.
      callback.e(object);
    }
  }
}
