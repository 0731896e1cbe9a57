package com.veldefen.atas.framework.markets.studies.tema;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Triple Exponential Moving Average (TEMA) study.<br>
 * <br>
 * The formula of TEMA is built from a single, double and triple exponential moving average, as follows:<br>
 * <br>
 * EMA(p)[price] = an EMA indicator with period p applied to the price input.<br>
 * <br>
 * TEMA(p) = 3*EMA(p)[PRICE] - 3*EMA(p)(EMA(p)[PRICE]) + EMA(p)(EMA(p)(EMA(p)[PRICE])).
 */
public class Tema extends StudyData {
 	
// ==============================================================================
// Static Fields ================================================================
// ==============================================================================
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		
		// The cast assumes this cache is only ever handed TemaSettings; any other settings type
		// fails with a ClassCastException.
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((TemaSettings)settings);
		}
		
        public Tema buildStudyData(TemaSettings settings){
        	return new Tema(settings);
        }
	};
	
// ==============================================================================
// Fields =======================================================================
// ==============================================================================
    private final Duplicable main;

	/**
	 * First, second and third EMA stages of the cascade. They persist between calls so each
	 * incremental update extends them by one point instead of recomputing them.
	 */
	private final Duplicable tempMaeFirst;

	private final Duplicable tempMaeSecond;

	private final Duplicable tempMaeThird;

// ==============================================================================
// Constructors =================================================================
// ==============================================================================	
    private Tema(TemaSettings settings) {
    	super(settings);
	    
    	final QuoteSource quoteSource = settings.getChartData().getQuoteSource(); 
	    // Main carries the output series property, so its code is the "main" key used in the
	    // output map below.
	    this.main = quoteSource.getQuote(this, TemaProperty.getInstance().getOutputSeriesProperty(TemaProperty.OUTPUT_SERIES_MAIN));
	    
	    // Intermediate EMA series
	    this.tempMaeFirst = quoteSource.getQuote(this, null);
	    // The intermediate series get no property and are never added to outputSeriesByCode, so
	    // only main is published as output.
	    this.tempMaeSecond = quoteSource.getQuote(this, null);
	    this.tempMaeThird = quoteSource.getQuote(this, null);	    
	    	    
	    // Add up series to the output map
	    outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

// ==============================================================================
// Methods ======================================================================
// ==============================================================================  
    /**
     * Returns instance of the Tema or a new instance is created is there is no instance 
     * created for this settings combination, 
     * * the client should ensure that this is the only method used
     *   for obtaining the TEMA instances (don't use the constructor) in order to avoid 
     *   any redundancies 
     * @param emaSettings TEMA settings
     * @return TEMA study instance
     */
    public final static Tema getInstance(TemaSettings emaSettings) {
        // Instances are shared per settings combination; a new Tema is built only when the cache
        // has none for these settings.
        return (Tema)INSTANCES_CACHE.get(emaSettings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearData(){
        // Only main is cleared here. The intermediate EMA series are reset by the next
        // rebuildData, which clears all four series before recomputing.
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
		return ((TemaSettings)getSettings()).getParentStudy().getTimeStamps();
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
        // Full recompute: every series is cleared and the whole source is replayed, oldest offset
        // first.
        StudyAlgorithm.TEMA.compute(
        		((TemaSettings)getSettings()).getSourceCloses(), 
        		((TemaSettings)getSettings()).getSmoothFactor(), 
        		((TemaSettings)getSettings()).getPeriod(), 
        		tempMaeFirst, tempMaeSecond, tempMaeThird, 
        		main);
    }
	
	/**
	 * Removes the current instance of this study from the internal studies cache
	 */
	@Override
	public void release() {
		// After release, getInstance with the same settings builds a fresh instance instead of
		// returning this one.
		INSTANCES_CACHE.remove((TemaSettings)getSettings());
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void updateData(boolean fireEvent) {
        // Offset 0 processes only the newest source point, adding at most one value to main.
        StudyAlgorithm.TEMA.compute(
	    			((TemaSettings)getSettings()).getSourceCloses(), 
	    			((TemaSettings)getSettings()).getSmoothFactor(), 
	    			((TemaSettings)getSettings()).getPeriod(), 
	    			tempMaeFirst, tempMaeSecond, tempMaeThird, 
	    			main, 0, fireEvent);
	}
	
}// CLASS END
