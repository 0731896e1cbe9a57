/*
 * Turns an in-memory byte array into Glide load data: the loader accepts every byte array, keys it
 * by the array and supplies a fetcher that converts the bytes through a ByteConverter. The two
 * factories plug in converters that wrap the same array as an InputStream or a ByteBuffer, so no
 * bytes are copied and no I/O happens.
 */
package unnamed;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteArrayLoader implements ModelLoader {
    public final ByteConverter converter;

    public ByteArrayLoader(ByteConverter converter) {
        this.converter = converter;
    }

    @Override
    public boolean handles(Object model) {
        // The cast throws ClassCastException for a non-byte[] model; any byte array, empty
        // included, is accepted.
        return handlesBytes((byte[]) model);
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, LoadOptions options) {
        return buildBytesLoadData((byte[]) model, width, height, options);
    }

    public LoadData buildBytesLoadData(byte[] model, int width, int height, LoadOptions options) {
        // width, height and options are ignored; the load data depends only on the array and the
        // converter.
        return new LoadData(new ObjectKey(model), new ByteArrayFetcher(model, converter));
    }

    public boolean handlesBytes(byte[] model) {
        return true;
    }

    public static class ByteArrayFetcher implements DataFetcher {

        public final byte[] bytes;
        public final ByteConverter converter;

        public ByteArrayFetcher(byte[] bytes, ByteConverter converter) {
            this.bytes = bytes;
            this.converter = converter;
        }

        @Override
        public void loadData(Priority priority, DataCallback callback) {
            // Converts and delivers the data synchronously on the calling thread, so cleanup and
            // cancel have nothing to release or stop.
            callback.onDataReady(converter.convert(bytes));
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public Class getDataClass() {
            // Takes the type from the converter, so it names the type that convert returns.
            return converter.getDataClass();
        }

        @Override
        public DataSource getDataSource() {
            // Reports the data as local since it comes from memory.
            return DataSource.LOCAL;
        }
    }

    /**
     * Turns the raw bytes into the fetcher's output and names that output's class.
     */
    public interface ByteConverter {
        Class getDataClass();

        Object convert(byte[] model);
    }

    /**
     * Factory for loading {@link InputStream}s from byte[]s.
     */
    public static class InputStreamFactory implements ItemMapper {
        @Override
        public ModelLoader create(ModelLoaderRegistry multiFactory) {
            return new ByteArrayLoader(new ByteConverter() {
                @Override
                public Class getDataClass() {
                    return InputStream.class;
                }

                @Override
                public InputStream convert(byte[] model) {
                    // Wraps the array without copying, so later changes to the array show in the
                    // stream.
                    return new ByteArrayInputStream(model);
                }
            });
        }

    }

    /**
     * Factory for loading {@link ByteBuffer}s from byte[]s.
     */
    public static class ByteBufferFactory implements ItemMapper {

        @Override
        public ModelLoader create(ModelLoaderRegistry multiFactory) {
            return new ByteArrayLoader(new ByteConverter() {
                @Override
                public Class getDataClass() {
                    return ByteBuffer.class;
                }

                @Override
                public ByteBuffer convert(byte[] model) {
                    // The buffer shares the array, starting at position 0 with its limit at the
                    // array length.
                    return ByteBuffer.wrap(model);
                }
            });
        }

    }
}
