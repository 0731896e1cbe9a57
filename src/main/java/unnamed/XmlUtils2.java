/*
 * Static helpers over the W3C DOM. They create a detached element in a fresh document, append
 * child elements, set and read attributes, parse XML from bytes or a string, and turn a node back
 * into bytes or a string with a default Transformer. The creating helpers return null instead of
 * throwing when the parent is null or a DOM call fails. addElementWithAttributes relies on this by
 * passing a possibly null element straight to setAttribute.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class XmlUtils2 {

  /**
   * Reuses an existing attribute of that name, or creates one in the parent's document. A null
   * parent or value returns null and changes nothing, so this method cannot remove an attribute.
   */
  public static Attr setAttribute(final Element parent, final String attribute, final String value) {
    if(parent==null || value==null){
      return null;
    }
    Attr node = (Attr) parent.getAttributes().getNamedItem(attribute);
    if (node == null) {
      node = parent.getOwnerDocument().createAttribute(attribute);
      parent.getAttributes().setNamedItem(node);
    }
    node.setNodeValue(value);
    return node;
  }

  public static Element addElement(final Element parent, final String elementName) {
    Element ret = null;
    
    if (parent != null) {
      // A DOM exception, such as one for an invalid element name, is printed and yields null
      // instead of propagating.
      try {
        ret = parent.getOwnerDocument().createElement(elementName);
        
        parent.appendChild(ret);
      }
      catch (Exception e) {
        System.out.println("addElement: elementName=" + elementName);
        e.printStackTrace();
        ret = null;
      }
    }
    
    return ret;
  }


  /**
   * @param keyValuePairs   keyValuePairs is expected to be an array of strings with even length.
   *                        The first element of every pair is the attribute's key and the second element is the attribute's value.
   */
  public static Element addElementWithAttributes(Element parent, String elementName, String[] keyValuePairs){
    Element ret = addElement(parent, elementName);
    // Steps through the array two at a time. Example: {"id","7","name","x"} sets id=7 and then
    // name=x. An odd length makes the last i+1 index throw ArrayIndexOutOfBoundsException. A null
    // element turns every setAttribute call into a no-op.
    for(int i=0; i<keyValuePairs.length; i+=2){
      setAttribute(ret, keyValuePairs[i], keyValuePairs[i+1]);
    }
    return ret;
  }


  /**
   * Creates an element owned by a new, empty document.
   */
  public static Element createElement2(final String elementName) {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    try {
      final DocumentBuilder builder = factory.newDocumentBuilder();
      final Document doc = builder.newDocument();
      // The element is not appended to the document, so the document has no root until a caller
      // adds one.
      final Element ret = doc.createElement(elementName);

      return ret;
    }
    catch (final Exception e) {
      System.out.println("Could not create the default desktop XML element.");
      e.printStackTrace();
      return null;
		}
	}

  /**
   * Gets the attribute value if the node contains the attribute, otherwise returns null.
   */
  public static String getAttribute(final Node node, final String attributeKey) {
    if (node != null && node.getAttributes() != null) {
      final Node attributeNode = node.getAttributes().getNamedItem(attributeKey);
      if (attributeNode != null) {
        return attributeNode.getNodeValue();
      }
    }
    return null;
  }

  public static byte[] toBytes(final Node element) throws TransformerException {
    // Use a Transformer for output
    final TransformerFactory tFactory = TransformerFactory.newInstance();
    final Transformer transformer = tFactory.newTransformer();

    // An identity Transformer with default output properties copies the node, which can be a whole
    // Document or a single element, into an in-memory stream.
    final DOMSource source = new DOMSource(element);
    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    final StreamResult result = new StreamResult(outputStream);

    transformer.transform(source, result);

    return outputStream.toByteArray();
  }

	public static Document parseString(final String xmlString) throws IOException, ParserConfigurationException, SAXException {
    // Encodes the string with the platform default charset before parsing it.
    return parseBytes(xmlString.getBytes());
	}

  public static Document parseBytes(final byte[] xmlBytes) throws IOException, ParserConfigurationException, SAXException {
    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      // If the first setFeature throws, the second one is never attempted, and parsing proceeds
      // with whatever defaults the parser has.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (final ParserConfigurationException e) {
      // Not every parser supports these features.
    }

    final DocumentBuilder db = dbf.newDocumentBuilder();
    final Document doc = db.parse(new ByteArrayInputStream(xmlBytes));
    
    return doc;
  }

  /** Returns the String representation of the XML Node object */
  public static String nodeToString(final Node node) throws TransformerException {
    // Decodes the bytes with the platform default charset.
    return new String(toBytes(node));
  }
}
