/*
 * Carries the three periods and the closes, highs and lows series for one study instance, and
 * refuses to build without any of them. The map constructor reads these values from generic
 * parameter and series maps keyed by UoProperty's constants. The typed constructor packs its
 * arguments into such maps first, so both paths run the same checks. The getters return the stored
 * values, getInputParameters and getInputSeries rebuild fresh maps from them, and
 * getSourceMinimumPoints asks StudyAlgorithm.UO how many points the periods need.
 */
package com.veldefen.atas.framework.markets.studies.uo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Study data settings for the ultimate oscillator study.
 */
public class UoSettings extends StudyDataSettings {

  private static final Map<String, Object> buildInputParameters( int p1, int p2, int p3 ) {
    // The map is keyed by the parameter names; the ints are boxed to Integer, the type the
    // constructor later asks getParameterValue for.
    final Map<String, Object> map = new HashMap<String, Object>();

    map.put( UoProperty.INPUT_PARAMETER_P1, p1 );
    map.put( UoProperty.INPUT_PARAMETER_P2, p2 );
    map.put( UoProperty.INPUT_PARAMETER_P3, p3 );

    return map;
  }

  private static final Map<String, DoubleSeries> buildInputSeries( DoubleSeries closes, DoubleSeries highs, DoubleSeries lows ) {
    // All three series go under their UoProperty codes, the same keys the constructor reads back.
    final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();

    map.put( UoProperty.INPUT_SERIES_CLOSES, closes );
    map.put( UoProperty.INPUT_SERIES_HIGHS, highs );
    map.put( UoProperty.INPUT_SERIES_LOWS, lows );

    return map;
  }

  public static final UoSettings getInstance( Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries ) {
    return new UoSettings( inputParameters, inputSeries );
  }

  private final DoubleSeries sourceCloses;
  private final DoubleSeries sourceHighs;
  private final DoubleSeries sourceLows;
  private final int          p1;
  private final int          p2;
  private final int          p3;

  public UoSettings( Map<String, Object> parameter, Map<String, DoubleSeries> inputSeries ) {
    super( UoProperty.getInstance(), parameter, inputSeries );

    // Periods are checked in the order p1, p2, p3, so the message names the first one missing;
    // their values are not compared with each other or with any range here.
    Integer val = UoProperty.getInstance().getParameterValue( UoProperty.INPUT_PARAMETER_P1, parameter, Integer.class );
    if ( val == null ) { throw new IllegalArgumentException(
        "No value for paramer: " + UoProperty.INPUT_PARAMETER_P1 + " specified for study: " + UoProperty.getInstance().getStudyCode() ); }
    // Unboxing happens only after the null check, so a missing value surfaces as
    // IllegalArgumentException rather than NullPointerException.
    p1 = val;
    val = UoProperty.getInstance().getParameterValue( UoProperty.INPUT_PARAMETER_P2, parameter, Integer.class );
    if ( val == null ) { throw new IllegalArgumentException(
        "No value for paramer: " + UoProperty.INPUT_PARAMETER_P2 + " specified for study: " + UoProperty.getInstance().getStudyCode() ); }
    p2 = val;
    val = UoProperty.getInstance().getParameterValue( UoProperty.INPUT_PARAMETER_P3, parameter, Integer.class );
    if ( val == null ) { throw new IllegalArgumentException(
        "No value for paramer: " + UoProperty.INPUT_PARAMETER_P3 + " specified for study: " + UoProperty.getInstance().getStudyCode() ); }
    p3 = val;

    // Series are checked after the periods, in the order closes, highs, lows; a key mapped to null
    // counts as missing.
    sourceCloses = inputSeries.get( UoProperty.INPUT_SERIES_CLOSES );
    if ( sourceCloses == null ) { throw new IllegalArgumentException(
        "No series: " + UoProperty.INPUT_SERIES_CLOSES + " specified for study: " + UoProperty.getInstance().getStudyCode() ); }
    sourceHighs = inputSeries.get( UoProperty.INPUT_SERIES_HIGHS );
    if ( sourceHighs == null ) { throw new IllegalArgumentException(
        "No series: " + UoProperty.INPUT_SERIES_HIGHS + " specified for study: " + UoProperty.getInstance().getStudyCode() ); }
    sourceLows = inputSeries.get( UoProperty.INPUT_SERIES_LOWS );
    if ( sourceLows == null ) { throw new IllegalArgumentException(
        "No series: " + UoProperty.INPUT_SERIES_LOWS + " specified for study: " + UoProperty.getInstance().getStudyCode() ); }

  }

  public UoSettings( int p1, int p2, int p3, DoubleSeries sourceCloses, DoubleSeries sourceHighs, DoubleSeries sourceLows ) {
    // Delegating to the map constructor runs the same validation as a caller who passes maps
    // directly.
    this( buildInputParameters( p1, p2, p3 ), buildInputSeries( sourceCloses, sourceHighs, sourceLows ) );
  }

  @Override
  public final Map<String, Object> getInputParameters() {
    // A new map is built on each call, so changes to it do not reach the stored periods.
    return buildInputParameters( p1, p2, p3 );
  }

  @Override
  public final Map<String, DoubleSeries> getInputSeries() {
    // A new map is built on each call as well, although the series objects in it are the stored
    // ones.
    return buildInputSeries( sourceCloses, sourceHighs, sourceLows );
  }

  /**
   * @return the p1
   */
  public final int getP1() {
    return p1;
  }

  /**
   * @return the p2
   */
  public final int getP2() {
    return p2;
  }

  /**
   * @return the p3
   */
  public final int getP3() {
    return p3;
  }

  /**
   * @return the sourceCloses
   */
  public final DoubleSeries getSourceCloses() {
    return sourceCloses;
  }

  /**
   * @return the sourceHighs
   */
  public final DoubleSeries getSourceHighs() {
    return sourceHighs;
  }

  /**
   * @return the sourceLows
   */
  public final DoubleSeries getSourceLows() {
    return sourceLows;
  }

  @Override
  public int getSourceMinimumPoints() {
    // The periods are passed in p1, p2, p3 order, the same order Uo uses when it calls compute.
    return StudyAlgorithm.UO.getSourceMinimumPoints( p1, p2, p3 );
  }

}
