/*
 * Parses an XML configuration string into SwanParams. The defaults come from
 * SwanParams.createFor(production, appId). Each URL, token, support name, fractional-amount flag
 * and app id found in the document replaces its default only when present and non-empty. Attribute
 * lookups use the first element with the tag anywhere under the root. App ids come from the direct
 * app children of the first apps element.
 */
package unnamed;

import com.veldefen.utils.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class ConfigXmlParser2 {

    /**
     * Names the parser looks up; customer and tradingDesk are read as attributes of the support
     * element.
     */
    public static String PAPI_TAG = "papi";
    public static String SUPPORT_TAG = "support";
    public static String MAPI_TAG = "mapi";
    public static String SYMBOLS_TAG = "symbols";
    public static String DEPOSIT_TAG = "deposit";
    public static String CONVERSION_TAG = "conversion";
    public static String APPS_TAG = "apps";
    public static String APP_TAG = "app";
    public static String FRACTIONAL_AMOUNTS_TAG = "fractionalAmounts";
    public static String URL_ATTR = "url";
    public static String TOKEN_ATTR = "token";
    public static String TYPE_ATTR = "type";
    public static String ID_ATTR = "id";
    public static String CUSTOMER_TAG = "customer";
    public static String TRADING_DESK_TAG = "tradingDesk";
    public static String ALLOW_ATTR = "allow";

    public static SwanParams parseConfig(String config, boolean production, String appId) throws IOException, ParserConfigurationException, SAXException {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DTDs so that external entities are never resolved
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the parser does not support this feature
        }
        dbf.setExpandEntityReferences(false);
        // The string is encoded with the platform default charset before parsing.
        final Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(config.getBytes()));
        final Element docRoot = doc.getDocumentElement();
        // A parsed document without a root element yields null instead of defaults.
        if (docRoot != null) {
            final String papiUrl = getAttributeValue(docRoot, PAPI_TAG, URL_ATTR);
            final String mapiUrl = getAttributeValue(docRoot, MAPI_TAG, URL_ATTR);
            final String mapiToken = getAttributeValue(docRoot, MAPI_TAG, TOKEN_ATTR);
            final String symbolsUrl = getAttributeValue(docRoot, SYMBOLS_TAG, URL_ATTR);
            final String conversionUrl = getAttributeValue(docRoot, CONVERSION_TAG, URL_ATTR);
            final String depositUrl = getAttributeValue(docRoot, DEPOSIT_TAG, URL_ATTR);

            final String customerName = getAttributeValue(docRoot, SUPPORT_TAG, CUSTOMER_TAG);
            final String tradingDeskName = getAttributeValue(docRoot, SUPPORT_TAG, TRADING_DESK_TAG);

            final String fractionalAmounts = getAttributeValue(docRoot, FRACTIONAL_AMOUNTS_TAG, ALLOW_ATTR);

            final List<Pair<String, String>> ids = parseAppEntries(docRoot);

            // Each override below applies only to a non-empty value, so an attribute set to ""
            // keeps the default just like a missing one.
            SwanParams res = SwanParams.createFor(production, appId);

            if (!isBlank(papiUrl)) {
                res.withPapiUrl(papiUrl);
            }
            if (!isBlank(mapiUrl)) {
                res.withMapiUrl(mapiUrl);
            }
            if (!isBlank(mapiToken)) {
                res.withMapiToken(mapiToken);
            }
            if (!isBlank(symbolsUrl)) {
                res.withSymbolsUrl(symbolsUrl);
            }
            if (!isBlank(conversionUrl)) {
                res.withConversionUrl(conversionUrl);
            }
            if (!isBlank(depositUrl)) {
                res.withDepositUrl(depositUrl);
            }

            if (!isBlank(customerName)) {
                res.setSupportTeamName(customerName);
            }

            if (!isBlank(tradingDeskName)) {
                res.setTradingDeskName(tradingDeskName);
            }

            if (!isBlank(fractionalAmounts)) {
                // parseBoolean gives true only for "true" in any letter case; "yes" or "1" sets
                // false.
                res.setAllowFractionalAmounts(Boolean.parseBoolean(fractionalAmounts));
            }

            if (ids != null) {
                for (Pair<String, String> objectPair : ids) {
                    // Type matching is a case-insensitive substring test: "Android-Phone" sets the
                    // android id and "NetStation" the netstation id. Other types are ignored, and
                    // a type containing both words counts as android.
                    if (objectPair.first.toLowerCase(Locale.ROOT).contains("android")) {
                        res.withAndroidId(objectPair.second);
                    } else if (objectPair.first.toLowerCase(Locale.ROOT).contains("netstation")) {
                        res.withNetstationId(objectPair.second);
                    }
                }
            }

            return res;
        }
        return null;
    }

    /**
     * Returns null when the tag is absent or its first match lacks the attribute. Only the first
     * match in document order is read: for example, with two mapi elements, the url and token come
     * from the first.
     */
    public static String getAttributeValue(Element root, String searchTag, String attrName) {
        NodeList nodeList = root.getElementsByTagName(searchTag);
        if (nodeList != null && nodeList.getLength() > 0) {
            Node node = nodeList.item(0);
            NamedNodeMap namedNodeMap = node.getAttributes();
            Node attribute = namedNodeMap.getNamedItem(attrName);
            return attribute != null ? attribute.getNodeValue() : null;
        }
        return null;
    }

    /**
     * Returns null instead of an empty list when there is no apps element or no app child with a
     * non-empty type and id. Whitespace text nodes fail the element check, and app elements nested
     * deeper are not read.
     */
    public static List<Pair<String, String>> parseAppEntries(Element root) {
        NodeList nodeList = root.getElementsByTagName(APPS_TAG);
        if (nodeList != null && nodeList.getLength() > 0) {
            final Node appsNode = nodeList.item(0);
            final NodeList appValues = appsNode.getChildNodes();
            if (appValues != null && appValues.getLength() > 0) {
                List<Pair<String, String>> result = null;
                for (int i = 0; i < appValues.getLength(); i++) {
                    final Node input = appValues.item(i);
                    if (input.getNodeType() == Node.ELEMENT_NODE && input.getNodeName().equals(APP_TAG)) {
                        final NamedNodeMap namedNodeMap = input.getAttributes();
                        final Node typeNode = namedNodeMap.getNamedItem(TYPE_ATTR);
                        if (typeNode != null) {
                            final String type = typeNode.getNodeValue();
                            if (type != null && type.length() != 0) {
                                final Node idNode = namedNodeMap.getNamedItem(ID_ATTR);
                                if (idNode != null) {
                                    final String id = idNode.getNodeValue();
                                    if (id != null && id.length() != 0) {
                                        if (result == null) {
                                            result = new ArrayList<>();
                                        }
                                        result.add(Pair.of(type, id));
                                    }
                                }
                            }
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Only null and "" count as blank, so a value of " " is kept and applied.
     */
    public static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }
}
