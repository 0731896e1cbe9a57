/*
 * Round-trips portfolio data through XML. PortfolioXmlCodec writes a PortfolioList to a string and
 * parses the bytes back. PortfolioXmlWriter and PortfolioXmlReader handle a single transaction
 * through Android's XmlSerializer and XmlPullParser, with the codec converting between Transaction
 * and its DTO. Robolectric supplies android.util.Xml on the JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;
import com.veldefen.portfolio.model.Transaction;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** The index of a user's portfolios is saved as XML and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioIndexXmlTest {

    @Test
    public void savedIndexLoadsBackWithEveryEntry() throws Exception {
        PortfolioList list = new PortfolioList();
        list.setLastModified(1700000000);
        PortfolioSummaryDto entry = new PortfolioSummaryDto();
        // The ampersand must be escaped when written and restored when read, or the name would not
        // match after the round trip.
        entry.setName("Tech & Co");
        entry.setId("p1");
        entry.setXmlPath("s1_42.xml");
        entry.setTimestamp(42);
        entry.setDefault(true);
        list.entries.add(entry);

        String xml = PortfolioXmlCodec.serializePortfolios(list);
        PortfolioList back = PortfolioXmlCodec.parsePortfolioBytes(xml.getBytes("UTF-8"));

        assertEquals(1700000000, back.getTimestamp());
        assertEquals(1, back.getPortfolios().size());
        PortfolioSummaryDto read = (PortfolioSummaryDto) back.getPortfolios().get(0);
        assertEquals("Tech & Co", read.getName());
        assertEquals("p1", read.getId());
        assertEquals("s1_42.xml", read.getXmlPath());
        assertEquals(42, read.getTimestamp());
        assertTrue(read.isDefault());
        // Visibility is never set on the entry, and it reads false after the round trip.
        assertFalse(read.isVisible());
    }

    @Test
    public void decimalTimeFromAnOlderFileIsReadAsSeconds() throws Exception {
        // The fractional lastModified 1234.567 comes back as 1234, and the unknown other element
        // with its nested child adds no portfolio.
        PortfolioList back = PortfolioXmlCodec.parsePortfolioBytes(
                "<portfolios lastModified=\"1234.567\"><other><x/></other></portfolios>".getBytes("UTF-8"));
        assertEquals(1234, back.getTimestamp());
        assertEquals(0, back.getPortfolios().size());
    }

    @Test
    public void transactionNoteIsSavedAndReadBack() throws Exception {
        Transaction bought = new Transaction.Builder().type(Transaction.Type.BUY).quantity(10).price(1.25)
                .time(1700000000000L).commission(2).currency("USD").note("first buy").build();
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter out = new StringWriter();
        serializer.setOutput(out);
        new PortfolioXmlWriter().writeTransaction(serializer, PortfolioXmlCodec.toTransactionDto(bought));
        serializer.flush();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(out.toString()));
        // One next() call moves from the document start to the transaction's start tag, which is
        // the position readTransaction is given.
        parser.next();
        Transaction read = PortfolioXmlCodec.toTransaction(new PortfolioXmlReader().readTransaction(parser));
        assertEquals("first buy", read.getNote());
        // With zero tolerance, the quantity must come back as exactly 10.
        assertEquals(10, read.getQuantity(), 0);
    }
}
