/*
 * Converts a map of strings to and from a small XML form in which a root element holds one child
 * per entry, with the key in attribute "n" and the value in attribute "v". decodeMap expects that
 * XML Base64-encoded; encodeMap returns the XML text as built.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class XmlMapCodec {
    public static void decodeMap(String str, Map map, boolean z) {
        // With z true the map is emptied first, even when str is null or empty; otherwise decoded
        // entries are merged over existing ones.
        if (z) {
            map.clear();
        }
        if (str != null && str.length() > 0) {
            try {
                // The entries are the child nodes of the parsed document's first child.
                NodeList childNodes = XmlUtils2.parseString(new String(Base64.decode(str.getBytes(), 0))).getChildNodes().item(0).getChildNodes();
                if (childNodes == null) {
                    return;
                }
                int length = childNodes.getLength();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        Node item = childNodes.item(i);
                        String name = XmlUtils2.getAttribute(item, "n");
                        // Entries with a missing or empty "n" are skipped; a repeated name keeps
                        // the later value.
                        if (name != null && name.length() > 0) {
                            map.put(name, XmlUtils2.getAttribute(item, "v"));
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                // Parse and read errors are only printed, leaving any entries already put in the
                // map.
                e.printStackTrace();
            } catch (SAXException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    public static String encodeMap(Map map) {
        // An empty map encodes as "" rather than as an empty root element.
        if (map.size() <= 0) {
            return "";
        }
        Element createElement = XmlUtils2.createElement2("r");
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Keys and values are cast to String, so every entry must hold strings.
            XmlUtils2.addElementWithAttributes(createElement, "p", new String[] {"n", (String) entry.getKey(), "v", (String) entry.getValue()});
        }
        try {
            return XmlUtils2.nodeToString(createElement);
        } catch (TransformerException e) {
            // A serialization failure is printed and yields "", the same result as an empty map.
            e.printStackTrace();
            return "";
        }
    }
}
