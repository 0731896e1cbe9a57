/*
 * Runs a namespace-aware platform SAX parse and hands each event on to this owner's SAX1-style
 * methods. parse(Reader) wraps the reader in a buffer and goes through parse(InputSource), which
 * builds a new parser and an anonymous handler for each call. The handler turns each element's
 * Attributes into parallel name and value vectors for an AttributeListAdapter. Subclasses must
 * supply startElement, endElement and characters. The other callbacks default to doing nothing.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Owner of a small SAX parse: subclasses receive the document through the SAX1 DocumentHandler callbacks
 * (element names and an AttributeList), fed by the platform's SAX parser.
 */
public abstract class ParserOwner implements DocumentHandler {

    /** size of the buffer through which a Reader is read */
    private final int mBufferSize;

    public ParserOwner() {
        this(8192, 0);
    }

    /**
     * @param bufferSize size of the read buffer of a parse from a Reader
     * @param bufferIncrement how much a buffer grows when it is full (the buffering reader grows by itself)
     */
    public ParserOwner(int bufferSize, int bufferIncrement) {
        // A zero or negative size falls back to the default, so (0, 0) reads through an 8192-char
        // buffer.
        mBufferSize = bufferSize > 0 ? bufferSize : 8192;
    }

    public void parse(Reader reader) throws IOException, SAXException {
        parse(new InputSource(new BufferedReader(reader, mBufferSize)));
    }

    public void parse(InputSource source) throws IOException, SAXException {
        final SAXParser parser;
        try {
            // Each parse gets its own factory and parser, so no parser state carries over from one
            // parse to the next.
            parser = SAXParserFactory.newInstance().newSAXParser();
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            // The configuration failure is wrapped so that callers only handle IOException and
            // SAXException.
            throw new SAXException(e);
        }
        parser.parse(source, new DefaultHandler() {
            @Override
            public void setDocumentLocator(Locator locator) {
                ParserOwner.this.setDocumentLocator(locator);
            }

            @Override
            public void startDocument() throws SAXException {
                ParserOwner.this.startDocument();
            }

            @Override
            public void endDocument() throws SAXException {
                ParserOwner.this.endDocument();
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // The vectors are filled fresh for each element by qualified name. For <a x="1"
                // y="2"> this gives names [x, y] and values ["1", "2"].
                final Vector names = new Vector();
                final Vector values = new Vector();
                for (int i = 0; i < attributes.getLength(); i++) {
                    names.addElement(attributes.getQName(i));
                    values.addElement(attributes.getValue(i));
                }
                // Only the qualified name goes on; the namespace URI and local name are dropped,
                // and endElement does the same.
                ParserOwner.this.startElement(qName, new AttributeListAdapter(ParserOwner.this, names, values));
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                ParserOwner.this.endElement(qName);
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // SAX may split one run of text into several characters calls, so a subclass must
                // gather the chunks itself.
                ParserOwner.this.characters(ch, start, length);
            }

            @Override
            public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
                ParserOwner.this.ignorableWhitespace(ch, start, length);
            }

            @Override
            public void processingInstruction(String target, String data) throws SAXException {
                ParserOwner.this.processingInstruction(target, data);
            }
        });
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    /**
     * These three have no default, so every subclass must handle elements and text.
     */
    public abstract void startElement(String name, AttributeList attributes) throws SAXException;

    public abstract void endElement(String name) throws SAXException;

    public abstract void characters(char[] ch, int start, int length) throws SAXException;

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
    }
}
