/*
 * Writes request criteria with ChartRequestCriteriaWriter and reads the bytes back field by field
 * with DataInputStream. The tests show the layout: a leading byte, 1 for the paged historical form
 * and 0 for the simple form, then the symbol as UTF, the time scale as an int and the period as a
 * short. The paged form then adds the from time as an int and two booleans.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ChartRequestCriteriaWriterTest {

    /**
     * Writes into memory and returns a reader over the bytes, so each test can read the fields
     * back in the order they were written.
     */
    private static DataInputStream write(ChartRequest criteria) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ChartRequestCriteriaWriter.writeCriteria(new DataOutputStream(bytes), criteria);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void pagedCriteriaCarryTheLeadingFieldsThenThePaging() throws IOException {
        HistoricalChartRequestCriteria criteria = new HistoricalChartRequestCriteria();
        criteria.setSymbol("SRC|EURUSD");
        criteria.setTimeScale(60);
        criteria.setPeriod((short) 250);
        criteria.setFromTime(1700000000);
        criteria.setFromTimeInclusive(true);
        criteria.setFutureDirection(false);

        DataInputStream in = write(criteria);
        // The leading byte 1 marks the paged form; the simple test below reads 0 in the same
        // place.
        assertEquals(1, in.readByte());
        assertEquals("SRC|EURUSD", in.readUTF());
        assertEquals(60, in.readInt());
        assertEquals(250, in.readShort());
        assertEquals(1700000000, in.readInt());
        // The first boolean is the from-time-inclusive flag (true), the second the
        // future-direction flag (false).
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
        // read() returning -1 proves that nothing follows the last field.
        assertEquals(-1, in.read());
    }

    @Test
    public void simpleCriteriaStopAfterThePeriod() throws IOException {
        SimpleCriteria criteria = new SimpleCriteria();
        criteria.setSymbol("SRC|DAX");
        criteria.setTimeScale(5);
        criteria.setPeriod((short) 20);

        DataInputStream in = write(criteria);
        assertEquals(0, in.readByte());
        assertEquals("SRC|DAX", in.readUTF());
        assertEquals(5, in.readInt());
        assertEquals(20, in.readShort());
        assertEquals(-1, in.read());
    }

    @Test
    public void missingCriteriaAreAnError() {
        try {
            // Only IOException is caught, so a null argument that raised any other exception would
            // fail the test.
            write(null);
            fail("null criteria must not be written");
        } catch (IOException expected) {
        }
    }
}
