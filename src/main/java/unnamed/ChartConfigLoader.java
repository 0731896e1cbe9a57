/*
 * Builds default chart settings from two XML sources: an android.sax parse rooted at chartconf,
 * whose element handlers are wired here, and a DOM copy of the chart database that is loaded once
 * and cached. When the SAX parse reaches a df/instr element, its listener finds the chart whose
 * parent has the same val in the cached document. It rewrites that chart into a standalone conf
 * snippet and adds the record to the plot settings of defaults. Each its/st element with a known
 * study code becomes a StudySeriesManager added to defaults.
 */
package unnamed;

import android.content.Context;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChartConfigLoader extends StudyXmlParser {

    public final Context context;
    /**
     * Null until the first loadDocument call; afterwards lookups reuse it unless setDocument
     * replaces it.
     */
    public Document cachedDocument;

    public ChartConfigLoader(
            Context context,
            ChartStudies chartStudies,
            StudiesRepository studiesRepository) {
        super(chartStudies, studiesRepository);

        this.context = context;
    }

    public static ValueRecord buildChartConfigFor(ChartConfigLoader chartConfigLoader, String assetName) throws IOException, ParserConfigurationException, TransformerException, SAXException {
        return chartConfigLoader.buildChartConfig(assetName);
    }

    /**
     * Finds the chart whose parent's val equals assetName, renames ts to tscale and period to
     * points, and wraps the chart in a conf element. The serialized XML becomes the record's name
     * and the detected chart type its code. Returns null when no chart matches assetName.
     */
    public final ValueRecord buildChartConfig(
            String assetName) throws IOException, ParserConfigurationException, TransformerException, SAXException {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.newDocument();

        Document document = loadDocument();

        NodeList its = document.getElementsByTagName("chart");

        Node content = null;
        String tscale = null;
        String points = null;
        ValueRecord chartConfig = new ValueRecord();

        // Find the right chart node
        for (int i = 0; i < its.getLength(); i++) {
            Node node = its.item(i);

            // Match on the parent tag's val attribute
            Node st = node.getParentNode();
            NamedNodeMap stAttribs = st.getAttributes();
            // Every chart's parent must carry val; a missing attribute makes getNamedItem return
            // null and getNodeValue throw NullPointerException.
            String val = stAttribs.getNamedItem("val").getNodeValue();

            if (assetName.equals(val)) {
                NamedNodeMap attributes = node.getAttributes();
                // The matching chart must carry ts and period, and ts must parse as a long or
                // parseLong throws NumberFormatException.
                tscale = attributes.getNamedItem("ts").getNodeValue();
                points = attributes.getNamedItem("period").getNodeValue();
                chartConfig.setTimestamp(Long.parseLong(tscale));
                // Example: a chart with ts 60 and period 100 is copied with tscale 60 and points
                // 100, and the record's timestamp is 60; the break keeps only the first match in
                // document order.
                content = doc.importNode(node, true);
                if (content instanceof Element) {
                    Element e = (Element) content;
                    e.removeAttribute("ts");
                    e.setAttribute("tscale", tscale);
                    e.removeAttribute("period");
                    e.setAttribute("points", points);
                }
                break;
            }
        }

        // The chart is imported as a copy, so the cached document keeps the original for later
        // lookups of the same asset.
        if (content == null) {
            return null;
        }
        doc.appendChild(content);
        Node conf = doc.createElement("conf");
        NodeList contentsOfOriginalConf = doc.getChildNodes();

        // Content was added to doc only to be moved out: each appendChild into conf removes the
        // node from doc's live child list, so the loop ends after the chart and doc is empty again
        // before conf becomes its single root.
        for (int i = 0; i < contentsOfOriginalConf.getLength(); i++) {
            conf.appendChild(contentsOfOriginalConf.item(i));
        }
        doc.appendChild(conf);
        // Detected from the chart's children; -1 when no recognized plot tag is found.
        short chartType = findChartType(content.getChildNodes());

        String confRecordName = serialize(doc);

        chartConfig.setName(confRecordName);
        chartConfig.setCode(chartType);

        return chartConfig;

    }

    @Override
    public RootElement createRootElement() {
        // The element tree must be complete before parsing starts: chart, study and other handlers
        // sit under chartconf/its, and default chart types sit under chartconf/df.
        RootElement root = new RootElement("chartconf");
        android.sax.Element its = root.getChild("its");

        bindCtElement(its);

        setupStudies(its);

        parseFibNodes(its);

        setupDefaultTypes(root);


        return root;
    }

    public final void setupDefaultTypes(RootElement root) {
        // The listener calls defaults.getPlotSettings() only when an instr element starts during
        // parsing, by which time the new StringListMap installed below is in place.
        android.sax.Element df = root.getChild("df");
        android.sax.Element instr = df.getChild("instr");

        instr.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String val = attributes.getValue("val");

                // The pipe is escaped because split takes a regular expression; val A|B yields
                // keys A and B, while the whole A|B is still the name matched against chart
                // parents.
                List keys = Arrays.asList(val.split("\\|"));

                try {
                    ValueRecord chartConfig = buildChartConfigFor(ChartConfigLoader.this, val);
                    if (chartConfig != null) {
                        defaults.getPlotSettings().addEntry(keys, chartConfig);
                    }
                } catch (Exception e) {
                    // SAX listeners cannot throw checked exceptions, so I/O and XML failures from
                    // loading the chart database are rethrown unchecked and end the parse.
                    throw new IllegalArgumentException("Failed to load the default chart types.", e);
                }
            }
        });

        StringListMap plotSettings = new StringListMap();

        defaults.setPlotSettings(plotSettings);
    }

    public void setupStudies(android.sax.Element its) {
        android.sax.Element st = its.getChild("st");

        st.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Reset first so an st with an unknown cd leaves studyProperties null rather than
                // pointing at the previous study.
                studyProperties = null;
                String code = attributes.getValue("cd");
                StudyProperty studyType = repository.getStudyProperty(code);
                if (studyType != null) {
                    studyProperties = new StudySeriesManager(studyType);
                    defaults.addStudy(studyProperties);
                }
            }
        });

        st.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Cleared on end, so studyProperties is non-null only inside an st whose code the
                // repository recognized.
                studyProperties = null;
            }
        });

        bindParamsElement(st);

        bindCtsElement(st);

        android.sax.Element stl = st.getChild("stl");
        bindLnpElement(stl);

        bindCspSeries(stl);

        bindArpElement(stl);

        bindBarpElement(stl);

        bindPatpElement(stl);
    }

    /**
     * Scans siblings in order, and the last recognized tag wins: lnp followed by csp gives
     * CANDLE_STICK. Before any match, the first child that has children ends the scan; its
     * subtree's result, possibly -1, is returned and later siblings are not examined.
     */
    public final short findChartType(NodeList childNodes) {
        String nodeName;
        short chartType = -1;
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            nodeName = child.getNodeName();

            // if nodeName is a tag corresponding to a chart type take it,
            // otherwise go find nested ones
            if ("lnp".equals(nodeName)) {
                chartType = NDChartType.LINE_CHART.getValue();
            } else if ("csp".equals(nodeName)) {
                chartType = NDChartType.CANDLE_STICK.getValue();
            } else if ("ohlcp".equals(nodeName)) {
                chartType = NDChartType.OHLC.getValue();
            } else if ("hlcp".equals(nodeName)) {
                chartType = NDChartType.HLC.getValue();
            }else if ("ldp".equals(nodeName)) {
                chartType = NDChartType.LINE_DOT.getValue();
            }else if ("arp".equals(nodeName)) {
                chartType = NDChartType.LINE_AREA_CHART.getValue();
            }


            if (chartType == -1 && child.hasChildNodes()) {
                return findChartType(child.getChildNodes());
            }
        }
        return chartType;
    }

    public final Document loadDocument() throws IOException, ParserConfigurationException, SAXException {

        if (cachedDocument != null) {
            return cachedDocument;
        }

        Document document;

        ApplicationConfigStore applicationConfigStore = new ApplicationConfigStore(this.context);

        // Falls back to the asset copy when openChartDatabase returns null.
        InputStream stream = applicationConfigStore.openChartDatabase(null);
        if (stream == null) {
            stream = applicationConfigStore.openChartDatabaseAsset(null);
        }


        try {
            InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
            InputSource inputSource = new InputSource(inputStreamReader);
            inputSource.setEncoding("UTF-8");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.parse(inputSource);
        } finally {
            // The stream is closed even when parsing throws; the cache is set only after a
            // successful parse.
            stream.close();
        }
        cachedDocument = document;

        return document;
    }

    public final String serialize(Document doc) throws TransformerException {

        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        Writer out = new StringWriter();
        tf.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    public void setDocument(Document document) {
        // Later buildChartConfig calls search this document instead of reading the stream; null
        // forces a reload on the next call.
        this.cachedDocument = document;
    }


}
