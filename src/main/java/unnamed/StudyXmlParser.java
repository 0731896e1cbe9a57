/*
 * Builds ChartStudies from chart XML using Android SAX element listeners. A subclass supplies the
 * element tree through createRootElement. parseStream and parseString each build a new tree and
 * return the defaults object given to the constructor, which the callbacks fill. study, set by
 * setChart and cleared by onChartEnd, receives plot sources, while studyProperties, which this
 * class only reads, receives series and parameter values. Each callback does nothing while its
 * cursor is null, and Fibonacci line elements use a third cursor, currentFeed.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.veldefen.atas.framework.markets.StudiesRepository;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Chart xml reader
 */
public abstract class StudyXmlParser extends ChartXmlReader {
    /**
     * Source of the study properties
     */
    public final StudiesRepository repository;

    /**
     * The parameter and series callbacks below check this first; while it is null their values are
     * silently dropped.
     */
    public StudySeriesManager studyProperties;
    public ChartSeriesDefinition study;
    /**
     * Replaced at each fbln start, then filled by the nested tln, lnp and p listeners; it keeps
     * pointing at the last line after that element ends.
     */
    public FibonacciLineItem currentFeed;

    public StudyXmlParser(ChartStudies defaults, StudiesRepository studyRepo) {
        super(defaults);
        this.repository = studyRepo;
    }

    @Override
    public final void onChartEnd() {
        // Clearing study makes later plot callbacks no-ops until setChart is called again.
        study = null;
    }

    @Override
    public StudyProperty findStudy(String code) {
        return repository.getStudyProperty(code);
    }

    @Override
    public final Double findNumericValue(String code) {
        if (studyProperties == null) {
            return null;
        }
        // A name with no custom value yields null, the same as having no current properties.
        ValueEntry sp = studyProperties.getCustomValue(code);

        if (sp != null) {
            return sp.getValue();
        }
        return null;
    }

    @Override
    public final StudyProperty currentStudy() {
        return studyProperties == null ? null : studyProperties.getStudy();
    }

    @Override
    public void setCandleStyle(CandleStickStudyDescriptor candleStyle) {
        if (study != null) {
            study.setSource(candleStyle);
        }
    }

    @Override
    public void setHighLowPlot(HighLowPlot highLowPlot) {
        if (study != null) {
            study.setSource(highLowPlot);
        }
    }

    @Override
    public void setChart(ChartSeriesDefinition chart) {
        // The assignment inside the condition means a null chart also clears the current study; a
        // non-null one is also registered with defaults.
        if ((this.study = chart) != null) {
            defaults.addChart(chart);
        }
    }

    @Override
    public void addSeriesRef(StudyPlotAdapter ref) {
        if (study != null) {
            study.setSource(ref);
        }
    }

    @Override
    public void setLineColor(int i, String color) {
        // Requires the current source to be a StudyPlotAdapter, as set by addSeriesRef; any other
        // source type throws ClassCastException.
        if (study != null) {
            ((StudyPlotAdapter)study.getSource()).getStudy().getSeriesSource().setColor(i, color);
        }
    }

    @Override
    public final void setOhlcPlot(OhlcPlot component) {
        if (study != null) {
            study.setSource(component);
        }
    }

    @Override
    public void setLineSymbol(ResultFactory rf, boolean from) {
        // Same precondition as setLineColor: the current source must be a StudyPlotAdapter.
        if (study != null) {
            ((StudyPlotAdapter)study.getSource()).addSeries(rf, from);
        }
    }

    @Override
    public void addDoubleRef(PairedSeriesChartType ref) {
        if (studyProperties!=null) {
            // The series-adding callbacks all go through replaceSeries; the color callbacks work
            // on getLastSeries.
            studyProperties.replaceSeries(ref);
        }
    }

