package unnamed;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Namespace-aware XML helpers for the SOAP messages of the trading web service: building
 * prefixed elements, finding children by local name, reading their text, and converting
 * between documents and strings.
 */
public abstract class XmlUtils3 {

    /**
     * A new document whose root element is prefix:name in the namespace.
     */
    public static Element createElement(String name, String prefix, String namespace) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().newDocument();
            Element element = document.createElementNS(namespace, prefix + ":" + name);
            document.appendChild(element);
            return element;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Element appendElement(Element parent, String name, String prefix, String namespace) {
        Element element = parent.getOwnerDocument().createElementNS(namespace, prefix + ":" + name);
        parent.appendChild(element);
        return element;
    }

    public static Element appendTextElement(Element parent, String name, String text, String prefix, String namespace) {
        Element element = appendElement(parent, name, prefix, namespace);
        element.appendChild(parent.getOwnerDocument().createTextNode(text));
        return element;
    }

    /**
     * The first child element whose local name (the name without its prefix) is the given one, or
     * null; a null parent has no children.
     */
    public static Element findChild(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(child))) {
                return (Element) child;
            }
        }
        return null;
    }

    /**
     * The text of the named child element, or null when there is no such child.
     */
    public static String getChildText(Node parent, String name) {
        Element child = findChild(parent, name);
        return child == null ? null : child.getTextContent();
    }

    public static Document parseDocument(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    public static String toXmlString(Node node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    private static String localName(Node node) {
        String local = node.getLocalName();
        if (local != null) {
            return local;
        }
        String nodeName = node.getNodeName();
        int colon = nodeName.indexOf(':');
        return colon >= 0 ? nodeName.substring(colon + 1) : nodeName;
    }
}
