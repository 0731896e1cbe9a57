/*
 * Parses an XML chart configuration into a ChartSeries using Android SAX element listeners.
 * parseChart and parseChartWithInstrument first call createBuilder, which starts a fresh
 * ChartSeries and clears the instrument override. The inherited parseXml then walks the tree that
 * createRootElement builds: conf, its chart child, and that child's its element, whose
 * sub-elements are bound by inherited bind methods. chartBuilder and instrumentCode are fields
 * shared by the listeners, so only one parse can run at a time.
 */
package unnamed;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.veldefen.atas.framework.markets.studies.vol.VolProperty;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigParser extends FibonacciLineParser
{
	public ChartSeries chartBuilder;
	public String instrumentCode;


	public ConfigParser( MarketDataManager manager, Sized s, ChartStudies chartStudies )
	{
		super( manager, s, chartStudies );
	}


	public void bindChartElement( Element root )
	{
		Element chartElement = root.getChild( "chart" );
		chartElement.setStartElementListener( new StartElementListener()
		{
            @Override
            public void start(Attributes attributes) {
                // tscale and points must be present and numeric. Otherwise Integer.parseInt throws
                // from inside the parse.
                chartBuilder.setTimeScale(Integer.parseInt(attributes.getValue("tscale")));
                chartBuilder.setPointCount(Integer.parseInt(attributes.getValue("points")));
                // An instrument given to parseChartWithInstrument replaces the instr attribute as
                // the label.
                if (instrumentCode != null) {
                    chartBuilder.setLabel(instrumentCode);
                } else {
                    chartBuilder.setLabel(attributes.getValue("instr"));
                }
                applyLineAttributes(attributes);
            }

        } );

		Element itsElement = chartElement.getChild( "its" );
		bindCtElement( itsElement );
		parseStudy( itsElement );
		bindHorizontal( itsElement );
		bindTrendLine( itsElement );
		bindFibonacci( itsElement );
		bindAnalysis( itsElement );
		bindTextAnnotation( itsElement );
		bindShape( itsElement );
		bindView( chartElement );
	}


	public final ChartSeries parseChart( String chartConfig ) throws SAXException
	{
		createBuilder();
		super.parseXml( chartConfig );
		return chartBuilder;
	}


	public final ChartSeries parseChartWithInstrument( String chartConfig, String instrument ) throws SAXException
	{
		createBuilder();
		// This must come after createBuilder, which resets instrumentCode to null. Swapping the
		// two lines would lose the override.
		instrumentCode = instrument;
		super.parseXml( chartConfig );
		return chartBuilder;
	}


	/**
	 * Any of the four attributes that is present, whether true or false, makes chartBuilder call
	 * ensureIndices, but only a true value adds an index: la_h adds 0, la adds 1, la_st adds 2 and
	 * la_mt adds 3. For example, la_h="false" la="true" adds only index 1. With none of them
	 * present, chartBuilder is not touched.
	 */
	public final void applyLineAttributes( Attributes attributes )
	{
		Boolean isOnHigh = parseBoolean( attributes, "la_h" );
		if ( isOnHigh != null ) chartBuilder.ensureIndices();
		if ( Boolean.TRUE.equals( isOnHigh ) )
		{
			chartBuilder.addIndex( 0 );
		}

		Boolean isOnLow = parseBoolean( attributes, "la" );
		if ( isOnLow != null ) chartBuilder.ensureIndices();
		if ( Boolean.TRUE.equals( isOnLow ) )
		{
			chartBuilder.addIndex( 1 );
		}

		Boolean isOnOpen = parseBoolean( attributes, "la_st" );
		if ( isOnOpen != null ) chartBuilder.ensureIndices();
		if ( Boolean.TRUE.equals( isOnOpen ) )
		{
			chartBuilder.addIndex( 2 );
		}

		Boolean isOnClose = parseBoolean( attributes, "la_mt" );
		if ( isOnClose != null ) chartBuilder.ensureIndices();
		if ( Boolean.TRUE.equals( isOnClose ) )
		{
			chartBuilder.addIndex( 3 );
		}
	}


	/**
	 * Returns null when the attribute is absent, so callers can tell missing from false.
	 * Boolean.valueOf gives true only for "true", ignoring case; any other text is false.
	 */
	public static Boolean parseBoolean( Attributes attributes, String name )
	{
		String attr = attributes.getValue( name );
		if ( attr == null ) return null;
		return Boolean.valueOf( attr );
	}


	public final ChartSeries createBuilder()
	{
		instrumentCode = null;
		// Creates a new ChartSeries from the inherited parserContext and settings and registers it
		// with the parent via setChart before parsing starts.
		super.setChart( chartBuilder = new ChartSeries( parserContext, settings ) );
		return chartBuilder;
	}


	@Override
	public RootElement createRootElement()
	{
		RootElement root = new RootElement( "conf" );
		bindChartElement( root );
		return root;
	}


	@Override
	public final StudySeriesManager findStudy2( String code )
	{
		// The VolProperty.STUDY_CODE code creates no study manager; it enables chartBuilder and
		// returns null. Any other code goes to the parent lookup, and a null code throws here.
		if ( code.equals( VolProperty.STUDY_CODE ) )
		{
			chartBuilder.setEnabled( true );
			return null;
		}
		else
		{
			return super.findStudy2( code );
		}
	}
}
