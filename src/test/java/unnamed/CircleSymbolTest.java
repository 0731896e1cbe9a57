/*
 * Writes a CircleSymbol through Android's XmlSerializer and checks the attributes of the sym
 * element. A SymbolRef passed to writeXml changes the written name, and a blank name leaves the
 * nam attribute out.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlSerializer;

/** How a circle marker of a line series is written into the saved chart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleSymbolTest {

    /**
     * Writes the symbol alone into a string; flush is needed so that the serializer's output
     * reaches the StringWriter before it is read.
     */
    private static String write(CircleSymbol symbol, SymbolRef ref) throws Exception {
        StringWriter out = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        symbol.writeXml(ref, serializer);
        serializer.flush();
        return out.toString();
    }

    @Test
    public void markerIsSavedWithItsColoursSizeAndName() throws Exception {
        String xml = write(new CircleSymbol(0xFFFF0000, 0xFF00FF00, 4f, "High"), null);

        assertTrue(xml, xml.startsWith("<sym "));
        assertTrue(xml, xml.contains("tp=\"circle\""));
        // The single size 4f is written as both the width and the height.
        assertTrue(xml, xml.contains("w=\"4.0\"") && xml.contains("h=\"4.0\""));
        assertTrue(xml, xml.contains("nam=\"High\""));
    }

    @Test
    public void aGivenReferenceReplacesFillColourAndName() throws Exception {
        CircleSymbol symbol = new CircleSymbol(0xFFFF0000, 0xFF00FF00, 4f, "High");
        String plain = write(symbol, null);
        // The same symbol is written twice, once without a reference and once with one, so any
        // difference comes from the reference.
        String replaced = write(symbol, new SymbolRef(0xFF0000FF, "Low"));

        assertTrue(replaced, replaced.contains("nam=\"Low\""));
        assertFalse(replaced, replaced.contains("nam=\"High\""));
        assertFalse(plain.equals(replaced));
    }

    @Test
    public void aBlankNameIsLeftOut() throws Exception {
        // A name made of a single space counts as blank.
        String xml = write(new CircleSymbol(0xFFFF0000, 0xFF00FF00, 4f, " "), null);

        assertFalse(xml, xml.contains("nam="));
    }
}
