/*
 * Writes one trend line and one horizontal line with ChartViewXmlWriter inside a hand-built conf,
 * chart and its element, then parses the text with ConfigParser and checks that each line comes
 * back with its points, constructor argument and colour. The writer and parser share one
 * ChartStudies. The order of the startTag and endTag calls around writeLines must match the
 * nesting the parser reads, and finish must run before the text is taken from the writer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineHorizontal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Lines drawn on a chart are saved in the chart's XML and drawn again when the chart is loaded:
 * the writer's trend and horizontal lines are read back by the chart config parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChartLinesXmlRoundTripTest {

    @Test
    public void trendAndHorizontalLinesComeBackWithTheirPointsPriceSourceAndColour() throws Exception {
        // The constructor argument 3 must come back from U(), the r0 pair from L() and the s0 pair
        // from N().
        Line trend = new Line(3);            // drawn on closes
        trend.r0(10, 1.10);
        trend.s0(20, 1.25);
        trend.m0(0xFF00CC00);
        LineHorizontal level = new LineHorizontal(1);  // drawn on highs
        level.r0(0, 1.30);
        level.s0(0, 1.30);
        level.m0(0xFFCC0000);
        List<Line> drawn = new ArrayList<Line>();
        drawn.add(trend);
        drawn.add(level);
        // Key 0 holds the list of lines drawn on the chart.
        Map<Integer, List<Line>> lines = new HashMap<Integer, List<Line>>();
        lines.put(0, drawn);

        ChartStudies studies = new ChartStudies(false);
        ChartViewXmlWriter writer = new ChartViewXmlWriter(studies);
        // The enclosing tags and the chart attributes are written by hand before writeLines and
        // closed after it, so the lines land where the parser looks for them.
        writer.serializer.startTag("", "conf");
        writer.serializer.startTag("", "chart");
        writer.serializer.attribute("", "tscale", "60");
        writer.serializer.attribute("", "points", "200");
        writer.serializer.attribute("", "instr", "EURUSD");
        writer.serializer.startTag("", "its");
        // Element 0 of the result is a set of ids; two lines written give two ids.
        Set<?> ids = (Set<?>) writer.writeLines(lines).get(0);
        writer.serializer.endTag("", "its");
        writer.serializer.endTag("", "chart");
        writer.finish();
        assertEquals(2, ids.size());

        ChartSeries chart = new ConfigParser(null, null, studies).parseChart(writer.writer.toString());

        assertEquals(2, chart.getLineMap().size());
        Line trendBack = null;
        Line levelBack = null;
        // The line map gives no order, so the two lines are told apart by type, not by position.
        for (Object o : chart.getLineMap().values()) {
            if (o instanceof LineHorizontal) levelBack = (Line) o; else trendBack = (Line) o;
        }
        assertEquals(3, trendBack.U());
        assertEquals(10, trendBack.L().c(), 1e-9);
        assertEquals(1.10, trendBack.L().k(), 1e-9);
        assertEquals(20, trendBack.N().c(), 1e-9);
        assertEquals(1.25, trendBack.N().k(), 1e-9);
        assertEquals(0xFF00CC00, trendBack.E());
        // The horizontal line must come back as a LineHorizontal, not as a plain Line.
        assertTrue(levelBack instanceof LineHorizontal);
        assertEquals(1, levelBack.U());
        assertEquals(1.30, levelBack.L().k(), 1e-9);
        assertEquals(0xFFCC0000, levelBack.E());
    }
}
