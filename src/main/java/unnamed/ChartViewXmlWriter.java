/*
 * Writes a chart workspace as XML through the inherited serializer: views, layouts and charts
 * opened and closed by start and end calls, item lists of chart types, studies and drawn lines,
 * and ref elements that point back to earlier items by number. Each written element takes a fresh
 * id from nextId. Chart types and the volume study record their id in idMap under a key, so a
 * later writeRef call can emit a reference to them. writeLines sends each kind of drawing to its
 * own writer and collects the returned ids per series. Start calls leave their tag open, so each
 * start needs its matching end call, in reverse order.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.vol.VolProperty;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.finchart.LineTradingAnalysis;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineAlert;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineHorizontal;
import org.achartengine.model.LineShape;
import org.achartengine.model.LineTradingOrder;
import org.achartengine.model.LineTradingPosition;
import org.achartengine.model.Point;
import org.xmlpull.v1.XmlSerializer;

public class ChartViewXmlWriter
        extends XmlConfigWriter
{
    public ChartViewXmlWriter(ChartStudies chartStudies)
            throws IOException
    {
        super(chartStudies);
    }

    public ChartViewXmlWriter(XmlSerializer serializer, StringWriter writer, ChartStudies chartStudies)
    {
        super(chartStudies, serializer, writer);
    }

    /**
     * Joins the layout code and the price series label with a bar, e.g. code "A" and label "B"
     * give "A|B". writeChartType stores ids under this key and writeRefByKey looks them up by it,
     * so both sides must build it the same way.
     */
    public static String buildKey(ChartLayout chartLayout)
    {
        return chartLayout.getCode() + "|" + chartLayout.getPriceSeries().getLabel();
    }

    /**
     * Maps the code from LineFibonacci.B0 to the "tp" attribute of an fbln element: 6 fans, 7
     * retracements, 8 extensions, 9 arcs, 10 timezones. Any other code gives null.
     */
    public static String fibonacciTypeName(int typeFibo){
        String result = null;
        switch (typeFibo)
        {
            case 8:
                result = "extensions";
                break;
            case 7:
                result = "retracements";
                break;
            case 10:
                result = "timezones";
                break;
            case 9:
                result = "arcs";
                break;
            case 6:result = "fans";
        }
        return result;
    }

    /**
     * Maps a line's U() code to the "tp" or "dg" attribute: 0 low, 1 high, 3 close, 4 freeHand, 11
     * highLow. Any other code, such as 2, gives null.
     */
    public static String priceSourceName(int priceSource) {
        String result = null;
        switch (priceSource){
            case 3:
                result =  "close";
                break;
            case 4:
                result = "freeHand";
                break;
            case 1:
                result = "high";
                break;
            case 11:
                result = "highLow";
                break;
            case 0:
                result = "low";
                break;
        }
        return result;
    }

    /**
     * Maps LineShape.x0 to the shape's "tp" attribute: 21 rect, 22 elp, 23 trg, 24 arw. Any other
     * code gives null.
     */
    public static String shapeTypeName(int shapeType) {
        String result = null;
        switch (shapeType){
            case 21:
                result = "rect";
                break;
            case 22:
                result = "elp";
                break;
            case 23:
                result = "trg";
                break;
            case 24:
                result = "arw";
                break;
        }
        return result;
    }

    /**
     * Needs an id already stored in idMap under the bare layout code. If the code was never
     * registered, get returns null and unboxing it throws NullPointerException.
     */
    public void writeRefByCode(ChartLayout chartLayout)
            throws IOException
    {
        String code = chartLayout.getCode();
        int id = ((Integer)this.idMap.get(code)).intValue();
        writeRef(id);
    }

    /**
     * Looks up the id that writeChartType stored under buildKey, so writeChartType for this layout
     * must have run first on this writer.
     */
    public void writeRefByKey(ChartLayout chartLayout)
            throws IOException
    {
        String code = buildKey(chartLayout);
        int id = ((Integer)this.idMap.get(code)).intValue();
        writeRef(id);
    }

    public void writeRefByName(StudyData data)
            throws IOException
    {
        String key = data.getJavaString();
        int id = ((Integer)this.idMap.get(key)).intValue();
        writeRef(id);
    }

    /**
     * Works only after writeItems has run with isVolume true, because that is where the volume
     * study's id is put under STUDY_CODE.
     */
    public void writeStudyRef()
            throws IOException
    {
        String key = VolProperty.STUDY_CODE;
        int id = ((Integer)this.idMap.get(key)).intValue();
        writeRef(id);
    }

    /**
     * Writes a txt element holding the anchor point, the message, a cfls child with the two
     * colours and a fnt child with font name and size. It returns the new id so writeLines can
     * index it.
     */
    public final int writeAnnotation(LineAnnotation ann) throws IOException {
        int id = nextId();
        serializer.startTag("", "txt");
        serializer.attribute("", "id", Integer.toString(id));
        Point p = ann.L();
        serializer.attribute("", "x", Double.toString(p.c()));
        serializer.attribute("", "y", Double.toString(p.k()));
        serializer.attribute("", "msg", ann.y0());
        serializer.startTag("", "cfls");
        serializer.attribute("", "clr", ArgbColorUtils.toColorString(ann.z0()));
        serializer.attribute("", "cfl", ArgbColorUtils.toColorString(ann.w0()));
        serializer.endTag("", "cfls");
        serializer.startTag("", "fnt");
        serializer.attribute("", "nam", ann.x0());
        serializer.attribute("", "sz", Integer.toString(ann.A0()));
        serializer.endTag("", "fnt");
        serializer.endTag("", "txt");
        return id;
    }

    /**
     * Returns a map from series number to the set of ids written for that series. A series whose
     * list is null or empty gets no entry.
     */
    public final Map writeLines(Map lines)  throws IOException {
        Map linesIndex = new HashMap<Integer, Set<Integer>>();
        for (Object entry : lines.entrySet()) {
            Integer series = (Integer) ((Map.Entry)entry).getKey();
            List linesData = (List) ((Map.Entry)entry).getValue();
            if (linesData == null || linesData.size() <= 0) {
                continue;
            }

            Set indexLine = (Set) linesIndex.get(series);
            if (indexLine == null) {
                indexLine = new HashSet();
                linesIndex.put(series, indexLine);
            }
            for (int i = 0; i < linesData.size(); i++) {
                Line line = (Line) linesData.get(i);
                // Trading positions and orders are left out, as are lines whose g0() is false and
                // alert lines whose w0() is true. None of these takes an id.
                if ((line instanceof LineTradingPosition) || (line instanceof LineTradingOrder) || (!line.g0()) || ((line instanceof LineAlert && ((LineAlert)line).w0()))) {
                    continue;
                }

                if (line instanceof LineFibonacci) {
                    LineFibonacci lineFibonacci = (LineFibonacci)line;
                    int id = nextId();
                    // The id goes into the index even when no fbln element follows, so the index
                    // can hold ids of series lines that have no element in the output.
                    indexLine.add(id);
                    // series lines get an id but no element of their own
                    boolean hasAlert = lineFibonacci instanceof SeriesLine;
                    if (!hasAlert) {
                        serializer.startTag("", "fbln");
                        serializer.attribute("", "id", Integer.toString(id));
                        serializer.attribute("", "tp", fibonacciTypeName(lineFibonacci.B0()));
                        serializer.attribute("", "expandLeft", Boolean.toString(lineFibonacci.D0()));
                        serializer.attribute("", "expandRight", Boolean.toString(lineFibonacci.E0()));
                        serializer.attribute("", "showValues", Boolean.toString(lineFibonacci.G0()));
                        serializer.attribute("", "showPercents", Boolean.toString(lineFibonacci.F0()));
                        serializer.attribute("", "hasAlert", Boolean.toString(hasAlert));
                        if (hasAlert) {
                            serializer.attribute("", "alid", Integer.toString(lineFibonacci.id));
                        }
                        // The nested tln written here takes a second id from nextId. That id is
                        // not added to the index; only the fbln id is.
                        writeTrendLine(lineFibonacci);
                        serializer.startTag("", "percents");
                        List<Double> percents = lineFibonacci.y0();
                        List<Boolean> percentVis = lineFibonacci.x0();
                        // percents and percentVis are read by the same position, so the visibility
                        // list must be at least as long as the percent list. Otherwise get throws
                        // IndexOutOfBoundsException.
                        for (int f = 0; f < percents.size(); f++) {
                            double value = (Double) percents.get(f);
                            boolean isVis = (Boolean) percentVis.get(f);
                            serializer.startTag("", "p");
                            serializer.attribute("", "val", Double.toString(value));
                            serializer.attribute("", "vis", Boolean.toString(isVis));
                            serializer.endTag("", "p");
                        }
                        serializer.endTag("", "percents");
                        writeLineStroke(lineFibonacci.z0());
                        serializer.endTag("", "fbln");
                    }
                } else if (line instanceof LineTradingAnalysis) {
                    LineTradingAnalysis lineTradingAnalysis = (LineTradingAnalysis)line;
                    // An analysis is written only when it has a most recent entry and updates
                    // automatically. Otherwise nothing is written and no id is taken.
                    if (lineTradingAnalysis.getHasMostRecent() && lineTradingAnalysis.getAutoUpdate()) {
                        indexLine.add(writeAnalysis(lineTradingAnalysis));
                    }
                } else if (line instanceof LineHorizontal) {
                    // writeHorizontalLine, writeShape and writeAnnotation each return their
                    // element's id, which is added to this series' set. For a SeriesLine the
                    // horizontal and trend writers still return an id but write no element.
                    indexLine.add(writeHorizontalLine((LineHorizontal)line));
                } else if (line instanceof LineShape) {
                    indexLine.add(writeShape((LineShape)line));
                } else if (line instanceof LineAnnotation) {
                    indexLine.add(writeAnnotation((LineAnnotation)line));
                } else {
                    indexLine.add(writeTrendLine(line));
                }
            }
        }
        return linesIndex;
    }

    /**
     * Closes the tag opened by startChart. Its children must all be written and closed by this
     * point.
     */
    public void endChart()
            throws IOException
    {
        serializer.endTag("", "chart");
    }

    public void endLayout()
            throws IOException
    {
        serializer.endTag("", "lay");
    }

    public void endView()
            throws IOException
    {
        serializer.endTag("", "view");
    }

    public final int writeHorizontalLine(LineHorizontal horline) throws IOException {
        int id = nextId();
        // As in writeLines for Fibonacci lines, a SeriesLine consumes an id but produces no hln
        // element.
        boolean hasAlert = horline instanceof SeriesLine;
        if (!hasAlert) {
            serializer.startTag("", "hln");
            serializer.attribute("", "id", Integer.toString(id));
            Point p = horline.L();
            serializer.attribute("", "y", Double.toString(p.k()));
            serializer.attribute("", "tp", priceSourceName(horline.U()));
            serializer.attribute("", "hasAlert", Boolean.toString(hasAlert));
            if (hasAlert) {
                serializer.attribute("", "alid", Integer.toString(horline.id));
            }
            writeLineStroke(horline.E());
            serializer.endTag("", "hln");
        }
        return id;
    }

    /**
     * Wraps one ARGB colour in an lnp element as its stk attribute. Every line writer here ends
     * its element with this stroke.
     */
    public final void writeLineStroke(int stockColor) throws IOException {
        serializer.startTag("", "lnp");
        serializer.attribute("", "stk", ArgbColorUtils.toColorString(stockColor));
        serializer.endTag("", "lnp");
    }

    /**
     * Registers the new id under buildKey before writing, which is what lets writeRefByKey
     * reference this chart type later. The style child is filled by the layout's own writeXml with
     * the inherited context.
     */
    public final void writeChartType(ChartSeriesBase series) throws IOException {
        ChartSeriesInstrument instrument = series.getInstrument();
        ChartLayout chartLayout = series.getChartData();
        String key = buildKey(chartLayout);
        int id = nextId();
        idMap.put(key, id);
        serializer.startTag("", "ct");
        serializer.attribute("", "id", Integer.toString(id));
        serializer.attribute("", "cd", chartLayout.getCode());
        // The ovl attribute is always written as true.
        serializer.attribute("", "ovl", Boolean.toString(true));
        serializer.attribute("", "fld", instrument.getChartField().getName());
        serializer.attribute("", "nam", instrument.getName());
        // The instrument is keyed as symbol, a bar, then provider.
        String instrumentKey = instrument.getSymbol() + "|" + instrument.getProvider();
        serializer.attribute("", "instr", instrumentKey);
        serializer.startTag("", "stl");
        chartLayout.writeXml(serializer, context);
        serializer.endTag("", "stl");
        serializer.endTag("", "ct");
    }

    public final int writeShape(LineShape shape) throws IOException {
        int id = nextId();
        serializer.startTag("", "shape");
        serializer.attribute("", "id", Integer.toString(id));
        serializer.attribute("", "tp", shapeTypeName(shape.x0()));
        serializer.attribute("", "dg", priceSourceName(shape.U()));
        // Each point is written with x and t both taken from c() and y from k(), in the order O()
        // returns them.
        for (Point point : shape.O()) {
            serializer.startTag("", "point");
            serializer.attribute("", "x", Double.toString(point.c()));
            serializer.attribute("", "t", Double.toString(point.c()));
            serializer.attribute("", "y", Double.toString(point.k()));
            serializer.endTag("", "point");
        }
        writeLineStroke(shape.E());
        serializer.endTag("", "shape");
        return id;
    }

    /**
     * Opens a chart element and adds its attributes at once, since the serializer accepts
     * attributes only before any child content. The tag stays open until endChart.
     */
    public void startChart(PackedKey ins, int mId, TradingAccountProvider broker, List<Integer> unsavedPeriods)
            throws IOException
    {
        serializer.startTag("", "chart");

        serializer.attribute("", "tscale", Integer.toString(ins.getIndex()));
        serializer.attribute("", "points", Integer.toString(mId));

        // A null list writes no la attributes, and an empty list writes la="false". Otherwise 1,
        // 2, 3 and 0 each set their own flag (la, la_st, la_mt, la_h) and are removed once from a
        // copy, so the caller's list is left as it was.
        if (unsavedPeriods != null) {
            if (unsavedPeriods.isEmpty()) {
                serializer.attribute("", "la", Boolean.FALSE.toString());
            } else {
                List<Integer> remaining = new ArrayList<>(unsavedPeriods);
                if (remaining.remove(Integer.valueOf(1))) {
                    serializer.attribute("", "la", Boolean.TRUE.toString());
                }
                if (remaining.remove(Integer.valueOf(2))) {
                    serializer.attribute("", "la_st", Boolean.TRUE.toString());
                }
                if (remaining.remove(Integer.valueOf(3))) {
                    serializer.attribute("", "la_mt", Boolean.TRUE.toString());
                }
                if (remaining.remove(Integer.valueOf(0))) {
                    serializer.attribute("", "la_h", Boolean.TRUE.toString());
                }
                // Any value still left makes the call fail. For example, [1, 3] writes la and
                // la_mt, while [1, 1] leaves one 1 behind and throws, because each value is
                // removed only once.
                if (!remaining.isEmpty()) {
                    throw new RuntimeException("There are more timeframes than we save");
                }
            }
        }


        // The instrument key is built by WorkspaceInstrument.buildKey from the packed key's tag
        // and value; tscale is its index.
        String instrumentKey = WorkspaceInstrument.buildKey(ins.getTag(), ins.getValue());
        serializer.attribute("", "instr", instrumentKey);
    }

    public void startLayout()
            throws IOException
    {
        serializer.startTag("", "lay");
    }

    /**
     * Opens a view element with its id and height weight; endView closes it.
     */
    public void startView(int id, float weight)
            throws IOException
    {
        serializer.startTag("", "view");
        serializer.attribute("", "id", Integer.toString(id));
        serializer.attribute("", "h", Float.toString(weight));
    }

    /**
     * Writes one its element in a fixed order: the chart itself through the base writeChart, one
     * ct per chart type, the parent studies of each condition node, then the volume study if
     * asked, then the drawn lines. Returns the lines index from writeLines, or null when linesData
     * is null or empty.
     */
    public Map writeItems(Collection instList, String dk, NDChartField chartField, ChartLayout chartLayout, List<ChartSeriesBase> chartTypes, Map linesData, boolean isVolume)
            throws IOException
    {
        serializer.startTag("", "its");
        writeChart(dk, chartField, chartLayout.getCode(), chartLayout.getOutputNames(), chartLayout);
        for (int i = 0; i < chartTypes.size(); i++) {
            writeChartType(chartTypes.get(i));
        }

        Iterator it = instList.iterator();
        while(it.hasNext()) {
            // Every element of instList must be a ConditionNode, or the cast throws
            // ClassCastException.
            ConditionNode node = (ConditionNode) it.next();
            InterestSubscription ii = node.getSubscription();
            writeParentStudies(chartLayout.getCode(), ii.getMarket(), node);
        }

        // The volume study gets an empty st element, and its id goes into idMap so writeStudyRef
        // can point at it.
        if (isVolume) {
            int id = this.nextId();
            String key = VolProperty.STUDY_CODE;
            this.idMap.put(key, id);
            this.serializer.startTag("", "st");
            this.serializer.attribute("", "id", Integer.toString(id));
            this.serializer.attribute("", "cd", key);
            this.serializer.endTag("", "st");
        }

        Map indexMap = null;
        if (linesData != null && linesData.size() > 0) {
            indexMap = writeLines(linesData);
        }
        serializer.endTag("", "its");
        return indexMap;
    }

    public final int writeAnalysis(LineTradingAnalysis analysis)
            throws IOException
    {
        int id = nextId();
        serializer.startTag("", "analysis");
        // The attribute is written with the name "partener" as it stands. Readers of this XML must
        // use that exact name.
        serializer.attribute("", "partener", analysis.getAnalysisDetail().getNewsHeadline().getPartner());
        serializer.attribute("", "id", Integer.toString(id));
        if (analysis.getAnalysisDetail().getId() != null)
        {
            serializer.attribute("", "provider", analysis.getAnalysisDetail().getId());
        }
        // Called from writeLines only with auto-update on, so there the article id is not written.
        // It appears only when a caller passes an analysis that does not auto-update.
        if (!analysis.getAutoUpdate())
        {
            serializer.attribute("", "aid", Integer.toString(analysis.getAnalysisDetail().getNewsId().getArticleId()));
        }
        serializer.attribute("", "atf", Integer.toString(analysis.getAnalysisDetail().getNewsId().getTfCode()));
        serializer.attribute("", "ts", Integer.toString(analysis.getAnalysisDetail().getTimestamp()));
        serializer.endTag("", "analysis");
        return id;
    }

    /**
     * Writes a tln element with both end points, the price source and the stroke, and returns its
     * id. A SeriesLine gets an id but no element.
     */
    public final int writeTrendLine(Line line) throws IOException {
        int id = nextId();
        boolean hasAlert = line instanceof SeriesLine;
        if (!hasAlert) {
            Point p1 = line.L();
            Point p2 = line.N();
            serializer.startTag("", "tln");
            serializer.attribute("", "id", Integer.toString(id));
            serializer.attribute("", "x1", Double.toString(p1.c()));
            serializer.attribute("", "y1", Double.toString(p1.k()));
            serializer.attribute("", "x2", Double.toString(p2.c()));
            serializer.attribute("", "y2", Double.toString(p2.k()));
            serializer.attribute("", "tp", priceSourceName(line.U()));
            serializer.attribute("", "hasAlert", Boolean.toString(hasAlert));
            if (hasAlert) {
                serializer.attribute("", "alid", Integer.toString(line.id));
            }
            writeLineStroke(line.E());
            serializer.endTag("", "tln");
        }
        return id;
    }


    /**
     * Emits an it element whose ref holds an id given out earlier by nextId, tying an item list to
     * an element written elsewhere in the document.
     */
    public void writeRef(int ref)
            throws IOException
    {
        serializer.startTag("", "it");
        serializer.attribute("", "ref", Integer.toString(ref));
        serializer.endTag("", "it");
    }
}
