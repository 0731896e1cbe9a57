/*
 * Reads a trading info XML string held by a CustomInfo and stores selected values back on it as
 * properties. These are the url of the first conversion and deposit elements, the urls of server
 * children under the first servers element, and the types of report children under the first
 * reports element. Missing or empty values are skipped. Parser configuration, SAX and I/O errors
 * are logged as warnings, and the info is left without properties from this call.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class TradingInfoXmlParser {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Retrieves properties from the trading info XML.
     * These properties are added to the info.
     *
     * @param info The CustomInfo object that will be filled with the parsed data.
     */
    public static void parseInfo(VeldeFenTradingInfo.CustomInfo info) {
        // The input is cast outside the try block, so an input that is not a String throws
        // ClassCastException to the caller.
        String xmlString = (String) info.getInput();
        // Parses the trading info XML
        try {
            Document doc = XmlDocuments.parseXmlString(xmlString);
            if (doc != null) {
                Element e = doc.getDocumentElement();
                if (e != null) {
                    // getElementsByTagName searches all descendants, so these take the first
                    // matching element anywhere under the root, not only among its direct
                    // children.
                    String conversion_url = getFirstAttribute(e, "conversion", "url");
                    String deposit_url = getFirstAttribute(e, "deposit", "url");
                    if (!isNullOrEmpty(conversion_url)) {
                        info.putProperty("conversion", conversion_url);
                    }
                    if (!isNullOrEmpty(deposit_url)) {
                        info.putProperty("deposit", deposit_url);
                    }

                    // Parse servers
                    NodeList alternateServers = e.getElementsByTagName("servers");
                    // Only direct children of the first servers element are examined, and
                    // whitespace text nodes are skipped by the node type check. For example,
                    // server elements with url a, with no url, and with an empty url produce the
                    // single-entry array holding a.
                    if (alternateServers != null && alternateServers.getLength() > 0) {
                        NodeList serverList = alternateServers.item(0).getChildNodes();
                        if (serverList != null && serverList.getLength() > 0) {
                            List altServers = new ArrayList(serverList.getLength());
                            for (int i = 0; i < serverList.getLength(); i++) {
                                Node child = serverList.item(i);
                                if (child.getNodeType() == Node.ELEMENT_NODE) {
                                    if (child.getNodeName().equals("server")) {
                                        Node attr = child.getAttributes().getNamedItem("url");
                                        if (attr != null) {
                                            String value = attr.getNodeValue();
                                            if (value != null && value.length() != 0) {
                                                altServers.add(value);
                                            }
                                        }
                                    }
                                }
                            }
                            // The servers property is set only when at least one url is kept, and
                            // it is stored as a String array.
                            if (altServers.size() > 0) {
                                info.putProperty("servers", altServers.toArray(new String[altServers.size()]));
                            }
                        }
                    }

                    // Parse reports
                    NodeList reports = e.getElementsByTagName("reports");
                    List reportTypes;
                    if (reports != null && reports.getLength() > 0) {
                        NodeList nodes = reports.item(0).getChildNodes();
                        reportTypes = new ArrayList();
                        if (nodes != null && nodes.getLength() > 0) {
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node node = nodes.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    if (node.getNodeName().equals("report")) {
                                        Node report = node.getAttributes().getNamedItem("type");
                                        if (report != null) {
                                            String report_str = report.getNodeValue();
                                            if (report_str != null && report_str.length() != 0) {
                                                reportTypes.add(report_str);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Unlike servers, reportTypesKey is stored whenever a reports element
                        // exists, even with an empty list, and it is a List rather than an array.
                        info.putProperty("reportTypesKey", reportTypes);
                    }
                }
            }
        } catch (ParserConfigurationException ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        } catch (SAXException ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    /**
     * Returns the value of attribute url2 on the first descendant element named s. It returns null
     * when there is no such element or attribute. An empty attribute comes back as the empty
     * string, which callers filter out.
     */
    public static String getFirstAttribute(Element e, String s, String url2) {
        final NodeList deposit_urls = e.getElementsByTagName(s);
        if (deposit_urls != null && deposit_urls.getLength() > 0) {
            Node attribute = deposit_urls.item(0).getAttributes().getNamedItem(url2);
            return attribute != null ? attribute.getNodeValue() : null;
        } else {
            return null;
        }
    }
}
