/*
 * Parses an XML template list into a SingleSelectionList with android.sax listeners, and turns a
 * list back into XML through TemplateConfigWriter. parse builds the element tree, streams the
 * input as UTF-8 and returns the config field. The root start listener creates that field, and
 * each template start listener appends a new ClientInfo to it, filled from the element's
 * attributes. Both fields are shared by the listeners and parse, so two parses running at once on
 * one instance would mix their results.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlertTemplateListParser {

    /**
     * Replaced at each config start and returned by parse; it stays at its old value, or null on a
     * fresh instance, until that listener runs.
     */
    public SingleSelectionList config;
    /**
     * The template currently being filled; it holds the last template started.
     */
    public ClientInfo template;

    public AlertTemplateListParser() {

    }

    public SingleSelectionList parse(final InputStream is)
            throws IOException, SAXException {

        // Builds a fresh listener tree on every call, so no element state is carried over from an
        // earlier parse.
        RootElement root = buildRootElement();

        Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());

        return this.config;
    }

    public static String serializeConfig(SingleSelectionList config) throws IOException {
        TemplateConfigWriter template = new TemplateConfigWriter(config);
        return template.toXml();
    }

    public final RootElement buildRootElement() {
        RootElement child = new RootElement("config");
        child.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                config = new SingleSelectionList();
            }
        });

        addTemplateElement(child);

        return child;

    }

    public final Element addTemplateElement(RootElement parent) {
        // Only template elements that are direct children of the config root match; templates
        // nested deeper fire nothing.
        Element child = parent.getChild("template");
        child.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {

                template = new ClientInfo();
                // Relies on config already existing, which holds because the root start listener
                // runs before any of its children.
                config.add(template);

                AlertTemplateInformation templateInfo = new AlertTemplateInformation();
                template.setInfo(templateInfo);

                // Each absent attribute leaves the new object's default in place; a non-numeric id
                // or alertConditionVersion makes parseInt throw NumberFormatException inside the
                // listener.
                String tmpStr = attributes.getValue("id");
                if (tmpStr != null) {
                    templateInfo.setTemplateId(Integer.parseInt(tmpStr));
                }
                tmpStr = attributes.getValue("name");
                if (tmpStr != null) {
                    templateInfo.setTemplateName(tmpStr);
                }

                tmpStr = attributes.getValue("description");
                if (tmpStr != null) {
                    templateInfo.setTemplateDescription(tmpStr);
                }

                tmpStr = attributes.getValue("path");
                if (tmpStr != null) {
                    templateInfo.setTemplatePath(tmpStr);
                }

                AlertTemplateDetails templateDetails = new AlertTemplateDetails();
                template.setDetails(templateDetails);

                // The same id attribute is read again, so the info and details of one template
                // always share an id.
                tmpStr = attributes.getValue("id");
                if (tmpStr != null) {
                    templateDetails.setTemplateId(Integer.parseInt(tmpStr));
                }

                tmpStr = attributes.getValue("alertCondition");
                if (tmpStr != null) {
                    templateDetails.setAlertCondition(tmpStr);
                }

                tmpStr = attributes.getValue("alertConditionVersion");
                if (tmpStr != null) {
                    templateDetails.setAlertConditionVersion(Integer.parseInt(tmpStr));
                }

                tmpStr = attributes.getValue("isDefault");
                if (tmpStr != null) {
                    // parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
                    // set false.
                    template.setDefaultTemplate(Boolean.parseBoolean(tmpStr));
                }

            }
        });

        return child;
    }

}
