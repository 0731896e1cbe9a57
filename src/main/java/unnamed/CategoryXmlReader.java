/*
 * Parses an XML category tree into TreeNode objects, from a stream or from a connection opened
 * through a BalancerConnector; serialize goes the other way through TreeSerializer. parseDocument
 * builds a DOM, creates a fresh root from the document element's attributes, then parseChildren
 * walks child elements recursively. The result lives in the shared root field, which parseStream
 * returns, so each parse replaces the previous tree held by this reader.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a category tree from XML: "category" elements become TreeNode children and "video"
 * elements become TutorialVideo items. The root field holds the result of the last parse.
 */
public class CategoryXmlReader {
    /**
     * Replaced by each parseDocument call; null before the first parse.
     */
    public TreeNode root;

    public static String serialize(TreeNode tn) throws IOException {
        TreeSerializer ts = new TreeSerializer(tn);
        return ts.write();
    }

    /**
     * The stream is closed in the finally block even when parsing throws; if opening the stream
     * fails, is stays null and nothing is closed.
     */
    public TreeNode loadFromUrl(String url, BalancerConnector c) throws IOException, ParserConfigurationException, SAXException {
        URLConnection conn = c.openConnection3(url, 3000);
        InputStream is = null;
        try {
            is = conn.getInputStream();
            return parseStream(is);
        } finally {
            if (is != null) {
                is.close();
            }

        }

    }

    public TreeNode parseStream(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        parseDocument(is);
        return root;
    }
    /**
     * Handles only element children; text and other node types are ignored. Elements named neither
     * "category" nor "video" are skipped together with their subtrees.
     */
    public final void parseChildren(Document d, TreeNode out, Element current) {

        NodeList elements = current.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node n = elements.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Node localChild;
                if (n.getNodeName().equals("category")) {
                    TreeNode treeNode = new TreeNode();
                    NamedNodeMap attrs = n.getAttributes();
                    // For categories, node sets the code, name sets the description and desc sets
                    // the title; an absent attribute leaves that property untouched.
                    localChild = attrs.getNamedItem("node");
                    if (localChild != null) {
                        treeNode.setCode(localChild.getNodeValue());
                    }
                    localChild = attrs.getNamedItem("name");
                    if (localChild != null) {
                        treeNode.setDescription(localChild.getNodeValue());
                    }

                    localChild = attrs.getNamedItem("desc");
                    if (localChild != null) {
                        treeNode.setTitle(localChild.getNodeValue());
                    }

                    out.addChild(treeNode);
                    // Recurses into the new category, so nested categories and videos attach
                    // depth-first under their own parent.
                    parseChildren(d, treeNode, (Element) n);
                } else if (n.getNodeName().equals("video")) {
                    TutorialVideo ii = new TutorialVideo();
                    NamedNodeMap attrs = n.getAttributes();
                    // For videos, the mapping differs from categories: name sets the title and
                    // desc sets the description.
                    localChild = attrs.getNamedItem("node");
                    if (localChild != null) {
                        ii.setCode(localChild.getNodeValue());
                    }

                    localChild = attrs.getNamedItem("name");
                    if (localChild != null) {
                        ii.setTitle(localChild.getNodeValue());
                    }

                    localChild = attrs.getNamedItem("desc");
                    if (localChild != null) {
                        ii.setDescription(localChild.getNodeValue());
                    }
                    // The yt, vimeo, href and thumbnail attributes are stored in the symbol,
                    // currency, name and exchange properties respectively.
                    localChild = attrs.getNamedItem("yt");
                    if (localChild != null) {
                        ii.setSymbol(localChild.getNodeValue());
                    }
                    localChild = attrs.getNamedItem("vimeo");
                    if (localChild != null) {
                        ii.setCurrency(localChild.getNodeValue());

                    }
                    localChild = attrs.getNamedItem("href");
                    if (localChild != null) {
                        ii.setName(localChild.getNodeValue());
                    }

                    localChild = attrs.getNamedItem("thumbnail");
                    if (localChild != null) {
                        ii.setExchange(localChild.getNodeValue());
                    }

                    out.addItem(ii);

                }
            }
        }
    }

    /**
     * The factory tries to disable external general and parameter entities before parsing. A
     * parser that rejects these features is still used, with its defaults.
     */
    public void parseDocument(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities from being resolved
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support these features
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document d = db.parse(is);

        // A new root per parse, so children from an earlier parse never carry over.
        root = new TreeNode();

        Element docElem = d.getDocumentElement();

        // Element.getAttribute returns an empty string for a missing attribute, so root receives
        // empty values in that case rather than skipping the setter.
        String node = docElem.getAttribute("node");
        if (node != null) {
            root.setCode(node);
        }
        node = docElem.getAttribute("name");
        if (node != null) {
            root.setDescription(node);
        }

        node = docElem.getAttribute("desc");
        if (node != null) {
            root.setTitle(node);
        }

        parseChildren(d, root, d.getDocumentElement());
    }
}
