/*
 * Serializes the repository's items as XML: a config root with one template element per item. Each
 * element carries template info and alert condition attributes when info is present, and an
 * isDefault flag in every case. toXml creates the serializer that writeTemplates writes to, so
 * writeTemplates must not be called before toXml.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.core.chart.ChartOutputSeriesType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class TemplateConfigWriter {

    public final SingleSelectionList repository;
    public XmlSerializer serializer;

    public TemplateConfigWriter(SingleSelectionList repo) {
        this.repository = repo;
    }

    public final void writeTemplates() throws IOException {
        List<ClientInfo> roots = repository.getItems();
        for (int i = 0; i < roots.size(); i++) {
            ClientInfo tp = roots.get(i);
            serializer.startTag("", "template");
            // Items without template info get only isDefault. When info is present, template
            // details are read as well, so they must be non-null then.
            if (tp.getTemplateInfo() != null) {
                serializer.attribute("", "id", Integer.toString(tp.getTemplateInfo().getTemplateId()));
                serializer.attribute("", "name", tp.getTemplateInfo().getTemplateName());
                serializer.attribute("", "path", tp.getTemplateInfo().getTemplatePath());
                // A null description is written as the string form of ChartOutputSeriesType.ALL.
                String desc =
                        tp.getTemplateInfo().getTemplateDescription() == null ? ChartOutputSeriesType.ALL
                                .toString()
                                : tp.getTemplateInfo().getTemplateDescription();
                serializer.attribute("", "description", desc);
                serializer.attribute("", "alertCondition",
                        tp.getTemplateDetails().getAlertCondition());
                serializer.attribute("", "alertConditionVersion",
                        Integer.toString(tp.getTemplateDetails().getAlertConditionVersion()));
            }
            serializer.attribute("", "isDefault", Boolean.toString(tp.isDefaultTemplate()));
            serializer.endTag("", "template");
        }
    }

    public String toXml() throws IOException {
        serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        serializer.setOutput(stringWriter);
        // The document declares UTF-8 encoding and standalone=true.
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "config");

        writeTemplates();
        serializer.endTag("", "config");

        serializer.endDocument();
        // Each call starts a fresh serializer and writer, so repeated calls give independent
        // documents.
        return stringWriter.toString();
    }

}
