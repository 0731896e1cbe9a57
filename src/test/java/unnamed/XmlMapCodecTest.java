/*
 * Round-trips a two-entry map through encodeMap, the Base64 text of its bytes and decodeMap, and
 * expects exactly the original entries back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The attributes of a trading account travel as Base64 text of an XML list of name/value entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlMapCodecTest {

    @Test
    public void attributesComeBackFromTheirBase64Xml() {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("leverage", "100");
        attributes.put("currency", "EUR");

        // getBytes uses the platform charset, which is harmless here because every key and value
        // is ASCII.
        String text = Base64.encodeToString(XmlMapCodec.encodeMap(attributes).getBytes(), Base64.DEFAULT);
        Map<String, String> read = new HashMap<>();
        // The stale entry must be gone after decoding with the third argument true, since the
        // result has to equal the two original entries.
        read.put("stale", "x");
        XmlMapCodec.decodeMap(text, read, true);

        assertEquals(attributes, read);
    }
}
