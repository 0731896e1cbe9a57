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

    /**
     * Needs serializer to be set, which toXml does first. An entry without a template still
     * produces an element, carrying only isDefault.
     */
    public final void writeTemplates() throws IOException {
        List<SaveTemplateParams> roots = repository.getItems();
        for (int i = 0; i < roots.size(); i++) {
            SaveTemplateParams tp = roots.get(i);
            serializer.startTag("", "template");
            if (tp.getTemplate() != null) {
                serializer.attribute("", "id", Integer.toString(tp.getTemplate().getId()));
                serializer.attribute("", "name", tp.getTemplate().getName());
                serializer.attribute("", "path", tp.getTemplate().getPath());
                // A null description is written as the string form of ChartOutputSeriesType.ALL,
                // never as a missing attribute.
                String desc =
                        tp.getTemplate().getDescription() == null ? ChartOutputSeriesType.ALL
                                .toString()
                                : tp.getTemplate().getDescription();
                serializer.attribute("", "description", desc);
                serializer.attribute("", "alertCondition",
                        tp.getAlertCondition().getCondition());
                serializer.attribute("", "alertConditionVersion",
                        Integer.toString(tp.getAlertCondition().getVersion()));
            }
            // Written for every entry, with or without a template.
            serializer.attribute("", "isDefault", Boolean.toString(tp.isDefault()));
            serializer.endTag("", "template");
        }
    }

    /**
     * Every call creates a new serializer and writer, so output always holds exactly one config
     * document.
     */
    public String toXml() throws IOException {
        serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        serializer.setOutput(stringWriter);
        // Declares UTF-8 and standalone="yes" in the XML prolog.
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "config");

        writeTemplates();
        serializer.endTag("", "config");

        serializer.endDocument();
        return stringWriter.toString();
    }

}
