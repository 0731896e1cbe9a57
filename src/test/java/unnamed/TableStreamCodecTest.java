/*
 * Checks the binary form TableStreamCodec gives MapObject tables. A table is written as its type
 * byte, then each field as a tag byte, an id byte and its value, then a closing zero. Arrays set
 * the high bit of the tag and add a two-byte count. Nested tables survive a write and a read, and
 * an unknown field tag makes reading fail with an IOException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The binary layout of map objects between the app and the alerts/push server. */
public class TableStreamCodecTest {

    /**
     * Writes through a DataOutputStream, so multi-byte values come out big-endian, as the expected
     * byte arrays show.
     */
    private static byte[] write(MapObject table) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TableStreamCodec.writeTable(new DataOutputStream(bytes), table);
        return bytes.toByteArray();
    }

    private static MapObject read(byte[] bytes) throws IOException {
        return TableStreamCodec.readTable(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void nestedTablesRoundTrip() throws IOException {
        // Inner table of type 81, stored below as the only element of the outer table's object
        // array field 9.
        MapObject inner = new MapObject(81);
        inner.putString(1, "NASDAQ");
        inner.putStrings(2, new String[] {"XNAS", "XNGS"});
        MapObject outer = new MapObject(76);
        outer.putInt(1, 17);
        outer.putBoolean(5, true);
        outer.putLong(93, 1234567890123L);
        outer.putInts(10, new int[] {3, 4, 5});
        outer.putObjects(9, new MapObject[] {inner});

        // Round trip through bytes; every field is read back with a default that differs from the
        // written value, so a lost field fails the check.
        MapObject back = read(write(outer));

        assertEquals(76, back.getType());
        assertEquals(17, back.getInt(1, -1));
        assertTrue(back.getBoolean(5, false));
        assertEquals(1234567890123L, back.getLong(93, 0));
        assertArrayEquals(new int[] {3, 4, 5}, back.getInts(10, null));
        MapObject innerBack = back.getObjects(9, null)[0];
        assertEquals(81, innerBack.getType());
        assertEquals("NASDAQ", innerBack.getString(1));
        assertArrayEquals(new String[] {"XNAS", "XNGS"}, innerBack.getStrings(2));
    }

    @Test
    public void aSingleValueGoesWithoutCountAndTheTableEndsWithTypeZero() throws IOException {
        MapObject table = new MapObject(57);
        table.putInt(7, 3);

        // Eight bytes in all: one for the type, one tag, one id, four for the int and one end
        // byte.
        byte[] bytes = write(table);

        // object id, field tag (int, not repeated), field id, the int, end tag
        assertArrayEquals(new byte[] {57, 7, 7, 0, 0, 0, 3, 0}, bytes);
    }

    @Test
    public void anArrayCarriesItsCount() throws IOException {
        MapObject table = new MapObject(1);
        table.putInts(2, new int[] {9, 8});

        // 0x87 is 0x80 plus the int tag 7 from the single-value case, and the count 2 is written
        // as 0 then 2.
        byte[] bytes = write(table);

        // repeated int tag (bit 7 set), field id, count as unsigned short, two ints, end tag
        assertArrayEquals(new byte[] {1, (byte) 0x87, 2, 0, 2, 0, 0, 0, 9, 0, 0, 0, 8, 0}, bytes);
    }

    @Test(expected = IOException.class)
    public void anUnknownFieldTypeIsRejected() throws IOException {
        // Type 1 is followed by tag 42, which is no field type the codec knows, so readTable
        // throws before the remaining bytes matter.
        read(new byte[] {1, 42, 1, 0});
    }
}
