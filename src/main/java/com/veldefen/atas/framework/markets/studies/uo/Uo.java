/*
 * Holds the single output series of one study instance, filled from the closes, highs and lows in
 * its settings. getInstance goes through a static cache keyed by the settings, and release removes
 * that entry. The constructor fetches the series from the chart's quote source and registers it by
 * code. rebuildData then recomputes the whole series through StudyAlgorithm.UO with the three
 * periods, while updateData computes only the value at offset 0, appending it when forward is true
 * and otherwise adding it.
 */
package com.veldefen.atas.framework.markets.studies.uo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Ultimate oscillator study data. Holds the main series.
 */
public class Uo extends StudyData {

  /*
   * cache of instances
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

    @Override
    public StudyData buildStudyData( StudyDataSettings settings ) {
      // The cast sends the call to the typed overload below; settings of any other class make it
      // throw ClassCastException.
      return buildStudyData( (UoSettings) settings );
    }

    public Uo buildStudyData( UoSettings settings ) {
      return new Uo( settings );
    }
  };

  public static final Uo getInstance( UoSettings settings ) {
    return (Uo) INSTANCES_CACHE.get( settings );
  }

  private final Duplicable main;

  private Uo( UoSettings settings ) {
    super( settings );

    // get the quotes source
    QuoteSource quoteSource = settings.getChartData().getQuoteSource();

    // get the output series from the quotes source
    main = quoteSource.getQuote( this, UoProperty.getInstance().getOutputSeriesProperty( UoProperty.OUTPUT_SERIES_MAIN ) );

    // add to the map
    outputSeriesByCode.put( main.getDataSeries().getCode(), main );
  }

  @Override
  public void clearData() {
    main.clear();
  }

  /**
   * @return the main
   */
  public final DoubleSeries getMain() {
    return main;
  }

  @Override
  public final DoubleSeries getTimeStamps() {
    // Timestamps are not kept here but read from the parent study held by the settings.
    return ((UoSettings) getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return main.isEmpty();
  }

  @Override
  public void rebuildData() {
    // The periods go in p1, p2, p3 order as the algorithm's t1, t2 and t3, and the algorithm
    // clears main before refilling it.
    StudyAlgorithm.UO.compute( ((UoSettings) getSettings()).getSourceCloses(), ((UoSettings) getSettings()).getSourceHighs(),
        ((UoSettings) getSettings()).getSourceLows(), ((UoSettings) getSettings()).getP1(), ((UoSettings) getSettings()).getP2(),
        ((UoSettings) getSettings()).getP3(), main );
  }

  @Override
  public void release() {
    INSTANCES_CACHE.remove( ((UoSettings) getSettings()) );
  }

  @Override
  public void updateData( boolean forward ) {
    // Offset 0 makes the algorithm evaluate only the window starting at index 0; if the inputs are
    // too short, main is left as it is.
    StudyAlgorithm.UO.compute( ((UoSettings) getSettings()).getSourceCloses(), ((UoSettings) getSettings()).getSourceHighs(),
        ((UoSettings) getSettings()).getSourceLows(), ((UoSettings) getSettings()).getP1(), ((UoSettings) getSettings()).getP2(),
        ((UoSettings) getSettings()).getP3(), main, 0, forward );
  }

}
