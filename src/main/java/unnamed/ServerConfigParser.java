/*
 * Reads an XML configuration string from a trading info object and stores the values it finds as
 * named properties on that same object. parseConfig parses the text, then looks up conversion and
 * deposit links, an authentication flag, a server list, report links and an app id, each
 * independently. A section that is absent or yields nothing valid stores no property.
 * getAttributeValue and toIntArray are helpers for those lookups, and parse failures are only
 * logged.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class ServerConfigParser {

    /**
     * Unlike isBlank, a string of spaces counts as present here.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for null, empty or whitespace-only text such as "   ".
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * defaultUrl picks which app entry supplies appId: types containing "android" when true,
     * "netstation" when false. The input must be a String, otherwise the cast throws
     * ClassCastException.
     */
    public static void parseConfig(final VeldeFenTradingInfo.CustomInfo info, boolean defaultUrl) {

        String data = (String) info.getInput();

        try {
            Document xml = XmlUtils.parseDocumentFromString(data);

            // A missing document or root element ends parsing with no properties set.
            if (xml == null) return;

            Element root = xml.getDocumentElement();

            if (root == null) return;

            // Both links come from the first matching element anywhere below the root; an empty or
            // missing value stores nothing.
            String conversionUrl = getAttributeValue(root, "conversion", "url");

            String transferUrl = getAttributeValue(root, "deposit", "url");

            if (!isNullOrEmpty(conversionUrl)) {
                info.putProperty("conversion", conversionUrl);
            }

            if (!isNullOrEmpty(transferUrl)) {
                info.putProperty("deposit", transferUrl);
            }

            String useSalt = getAttributeValue(root, "authentication", "useSalt");

            if (!isBlank(useSalt)) {
                // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1"
                // stores false.
                info.putProperty("authWithSalt", Boolean.valueOf(useSalt));
            }

            NodeList serversTag = root.getElementsByTagName("servers");
            if (serversTag != null && serversTag.getLength() > 0) {
                // Only the first servers element is read, and only its direct children.
                NodeList servers = serversTag.item(0).getChildNodes();

                if (servers != null && servers.getLength() > 0) {

                    List<String> urls = new ArrayList<String>(servers.getLength());
                    List<Integer> ports = new ArrayList<Integer>(servers.getLength());

                    for (int i = 0; i < servers.getLength(); i++) {
                        Node node = servers.item(i);

                        // Skips text nodes such as whitespace between tags, and any child not
                        // named server.
                        if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("server")) {
                            continue;
                        }

                        NamedNodeMap tag = node.getAttributes();
                        Node url = tag.getNamedItem("url");
                        if (url == null)  continue;

                        String urlVal = url.getNodeValue();
                        if (urlVal == null || urlVal.length() == 0) continue;

                        Node port = tag.getNamedItem("port");
                        if (port == null)  continue;

                        String portVal = port.getNodeValue();
                        if (portVal == null || portVal.length() == 0) continue;

                        // A server entry is kept only when both a url and a numeric port are
                        // present, so urls and ports stay parallel and entry i in one matches
                        // entry i in the other. Example: a server with port "abc" is dropped
                        // entirely.
                        int portInt;
                        try {
                            portInt = Integer.parseInt(portVal);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        urls.add(urlVal);
                        ports.add(portInt);
                    }

                    // Nothing is stored unless at least one server is valid.
                    if (urls.size() > 0) {
                        info.putProperty("servers", urls.toArray(new String[urls.size()]));
                        info.putProperty("ports", toIntArray(ports.toArray()));
                    }
                }
            }

            NodeList reportsTag = root.getElementsByTagName("reports");
            if (reportsTag != null && reportsTag.getLength() > 0) {
                NodeList reports = reportsTag.item(0).getChildNodes();

                // Keyed by report type; a repeated type keeps the URL of the later element.
                Map<Object, Object> reportsMap = new HashMap<Object, Object>();

                if (reports != null && reports.getLength() > 0) {
                    for (int i = 0; i < reports.getLength(); i++) {
                        Node node = reports.item(i);
                        if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("report")) {
                            continue;
                        }

                        NamedNodeMap tag = node.getAttributes();
                        Node url = tag.getNamedItem("url");
                        if (url == null)  continue;

                        String urlVal = url.getNodeValue();
                        if (urlVal == null || urlVal.length() == 0) continue;

                        Node typeAttr = tag.getNamedItem("type");
                        if (typeAttr == null) continue;

                        String type = typeAttr.getNodeValue();
                        if (type == null || type.length() == 0) continue;

                        reportsMap.put(type, urlVal);

                    }

                    // Stored whenever the reports element has any child nodes, even if none was a
                    // valid report, so the map may be empty.
                    info.putProperty("reports", reportsMap);
                }
            }

            NodeList appsTag = root.getElementsByTagName("apps");
            if (appsTag != null && appsTag.getLength() > 0) {
                NodeList apps = appsTag.item(0).getChildNodes();

                if (apps != null && apps.getLength() > 0) {

                    // Zero means no match; only a positive id is stored, so an id of 0 or below
                    // never becomes appId.
                    int appID = 0;

                    for (int i = 0; i < apps.getLength(); i++) {
                        Node node = apps.item(i);

                        if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("app")) {
                            continue;
                        }

                        NamedNodeMap tag = node.getAttributes();

                        Node typeAttr = tag.getNamedItem("type");
                        if (typeAttr == null) continue;

                        String type = typeAttr.getNodeValue();
                        if (type == null || type.length() == 0) continue;

                        Node attr = tag.getNamedItem("tradeAppID");
                        if (attr == null)  continue;

                        String val = attr.getNodeValue();
                        if (val == null || val.length() == 0) continue;

                        int parsedId;
                        try {
                            parsedId = Integer.parseInt(val);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        // the last app matching the requested platform wins
                        if (defaultUrl && type.toLowerCase().contains("android")
                                || !defaultUrl && type.toLowerCase().contains("netstation")) {
                            // Example: with defaultUrl true, apps of type "Android-Phone" id 12
                            // then "Android-Tab" id 15 give appId 15, while a "NetStation" entry
                            // is ignored.
                            appID = parsedId;
                        }
                    }

                    if (appID > 0) {
                        info.putProperty("appId", appID);
                    }
                }
            }

            return;
        } catch (ParserConfigurationException e) {
            // Each parse failure is logged as a warning and the method returns without rethrowing.
            Logger.getGlobal().log(Level.WARNING, e.toString());
        } catch (SAXException e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        } catch (IOException e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
    }

    /**
     * Returns null when no element has tagName or the first one lacks the attribute; later
     * elements with the same tag are not looked at. getElementsByTagName searches all descendants,
     * not just direct children.
     */
    public static String getAttributeValue(Element root, String tagName, String attributeName) {
        NodeList list = root.getElementsByTagName(tagName);
        if (list == null || list.getLength() <= 0) {
            return null;
        }

        Node node = list.item(0);

        NamedNodeMap attributes = node.getAttributes();

        Node named = attributes.getNamedItem(attributeName);
        if (named == null) {
            return null;
        }

        return named.getNodeValue();
    }

    /**
     * Unboxes each element, which must be an Integer; a null array gives null. Example: [8080,
     * 443] becomes int[]{8080, 443}.
     */
    public static int[] toIntArray(Object[] array) {
        if (array == null) return null;

        int[] result = new int[array.length];

        for (int i = 0; i < array.length; i++) {
            result[i] = (Integer) array[i];
        }

        return result;
    }

}
