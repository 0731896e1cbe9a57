/*
 * Rebuilds chart drawings from XML by registering SAX listeners on a plot element: trend lines,
 * Fibonacci tools, horizontal lines, text annotations, shapes, layout views and analysis
 * references all end up in the current BaseSeries. For lines, annotations and shapes, a start
 * listener builds the object, puts it in the chart's line map under the element's id, and keeps it
 * in currentLine. Nested listeners (pens, fonts, colors, percent levels, points) then change that
 * same object, and the matching end listener sets currentLine back to null. The bind methods must
 * register their listeners before parsing starts, and chart must already be set, as setChart does,
 * because every start listener uses it without a null check. sourceCode and fibonacciTypeCode turn
 * attribute strings into integer codes.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.StartElementListener;

import org.achartengine.model.Line;
import org.achartengine.model.LineAlert;
import org.achartengine.model.LineAlertFibonacci;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineHorizontal;
import org.achartengine.model.LineShape;
import org.achartengine.model.LineShapeArrow;
import org.achartengine.model.LineShapeEllipse;
import org.achartengine.model.LineShapeRectangle;
import org.achartengine.model.LineShapeTriangle;
import org.achartengine.model.Point;
import org.xml.sax.Attributes;

public abstract class FibonacciLineParser extends ChartSeriesXmlParser {

    public final MarketDataManager parserContext;
    /**
     * Series that receives every parsed object; start listeners dereference it directly, so it
     * must be assigned before any element fires.
     */
    public BaseSeries chart;
    /**
     * View whose it members are being collected; set by a view element's start and reset to null
     * at its end.
     */
    public WeightedKeySet grid;
    /**
     * Object built by the most recent top-level line, Fibonacci, annotation, horizontal or shape
     * element; nested listeners cast and modify it until the end listener clears it.
     */
    public Line currentLine;

    /**
     * The sized context and studies go to the base parser; only the market data manager is kept in
     * this class.
     */
    public FibonacciLineParser(MarketDataManager parserContext, Sized xmlParserContext, ChartStudies parserContext2) {
        super(xmlParserContext, parserContext2);
        this.parserContext = parserContext;
    }

    /**
     * Shape kind comes from "tp" and the price source from "dg". An unknown kind yields a null
     * shape, which is not stored in the line map.
     */
    public final Line parseShapeLine(Attributes attributes) {

        String shapeType = attributes.getValue("tp");
        String selectedPrice = attributes.getValue("dg");
        // An absent or unrecognized dg gives code -1, which is still passed to the shape
        // constructor.
        int type = sourceCode(selectedPrice);
        return createShape(shapeType, type);
    }

    /**
     * Builds a plain or alert line from x1, y1, x2, y2 and the tp price source; all four
     * coordinates are required, since Double.parseDouble throws NullPointerException on a missing
     * value and NumberFormatException on bad text.
     */
    public final Line parseLine(Attributes attributes) {
        Line result;
        double x1 = Double.parseDouble(attributes.getValue("x1"));
        double y1 = Double.parseDouble(attributes.getValue("y1"));
        double x2 = Double.parseDouble(attributes.getValue("x2"));
        double y2 = Double.parseDouble(attributes.getValue("y2"));
        // Boolean.parseBoolean yields false for null or any text other than true (ignoring case),
        // so a missing hasAlert means no alert.
        boolean hasAlert = Boolean.parseBoolean(attributes.getValue("hasAlert"));
        String selectedPrice = attributes.getValue("tp");

        int type = sourceCode(selectedPrice);

        // An alert line needs hasAlert true and an alid; with hasAlert but no alid, a plain Line
        // is built instead.
        if (hasAlert && attributes.getValue("alid") != null) {
            LineAlert lineAlert = new LineAlert();
            // LineAlert is built with no arguments, so the source code is handed over through v0
            // instead of through the constructor as with Line.
            lineAlert.v0(type);
            lineAlert.o0(Integer.parseInt(attributes.getValue("alid")));
            result = lineAlert;
        } else {
            result = new Line(type);
        }

        // Both branches receive the same two coordinate pairs, (x1, y1) first and then (x2, y2).
        result.r0(x1, y1);
        result.s0(x2, y2);
        return result;
    }

    /**
     * Wires the txt element and its cfls and fnt children. The annotation is created in txt's
     * start listener, and the children cast currentLine to LineAnnotation; this cast holds because
     * those children are only reported inside txt.
     */
    public final void bindTextAnnotation(Element plot) {


        Element txtAnnodation = plot.getChild("txt");
        txtAnnodation.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // id, x and y are required numbers; msg may be absent and is then passed on as
                // null.
                int i = Integer.parseInt(attributes.getValue("id"));
                double x1 = Double.parseDouble(attributes.getValue("x"));
                double y1 = Double.parseDouble(attributes.getValue("y"));
                String message = attributes.getValue("msg");

                currentLine = new LineAnnotation();

                // Both calls get the same (x, y), because the XML gives an annotation only one
                // position.
                currentLine.r0(x1, y1);

                currentLine.s0(x1, y1);

                ((LineAnnotation) currentLine).D0(message);
                chart.getLineMap().put(i, currentLine);

            }

        });
        txtAnnodation.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Cleared at the closing txt, so the next element starts with no current object.
                currentLine = null;
            }
        });

        Element cfls = txtAnnodation.getChild("cfls");
        cfls.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // clr and cfl both go through ArgbColorUtils.parseColor before reaching the
                // annotation.
                String textColor = attributes.getValue("clr");
                String bgColor = attributes.getValue("cfl");
                ((LineAnnotation) currentLine).E0(ArgbColorUtils.parseColor(textColor));
                ((LineAnnotation) currentLine).B0(ArgbColorUtils.parseColor(bgColor));
            }
        });
        Element fnt = txtAnnodation.getChild("fnt");
        fnt.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String fontName = attributes.getValue("nam");
                // sz must be an integer string; a decimal size such as 10.5 makes Integer.parseInt
                // throw.
                String fontSize = attributes.getValue("sz");
                ((LineAnnotation) currentLine).C0(fontName);
                ((LineAnnotation) currentLine).F0(Integer.parseInt(fontSize));
            }
        });
    }

    /**
     * Wires fbln and its children: percents/p level entries, an lnp pen, and a nested tln whose
     * geometry and source code are copied onto the Fibonacci object, with its own lnp. Everything
     * nested under fbln acts on the object its start listener created.
     */
    public final void bindFibonacci(Element plot) {
        Element fbln = plot.getChild("fbln");

        fbln.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                int id = Integer.parseInt(attributes.getValue("id"));
                // An unknown or missing tp gives -1, which is still passed to the constructor.
                int fiboType = fibonacciTypeCode(attributes.getValue("tp"));
                boolean hasAlert = Boolean.parseBoolean(attributes.getValue("hasAlert"));
                boolean expandFiboLeft = Boolean.parseBoolean(attributes.getValue("expandLeft"));
                boolean expandFiboRight = Boolean.parseBoolean(attributes.getValue("expandRight"));
                boolean showFiboValues = Boolean.parseBoolean(attributes.getValue("showValues"));
                boolean showFiboPercents = Boolean.parseBoolean(attributes.getValue("showPercents"));

                // When hasAlert is set, the alert subclass is used even without an alid; parseLine
                // falls back to a plain line in that case.
                if (!hasAlert) {
                    currentLine = new LineFibonacci(fiboType, null);
                } else {
                    LineAlertFibonacci fibonacci = new LineAlertFibonacci(fiboType, null);
                    if (attributes.getValue("alid") != null) {
                        fibonacci.o0(Integer.parseInt(attributes.getValue("alid")));
                    }
                    currentLine = fibonacci;
                }

                ((LineFibonacci) currentLine).K0(showFiboPercents);
                ((LineFibonacci) currentLine).L0(showFiboValues);
                ((LineFibonacci) currentLine).I0(expandFiboLeft);
                ((LineFibonacci) currentLine).J0(expandFiboRight);

                // The object is stored before its children are read; the children then fill in
                // that same stored object through currentLine.
                chart.getLineMap().put(id, currentLine);

            }
        });
        fbln.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                currentLine = null;
            }
        });
        Element percents = fbln.getChild("percents");
        Element cell = percents.getChild("p");
        cell.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each p element passes its val and vis to the Fibonacci object in document order;
                // val must be numeric.
                double value = Double.parseDouble(attributes.getValue("val"));
                boolean show = Boolean.parseBoolean(attributes.getValue("vis"));
                ((LineFibonacci) currentLine).w0(value, show);
            }
        });
        Element lnp = fbln.getChild("lnp");
        lnp.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {

                // This pen belongs directly to fbln, and its stk color goes to H0.
                String color = attributes.getValue("stk");
                ((LineFibonacci) currentLine).H0(ArgbColorUtils.parseColor(color));
            }
        });
        Element line = fbln.getChild("tln");
        line.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // parseLine is used only for its coordinate and tp parsing; the temporary Line is
                // dropped after its two Points and its U() value are copied. No id is needed on
                // this tln because parseLine reads none.
                Line line = parseLine(attributes);
                Point p1 = line.L(), p2 = line.N();
                LineFibonacci fibonacci = (LineFibonacci) currentLine;
                fibonacci.v0(line.U());
                fibonacci.r0(p1.c(), p1.k());
                fibonacci.s0(p2.c(), p2.k());
            }
        });
        // This lnp is nested under tln, so it is a different element from the fbln-level lnp and
        // its color goes to m0 instead of H0.
        Element linePen = line.getChild("lnp");
        linePen.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String color = attributes.getValue("stk");
                currentLine.m0(ArgbColorUtils.parseColor(color));
            }
        });
    }

    /**
     * A horizontal line is given only by y: both coordinate pairs use x 0 and that y, and tp
     * supplies the source code.
     */
    public final void bindHorizontal(Element plot) {
        Element hln = plot.getChild("hln");
        hln.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                int id = Integer.parseInt(attributes.getValue("id"));
                double y = Double.parseDouble(attributes.getValue("y"));
                String selectedPrice = attributes.getValue("tp");
                int type = sourceCode(selectedPrice);
                currentLine = new LineHorizontal(type);

                currentLine.r0(0, y);

                currentLine.s0(0, y);

                chart.getLineMap().put(id, currentLine);

            }

        });
        hln.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                currentLine = null;
            }
        });

        Element linePen = hln.getChild("lnp");
        linePen.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String color = attributes.getValue("stk");
                // No null check is needed, since hln's start listener always sets currentLine
                // before this child can fire.
                currentLine.m0(ArgbColorUtils.parseColor(color));
            }
        });

    }

    /**
     * Builds layout views from lay/view: each view gets an id and the h value, is appended to the
     * chart's views, and collects the ref of each nested it element through grid until the view
     * ends.
     */
    public final void bindView(Element plot) {
        Element lay = plot.getChild("lay");
        Element viewElement = lay.getChild("view");
        viewElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String s = attributes.getValue("id");
                // Only id is optional: a missing id becomes 0, while a missing h makes parseDouble
                // throw.
                int id = Integer.parseInt(s == null ? "0" : s);
                double h = Double.parseDouble(attributes.getValue("h"));
                grid = new WeightedKeySet(id, h);

                chart.getViews().add(grid);
            }
        });
        viewElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                grid = null;
            }
        });
        Element it = viewElement.getChild("it");
        it.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                int id = Integer.parseInt(attributes.getValue("ref"));
                // grid is set here because it elements are children of view, whose start listener
                // assigned it.
                grid.addMember(id);
            }
        });

    }

    /**
     * Here the nested listeners check currentLine for null, because parseShapeLine returns null
     * for an unrecognized tp; such a shape is not stored, and its pen and points are skipped.
     */
    public final void bindShape(Element element) {
        Element shapeElement = element.getChild("shape");
        shapeElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                int id = Integer.parseInt(attributes.getValue("id"));
                currentLine = parseShapeLine(attributes);
                if (currentLine != null) {
                    chart.getLineMap().put(id, currentLine);
                }
            }
        });
        shapeElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                currentLine = null;
            }
        });
        Element linePen = shapeElement.getChild("lnp");
        linePen.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (currentLine == null) {
                    return;
                }
                String color = attributes.getValue("stk");
                currentLine.m0(ArgbColorUtils.parseColor(color));
            }
        });
        Element point = shapeElement.getChild("point");
        point.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // x, y and t are parsed before the null check, so a malformed number throws even
                // for a skipped shape.
                double x = Double.parseDouble(attributes.getValue("x"));
                double y = Double.parseDouble(attributes.getValue("y"));
                double t = Double.parseDouble(attributes.getValue("t"));
                if (currentLine == null) {
                    return;
                }
                ((LineShape) currentLine).w0(x, y);
            }
        });
    }

    /**
     * Each analysis element becomes an AnalysisReference added to the chart; it has no nested
     * listeners and does not touch currentLine.
     */
    public final void bindAnalysis(Element plot) {

        Element analysisElement = plot.getChild("analysis");
        analysisElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {

                // The partner name is read from the attribute spelled partener.
                String partnerName = attributes.getValue("partener");
                String provider = attributes.getValue("provider");
                int id = Integer.parseInt(attributes.getValue("id"));
                int atf = Integer.parseInt(attributes.getValue("atf"));
                String aid = attributes.getValue("aid");
                String ts = attributes.getValue("ts");
                // aid defaults to 0 when absent; ts is left unset instead of defaulted, and id and
                // atf are required.
                int analysisId = aid != null ? Integer.parseInt(aid) : 0;

                AnalysisReference analysis = new AnalysisReference();
                if (ts != null) {
                    analysis.setTimestamp(Integer.parseInt(ts));
                }

                analysis.setId(id);
                analysis.setAid(analysisId);
                analysis.setAtf(atf);
                analysis.setPartner(partnerName);
                analysis.setProvider(provider);

                chart.addAnalysis(analysis);
            }
        });
    }

    /**
     * A top-level tln becomes a plain or alert line through parseLine and is stored under its id;
     * its lnp child passes the stk color to that line.
     */
    public final void bindTrendLine(Element element) {
        Element tln = element.getChild("tln");
        tln.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                int id = Integer.parseInt(attributes.getValue("id"));
                currentLine = parseLine(attributes);
                chart.getLineMap().put(id, currentLine);
            }
        });
        tln.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                currentLine = null;
            }
        });
        Element linePen = tln.getChild("lnp");
        linePen.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String color = attributes.getValue("stk");
                currentLine.m0(ArgbColorUtils.parseColor(color));
            }
        });
    }

    /**
     * Maps rect, elp, trg and arw to the four shape classes; any other value returns null. equals
     * is called on the literal, so a null shapeType returns null without throwing.
     */
    public final LineShape createShape(String shapeType, int type) {
        LineShape lineShape = null;
        if ("rect".equals(shapeType)) {
            lineShape = new LineShapeRectangle(type);
        } else if ("elp".equals(shapeType)) {
            lineShape = new LineShapeEllipse(type);
        } else if ("trg".equals(shapeType)) {
            lineShape = new LineShapeTriangle(type);
        } else if ("arw".equals(shapeType)) {
            lineShape = new LineShapeArrow(type);
        }
        return lineShape;
    }

    /**
     * Example: tp "arcs" gives 9, while an unlisted or null value gives -1; matching is
     * case-sensitive.
     */
    public static int fibonacciTypeCode(String type) {
        int fibonacciType = -1;
        if ("fans".equals(type)) {
            fibonacciType = 6;
        } else if ("retracements".equals(type)) {
            fibonacciType = 7;
        } else if ("extensions".equals(type)) {
            fibonacciType = 8;
        } else if ("arcs".equals(type)) {
            fibonacciType = 9;
        } else if ("timezones".equals(type)) {
            fibonacciType = 10;
        }
        return fibonacciType;
    }

    /**
     * Points the parser at a new series and drops any grid or currentLine left from an earlier
     * parse before passing the series to the base class.
     */
    public final void setChart(BaseSeries parseChart) {
        this.chart = parseChart;
        this.grid = null;
        this.currentLine = null;
        super.setChartContext(parseChart);
    }

    /**
     * Example: "high" gives 1 and "low" gives 0, so 0 is a valid code and only -1 marks an unknown
     * or missing value; matching is case-sensitive.
     */
    public static int sourceCode(String source) {
        int selectedPrice = -1;
        if ("close".equals(source)) {
            selectedPrice = 3;
        } else if ("highLow".equals(source)) {
            selectedPrice = 11;
        } else if ("freeHand".equals(source)) {
            selectedPrice = 4;
        } else if ("high".equals(source)) {
            selectedPrice = 1;
        } else if ("low".equals(source)) {
            selectedPrice = 0;
        }
        return selectedPrice;
    }
}
