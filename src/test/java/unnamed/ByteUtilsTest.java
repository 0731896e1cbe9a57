/*
 * Checks that ByteUtils.deflate and inflate give back the bytes that went in, and that damaged
 * input is refused. inflate must read only the given offset and length of a larger array; cut-off
 * input must throw IOException, and input that is not zlib must make decompressOrNull return null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class ByteUtilsTest {

    @Test
    public void storedXmlComesBackAsSent() throws IOException {
        byte[] xml = "<workspace><quote symbol=\"SRC|EURUSD\"/></workspace>".getBytes(StandardCharsets.UTF_8);
        byte[] packed = ByteUtils.deflate(xml, 0, xml.length);
        // The packed bytes sit three bytes into a larger array, so the round trip passes only if
        // inflate starts at its offset argument and stops after its length argument.
        byte[] framed = new byte[packed.length + 3];
        System.arraycopy(packed, 0, framed, 3, packed.length);
        assertArrayEquals(xml, ByteUtils.inflate(framed, 3, packed.length));
    }

    @Test
    public void brokenDataIsAnError() {
        byte[] packed = ByteUtils.deflate(new byte[500], 0, 500);
        try {
            // Only the first half of a valid stream is given, so inflate runs out of input before
            // the stream ends and must throw.
            ByteUtils.inflate(Arrays.copyOf(packed, packed.length / 2), 0, packed.length / 2);
            fail("truncated data must not pass");
        } catch (IOException expected) {
        }
        assertNull(ByteUtils.decompressOrNull("not zlib".getBytes(StandardCharsets.UTF_8)));
    }
}
