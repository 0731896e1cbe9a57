/*
 * Groups a GZIP output stream, a byte array output stream, a byte array and an owner object as
 * public fields, with no behavior of its own.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

@SuppressWarnings("WeakerAccess")
public class GzipBuffer {

    public byte[] data = null;

    public GZIPOutputStream gzipStream;

    public ByteArrayOutputStream byteStream;
    public Object owner;


}
