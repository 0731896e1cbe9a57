/*
 * Turns chart XML into series and study objects through android.sax listeners. parseXml clears the
 * target OrderItemsHolder, builds the element tree from the subclass's createRootElement and
 * streams the text through Xml.parse. Two cursors carry state between callbacks: currentSeries
 * takes plot sources and line settings until onChartEnd, and currentStudy, opened and closed by
 * the st element in parseStudy, takes parameters, inputs and outputs. Series definitions go to the
 * holder's items list and study instances to its extra items list. The series and study callbacks
 * skip their work when their cursor is null, so content under an unknown study or outside a chart
 * is dropped.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class ChartSeriesXmlParser extends ChartXmlReader {
    /**
     * Target lists for a parse; it must be set through setChartContext before parseXml, which
     * clears its lists.
     */
    public OrderItemsHolder chartContext;
    public ChartSeriesDefinition currentSeries;
    public StudyInstance currentStudy;
    public final Sized settings;

    public ChartSeriesXmlParser(Sized settings, ChartStudies provider) {
        super(provider);
        this.settings = settings;
    }

    /**
     * These static accessors let the anonymous SAX listeners in parseInputs and parseStudy read
     * and replace the cursor fields.
     */
    public static StudyInstance getCurrentStudy(ChartSeriesXmlParser parser) {
        return parser.currentStudy;
    }

    public static OrderItemsHolder getChartContext(ChartSeriesXmlParser parser) {
        return parser.chartContext;
    }

    public static void setCurrentStudy(ChartSeriesXmlParser parser, StudyInstance study) {
        parser.currentStudy = study;
    }

    public abstract RootElement createRootElement();

    /**
     * Runs one parse on the calling thread. Both lists are cleared first, so the holder only holds
     * what this source produced, and both cursors are reset so state from an earlier or aborted
     * parse cannot leak in. A SAXException from malformed text propagates, and by then the lists
     * may already be partly filled.
     */
    public final void parseXml(String source) throws SAXException {
        chartContext.getExtraItems().clear();
        chartContext.getItems().clear();
        currentStudy = null;
        currentSeries = null;

        RootElement root = createRootElement();
        Xml.parse(source, root.getContentHandler());
    }

    @Override
    public final void onChartEnd() {
        // The chart's source is initialized against defaults before the cursor is dropped, so
        // later series callbacks are ignored until the next setChart.
        if (currentSeries != null && currentSeries.getSource() != null) {
            currentSeries.getSource().initialize(null, null, defaults);
        }
        currentSeries = null;
    }

    /**
     * Switching holders drops both cursors, so no callback can write into objects of the old
     * holder.
     */
    public final void setChartContext(OrderItemsHolder ctx) {
        chartContext = ctx;
        currentSeries = null;
        currentStudy = null;
    }

    @Override
    public final StudyProperty findStudy(String studyCode) {
        // The chart found for the code is cast to HeikinAshiStudy, so the code must name one; its
        // options are returned.
        return ((HeikinAshiStudy) defaults.findChartByCode(studyCode)).getOptions();
    }

    /**
     * Returns null for an unknown code; parseStudy relies on that to skip the whole st element.
     */
    public StudySeriesManager findStudy2(String code) {
        return defaults.findStudyByCode(code);
    }

    @Override
    public Double findNumericValue(String string) {
        // Reads a named level stored by setNamedLevel; null when no study is open or the name was
        // never set.
        if (currentStudy == null) {
            return null;
        }
        return currentStudy.getDoubleValue(string);
    }

    @Override
    public StudyProperty currentStudy() {
        // Resolves the open study's code against defaults on each call instead of caching the
        // manager; null if no study is open or the code is unknown.
        if (currentStudy == null) {
            return null;
        }
        StudySeriesManager manager = defaults.findStudyByCode(currentStudy.getCode());
        return manager != null ? manager.getStudy() : null;
    }

    @Override
    public void setCandleStyle(CandleStickStudyDescriptor cs) {
        // The plot-source setters (this one, setHighLowPlot, addSeriesRef and setOhlcPlot) replace
        // the current series' source, so the last one in the XML wins.
        if (currentSeries != null) {
            currentSeries.setSource(cs);
        }
    }

    @Override
    public void setHighLowPlot(HighLowPlot hl) {
        if (currentSeries != null) {
            currentSeries.setSource(hl);
        }
    }

    @Override
    public final void setChart(ChartSeriesDefinition chart) {
        // A null chart clears the cursor without adding anything; a non-null one is appended to
        // items in document order.
        currentSeries = chart;
        if (currentSeries != null) {
            chartContext.getItems().add(currentSeries);
        }
    }

    @Override
    public void addSeriesRef(StudyPlotAdapter instance) {
        if (currentSeries != null) {
            currentSeries.setSource(instance);
        }
    }

    @Override
    public void setLineColor(int index, String color) {
        if (currentSeries != null) {
            // The source must already be a StudyPlotAdapter, set by addSeriesRef, because the cast
            // is unchecked.
            StudyPlotAdapter inst = (StudyPlotAdapter) currentSeries.getSource();
            inst.getStudy().getSeriesSource().setColor(index, color);
        }
    }

    @Override
    public void setOhlcPlot(OhlcPlot instance) {
        if (currentSeries != null) {
            currentSeries.setSource(instance);
        }
    }

    @Override
    public void setLineSymbol(ResultFactory symbol, boolean isOverlay) {
        if (currentSeries != null) {
            // As in setLineColor, the source must be a StudyPlotAdapter; the symbol is added with
            // its overlay flag.
            StudyPlotAdapter inst = (StudyPlotAdapter) currentSeries.getSource();
            inst.addSeries(symbol, isOverlay);
        }
    }

    @Override
    public void addDoubleRef(PairedSeriesChartType s) {
        // Output adders such as this one append to the open study in document order, which is what
        // getLastOutput and the colour setters read back.
        if (currentStudy != null) {
            currentStudy.addOutput(s);
        }
    }

    @Override
    public void addSingleRef(StudyBinding s) {
        if (currentStudy != null) {
            currentStudy.addOutput(s);
        }
    }

    @Override
    public void setArpColor(int index, String color) {
        if (currentStudy != null) {
            // Colours go to the most recently added output; if there is no output or it is of
            // another type, the colour is not applied.
            ChartType source = currentStudy.getLastOutput();
            if (source != null && source instanceof StudyBinding) {
                StudyBinding instance = (StudyBinding) source;
                instance.getFactory().getState().setColor(index, color);
            } else if (source != null && source instanceof PairedSeriesChartType) {
                PairedSeriesChartType instance = (PairedSeriesChartType) source;
                instance.getState().getState().setColor(index, color);
            } else if (source != null && source instanceof InstrumentSeriesFactory) {
                InstrumentSeriesFactory instance = (InstrumentSeriesFactory) source;
                instance.getIndicator().getState().setColor(index, color);
            }
        }
    }

    @Override
    public void addPairRef(InstrumentSeriesFactory item) {
        if (currentStudy != null) {
            currentStudy.addOutput(item);
        }
    }

    @Override
    public void setBarp(HistogramSeries bar) {
        if (currentStudy != null) {
            currentStudy.addOutput(bar);
        }
    }

    @Override
    public void setBarpColor(int index, String color) {
        // Only a HistogramSeries output takes bar colours.
        if (currentStudy != null) {
            ChartType source = currentStudy.getLastOutput();
            if (source != null && source instanceof HistogramSeries) {
                HistogramSeries instance = (HistogramSeries) source;
                instance.barColors.setColor(index, color);
            }
        }
    }

    @Override
    public void setCandleStyleSeries(CandleStickStudyDescriptor cs) {
        if (currentStudy != null) {
            currentStudy.addOutput(cs);
        }
    }

    @Override
    public void addComputedRef(NamedSeriesSource s) {
        if (currentStudy != null) {
            currentStudy.addOutput(s);
        }
    }

    @Override
    public void addValueRef(StudyPlotAdapter plot) {
        if (currentStudy != null) {
            currentStudy.addOutput(plot);
        }
    }

    @Override
    public void setStudyLineColor(int index, String color) {
        if (currentStudy != null) {
            // StudyPlotAdapter and NamedSeriesSource keep their line colours in different places;
            // any other last output is ignored.
            ChartType source = currentStudy.getLastOutput();
            if (source != null && source instanceof StudyPlotAdapter) {
                StudyPlotAdapter instance = (StudyPlotAdapter) source;
                instance.getStudy().getSeriesSource().setColor(index, color);
            } else if (source != null && source instanceof NamedSeriesSource) {
                NamedSeriesSource instance = (NamedSeriesSource) source;
                instance.chartSource.getSeriesSource().setColor(index, color);
            }
        }
    }

    @Override
    public void addPatternRef(IndicatorSeries s) {
        if (currentStudy != null) {
            currentStudy.addOutput(s);
        }
    }

    @Override
    public void setStudyLineSymbol(ResultFactory symbol, boolean isOverlay) {
        if (currentStudy != null) {
            // The last output must exist and be a StudyPlotAdapter, since the cast is unchecked.
            StudyPlotAdapter inst = (StudyPlotAdapter) currentStudy.getLastOutput();
            inst.addSeries(symbol, isOverlay);
        }
    }

    @Override
    public void setBoolParam(String code, boolean value) {
        // Typed parameter setters store into the matching map of the open study; the same code set
        // twice keeps the later value.
        if (currentStudy == null) return;
        currentStudy.putBoolean(code, value);
    }

    @Override
    public void setDoubleParam(String code, double value) {
        if (currentStudy == null) return;
        currentStudy.putDouble(code, value);
    }

    @Override
    public void setIntParam(String code, int value) {
        if (currentStudy == null) return;
        currentStudy.putInt(code, value);
    }

    @Override
    public void setNamedLevel(String name, ValueEntry entry) {
        if (currentStudy != null) {
            // Named levels are stored as ValueEntry objects and read back by findNumericValue.
            currentStudy.putValue(name, entry);
        }
    }

    @Override
    public void setObjectParam(String code, Object source) {
        if (currentStudy == null) return;
        currentStudy.putObject(code, source);
    }

    @Override
    public void setStringParam(String code, String value) {
        if (currentStudy == null) return;
        currentStudy.putString(code, value);
    }

    public final void parseInputs(Element parent)
    {
        // Binds the s children of in; each one yields an InputDef appended to the open study in
        // document order.
        Element inputsElement = parent.getChild("in");
        inputsElement.getChild("s").setStartElementListener(new StartElementListener()
                               {
                                   @Override
                                   public void start(Attributes attributes)
                                   {
                                       // No open study means the enclosing st was skipped, so its
                                       // inputs are dropped too.
                                       if (ChartSeriesXmlParser.getCurrentStudy(ChartSeriesXmlParser.this) == null)
                                           return;
                                       // ref goes through Integer.parseInt, so a missing or
                                       // non-numeric value throws NumberFormatException and aborts
                                       // the parse.
                                       int index2 = Integer.parseInt(attributes.getValue("ref"));
                                       String inputCode = attributes.getValue("icd");
                                       String outputCode = attributes.getValue("ocd");
                                       InputDef inputDef = new InputDef(index2, inputCode, outputCode);
                                       ChartSeriesXmlParser.getCurrentStudy(ChartSeriesXmlParser.this).addInputDef(inputDef);
                                   }
                               }

        );
    }

    public final void parseStudy(Element chartElement)
    {
        Element studyElement = chartElement.getChild("st");
        studyElement.setStartElementListener(new StartElementListener()
                             {
                                 @Override
                                 public void start(Attributes attributes)
                                 {
                                     // The cursor is cleared first, so an unknown code leaves it
                                     // null and every nested callback does nothing until the end
                                     // listener runs.
                                     ChartSeriesXmlParser.setCurrentStudy(ChartSeriesXmlParser.this, null);
                                     String code = attributes.getValue("cd");
                                     StudySeriesManager inst = ChartSeriesXmlParser.this.findStudy2(code);
                                     if (inst == null)
                                         return;
                                     // The id attribute becomes the instance index: cd=X with id=3
                                     // gives StudyInstance(3, X), which is added to the extra
                                     // items before its children are read.
                                     int id = Integer.parseInt(attributes.getValue("id"));
                                     ChartSeriesXmlParser.setCurrentStudy(ChartSeriesXmlParser.this, new StudyInstance(id, code));
                                     ChartSeriesXmlParser.getChartContext(ChartSeriesXmlParser.this).getExtraItems().add(ChartSeriesXmlParser.getCurrentStudy(ChartSeriesXmlParser.this));
                                 }
                             }

        );
        studyElement.setEndElementListener(new EndElementListener()
                           {
                               @Override
                               public void end()
                               {
                                   // Once all children are read, the outputs are completed from
                                   // defaults; the cursor is then cleared, even for a skipped
                                   // study.
                                   if (ChartSeriesXmlParser.getCurrentStudy(ChartSeriesXmlParser.this) != null)
                                       ChartSeriesXmlParser.getCurrentStudy(ChartSeriesXmlParser.this).loadOutputs(ChartSeriesXmlParser.this.defaults);
                                   ChartSeriesXmlParser.setCurrentStudy(ChartSeriesXmlParser.this, null);
                               }
                           }

        );
        // Parameters, inputs and cts are bound directly under st; the plot output kinds are bound
        // under its stl child.
        bindParamsElement(studyElement);
        parseInputs(studyElement);
        bindCtsElement(studyElement);
        Element outputElement = studyElement.getChild("stl");
        bindLnpElement(outputElement);
        bindCspSeries(outputElement);
        bindArpElement(outputElement);
        bindBarpElement(outputElement);
        bindPatpElement(outputElement);
    }
}
