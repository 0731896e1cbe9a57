/*
 * Checks EventXmlParser against a small config string. The parse helper feeds the string to
 * android.util.Xml.parse through the content handler of the parser's root element, then reads the
 * parser's config field. The first test reads one majorVersion entry and then feeds the serialized
 * config back through the same path. The second test checks that events placed before the pages
 * block are still read. The tests run under Robolectric, where ShadowXml does the parsing.
 */
package com.veldefen.core.config.events;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ItemBatch;
import unnamed.ListItem;

/**
 * The announcements (events) config: each majorVersion entry with its locale pattern, events per
 * session, events and pages is read from the XML, and written back in the same shape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventXmlParserTest {

    private static final String XML = "<config version=\"3.0\">"
            + "<majorVersion android=\"enx\" eventsPerSession=\"2\">"
            + "<pages><page name=\"newDemoAccount\" android=\"com.veldefen.DemoActivity\"/></pages>"
            + "<event type=\"promo\" id=\"7\" targetImpression=\"3\"/>"
            + "</majorVersion></config>";

    /**
     * The config field is read only after Xml.parse returns, because the handler fills it while
     * the parse runs.
     */
    private static ItemBatch parse(String xml) throws Exception {
        EventXmlParser parser = new EventXmlParser();
        Xml.parse(xml, parser.createRootElement().getContentHandler());
        return parser.config;
    }

    @Test
    public void majorVersionsAreReadAndWrittenBack() throws Exception {
        ItemBatch config = parse(XML);

        // The config element's version attribute, 3.0, is expected back as the batch limit.
        assertEquals(3.0f, config.getLimit(), 0f);
        ListItem entry = config.getItems().get(0);
        assertEquals("enx", entry.getAndroid());
        assertEquals(2, entry.getEventsPerSession());
        assertEquals(7, entry.getEvents().get(0).getId());
        assertEquals(EventDTO.ANNOUNCEMENT_TYPE.promo, entry.getEvents().get(0).getType());
        assertEquals("com.veldefen.DemoActivity", entry.getPageClassName("newDemoAccount"));

        // The round trip parses serialize's output again, so the values can only match if the
        // writer keeps the names the reader looks for, down to the event's targetImpression of 3.
        ItemBatch again = parse(EventXmlParser.serialize(config));
        ListItem copy = again.getItems().get(0);
        assertEquals("enx", copy.getAndroid());
        assertEquals(2, copy.getEventsPerSession());
        assertEquals(3, copy.getEvents().get(0).getTargetImpression());
    }

    @Test
    public void eventsBeforeThePagesAreKept() throws Exception {
        // Here the event comes before the pages element, the reverse of the main sample, and the
        // test expects both to be read.
        ListItem entry = parse("<config version=\"3.0\"><majorVersion android=\"enx\">"
                + "<event type=\"promo\" id=\"7\"/>"
                + "<pages><page name=\"newDemoAccount\" android=\"com.veldefen.DemoActivity\"/></pages>"
                + "</majorVersion></config>").getItems().get(0);

        assertEquals(1, entry.getEvents().size());
        assertEquals("com.veldefen.DemoActivity", entry.getPageClassName("newDemoAccount"));
    }
}
