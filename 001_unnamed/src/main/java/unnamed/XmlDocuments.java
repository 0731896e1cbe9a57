package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class XmlDocuments {

    public static Document parseXmlString(String text) throws IOException, ParserConfigurationException, SAXException {
        // getBytes uses the platform default charset. The parser then decodes the bytes per the
        // document's declared or detected encoding.
        return parseXmlBytes(text.getBytes());
    }

    public static Document parseXmlBytes(byte[] data) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // keep external entities from being resolved where the parser allows it
        trySetFeature(builderFactory, "http://xml.org/sax/features/external-general-entities");
        trySetFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities");
        // A new factory and builder are made on every call, so no parser state is shared between
        // calls.
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        Document dismantled = builder.parse(inputStream);
        return dismantled;
    }

    /**
     * Each feature is tried on its own. An unsupported one is ignored, and parsing goes on without
     * it.
     */
    private static void trySetFeature(DocumentBuilderFactory builderFactory, String feature) {
        try {
            builderFactory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }
}