    @Override
    public void addSingleRef(StudyBinding ref) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(ref);
        }
    }

    @Override
    public void setArpColor(int colorType, String color) {
        if (studyProperties != null) {
            ChartType series = studyProperties.getLastSeries();
            // instanceof already rejects null, so the extra null tests change nothing. Each series
            // kind reaches its color state by a different path, and other kinds are ignored.
            if (series!=null && series instanceof StudyBinding) {
                ((StudyBinding) series).getFactory().getState().setColor(colorType, color);
            } else if (series!=null && series instanceof PairedSeriesChartType) {
                ((PairedSeriesChartType) series).getState().getState().setColor(colorType, color);
            } else if (series!=null && series instanceof InstrumentSeriesFactory) {
                ((InstrumentSeriesFactory) series).getIndicator().getState().setColor(colorType, color);
            }
        }
    }

    @Override
    public void addPairRef(InstrumentSeriesFactory ref) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(ref);
        }
    }

    @Override
    public void setBarp(HistogramSeries barpOut) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(barpOut);
        }
    }

    @Override
    public void setBarpColor(int colorType, String color) {
        if (studyProperties != null) {
            ChartType series = studyProperties.getLastSeries();
            // Bar colors apply only when the last series is a HistogramSeries, through its
            // barColors field.
            if (series!=null && series instanceof HistogramSeries) {
                ((HistogramSeries) series).barColors.setColor(colorType, color);
            }
        }
    }

    @Override
    public void setCandleStyleSeries(CandleStickStudyDescriptor candleRef) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(candleRef);
        }
    }

    @Override
    public void addComputedRef(NamedSeriesSource ref) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(ref);
        }
    }

    @Override
    public void addValueRef(StudyPlotAdapter ref) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(ref);
        }
    }

    @Override
    public void setStudyLineColor(int colorType, String color) {
        if (studyProperties!=null) {
            ChartType b = studyProperties.getLastSeries();
            // Only StudyPlotAdapter series take study line colors.
            if (b!=null && b instanceof StudyPlotAdapter) {
                ((StudyPlotAdapter)b).getStudy().getSeriesSource().setColor(colorType, color);
            }
        }
    }

    @Override
    public void addPatternRef(IndicatorSeries model) {
        if (studyProperties!=null) {
            studyProperties.replaceSeries(model);
        }
    }

    @Override
    public void setStudyLineSymbol(ResultFactory rf, boolean from) {
        // The last series must be a StudyPlotAdapter, as added by addValueRef; otherwise the cast
        // throws ClassCastException, and a null last series gives NullPointerException.
        if (studyProperties != null) {
            ((StudyPlotAdapter) studyProperties.getLastSeries()).addSeries(rf, from);
        }
    }

    @Override
    public void setBoolParam(String name, boolean val) {
        // Parameters arriving while no study properties are current are dropped.
        if (studyProperties == null) {
            return;
        }
        studyProperties.putBoolean(name, val);
    }

    @Override
    public void setDoubleParam(String name, double val) {
        if (studyProperties == null) {
            return;
        }
        studyProperties.putDouble(name, val);
    }

    @Override
    public void setIntParam(String name, int val) {
        if (studyProperties == null) {
            return;
        }
        studyProperties.putInt(name, val);
    }

    @Override
    public final void setNamedLevel(String name, ValueEntry level) {
        if (studyProperties!=null) {
            studyProperties.putCustomValue(name, level);
        }
    }

    @Override
    public void setObjectParam(String name, Object val) {
        if (studyProperties == null) {
            return;
        }
        studyProperties.putObject(name, val);
    }

    @Override
    public void setStringParam(String name, String val) {
        if (studyProperties == null) {
            return;
        }
        studyProperties.putString(name, val);
    }

    public abstract RootElement createRootElement();

    /**
     * Registers listeners for the line children of a Fibonacci element. tln sets the line type, a
     * direct lnp child's stk is parsed as a color and passed to setLineWidth, and an lnp under tln
     * sets the plot color. All three write to currentFeed, so they only take effect after an fbln
     * start has created it.
     */
    public final void parseLineNodes(Element el) {
        Element tln = el.getChild("tln");
        tln.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String type = attributes.getValue("tp");
                if (currentFeed != null) {
                    currentFeed.setTlnType(type);
                }
            }
        });

        Element lineChild = el.getChild("lnp");
        lineChild.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String strk = attributes.getValue("stk");
                // A missing stk attribute is ignored rather than parsed.
                if (currentFeed != null && strk != null) {
                    currentFeed.setLineWidth(ArgbColorUtils.parseColor(strk));
                }
            }
        });

        Element tlnLine = tln.getChild("lnp");
        tlnLine.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String stkc = attributes.getValue("stk");
                if (currentFeed != null && stkc != null) {
                    currentFeed.setLinePlotColor(ArgbColorUtils.parseColor(stkc));
                }
            }
        });
    }

    public final void parsePointNodes(Element el) {
        Element pcts = el.getChild("pcts");
        Element p = pcts.getChild("p");
        p.setStartElementListener(new StartElementListener() {
            public void start(Attributes aElement) {
                String value = aElement.getValue("val");
                String visible = aElement.getValue("vis");
                // Parsing happens before the currentFeed check. A missing or non-numeric val
                // throws, while a missing or non-"true" vis becomes false.
                double val = Double.parseDouble(value);
                boolean vis = Boolean.parseBoolean(visible);
                if (currentFeed != null) {
                    currentFeed.addPoint(new FibonacciPoint(val, vis));
                }
            }
        });
    }

    public final void parseFibNodes(Element el) {

        Element f = el.getChild("fbln");
        f.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                currentFeed = null;
                String type = attributes.getValue("tp");
                String el = attributes.getValue("expl");
                String er = attributes.getValue("expr");
                String sl = attributes.getValue("shv");
                String st = attributes.getValue("shp");
                // A missing or non-"true" flag attribute parses as false.
                boolean shv = Boolean.parseBoolean(sl);
                boolean shp = Boolean.parseBoolean(st);
                boolean expl = Boolean.parseBoolean(el);
                boolean expr = Boolean.parseBoolean(er);
                currentFeed = new FibonacciLineItem(type, expl, expr, shv, shp);
                // The line is added to defaults as soon as it is created, so points and style
                // filled in later show up in the returned ChartStudies through the same object.
                defaults.addSeries(currentFeed);
            }
        });
        // The nested listeners hang off the fbln element, so they fire only for tln, lnp and
        // pcts/p elements inside an fbln.
        parseLineNodes(f);
        parsePointNodes(f);
    }

    /**
     * Loads the chart up from the stream.
     * 
     * @param fs stream to load from
     * @return the parsed chart studies
     * @throws IOException error reading
     * @throws SAXException error parsing XML
     */
    public final ChartStudies parseStream(InputStream fs) throws IOException, SAXException {
        // A new element tree is built per call, but results accumulate into the same defaults
        // object across calls.
        RootElement root = createRootElement();
        // The stream is decoded as UTF-8.
        Xml.parse(fs, Xml.Encoding.UTF_8, root.getContentHandler());

        return defaults;
    }

    public final ChartStudies parseString(String xml) throws SAXException {
        RootElement root = createRootElement();
        // The string variant needs no encoding and declares no IOException.
        Xml.parse(xml, root.getContentHandler());

        return defaults;
    }
}
