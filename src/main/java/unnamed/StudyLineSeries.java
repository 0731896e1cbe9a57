/*
 * Draws one named study output as a line series and writes its settings back to XML. The
 * constructor builds one chart series with a single point-style renderer, configured from the
 * given spacing, ticks, margin and x values. It stores the result of createSeries as
 * chartSettings. At draw time the named output is read from the subscription's market into the
 * extracted map. Updates append the value stored under the same name. writeXml reads the label
 * spacing and x series back from renderer 0 of chartSettings.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings ( "deprecation" )
public class StudyLineSeries
    extends
        SeriesRenderer
{

    public final String seriesName;

    public final XmlWritable source;

    public StudyLineSeries(
        XmlWritable source,
        float labelSpacing,
        String seriesName,
        int tickCount,
        int margin,
        IndicatorValue xSeries[],
        String indexTitle
        )
    {
        this.seriesName = seriesName;
        this.source = source;

        ChartData data = new ChartData();
        data.addSeries( new ChartDataSeries( indexTitle ) );

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        ChartRenderer2 seriesRenderer = new PointSeriesStyle();

        renderer.b( seriesRenderer );

        seriesRenderer.setTickCount( tickCount );
        seriesRenderer.setMargin( margin );
        // The renderer draws only series 0, the single series added to data above.
        seriesRenderer.setSeriesIndices( new int[] { 0 } );
        seriesRenderer.setLabelSpacing( labelSpacing );
        seriesRenderer.setXSeries( xSeries );

        // source may be null
        MarkerBase symbol = source == null ? null : source.getSymbol();

        // createSeries is public and not final, so an override runs here before any subclass
        // fields are initialized.
        chartSettings = this.createSeries( data, renderer, symbol );
    }

    @Override
    public final void drawSeries(
        Map extracted,
        InterestSubscription subscription
        )
    {
        com.veldefen.atas.framework.markets.StudyData market = subscription.getMarket();
        // If the market returns null for seriesName, value() throws NullPointerException.
        DoubleSeries seriesValue = market.getOutputSeries( seriesName );
        extracted.put( seriesName, seriesValue.value() );
    }

    @Override
    public final void drawSeriesRange(
        boolean scroll,
        Map extracted,
        double min,
        double max,
        double startIndex,
        double endIndex
        )
    {

        // Only the scroll flag and the series name are used; the bounds and indexes are ignored.
        applyLineValue( scroll, seriesName, extracted );
    }

    @Override
    public final String getSeriesName()
    {
        return seriesName;
    }

    @Override
    public final void updateSeries(
        int series,
        Map current,
        Map data
        )
    {

        // current must hold a DoubleSeries under seriesName, or the cast throws
        // ClassCastException.
        DoubleSeries value = (DoubleSeries)current.get( seriesName );
        appendSeries( series, value );
    }

    @Override
    public final void writeXml(
        XmlSerializer serializer
        )
        throws IOException
    {

        // The cast holds when chartSettings came from createSeries, which returns a
        // MarkerLineRenderer.
        ChartRenderer2 renderer = ( (MarkerLineRenderer)chartSettings ).getRenderer().getSeriesAt( 0 );
        float labelSpacing = renderer.getLabelSpacing();
        IndicatorValue values[] = renderer.getXSeries();

        // The same x-series array is passed for both value arguments.
        ChartXmlWriter.writeLines( null, values, values, labelSpacing, serializer, seriesName, null );
    }

    public MarkerLineRenderer createSeries(
        ChartData data,
        XYMultipleSeriesRenderer renderer,
        MarkerBase source
        )
    {
        return new MarkerLineRenderer( data, renderer, source );
    }

}
