/*
 * Parses a configuration XML document rooted at conf into a new MarketDataCollector. The
 * recent/its elements go through the inherited chart series parsing, and each recent/visible/it
 * element adds its ref and freq to an integer-to-integer map. parseConfig must be the entry point:
 * it creates the collector, gives it to the parent as chart context, resets the frequencies map
 * and then runs the parent's parser. That parser uses the root built by createRootElement.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigXmlParser extends ChartSeriesXmlParser {

    public final MarketDataManager marketDataManager;

    public Map frequencies;

    public ConfigXmlParser( Sized sized, ChartStudies studies ) {
        super( sized, studies );
        this.marketDataManager = studies.getMarketDataLoader();
    }

    public static Map getFrequencies( ConfigXmlParser parser ) {
        return parser.frequencies;
    }

    @Override
    public RootElement createRootElement() {
        RootElement root = new RootElement( "conf" );
        Element recent = root.getChild( "recent" );
        Element its = recent.getChild( "its" );
        this.bindCtElement( its );
        this.parseStudy( its );
        this.addVisibleListener( recent );
        return root;
    }

    public final void addVisibleListener( Element recent ) {
        Element visible = recent.getChild( "visible" );
        Element it = visible.getChild( "it" );
        it.setStartElementListener( new StartElementListener() {
            @Override
            public void start( Attributes attributes ) {
                String ref = attributes.getValue( "ref" );
                // Both ref and freq must be present and be decimal integers. A missing or
                // malformed attribute makes parseInt throw NumberFormatException, which aborts the
                // parse.
                int id = Integer.parseInt( ref );

                String freq = attributes.getValue( "freq" );
                int frequency = Integer.parseInt( freq );

                getFrequencies( ConfigXmlParser.this ).put( Integer.valueOf( id ), Integer.valueOf( frequency ) );
            }
        } );
    }

    public MarketDataCollector parseConfig( String xml ) throws SAXException {
        MarketDataCollector context = new MarketDataCollector( this.marketDataManager, this.settings );
        super.setChartContext( context );
        this.frequencies = new HashMap();
        super.parseXml( xml );
        return context;
    }
}
