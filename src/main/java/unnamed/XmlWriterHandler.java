/*
 * SAX DocumentHandler that adds startDocument and startElement overloads which take a Writer and
 * return one.
 */
package unnamed;

import java.io.Writer;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

public interface XmlWriterHandler extends DocumentHandler {
    Writer startDocument(Writer writer);

    Writer startElement(String str, AttributeList attributeList, Writer writer);
}
