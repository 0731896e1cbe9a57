package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XmlDocuments {

    public static Document parseXmlString(String text) throws IOException, ParserConfigurationException, SAXException {
        // The text is read as characters, so any encoding declared in the document does not
        // change how it is decoded.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        trySetFeature(builderFactory, "http://xml.org/sax/features/external-general-entities");
        trySetFeature(builderFactory, "http://xml.org/sax/features/external-parameter-entities");
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(text)));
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
        return builder.parse(inputStream);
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
