/*
 * Parses a multichart XML string into a Multichart using Android's SAX element listeners. The root
 * element sets the id and border width. Each chv child starts a ChartItemSettings and a fresh
 * ChartSeries from the shared ConfigParser, whose own bindings fill the series. When that element
 * ends, a series with a label is copied into a ValueSeries and added to the result. The result,
 * builder and currentSeries fields are shared by these callbacks, so one instance must not parse
 * two documents at once.
 */
package unnamed;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MultiChartParser {

    public final Sized style;
    public final ChartStudies config;
    public ConfigParser builder;
    public Multichart result;
    public ChartItemSettings currentSeries;

    public MultiChartParser(Sized style, ChartStudies config) {
        this.style = style;
        this.config = config;
    }

    public final RootElement createRootElement() {

        final RootElement main = new RootElement("", "multichart");
        main.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes atts) {
                String id = atts.getValue("", "id");
                String bwStr = atts.getValue("", "bw");
                // A missing bw attribute leaves the width at 0, while a non-numeric one throws
                // NumberFormatException out of parse.
                int bw = 0;
                if (bwStr != null) {
                    bw = Integer.parseInt(bwStr);
                }
                result.setId(id);
                result.setBorderWidth(bw);
            }
        });
        bindChildElements(main);
        return main;
    }

    public final void bindChildElements(final Element e) {
        Element chv = e.getChild("", "chv");
        chv.setElementListener(new ElementListener() {
            private ChartSeries series;

            @Override
            public void start(Attributes attributes) {
                // builder is assigned at the end of bindChildElements, after this listener is
                // registered, and it is used only once parsing starts.
                series = builder.createBuilder();
                // A missing selected attribute parses as false.
                boolean enabled = Boolean.parseBoolean(attributes.getValue("", "selected"));
                String right = attributes.getValue("", "r");

                currentSeries = new ChartItemSettings();
                currentSeries.setVisible(enabled);
                currentSeries.setName(right);

            }

            @Override
            public void end() {

                // A series with a blank label is dropped, along with its currentSeries.
                if (!StringUtils3.isBlank(series.getLabel())) {
                    ValueSeries v = new ValueSeries();
                    List<Long> s = series.getSeriesValues();
                    if (s != null) {
                        // The lists are copied, so the ValueSeries does not share them with the
                        // builder's series.
                        v.setValues(new ArrayList<Long>(s));
                    }
                    List<Long> tm = series.getSeriesIndices();
                    if (tm != null) {
                        v.setSeriesIndices(new ArrayList<Long>(tm));
                    }
                    List<String> keys = series.getSeriesKeys();
                    if (keys != null) {
                        v.setKeys(new ArrayList<String>(keys));
                    }

                    v.setEnabled(series.isEnabled());
                    v.setType(series.getType());
                    v.setAttributes(series.getAttributes());
                    v.setValues(series.getValueArray());
                    v.setTitle(series.getLabel());
                    v.setDefinitions(series.getIndicators());
                    v.setLevel(series.getTickScale());
                    v.setCount(series.getPoints());
                    v.setFilterList(series.getHiddenQuotes());
                    v.setFilterNames(series.getHiddenNews());
                    currentSeries.setOwner(v);

                    result.addChartView(currentSeries);
                }

            }
        });
        // A new ConfigParser is created and bound to chv on every createRootElement call, so each
        // parse starts with a fresh one.
        builder = new ConfigParser(null, style, config);
        builder.bindChartElement(chv);


    }

    public Multichart parse(String dat) throws SAXException {
        result = new Multichart();
        RootElement main = createRootElement();
        Xml.parse(dat, main.getContentHandler());
        return result;
    }

}
