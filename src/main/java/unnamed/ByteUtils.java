/*
 * Wraps java.util.zip Inflater and Deflater to turn byte ranges into zlib streams and back,
 * collecting output in 4096-byte chunks. inflate reports truncated or corrupt input as
 * IOException, and decompressOrNull applies it to a whole array and maps any failure to null. Each
 * call creates its own Inflater or Deflater and ends it in finally, so no native state is shared
 * between calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public abstract class ByteUtils {

    /**
     * Catches every Exception, including the NullPointerException a null array raises at
     * data.length inside the try, so callers only ever see null for bad input.
     */
    public static byte[] decompressOrNull(byte[] data) {
        try {
            return inflate(data, 0, data.length);
        } catch (Exception ignored){
            return null;
        }
    }

    /**
     * Unpacks zlib data, as the quote server sends stored XML: length bytes from offset.
     */
    public static byte[] inflate(byte[] data, int offset, int length) throws IOException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data, offset, length);
            // Starts the buffer at twice the input size, with a floor of 64 bytes so empty or tiny
            // input still gets a usable buffer; it grows as needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length * 2, 64));
            byte[] chunk = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // A zero-byte result while the inflater wants more input or a preset dictionary
                // means the stream can never finish, and without this check the loop would spin
                // forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("Truncated compressed data");
                }
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new IOException("Invalid compressed data", e);
        } finally {
            inflater.end();
        }
    }

    /**
     * Packs length bytes from offset with zlib, the form that inflate reads back.
     */
    public static byte[] deflate(byte[] data, int offset, int length) {
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data, offset, length);
            // finish() must be called before the loop, or deflate never flushes the final block
            // and finished() never turns true.
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length / 2, 64));
            byte[] chunk = new byte[4096];
            while (!deflater.finished()) {
                int n = deflater.deflate(chunk);
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }
}
