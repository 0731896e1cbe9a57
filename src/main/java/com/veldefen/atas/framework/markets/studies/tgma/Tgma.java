package com.veldefen.atas.framework.markets.studies.tgma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * TGMA study: a moving average of the closes built from simple moving averages
 * over a period and a sampling period. The default period is 220 data points.
 */
public class Tgma extends StudyData {
 	
// ==============================================================================
// Static Fields ================================================================
// ==============================================================================
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		// The cast assumes this cache is only ever handed TgmaSettings; any other settings type
		// fails with a ClassCastException.
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((TgmaSettings)settings);
		}
		
        public Tgma buildStudyData(TgmaSettings settings){
        	return new Tgma(settings);
        }
	};
	
// ==============================================================================
// Fields =======================================================================
// ==============================================================================
    private final Duplicable main;

// ==============================================================================
// Constructors =================================================================
// ==============================================================================	
    private Tgma(TgmaSettings settings) {
    	super(settings);
	    
    	final QuoteSource quoteSource = settings.getChartData().getQuoteSource(); 
	    // Main carries the output series property, so its code is the "main" key used in the
	    // output map below.
	    this.main = quoteSource.getQuote(this, TgmaProperty.getInstance().getOutputSeriesProperty(TgmaProperty.OUTPUT_SERIES_MAIN));
	    
	    // Add up series to the output map
	    outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

// ==============================================================================
// Methods ======================================================================
// ==============================================================================  
    /**
     * Returns instance of the Tgma or a new instance is created is there is no instance 
     * created for this settings combination, 
     * * the client should ensure that this is the only method used
     *   for obtaining the TGMA instances (don't use the constructor) in order to avoid 
     *   any redundancies 
     * @param emaSettings TGMA settings
     * @return TGMA study instance
     */
    public final static Tgma getInstance(TgmaSettings emaSettings) {
        // Instances are shared per settings combination; a new Tgma is built only when the cache
        // has none for these settings.
        return (Tgma)INSTANCES_CACHE.get(emaSettings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearData(){
        // Main is the only series this study owns, so clearing it empties all output.
        main.clear();
    }
    
	/**
     * Returns the main values of the study
	 * @return the main values of the study
	 */
	public final DoubleSeries getMain() {
		return main;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps are borrowed from the parent study, so output points line up with its
		// points.
		return ((TgmaSettings)getSettings()).getParentStudy().getTimeStamps();
	}

    /**
     * {@inheritDoc}
     */
	public boolean isEmpty() {
		return main.isValid();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void rebuildData(){
    	// Full recompute: main is cleared, then every computable offset is replayed, oldest first.
    	StudyAlgorithm.TGMA.compute(
        		((TgmaSettings)getSettings()).getSourceCloses(), 
        		((TgmaSettings)getSettings()).getPeriod(), 
        		((TgmaSettings)getSettings()).getSamplingPeriod(), 
        		main);
    }
	
	/**
	 * Removes the current instance of this study from the internal studies cache
	 */
	@Override
	public void release() {
		// After release, getInstance with the same settings builds a fresh instance instead of
		// returning this one.
		INSTANCES_CACHE.remove((TgmaSettings)getSettings());
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void updateData(boolean fireEvent) {
    	// Offset 0 computes only the newest point, adding at most one value to main.
    	StudyAlgorithm.TGMA.compute(
	    		((TgmaSettings)getSettings()).getSourceCloses(), 
	    		((TgmaSettings)getSettings()).getPeriod(), 
	    		((TgmaSettings)getSettings()).getSamplingPeriod(), 
	    		main, 0, fireEvent);
	}
	
}// CLASS END
