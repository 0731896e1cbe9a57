/*
 * Serializes a multi-chart layout into an XML string: one multichart element carries the layout's
 * bw and id and holds a chv element for each layout item. Each chv records the item's selection
 * state and, when the item has a chart, writes the chart's series through SeriesEncoder. toXml
 * drives these static writers with an Android XmlSerializer that writes into a StringWriter.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.utils.Pair;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class MultiChartXmlWriter {

    public boolean withDeclaration = false;
    public MultiChartLayout chart;

    public static void startChv(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "chv");
    }

    public static void endChv(XmlSerializer serializer) throws IOException {
        serializer.endTag("", "chv");
    }

    public static void startMultichart(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "multichart");
    }

    public static void endMultichart(XmlSerializer serializer) throws IOException {
        serializer.endTag("", "multichart");
    }


    /**
     * Attributes are written before SeriesEncoder adds anything, because XmlSerializer only
     * accepts attributes directly after a start tag. selected is written only when the item is
     * checked, so an unchecked item carries just r.
     */
    public static void writeItem(XmlSerializer serializer, SelectableRow.SelectionState item, TradingChartView chart) throws IOException {
        startChv(serializer);
        if (item.isChecked()) {
            serializer.attribute("", "selected", String.valueOf(item.isChecked()));
        }
        serializer.attribute("", "r", item.serialize());
        if (chart != null) {
            ChartStudies studies = chart.getQuoteSource();
            Map visibleMap = chart.getVisibleMap();
            TradingAccountProvider account = chart.getServices().getUserProfile().getProvider();
            SeriesEncoder.writeSeries(new ChartViewXmlWriter(serializer, null, studies), chart, visibleMap, account);
        }
        endChv(serializer);
    }

    public static void writeMultichart(XmlSerializer serializer, MultiChartLayout layout) throws IOException {
        startMultichart(serializer);
        // A null layout yields an empty multichart element with no attributes.
        if (layout != null) {
            serializer.attribute("", "bw", String.valueOf(layout.bw));
            serializer.attribute("", "id", layout.id);
            for (Pair<SelectableRow.SelectionState, TradingChartView> item : layout.items) {
                writeItem(serializer, item.first, item.second);
            }
        }
        endMultichart(serializer);
    }

    public String toXml() throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);

        if (withDeclaration) {
            serializer.startDocument("UTF-8", false);
        }

        writeMultichart(serializer, chart);

        // Without a declaration endDocument is not called, so flush pushes the buffered output
        // into the writer before it is read.
        if (withDeclaration) {
            serializer.endDocument();
        } else {
            serializer.flush();
        }

        return writer.toString();
    }

    public void setChart(MultiChartLayout chart) {
        this.chart = chart;
    }

}
