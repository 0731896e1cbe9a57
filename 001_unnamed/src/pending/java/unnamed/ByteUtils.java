package unnamed;

public abstract class ByteUtils {

    /**
     * Any exception from decompression is swallowed and reported as null.
     */
    public static byte[] decompressOrNull(byte[] data) {
        try {
            return Compression.decompress(data);
        } catch (Exception ignored){
            return null;
        }
    }
}
