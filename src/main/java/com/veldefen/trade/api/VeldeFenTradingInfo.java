/*
 * Holds the identifying strings of a trading provider plus an optional CustomInfo payload.
 * CustomInfo keeps its raw input object and a property map it creates lazily. It also offers
 * static DOM helpers that parse XML bytes or text, collect direct children by name and read
 * attributes. getAttributeValue combines these to read one attribute from the first matching
 * child. The copy constructor copies the strings and shares the same CustomInfo reference with the
 * source.
 */
package com.veldefen.trade.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VeldeFenTradingInfo {

    protected String providerName;

    protected String providerDisplayName;

    protected String application;

    protected String environment;

    protected CustomInfo customInfo;

    public VeldeFenTradingInfo() {
        super();
    }

    public VeldeFenTradingInfo(String tradingProviderName) {
        super();
        this.providerName = tradingProviderName;
    }

    public VeldeFenTradingInfo(VeldeFenTradingInfo other) {
        super();
        providerName = other.getProviderName();
        providerDisplayName = other.getProviderDisplayName();
        application = other.getApplication();
        environment = other.getEnvironment();
        customInfo = other.getCustomInfo();
    }

    public String getApplication() {
        return application;
    }

    public CustomInfo getCustomInfo() {
        return customInfo;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getProviderDisplayName() {
        // Falls back to providerName when no display name is set, so an object built with the
        // one-argument constructor shows its provider name; it is null only when both fields are
        // null.
        return this.providerDisplayName != null ? this.providerDisplayName : this.providerName;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setCustomInfo(CustomInfo customInfo) {
        this.customInfo = customInfo;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setProviderDisplayName(String providerDisplayName) {
        this.providerDisplayName = providerDisplayName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public String toString() {
        // Prints the raw display-name field, so this shows null where getProviderDisplayName would
        // fall back to the provider name.
        return "VeldeFenTradingInfo [tradingProviderName=" + providerName + ", tradingProviderDisplayName="
                + this.providerDisplayName + "]";
    }

    public static class CustomInfo {
        /**
         * When this is a String, the two-argument getAttributeValue parses it as XML on every
         * call; with any other type that call returns null.
         */
        private final Object input;

        /**
         * Created by the first putProperty; until then the count is 0 and every lookup returns
         * null.
         */
        private Map<String, Object> parsedProperties;

        public CustomInfo(Object input) {
            this.input = input;
        }

        /**
         * Scans only the direct children, not deeper descendants, and matches the node name
         * exactly; a null element yields an empty list.
         */
        public static List getAllNodesByName(Node element, String nodeName) {
            List nodeList = new ArrayList();
            if (element != null) {
                try {
                    NodeList list = element.getChildNodes();
                    if (list != null) {
                        for (int i = 0; i < list.getLength(); i++) {
                            Node node = list.item(i);
                            if (node.getNodeName().equals(nodeName)) {
                                nodeList.add(node);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // keep the nodes collected so far
                }
            }
            return nodeList;
        }

        public static Document getXMLDocument(byte[] bytes) throws ParserConfigurationException, SAXException,
                IOException {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turns off external entities and external DTD loading before the builder is made; if
            // one setFeature call throws, the calls after it in the block are skipped and parsing
            // continues with the factory's remaining settings.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e) {
                // the parser does not support these features
            }
            final DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(bytes));
        }

        public static Document getXMLDocument(String text) throws ParserConfigurationException, SAXException,
                IOException {
            // String.getBytes() encodes with the platform default charset before parsing.
            return getXMLDocument(text.getBytes());
        }

        /**
         * Returns null when the node, its attribute map or the named attribute is missing.
         */
        public static String getStringAttribute(Node element, String attribute) {
            if (element != null && element.getAttributes() != null) {
                Node valNode = element.getAttributes().getNamedItem(attribute);
                if (valNode != null) {
                    return valNode.getNodeValue();
                }
            }
            return null;
        }

        /**
         * Checks only that input is non-null and reads from the given parent instead; for children
         * <a x="1"/><a x="2"/>, nodeName a and nodeAttr x give 1, the first match.
         */
        public String getAttributeValue(Element parent, String nodeName, String nodeAttr) {
            if (this.input == null) {
                return null;
            }

            if (parent != null) {
                List nodeSettings = getAllNodesByName(parent, nodeName);
                if (nodeSettings != null && nodeSettings.size() > 0) {
                    return CustomInfo.getStringAttribute((Node) nodeSettings.get(0), nodeAttr);
                }
            }

            return null;
        }

        public String getAttributeValue(String nodeName, String nodeAttr) {
            if (this.input == null) {
                return null;
            }

            // Reparses the whole string on every call; parser, SAX and IO failures are logged as
            // warnings and end in null, the same result as a missing node or attribute.
            if (this.input instanceof String) {
                try {
                    Document doc = getXMLDocument(this.input.toString());
                    Element root = doc.getDocumentElement();

                    if (root != null) {
                        List nodeSettings = getAllNodesByName(root, nodeName);
                        if (nodeSettings != null && nodeSettings.size() > 0) {
                            return CustomInfo.getStringAttribute((Node) nodeSettings.get(0), nodeAttr);
                        }
                    }
                }
                catch (ParserConfigurationException e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
                catch (SAXException e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
                catch (IOException e) {
                    Logger.getGlobal().log(Level.WARNING, e.toString());
                }
            }

            return null;
        }

        public Object getInput() {
            return this.input;
        }

        public int getPropertiesCount() {
            return parsedProperties == null ? 0 : parsedProperties.size();
        }

        public Object getProperty(String key) {
            return parsedProperties == null ? null : parsedProperties.get(key);
        }

        /**
         * Synchronized so that concurrent first calls create only one map.
         */
        public synchronized void putProperty(String key, Object value) {
            if (parsedProperties == null) {
                parsedProperties = new HashMap<String, Object>();
            }
            parsedProperties.put(key, value);
        }

    }
}
