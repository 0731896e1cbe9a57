package com.veldefen.atas.framework.markets.studies.cog;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

/**
 * Center of Gravity
 */
public class CogProperty extends StudyProperty {

	/**
     * Code of study
     */	
	public final static String STUDY_CODE = StudyAlgorithm.COG.getCode();
	
	/**
     * Code of output series
     */	
	public final static String OUTPUT_SERIES_MAIN = "main";
	
	/**
     * Codes of input parameters
     */
	public final static String INPUT_PARAMETER_PERIOD = "period";
	
	/**
     * Codes of input series
     */
	public final static String INPUT_SERIES_CLOSES = "closes";
	
	/**
     * Singleton instance holder
     */
	public static class SingletonHolder {		
        /**
         * Holder idiom: INSTANCE is built when SingletonHolder is first initialized, and the JVM's
         * class initialization makes that happen exactly once.
         */
        private static final CogProperty INSTANCE = new CogProperty();

        /**
         * The holder only carries the instance and is never instantiated.
         */
        private SingletonHolder() {}
	}
	
	/**
     * Singleton pattern creating instance
     */
	private CogProperty() {
		// declare input parameters
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());			
	}
	
	/**
     * Build input parameters
     * 
     * @return List<StudyParameterProperty>
     */
	private static List<StudyParameterProperty> buildInputParameters() {		
		List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
		
		// The index comes from parameters.size(), so the order of add calls sets each parameter's
		// index. Period defaults to 10 and ranges from 1 to 999 in steps of 1.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD,
                Integer.valueOf(10), new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))));
		
		return parameters;
	}
	
	/**
     * Build input series properties
     * 
     * @return List<StudySeriesProperty>
     */
	private static List<StudySeriesProperty> buildInputSeriesProperties() {		
		// The single input is the closes output series declared by ChartProperty.
		List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		// by default connect it to CLosePrice series of ChartData
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		return properties;
	}
	
	/**
     * Build output series properties
     * 
     * @return List<StudySeriesProperty>
     */
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		// There is a single output, "main", at index 0, drawn as a solid line in one color.
		properties.add(new StudySeriesProperty(
                properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, 
                        new SeriesColor[] {new SeriesColor(0, 0, 204)},
                        DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		
		return properties;
	}
	
	/**
     * Get singleton instance
     * 
     * @return StudyProperty
     */
	public static final CogProperty getInstance() {
		// The first call here triggers the holder's lazy creation of the instance.
		return SingletonHolder.INSTANCE;
	}
	
}
