package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XML helpers of the alert conditions and studies: the writers of {@link XmlUtils2} and typed attribute readers.
 * Every reader returns null when the node or the attribute is missing (or empty).
 */
public abstract class XmlUtils extends XmlUtils2 {

  public static Document parseDocumentFromString(final String xml) throws IOException, ParserConfigurationException, SAXException {
    return parseString(xml);
  }

  public static String getStringAttribute(final Node node, final String name) {
    return getAttribute(node, name);
  }

  public static Integer getIntegerAttribute(final Node node, final String name) {
    final String value = text(node, name);
    return value == null ? null : Integer.valueOf(value);
  }

  public static Long getLongAttribute(final Node node, final String name) {
    final String value = text(node, name);
    return value == null ? null : Long.valueOf(value);
  }

  public static Double getDoubleAttribute(final Node node, final String name) {
    final String value = text(node, name);
    return value == null ? null : Double.valueOf(value);
  }

  public static Boolean getBooleanAttribute(final Node node, final String name) {
    final String value = text(node, name);
    return value == null ? null : Boolean.valueOf(value);
  }

  /** The first child element of the node named so, or null. */
  public static Node getChildByName(final Node node, final String name) {
    if (node == null) {
      return null;
    }
    final NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      final Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  /** Every child element of the node named so, in document order. */
  public static List<Node> getChildElementsByName(final Node node, final String name) {
    final List<Node> ret = new ArrayList<Node>();
    if (node != null) {
      final NodeList children = node.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        final Node child = children.item(i);
        if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
          ret.add(child);
        }
      }
    }
    return ret;
  }

  private static String text(final Node node, final String name) {
    final String value = getAttribute(node, name);
    if (value == null) {
      return null;
    }
    final String trimmed = value.trim();
    return trimmed.length() == 0 ? null : trimmed;
  }
}
