/*
 * Loads local files through the DataFetcher callback style of Glide. The loader accepts every
 * model as a File and builds LoadData keyed by that file, whose FileFetcher opens the file with a
 * FileOpener. The fetcher opens the data in loadData, passes it to the callback and keeps it so
 * that cleanup can close it. The two factories differ only in their opener, one producing an
 * InputStream and one a read-only ParcelFileDescriptor.
 */
package unnamed;

import com.bumptech.glide.load.data.DataFetcher;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileModelLoader2 implements ModelLoader {
    public final FileOpener opener;

    public FileModelLoader2(FileOpener opener) {
      this.opener = opener;
    }

    @Override
    public boolean handles(Object model) {
      // Casts the model to File, so a model of any other type throws ClassCastException here, and
      // every File is accepted.
      return handlesFile((File) model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(
        Object model, int width, int height, LoadOptions loadOptions) {
      return buildFileLoadData((File) model, width, height, loadOptions);
    }

    public ModelLoader.LoadData buildFileLoadData(File model, int width, int height,
        LoadOptions loadOptions) {
      // The cache key wraps the File itself, so two loads of equal File objects share a key.
      return new ModelLoader.LoadData(new ObjectKey(model), new FileFetcher(model, opener));
    }

    public boolean handlesFile(File model) {
      return true;
    }

    public static final class FileFetcher implements DataFetcher {
      public final File file;
      public final FileOpener opener;
      public Object data;

      public FileFetcher(File file, FileOpener opener) {
        this.file = file;
        this.opener = opener;
      }

      @Override
      public Class getDataClass() {
        // Reports the type the opener produces, so the data class matches what loadData delivers.
        return opener.getResourceClass();
      }

      @Override
      public void cleanup() {
        // Closes only data that was actually opened; an IOException on close is swallowed, so
        // cleanup never throws.
        if (data != null) {
          try {
            opener.close(data);
          } catch (IOException e) {
            // Ignored.
          }
        }
      }

      @Override
      public void cancel() {
        // Nothing to cancel.
      }

      @Override
      public void loadData(Priority priority, DataFetcher.DataCallback callback) {
        try {
          // Only FileNotFoundException is reported through onLoadFailed, logged under the tag
          // "FileLoader" when debug logging is on for that tag; on success the opened data is kept
          // for cleanup.
          data = opener.open(file);
          callback.onDataReady(data);
        } catch (FileNotFoundException e) {
          if (Log.isLoggable("FileLoader", Log.DEBUG)) {
            Log.d("FileLoader", "Failed to open file", e);
          }
          callback.onLoadFailed(e);
        }
      }

      @Override
      public DataSource getDataSource() {
        // Always reported as a local source.
        return DataSource.LOCAL;
      }
    }

    public static class InputStreamFactory
        extends BaseFileLoaderFactory {
      public InputStreamFactory() {
        super(new FileOpener() {
          @Override
          public Class getResourceClass() {
            return InputStream.class;
          }

          @Override
          public InputStream open(File File) throws FileNotFoundException {
            return new FileInputStream(File);
          }

          @Override
          public void close(Object inputStream) throws IOException {
            ((InputStream) inputStream).close();
          }



        });
      }
    }

    public static class ParcelFileDescriptorFactory
        extends BaseFileLoaderFactory {
      public ParcelFileDescriptorFactory() {
        super(new FileOpener() {
          @Override
          public Class getResourceClass() {
            return ParcelFileDescriptor.class;
          }

          @Override
          public ParcelFileDescriptor open(File File) throws FileNotFoundException {
            return ParcelFileDescriptor.open(File, ParcelFileDescriptor.MODE_READ_ONLY);
          }

          @Override
          public void close(Object parcelFileDescriptor) throws IOException {
            ((ParcelFileDescriptor) parcelFileDescriptor).close();
          }



        });
      }
    }

    /**
     * Abstracts how a file is opened and closed and what type that produces; close takes Object,
     * so each implementation casts back to its own type.
     */
    public interface FileOpener {
      Object open(File file) throws FileNotFoundException;
      void close(Object data) throws IOException;
      Class getResourceClass();
    }

    public static abstract class BaseFileLoaderFactory
        implements ItemMapper {
      public final FileOpener opener;

      public BaseFileLoaderFactory(FileOpener opener) {
        this.opener = opener;
      }

      @SuppressWarnings("unchecked")
      @Override
      public final ModelLoader create(MultiModelLoaderFactory multiFactory) {
        // Ignores the multi-model factory and returns a new loader on each call, with every loader
        // sharing this factory's opener.
        return new FileModelLoader2(opener);
      }



    }

}
