/*
 * Writes chart and study configuration as an XML string. startConfig opens "conf", writeChart and
 * writeParentStudies or writeStudy add elements, finish closes the document, and toXmlString
 * returns the text. idMap maps each chart or study key, plus "key|seriesCode" keys, to sequential
 * ids from nextId. writeInputSeries reads those ids back as "ref" attributes, so a chart or study
 * must be written before any study that reads its series.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.core.chart.NDChartField;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlSerializer;

public abstract class XmlConfigWriter {
    public final ChartStudies context;
    public final XmlSerializer serializer;
    public final StringWriter writer;
    public final Map idMap;
    public int idCounter;

    /**
     * Leaves setting the output and starting the document to the caller; the one-argument
     * constructor does both.
     */
    public XmlConfigWriter(ChartStudies chartStudies, XmlSerializer xmlSerializer, StringWriter stringWriter) {
        this.context = chartStudies;
        this.serializer = xmlSerializer;
        this.writer = stringWriter;
        this.idMap = new HashMap();
        this.idCounter = 0;
    }

    public XmlConfigWriter(ChartStudies chartStudies) throws IOException {
        this(chartStudies, Xml.newSerializer(), new StringWriter());
        this.serializer.setOutput(this.writer);
        this.serializer.startDocument("UTF-8", Boolean.valueOf(true));
    }

    /**
     * Joins two keys with '|', e.g. ("D1", "close") becomes "D1|close", matching how writeChart
     * and writeStudy register output series.
     */
    public static String buildKey(String k1, String k2) {
        return k1 + "|" + k2;
    }

    /**
     * Closes the "conf" element opened by startConfig, so the two calls must be paired.
     */
    public final void finish() throws IOException {
        this.serializer.endTag("", "conf");
        this.serializer.endDocument();
    }

    /**
     * Gives the chart the next id and maps earliestDate and each "earliestDate|type" to it.
     * Example: id 0, earliestDate "D", types ["o","c"] map D, D|o and D|c to 0. The overlay flag
     * is always false; fld, nam and the style block are written only when present.
     */
    public final void writeChart(String streamId, NDChartField chartField, String earliestDate, String[] chartType, ChartLayout layout) throws IOException {
        Integer chartId = Integer.valueOf(nextId());
        idMap.put(earliestDate, chartId);
        int length = chartType.length;
        for (int i = 0; i < length; i++) {
            String key = buildKey(earliestDate, chartType[i]);
            idMap.put(key, chartId);
        }
        this.serializer.startTag("", "ct");
        this.serializer.attribute("", "id", Integer.toString(chartId.intValue()));
        this.serializer.attribute("", "cd", earliestDate);
        this.serializer.attribute("", "ovl", Boolean.toString(false));
        if (chartField != null) {
            this.serializer.attribute("", "fld", chartField.getName());
        }
        if (streamId != null) {
            this.serializer.attribute("", "nam", streamId);
        }
        if (layout != null) {
            this.serializer.startTag("", "stl");
            layout.writeXml(this.serializer, this.context);
            this.serializer.endTag("", "stl");
        }
        this.serializer.endTag("", "ct");
    }

    public final void startConfig() throws IOException {
        this.serializer.startTag("", "conf");
    }

    /**
     * The element name follows the value's class: Integer gives "int", Double gives "float",
     * String or StudyAlgorithm gives "str" (an algorithm writes its code), and Boolean gives
     * "bool". Example: period=14 becomes an "int" element with cd "period" and val "14". Any other
     * type throws, possibly after earlier parameters were written.
     */
    public final void writeParameters(StudyDataSettings settings) throws IOException {
        this.serializer.startTag("", "ps");
        for (Map.Entry entry : (Set<Map.Entry>) settings.getInputParameters().entrySet()) {
            String name = (String) entry.getKey();
            Object value = entry.getValue();
            String str = null;
            if (value instanceof Integer) {
                str = "int";
            } else if (value instanceof Double) {
                str = "float";
            } else if ((value instanceof StudyAlgorithm) || (value instanceof String)) {
                str = "str";
            } else if (value instanceof Boolean) {
                str = "bool";
            } else {
                throw new IllegalArgumentException("Unknown parameter value: " + value + ".");
            }
            this.serializer.startTag("", str);
            this.serializer.attribute("", "cd", name);
            if (value instanceof StudyAlgorithm) {
                this.serializer.attribute("", "val", ((StudyAlgorithm) value).getCode());
            } else {
                this.serializer.attribute("", "val", value.toString());
            }
            this.serializer.endTag("", str);
        }
        this.serializer.endTag("", "ps");
    }

    /**
     * A series from the stream's own study is looked up by study code; any other series uses
     * "parentKey|ocd". An id must already exist for every key, since ref is written with toString.
     */
    public final void writeInputSeries(String streamId, StudyDataSettings settings) throws IOException {
        this.serializer.startTag("", "in");
        for (Map.Entry entry : (Set<Map.Entry>) settings.getInputSeries().entrySet()) {
            String icd = (String) entry.getKey();
            DoubleSeries dataSeries = (DoubleSeries) entry.getValue();
            StudyData parentStudy = dataSeries.getMarket();
            String ocd = dataSeries.getDataSeries().getCode();
            String refKey = null;
            if (parentStudy.getStudyCode().equals(streamId)) {
                refKey = parentStudy.getStudyCode();
            } else {
                refKey = buildKey(parentStudy.getJavaString(), ocd);
            }
            Integer ref = (Integer) idMap.get(refKey);
            this.serializer.startTag("", "s");
            this.serializer.attribute("", "icd", icd);
            this.serializer.attribute("", "ref", ref.toString());
            this.serializer.attribute("", "ocd", ocd);
            this.serializer.endTag("", "s");
        }
        this.serializer.endTag("", "in");
    }

    /**
     * Walks up the parents until the study code equals streamId and pushes each one; popping
     * writes the outermost ancestor first. Example: study C with parent B, B with parent A and A
     * with parent streamId pushes B then A, then writes A, B and C. The chain must reach streamId.
     */
    public final void writeParentStudies(String streamId, StudyData studyData, StudyItem studyItem) throws IOException {
        StudyDataSettings settings = studyData.getSettings();
        Stack<StudyDataSettings> studyStack = new Stack<StudyDataSettings>();
        StudyData parentStudy = settings.getParentStudy();
        while (!parentStudy.getStudyCode().equals(streamId)) {
            studyStack.push(parentStudy.getSettings());
            parentStudy = parentStudy.getSettings().getParentStudy();
        }
        while (!studyStack.isEmpty()) {
            StudyDataSettings poppedSettings = studyStack.pop();
            writeStudy(streamId, poppedSettings, null);
        }
        writeStudy(streamId, settings, studyItem);
    }

    /**
     * A study whose key already has an id is skipped entirely, so shared parents are written once.
     * A new study registers its key and each output-series key before its parameters and inputs
     * are written.
     */
    public final void writeStudy(String streamId, StudyDataSettings settings, StudyItem studyItem) throws IOException {
        StudyProperty property = settings.getProperties();
        Integer id = (Integer) idMap.get(settings.getJavaString());
        if (id == null) {
            id = Integer.valueOf(nextId());
            String key = settings.getJavaString();
            idMap.put(key, id);
            StudySeriesProperty[] seriesProperties = property.getOutputSeriesProperties();
            int length = seriesProperties.length;
            for (int i = 0; i < length; i++) {
                String refKey = buildKey(key, seriesProperties[i].getCode());
                idMap.put(refKey, id);
            }
            this.serializer.startTag("", "st");
            this.serializer.attribute("", "id", id.toString());
            this.serializer.attribute("", "cd", property.getStudyCode());
            writeParameters(settings);
            writeInputSeries(streamId, settings);
            if (studyItem != null) {
                Map entryMap = context.findStudyByCode(studyItem.getCode()).getCustomValues();
                // The custom-values block is written only for a study item with a non-empty map.
                // Each key must have a Double in the item's extras for the val attribute.
                if (entryMap != null && entryMap.size() > 0) {
                    this.serializer.startTag("", "cts");
                    for (Map.Entry entry : (Set<Map.Entry>) entryMap.entrySet()) {
                        String ocd = (String) entry.getKey();
                        ValueEntry valueEntry = (ValueEntry) entry.getValue();
                        this.serializer.startTag("", "ct");
                        this.serializer.attribute("", "ocd", ocd);
                        this.serializer.attribute("", "val", Double.toString((Double) studyItem.getExtras().get(ocd)));
                        this.serializer.attribute("", "nam", valueEntry.getText());
                        this.serializer.attribute("", "vis", Boolean.toString(valueEntry.isEnabled()));
                        this.serializer.endTag("", "ct");
                    }
                    this.serializer.endTag("", "cts");
                }
                this.serializer.startTag("", "stl");
                studyItem.writeXml(this.serializer, context);
                this.serializer.endTag("", "stl");
            }
            this.serializer.endTag("", "st");
        }
    }

    public final String toXmlString() {
        return writer.toString();
    }

    /**
     * Post-increment: the first id is 0, and each chart or new study takes the next one.
     */
    public final int nextId() {
        return idCounter++;
    }
}
