/*
 * read opens an HTTPS connection through the connector, decodes the body as UTF-8, parses it into
 * a DOM and serializes that DOM back into a string. The finally blocks close the stream, then the
 * connection, on success and on any exception. Because the text comes from the parsed tree, its
 * layout can differ from the downloaded bytes while keeping the same content.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Downloads an XML document (the chart database) through the app's connector and gives it back
 * as text. The document is parsed first, so a download that is not well-formed XML fails here
 * instead of being stored.
 */
public class RemoteXmlReader {
    public final String url;
    public final BalancerConnector connector;

    public RemoteXmlReader(String url, BalancerConnector connector) {
        this.url = url;
        this.connector = connector;
    }

    public String read() throws IOException, ParserConfigurationException, TransformerException, SAXException {
        HttpsURLConnection connection = connector.openConnection3(url, 5000);
        try {
            InputStream inputStream = connection.getInputStream();
            try {
                // The reader does the UTF-8 decoding; setEncoding on a character-stream source
                // only records the encoding.
                InputSource source = new InputSource(new InputStreamReader(inputStream, "UTF-8"));
                source.setEncoding("UTF-8");
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setValidating(false);
                try {
                    // Turning off external entities keeps the parser from loading resources the
                    // document refers to; a parser that rejects these features still parses with
                    // its defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // the platform parser does not support these features
                }
                Document document = factory.newDocumentBuilder().parse(source);
                // A transformer without a stylesheet copies the tree unchanged, and the output
                // declares UTF-8.
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                StringWriter writer = new StringWriter();
                transformer.transform(new DOMSource(document), new StreamResult(writer));
                return writer.toString();
            } finally {
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
