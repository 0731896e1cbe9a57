package com.veldefen.atas.framework.markets.studies.asio;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * This is the Asio class for study data calculations
 */
public class Asio extends StudyData {
  /**
   * Instances cache
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
    // Typed factory for cache misses; the override below routes every generic build call through
    // it.
    public Asio buildStudyData(final AsioSettings settings) {
      return new Asio(settings);
    }

    @Override
    public StudyData buildStudyData(StudyDataSettings settings) {
      // Settings of any other type throw ClassCastException here.
      return buildStudyData((AsioSettings) settings);
    }
  };

  /**
   * ASI intermediate place holder
   */
  private final Duplicable tempAsi;

  /**
   * EMA intermediate place holder
   */
  private final Duplicable tempEma;

  /**
   * Study output series (ASIO)
   */
  private final Duplicable asio;

  /**
   * Study output series (Signal)
   */
  private final Duplicable signal;

  /**
   * Constructs a new instance of Asio based on specified AsioSettings settings.
   *
   * @param settings the algorithm settings
   */
  private Asio(final AsioSettings settings) {
    super(settings);
    final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
    // The two intermediate series get no output property and stay out of outputSeriesByCode, so
    // only asio and signal are exposed as outputs.
    tempAsi = quoteSource.getQuote(this, null);
    tempEma = quoteSource.getQuote(this, null);

    asio = quoteSource.getQuote(this, AsioProperty.getInstance().getOutputSeriesProperty(AsioProperty.OUTPUT_SERIES_ASIO));
    signal = quoteSource.getQuote(this, AsioProperty.getInstance().getOutputSeriesProperty(AsioProperty.OUTPUT_SERIES_SIGNAL));

    // Outputs are keyed by the code of their data series, which comes from the AsioProperty output
    // definitions.
    outputSeriesByCode.put(asio.getDataSeries().getCode(), asio);
    outputSeriesByCode.put(signal.getDataSeries().getCode(), signal);
  }

  /**
   * Returns the Asio instance based on specified settings (cached if possible).
   * <p/>
   * Please remember to call the {@link StudyData#release()} method if you don't need this instance anymore.
   *
   * @param settings the algorithm settings
   *
   * @return the Asio instance based on specified settings (cached if possible)
   */
  public static final Asio getInstance(final AsioSettings settings) {
    return (Asio) INSTANCES_CACHE.get(settings);
  }

  @Override
  public void clearData() {
    // The intermediate ASI and EMA series are cleared too, so no stale values remain for the next
    // computation.
    asio.clear();
    signal.clear();
    tempEma.clear();
    tempAsi.clear();
  }

  /**
   * Returns the ASIO output series related to the AsioSettings used to build this Asio instance.
   *
   * @return the ASIO output series related to the AsioSettings used to build this Asio instance
   */
  public final DoubleSeries getAsio() {
    return asio;
  }

  /**
   * Returns the signal output series related to the AsioSettings used to build this Asio instance.
   *
   * @return the signal output series related to the AsioSettings used to build this Asio instance
   */
  public final DoubleSeries getSignal() {
    return signal;
  }

  @Override
  public final DoubleSeries getTimeStamps() {
    // Timestamps come from the parent study rather than from any series held here.
    return ((AsioSettings) getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return asio.isValid() && signal.isValid();
  }

  @Override
  public void rebuildData() {
    // Full rebuild: this overload empties all four series, then walks every shift. signal is
    // passed before asio to match signalEmaOut and asioOut; swapping them would swap the two
    // outputs.
    StudyAlgorithm.ASIO.compute(
        ((AsioSettings) getSettings()).getSourceOpens(),
        ((AsioSettings) getSettings()).getSourceHighs(),
        ((AsioSettings) getSettings()).getSourceLows(),
        ((AsioSettings) getSettings()).getSourceCloses(),
        ((AsioSettings) getSettings()).getLimitMove(),
        ((AsioSettings) getSettings()).getPeriod(),
        ((AsioSettings) getSettings()).getMaPeriod(),
        tempAsi,
        tempEma,
        signal,
        asio
    );
  }

  @Override
  public void release() {
    // Drops the cache entry held under these settings.
    INSTANCES_CACHE.remove((AsioSettings) getSettings());
  }

  @Override
  public void updateData(final boolean append) {
    // Incremental update: computes only shift 0, appending or replacing according to the flag.
    StudyAlgorithm.ASIO.compute(
        ((AsioSettings) getSettings()).getSourceOpens(),
        ((AsioSettings) getSettings()).getSourceHighs(),
        ((AsioSettings) getSettings()).getSourceLows(),
        ((AsioSettings) getSettings()).getSourceCloses(),
        ((AsioSettings) getSettings()).getLimitMove(),
        ((AsioSettings) getSettings()).getPeriod(),
        ((AsioSettings) getSettings()).getMaPeriod(),
        tempAsi,
        tempEma,
        signal,
        asio,
        0,
        append
    );
  }
}
