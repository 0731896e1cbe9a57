/*
 * Static description of the WCP study: its code, the names of its three input series and one
 * output series, no input parameters, and how the output line is drawn. A single instance is built
 * lazily through SingletonHolder and handed out by getInstance.
 */
package com.veldefen.atas.framework.markets.studies.wcp;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class WcpProperty extends StudyProperty
{

    public static final String STUDY_CODE = StudyAlgorithm.WCP.getCode();

    public final static String INPUT_SERIES_HIGHS = "highs";

    public final static String INPUT_SERIES_LOWS = "lows";

    public final static String INPUT_SERIES_CLOSES = "closes";

    public final static String OUTPUT_SERIES_MAIN = "main";

    public final static WcpProperty getInstance()
    {
        return WcpProperty.SingletonHolder.INSTANCE;
    }

    /**
     * Builds a new instance from the same static definitions; the argument is not read.
     */
    public WcpProperty( final WcpProperty property )
    {
        this();
    }

    private WcpProperty()
    {
        super( WcpProperty.STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true );
    }

    private static final List<StudyParameterProperty> buildInputParameters()
    {
        // WCP takes no parameters, so this list stays empty.
        final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>( 0 );

        return properties;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>( 3 );

        // The input series properties are taken from the chart study's outputs under the same
        // names as INPUT_SERIES_HIGHS, LOWS and CLOSES, in that order.
        properties.add( ChartProperty.getInstance().getOutputSeriesProperty( "highs" ) );
        properties.add( ChartProperty.getInstance().getOutputSeriesProperty( "lows" ) );
        properties.add( ChartProperty.getInstance().getOutputSeriesProperty( "closes" ) );

        return properties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>( 1 );

        // properties.size() is 0 at this point, so the single output takes index 0.
        properties.add( new StudySeriesProperty( properties.size(), WcpProperty.STUDY_CODE, WcpProperty.OUTPUT_SERIES_MAIN, new SeriesColor[]
            {
                new SeriesColor( 165, 42, 42 )
            }, // brown
                DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ) );

        return properties;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, which getInstance
     * triggers. JVM class initialization runs that once, even with concurrent callers.
     */
    public static class SingletonHolder
    {
        private static final WcpProperty INSTANCE = new WcpProperty();

        private SingletonHolder()
        {
        }
    }
}
