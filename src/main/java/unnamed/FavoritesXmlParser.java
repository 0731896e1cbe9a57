/*
 * Parses a favorites XML document into a QuoteDataRequest. createRootElement roots the SAX
 * handlers at conf and attaches the inherited handlers to conf/favorite/its. parseXml2 builds a
 * new request from the market data manager and the inherited settings, then installs it as the
 * chart context before parsing, so the handlers fill that request.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;

import org.xml.sax.SAXException;

public class FavoritesXmlParser extends ChartSeriesXmlParser
{
    public final MarketDataManager settings2;

    public FavoritesXmlParser(final Sized sized, final ChartStudies chartStudies) {
        super(sized, chartStudies);
        this.settings2 = chartStudies.getMarketDataLoader();
    }

    @Override
    public RootElement createRootElement() {
        // Handlers attach to elements at the path conf, favorite, its. bindCtElement runs
        // before parseStudy.
        final RootElement setContentView = new RootElement("conf");
        final Element child = setContentView.getChild("favorite").getChild("its");
        this.bindCtElement(child);
        this.parseStudy(child);
        return setContentView;
    }

    public QuoteDataRequest parseXml2(final String s) throws SAXException {
        final QuoteDataRequest charts1 = new QuoteDataRequest(this.settings2, this.settings);
        super.setChartContext(charts1);
        super.parseXml(s);
        return charts1;
    }
}
