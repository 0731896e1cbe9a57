/*
 * Represents one node of a configuration tree: a type name, attributes, optional text data and an
 * ordered list of child nodes, which toString() renders back as indented XML-style text.
 * Attributes are stored under their trimmed, lower-cased name, so lookup ignores case and a later
 * add with the same name replaces the earlier one, while the trimmed original spelling is kept for
 * output. Subclasses can hook in through postParse() and toStringExtraElement(), which do nothing
 * here, and through mSkip, which hides children of listed types from toString().
 */
package com.pridaria.messaging.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConfigElement {

    /**
     * Pairs an attribute's display name with its value; both getAttribute() and toString() cast
     * table entries to this type.
     */
    public class AttrW {
        String name;
        String value;

        private AttrW() {}
    }

    /**
     * Child types left out of toString(); matched with equals, so case-sensitive, unlike the type
     * filter in getElements().
     */
    protected Vector mSkip = new Vector();

    private Hashtable attributeTable = new Hashtable();

    private String data;

    private Vector elements = new Vector();

    private String type;


    public ConfigElement(String type) {
        this.type = type;
    }

    public boolean addAttribute(String name, String value) {
        if ((name == null) || (name.trim().length() == 0))
            return false;

        AttrW a = new AttrW();
        a.name = name.trim();
        // A null value is stored as "", so getAttribute() returns null only for absent or blank
        // names.
        a.value = value == null ? "" : value;
        String key = a.name.toLowerCase();
        attributeTable.put(key,a);
        return true;
    }

    public boolean addElement(ConfigElement element) {
        if (element == null)
            return false;

        elements.addElement(element);
        return true;
    }

    public String getAttribute(String name) {
        if ((name == null) || (name.trim().length() == 0))
            return null;

        AttrW a = (AttrW)attributeTable.get(name.trim().toLowerCase());
        if (a != null) {
            return a.value;
        }
        return null;
    }

    public Hashtable getAttributes() {
        return attributeTable;
    }

    public String getData() {
        return data;
    }

    public Vector getElements() {
        return elements;
    }

    public Vector getElements(String type) {
        Vector retVal = new Vector();
        if ((type == null) || (type.trim().length() == 0))
            return retVal;
        if (elements.size() == 0)
            return retVal;

        Enumeration enum1 = elements.elements();
        while (enum1.hasMoreElements()) {
            ConfigElement element1 = (ConfigElement) enum1.nextElement();
            if (type.trim().equalsIgnoreCase(element1.getType())) {
                retVal.addElement(element1);
            }
        }
        return retVal;
    }

    /**
     * Returns children whose type matches ignoring case and whose attribute name1 equals name2
     * exactly; e.g. ("host", "Name", "main") finds each host child whose name attribute is main.
     * An empty name2 matches attributes added with "" or null.
     */
    public Vector getElements(String type, String name1, String name2) {
        Vector retVal = new Vector();
        if ((type == null) || (type.trim().length() == 0))
            return retVal;
        if (elements.size() == 0)
            return retVal;
        if ((name1 == null) || (name1.trim().length() == 0))
            return retVal;
        if (name2 == null)
            return retVal;

        Enumeration enum1 = elements.elements();
        while (enum1.hasMoreElements()) {
            ConfigElement element = (ConfigElement) enum1.nextElement();
            if (type.trim().equalsIgnoreCase(element.getType())
                    && name2.equals(element.getAttribute(name1.trim()))) {
                retVal.addElement(element);
            }
        }
        return retVal;
    }

    public String getType() {
        return type;
    }

    public void postParse(Object reciver) {
        return;
    }

    /**
     * The table replaces the current one as is; its values must be AttrW objects because
     * getAttribute() and toString() cast them.
     */
    public void setAttributes(Hashtable table) {
        attributeTable = table;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setElements(Vector elements) {
        this.elements = elements;
    }

    public String toString() {
        return toString("");
    }

    public String toString(String indent) {
        StringBuffer retVal = new StringBuffer();
        retVal.append(indent);
        retVal.append("<");
        retVal.append(getType());
        // atributes
        Enumeration enum1 = getAttributes().elements();
        AttrW ao1;
        while (enum1.hasMoreElements()) {
            ao1 = (AttrW) enum1.nextElement();
            retVal.append(" ");
            retVal.append(ao1.name);
            retVal.append("=\"");
            retVal.append(ao1.value);
            retVal.append("\"");
        }
        String nIndent = indent + "    ";
        String eData = toStringExtraElement(nIndent);
        Vector childs = getElements();
        // Children or extra content take precedence: when either is present, the text data is not
        // written at all.
        if ((childs.size() > 0) || (eData != null)) {
            retVal.append(">\n");
            enum1 = childs.elements();
            while (enum1.hasMoreElements()) {
                ConfigElement element = (ConfigElement) enum1.nextElement();
                if (mSkip.contains(element.getType()))
                    continue;
                retVal.append(element.toString(nIndent));
            }
            if (eData != null) {
                retVal.append(eData);
            }
            retVal.append(indent);
            retVal.append("</");
            retVal.append(getType());
            retVal.append(">\n");
        } else {
            // A leaf with data gets an open tag, the trimmed data on its own line indented four
            // more spaces, then a close tag; with no data the type and attributes are followed by
            // " />".
            if (getData() != null) {
                retVal.append(">\n");
                retVal.append(indent);
                retVal.append("    ");
                retVal.append(getData().trim());
                retVal.append("\n");
                retVal.append(indent);
                retVal.append("</");
                retVal.append(getType());
                retVal.append(">\n");
            } else {
                retVal.append(" />\n");
            }
        }
        return retVal.toString();
    }

    public String toStringExtraElement(String nIndent) {
        return null;
    }

}
