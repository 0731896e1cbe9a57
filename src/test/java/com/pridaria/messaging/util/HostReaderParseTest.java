/*
 * Parses an XML hosts document from a string with CfxParser and checks the HostList it returns. It
 * also checks that a malformed document is reported as CfxParserException.
 */
package com.pridaria.messaging.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The hosts configuration is parsed by CfxParser (SAX, through ParserOwner) into its element classes. */
public class HostReaderParseTest {

    @Test
    public void hostsDocumentBecomesHostListWithHosts() {
        CfxParser parser = new CfxParser();
        // The root <hosts> element comes back as a HostList.
        ConfigElement root = parser.parseContent(
                "<hosts version=\"2.0\"><host name=\"Demo\" type=\"fix\" status=\"active\"/>"
                        + "<host name=\"Real\" type=\"fix\"/></hosts>");
        HostList hosts = (HostList) root;
        assertEquals(2, hosts.getHosts().size());
        // getHost finds a host by its name attribute.
        HostElement demo = hosts.getHost("Demo");
        assertNotNull(demo);
        assertEquals("fix", demo.getHostType());
        // Attributes of the root element stay readable as strings.
        assertEquals("2.0", hosts.getAttribute("version"));
    }

    @Test(expected = CfxParserException.class)
    public void brokenDocumentIsReportedAsParserException() {
        // The <host> element is never closed before </hosts>, so the document is not well-formed.
        new CfxParser().parseContent("<hosts><host name=\"x\"></hosts>");
    }
}
