/*
 * Builds an android.sax element tree that reads a chart skin document rooted at chartconf and
 * pushes each setting into the shared defaults object. No parsing happens when these methods run.
 * Each one attaches start or end listeners to child elements, and those listeners fire later as
 * the document streams through. They read attributes, turn them into floats, booleans and colors,
 * and hand the resulting settings objects to defaults. The plots subtree fills settings for each
 * plot type, and the its subtree handles studies and feed lines, using the inherited study,
 * studyProperties and currentFeed fields as context for nested elements.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.veldefen.atas.framework.markets.StudiesRepository;

import org.xml.sax.Attributes;

public class ChartSkinParser extends StudyXmlParser {


    public ChartSkinParser(ChartStudies chartStudies, StudiesRepository studiesRepository) {
        super(chartStudies, studiesRepository);
    }

    public final void parsePlots(Element element) {
        Element chartElement = element.getChild("plots");
        // The end of plots fires only after every plot child inside it has been handled, so
        // initializeCharts sees all plot settings that this document supplied.
        chartElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                defaults.initializeCharts();
            }
        });
        // Each call only registers listeners for one child tag of plots; the listeners fire in
        // document order, not in the order of these calls.
        parseLinePlot(chartElement);
        parseAreaPlot(chartElement);
        parseCandlePlot(chartElement);
        parseBarPlot(chartElement);
        parseOhlcPlot(chartElement);
        parseHighLowClosePlot(chartElement);
        parsePatPlot(chartElement);
    }

    public final void parseFblnSettings(Element element) {
        Element fblnElement = element.getChild("fbln");
        fblnElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The series named by tp is kept in currentFeed until the next fbln start replaces
                // it; no end listener clears it when the element closes.
                currentFeed = null;
                String lineId = attributes.getValue("tp");
                currentFeed = defaults.findSeriesByName(lineId);
            }
        });
        parseLineNodes(fblnElement);
    }

    public void parseStudy(Element element) {
        Element newElement = element.getChild("st");
        newElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // studyProperties is reset and only set when the repository knows the cd code, so
                // for an unknown code it stays null for the whole st element.
                studyProperties = null;
                String studyCode = attributes.getValue("cd");
                if (repository.getStudyProperty(studyCode) != null) {
                    studyProperties = defaults.findStudyByCode(studyCode);
                }
            }
        });
        newElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Cleared at the end of st so the field holds study properties only while the
                // parser is inside a study element.
                studyProperties = null;
            }
        });
        bindParamsElement(newElement);
        // bindParamsElement receives st itself, while the five style binders receive its stl
        // child.
        Element rootStyles = newElement.getChild("stl");
        bindLnpElement(rootStyles);
        bindCspSeries(rootStyles);
        bindArpElement(rootStyles);
        bindBarpElement(rootStyles);
        bindPatpElement(rootStyles);
    }

    @Override
    public void setChart(ChartSeriesDefinition chartSeriesDefinition) {
        // If defaults already knows a chart with the incoming name and title, that instance
        // replaces the argument, so repeated definitions reuse one object; otherwise the argument
        // is registered through addChart. A null argument leaves study null and touches nothing
        // else.
        study = chartSeriesDefinition;
        if (chartSeriesDefinition != null) {
            ChartSeriesDefinition recreatedChart = defaults.findChartByCodeAndName(chartSeriesDefinition.getName(), chartSeriesDefinition.getTitle());
            if (recreatedChart != null) {
                study = recreatedChart;
            } else {
                defaults.addChart(study);
            }
        }
    }

    @Override
    public RootElement createRootElement() {
        RootElement studyElement = new RootElement("chartconf");
        parsePlots(studyElement);
        Element itemsElement = studyElement.getChild("its");
        // The end of its fires after all of its items, studies and feed lines, so refreshStudies
        // runs once for each its element rather than once per study.
        itemsElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                defaults.refreshStudies();
            }

        });
        bindCtElement(itemsElement);
        parseStudy(itemsElement);
        parseFblnSettings(itemsElement);
        return studyElement;
    }

    public final void parseAreaPlot(Element element) {
        Element areaPlotElement = element.getChild("arp");
        areaPlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // vis is the only attribute read; Boolean.parseBoolean gives false when it is
                // missing or is anything other than true, ignoring case.
                String sVisible = attributes.getValue("vis");
                boolean visible = Boolean.parseBoolean(sVisible);
                StateHolder stateHolder = new StateHolder(visible);
                defaults.setStudyFactory(stateHolder);
            }

        });
        Element scolorElement = areaPlotElement.getChild("cfls");
        Element newElement = scolorElement.getChild("clr");
        // Each clr element under cfls makes one addEntry call with the parsed rgba value and the
        // nam alias.
        newElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String alias = attributes.getValue("nam");
                String stColor = attributes.getValue("rgba");
                int color = ArgbColorUtils.parseColor(stColor);
                defaults.getSettingsService().getState().addEntry(color, alias);
            }
        });
    }

    public final void parseBarPlot(Element element) {
        Element barPlotElement = element.getChild("barp");
        barPlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sVisible = attributes.getValue("vis");
                String sSizeValue = attributes.getValue("sw");
                String sBorderWidth = attributes.getValue("bw");
                // sw and bw must be present and numeric: Float.parseFloat throws
                // NullPointerException for a missing attribute and NumberFormatException for bad
                // text, and either one propagates out of the listener.
                float sizeValue = Float.parseFloat(sSizeValue);
                float borderWidth = Float.parseFloat(sBorderWidth);
                boolean visible = Boolean.parseBoolean(sVisible);
                ChartOptions chartOptions = new ChartOptions(sizeValue, borderWidth, visible);
                defaults.setChartContext(chartOptions);
            }

        });
        Element colorElement = barPlotElement.getChild("cfls");
        Element newElement = colorElement.getChild("clr");
        // Bar plot colors go to the order service's color list, not to the settings state used by
        // the area plot.
        newElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String stColor = attributes.getValue("rgba");
                String alias = attributes.getValue("nam");
                int color = ArgbColorUtils.parseColor(stColor);
                defaults.getOrderService().getColors().addEntry(color, alias);
            }
        });
    }

    public final void parseCandlePlot(Element element) {
        Element candlePlotElement = element.getChild("csp");
        candlePlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sVisible = attributes.getValue("vis");
                boolean visible = Boolean.parseBoolean(sVisible);
                String pcolor = attributes.getValue("ucfl");
                String bearColor = attributes.getValue("dcfl");
                String sSizeValue = attributes.getValue("sw");
                String ptcolor = attributes.getValue("stk");
                String sBorderWidth = attributes.getValue("bw");
                // The colors reach PairedSettings in the order stk, ucfl, dcfl, placed between the
                // sw width and the bw border width; all five attributes plus vis are read on each
                // start.
                float sizeValue = Float.parseFloat(sSizeValue);
                int priceTickColor = ArgbColorUtils.parseColor(ptcolor);
                int priceColor = ArgbColorUtils.parseColor(pcolor);
                int bearTickColor = ArgbColorUtils.parseColor(bearColor);
                float borderWidth = Float.parseFloat(sBorderWidth);
                PairedSettings pairedSettings = new PairedSettings(sizeValue, priceTickColor, priceColor, bearTickColor, borderWidth, visible);
                defaults.setStudySettings(pairedSettings);
            }
        });
    }

    public final void parseHighLowClosePlot(Element element) {
        Element candlePlotElement = element.getChild("hlcp");
        candlePlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sVisible = attributes.getValue("vis");
                String pcolor = attributes.getValue("dstk");
                String bearColor = attributes.getValue("ustk");
                String closeColor = attributes.getValue("cstk");
                String sSizeValue = attributes.getValue("sw");
                // The dstk, ustk and cstk colors go to QuoteService in that order, followed by the
                // sw width and visibility; no border width is read for this plot.
                float sizeValue = Float.parseFloat(sSizeValue);
                int priceColorHigh = ArgbColorUtils.parseColor(pcolor);
                int priceColorLow = ArgbColorUtils.parseColor(bearColor);
                int priceColorClose = ArgbColorUtils.parseColor(closeColor);
                boolean visible = Boolean.parseBoolean(sVisible);
                QuoteService quoteService = new QuoteService(priceColorHigh, priceColorLow, priceColorClose, sizeValue, visible);
                defaults.setPriceSeriesHolder(quoteService);
            }
        });
    }

    public final void parseLinePlot(Element element) {
        Element linePlotElement = element.getChild("lnp");
        linePlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sVisible = attributes.getValue("vis");
                String sSizeValue = attributes.getValue("sw");
                String sLineStyle = attributes.getValue("ls");
                String lineColor = attributes.getValue("cfl");
                float sizeValue = Float.parseFloat(sSizeValue);
                boolean visible = Boolean.parseBoolean(sVisible);
                // cfl is optional here: without it color stays null and ChartSeriesGroup gets no
                // line color, while sw is still required and ls is passed on as raw text.
                Integer color = null;
                if (lineColor != null) {
                    color = ArgbColorUtils.parseColor(lineColor);
                }
                ChartSeriesGroup chartSeriesHolder = new ChartSeriesGroup(sizeValue, sLineStyle, visible, color);
                defaults.setSeries(chartSeriesHolder);
            }

        });
        Element sscolorElement = linePlotElement.getChild("stks");
        Element newElement = sscolorElement.getChild("clr");
        // Each clr under stks adds one color with its nam alias to the account service's series
        // source.
        newElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String alias = attributes.getValue("nam");
                String stColor = attributes.getValue("rgba");
                int color = ArgbColorUtils.parseColor(stColor);
                defaults.getAccountService().getSeriesSource().addEntry(color, alias);
            }
        });
        Element symbolElement = linePlotElement.getChild("syms");
        Element seriesSymbol = symbolElement.getChild("sym");
        seriesSymbol.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sType = attributes.getValue("tp");
                // Only circle symbols are accepted: any other tp throws IllegalArgumentException,
                // and a missing tp throws NullPointerException from the equals call.
                if (!sType.equals("circle")) {
                    throw new IllegalArgumentException("Unknown symbol type '" + sType + "'.");
                }
                boolean visible = Boolean.parseBoolean(attributes.getValue("vis"));
                String sfillColor = attributes.getValue("cfl");
                String sstrokeColor = attributes.getValue("stk");
                String sWidth = attributes.getValue("w");
                String sHeight = attributes.getValue("h");
                String name = attributes.getValue("nam");
                int fillColor = ArgbColorUtils.parseColor(sfillColor);
                int strokeColor = ArgbColorUtils.parseColor(sstrokeColor);
                float width = Float.parseFloat(sWidth);
                float height = Float.parseFloat(sHeight);
                // The symbol size is the smaller of w and h, so w=8 and h=6 give a size of 6.
                SeriesDescriptor seriesSymbol = new SeriesDescriptor(fillColor, strokeColor, Math.min(width, height), name);
                // Visibility goes to addEntry alongside the descriptor rather than into it.
                defaults.getAccountService().addEntry(seriesSymbol, visible);
            }
        });
    }

    public final void parseOhlcPlot(Element element) {
        Element ohlcpPlotElement = element.getChild("ohlcp");
        ohlcpPlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sVisible = attributes.getValue("vis");
                String psocolor = attributes.getValue("ostk");
                String pcolor = attributes.getValue("dstk");
                String bearColor = attributes.getValue("ustk");
                String closeColor = attributes.getValue("cstk");
                String sSizeValue = attributes.getValue("sw");
                float sizeValue = Float.parseFloat(sSizeValue);
                // The four colors reach WorkspaceService in the order ostk, dstk, ustk, cstk,
                // followed by the sw width and visibility.
                int priceColorOpen = ArgbColorUtils.parseColor(psocolor);
                int priceColorHigh = ArgbColorUtils.parseColor(pcolor);
                int priceColorLow = ArgbColorUtils.parseColor(bearColor);
                int priceColorClose = ArgbColorUtils.parseColor(closeColor);
                boolean visible = Boolean.parseBoolean(sVisible);
                WorkspaceService closeSeriesHolder = new WorkspaceService(priceColorOpen, priceColorHigh, priceColorLow, priceColorClose, sizeValue, visible);
                defaults.setCloseSeriesHolder(closeSeriesHolder);
            }
        });
    }

    public final void parsePatPlot(Element element) {
        Element patPlotElement = element.getChild("patp");
        patPlotElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String sVisible = attributes.getValue("vis");
                String fillcolor = attributes.getValue("cfl");
                String strokecolor = attributes.getValue("stk");
                String sSizeValue = attributes.getValue("sw");
                // cfl, stk and sw are all required here, unlike the line plot, where cfl may be
                // left out.
                float sizeValue = Float.parseFloat(sSizeValue);
                int fillColorValue = ArgbColorUtils.parseColor(fillcolor);
                int strokeColorValue = ArgbColorUtils.parseColor(strokecolor);
                boolean visible = Boolean.parseBoolean(sVisible);
                SeriesStyle seriesStyle = new SeriesStyle(fillColorValue, strokeColorValue, sizeValue, visible);
                defaults.setRegistry(seriesStyle);
            }

        });
    }

}
