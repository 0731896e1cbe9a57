/*
 * Chart study base class that shows price bars for one instrument. initialize builds a price
 * series with a point renderer inside a chart made by the subclass. recalculate turns the times,
 * opens, highs, lows and closes series of a data map into arrays that the price series stores.
 * Live ticks go through updateLastBar straight to the price series, while the study-style methods
 * report no outputs, no property and no subscription. getRenderer, getPriceSeries and recalculate
 * all read series 0 from the chart built in initialize, so initialize must run before any of them.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class OhlcChartRenderer extends ChartXmlWriter implements ChartLayout {

    /**
     * Position of each price series name in the lows, highs, opens, closes order that
     * buildIndexArray also uses.
     */
    public static final Map ohlcIndexes = new HashMap();
    static {
        ohlcIndexes.put( "opens", Integer.valueOf( 2 ) );
        ohlcIndexes.put( "highs", Integer.valueOf( 1 ) );
        ohlcIndexes.put( "lows", Integer.valueOf( 0 ) );
        ohlcIndexes.put( "closes", Integer.valueOf( 3 ) );
    }

    public com.veldefen.atas.framework.markets.ChartData dataSource;

    // create an array with copies of the data from the given series
    public static double[] toDoubleArray( DoubleSeries series ) {
        // Copies every value from index 0, in series order, into a new array of the same length.
        double[] result = new double[ series.length() ];
        series.copyTo( 0, result, 0, series.length() );
        return result;
    }

    public static int[] buildIndexArray( Map map, String opens, String highs, String lows, String closes ) {
        int[] seriesIndices = new int[ 4 ];
        // Unboxing throws NullPointerException if a name is missing from the map. With ohlcIndexes
        // and the names lows, highs, opens and closes, the result is {0, 1, 2, 3}.
        seriesIndices[ 0 ] = ( (Integer) map.get( lows ) );
        seriesIndices[ 1 ] = ( (Integer) map.get( highs ) );
        seriesIndices[ 2 ] = ( (Integer) map.get( opens ) );
        seriesIndices[ 3 ] = ( (Integer) map.get( closes ) );
        return seriesIndices;
    }

    public final void initialize( double[] dates, com.veldefen.atas.framework.markets.ChartData data, Map types, PackedKey chartId, int margins ) {
        PriceSeries series = new PriceSeries( chartId );
        ChartRenderer2 renderer = new PointSeriesStyle();
        renderer.setTickCount( 0 );
        renderer.setMargin( margins );
        renderer.setBarSpacing( AppGlobals.density * 5 );
        ChartData context = new ChartData();
        context.addSeries( 0, series );
        XYMultipleSeriesRenderer chartStyle = new XYMultipleSeriesRenderer();
        chartStyle.b( renderer );

        // chartSettings must be set first, because getPriceSeries and recalculate read series 0 from
        // it.
        this.chartSettings = this.createChart( context, chartStyle );

        // A period of 0 draws only series index 0 with offset 0. Any other period uses the
        // subclass's indexes from resolveIndexes with offset 3.
        if( series.getPeriod() == 0 ) {
            renderer.setSeriesIndices( new int[] { 0 } );
            renderer.offset = 0;
        }
        else {
            renderer.setSeriesIndices( this.resolveIndexes( types ) );
            renderer.offset = 3;
        }

        this.dataSource = data;
        // Without data the price series stays as created until recalculate is called.
        if( data != null ) {
            this.recalculate( dates, data.getDataCopy() );
        }
    }

    public abstract AbstractSeriesChartPainter createChart( ChartData context, XYMultipleSeriesRenderer seriesRenderer );

    public abstract int[] resolveIndexes( Map types );

    // fill the price series from the given series
    public final void fillBars( double dataTimes[], DoubleSeries times, DoubleSeries opens, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes ) {

        double[] outTimes;
        double[] outOpens;
        double[] outHighs;
        double[] outLows;
        double[] outCloses;

        // without requested dates all bars are taken, otherwise each requested date gets the prices of the latest bar not after it
        if( dataTimes == null ) {

            // times are copied in reverse order and converted to milliseconds
            int size = times.length();

            outTimes = new double[ size ];
            for( int index = 0; index < size; index++ ) {
                // Index 0 takes the last source time, and seconds become milliseconds: times {10,
                // 20, 30} give {30000, 20000, 10000}.
                outTimes[ index ] = times.valueAt( size - 1 - index ) * 1000;
            }
            outOpens = toDoubleArray( opens );
            outHighs = toDoubleArray( highs );
            outLows = toDoubleArray( lows );
            outCloses = toDoubleArray( closes );
        }
        else {
            int capacity = dataTimes.length;
            int size = 0;
            for( int index = 0; index < capacity; index++ ) {
                // A zero date ends the requested dates. With {5000, 6000, 0, 7000} only the first
                // two are used, and a leading zero gives empty arrays.
                if( dataTimes[ index ] == 0 ) {
                    break;
                }
                size++;
            }

            outTimes = new double[ size ];
            outOpens = new double[ size ];
            outHighs = new double[ size ];
            outLows = new double[ size ];
            outCloses = new double[ size ];

            // The scan starts at the last source bar and walks backward. The prices start as NaN
            // and carry over from earlier dates whenever a date finds no bar at or before it.
            int sourceIndex = times.length() - 1;
            double currentOpen = Double.NaN;
            double currentHigh = Double.NaN;
            double currentLow = Double.NaN;
            double currentClose = Double.NaN;
            for( int index = 0; index < size; index++ ) {
                double currentDate = dataTimes[ index ];

                int backtrackIndex = sourceIndex;
                while( sourceIndex >= 0 ) {
                    double date = times.valueAt( sourceIndex ) * 1000;

                    // take the prices of bars that are not after the requested date
                    if( date <= currentDate ) {
                        currentOpen = opens.valueAt( sourceIndex );
                        currentHigh = highs.valueAt( sourceIndex );
                        currentLow = lows.valueAt( sourceIndex );
                        currentClose = closes.valueAt( sourceIndex );

                        backtrackIndex = sourceIndex;
                        // the bar data times are identical
                        if( date == currentDate ) {
                            break;
                        }
                    }
                    sourceIndex--;
                }
                // The next requested date resumes from the last bar whose prices were taken. If no
                // bar was taken, it resumes from the same starting index.
                sourceIndex = backtrackIndex;

                outTimes[ index ] = currentDate;
                outOpens[ index ] = currentOpen;
                outHighs[ index ] = currentHigh;
                outLows[ index ] = currentLow;
                outCloses[ index ] = currentClose;
            }
        }

        PriceSeries priceSeries = this.getPriceSeries();
        // The price series takes its arrays in the order times, opens, closes, highs, lows, which
        // differs from this method's parameter order.
        priceSeries.update( outTimes, outOpens, outCloses, outHighs, outLows );
    }

    @Override
    public final ChartRenderer2 getRenderer() {
        return this.chartSettings.getRenderer().getSeriesRenderer( 0 );
    }

    @Override
    public final boolean usesSubscription( InterestSubscription subscription ) {
        return false;
    }

    @Override
    public final Map getInputData() {
        // Returns a data copy of the source passed to initialize, or null when none was given.
        return this.dataSource != null ? this.dataSource.getDataCopy() : null;
    }

    @Override
    public final SeriesMatcher createOhlcData( com.veldefen.atas.framework.markets.ChartData source ) {
        return ChartStudies.collectOhlcvSeries( source );
    }

    @Override
    public final void recalculate( double[] dates, Map data ) {
        // The map must hold DoubleSeries under these five keys; the four price keys are the same
        // names ohlcIndexes uses.
        DoubleSeries ohlcv_times = (DoubleSeries) data.get( "times" );
        DoubleSeries ohlcv_opens = (DoubleSeries) data.get( "opens" );
        DoubleSeries ohlcv_highs = (DoubleSeries) data.get( "highs" );
        DoubleSeries ohlcv_lows = (DoubleSeries) data.get( "lows" );
        DoubleSeries ohlcv_closes = (DoubleSeries) data.get( "closes" );
        this.fillBars( dates, ohlcv_times, ohlcv_opens, ohlcv_highs, ohlcv_lows, ohlcv_closes );
    }

    @Override
    public final String getCode() {
        return "CHART";
    }

    @Override
    public final Map getLastValues() {
        return null;
    }

    @Override
    public final void fillSeries( double[] minutes, Map data, Map updates ) {
    }

    @Override
    public final void updateLastBar( boolean bar, double open, double high, double low, double close, double time, double vol, Map updates ) {
        PriceSeries chartData = this.getPriceSeries();
        // The time is cast to long before multiplying, so fractional seconds are dropped: 12.7
        // becomes 12000 milliseconds. The prices are passed as low, close, high, open, in that
        // order.
        chartData.updateLive( bar, (long) time * 1000, low, close, high, open );
    }

    @Override
    public final String[] getOutputNames() {
        return ChartStudies.getOhlcvNames();
    }

    @Override
    public final StudyProperty getStudyProperty( ChartStudies settings ) {
        return null;
    }

    @Override
    public final void closeSubscription() {
        // nothing to do
    }

    @Override
    public final void setSubscription( InterestSubscription reply ) {
        // nothing to do
    }

    @Override
    public final PriceSeries getPriceSeries() {
        return (PriceSeries) this.chartSettings.getDataset().getSeries( 0 );
    }

    @Override
    public final SeriesMatcher loadData( ChartStudies settings, String securityCode, String period, int access ) {
        return settings.loadOhlcvData( securityCode, period, access );
    }

    @Override
    public final AbstractSeriesChartPainter getPainter() {
        return this.getChartSettings();
    }

    @Override
    public final Map getOutputData() {
        return null;
    }
}
