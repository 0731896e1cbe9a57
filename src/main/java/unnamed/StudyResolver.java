/*
 * Resolves a study's input series, which may themselves be study outputs, before starting the
 * study. resolveInputs walks the dependencies with a stack, loading missing series through the
 * subclass's loadSeries and deriveSeries and starting dependency studies into an
 * OutputSeriesCache. buildStudySettings then maps each input to its cached series.
 * resolveStudySettings and calculate wrap both steps and always call closeStudies on the cache
 * afterwards.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

public abstract class StudyResolver {
    public final MarketDataManager engine;
    public final ChartData market;
    
    public StudyResolver(MarketDataManager engine, ChartData market) {
        this.engine = engine;
        this.market = market;
    }
    
    /**
     * Returns null when the series cannot be loaded directly; resolveInputs then treats the
     * series's market as a study to resolve first.
     */
    public abstract DoubleSeries loadSeries(String id, ChartData position, DoubleSeries series);
    
    public abstract DoubleSeries deriveSeries(DoubleSeries series);
    
    /**
     * The requested study stays at the bottom of the stack, and each unresolved dependency is
     * pushed above the study that needs it. A study is examined again after its dependencies are
     * processed, and series already cached are then found by study code and series code. Example:
     * A needs B's output. A is popped and B's series is missing, so A then B are pushed. B
     * resolves and starts, then A is popped again and finds B's series.
     */
    public final OutputSeriesCache resolveInputs(ChartData position, StudyData data) throws MarketDataException {
        final OutputSeriesCache cache = new OutputSeriesCache(position);
        
        try {
            final Stack<StudyData> stack = new Stack<>();
            stack.push(data);
            
            while(!stack.isEmpty()) {
                final StudyData current = stack.pop();
                final StudyProperty properties = current.getProperties();
                final Map<String, DoubleSeries> inputSeries = current.getSettings().getInputSeries();
                final Map<String, DoubleSeries> resolvedSeries = new HashMap<>(inputSeries.size());
                
                boolean ready = true;
                Iterator<Entry<String, DoubleSeries>> iterator = inputSeries.entrySet().iterator();
                
                // Stops at the first unresolved input. The partial resolvedSeries map is discarded
                // and rebuilt when the study is popped again.
                while(iterator.hasNext() && ready == true) {
                    Entry<String, DoubleSeries> entry = iterator.next();
                    String key = entry.getKey();
                    DoubleSeries series = entry.getValue();
                    StudySeriesProperty property = series.getDataSeries();
                    DoubleSeries dataSeries = cache.getSeries(property.getStudyCode(), property.getCode());
                    
                    if (dataSeries == null) {
                        DoubleSeries loadedSeries = loadSeries(key, position, series);
                        if (loadedSeries != null) {
                            DoubleSeries generatedSeries = deriveSeries(loadedSeries);
                            cache.put(property.getStudyCode(), property.getCode(), generatedSeries);
                            resolvedSeries.put(key, generatedSeries);
                        } else {
                            stack.push(current);
                            stack.push(series.getMarket());
                            
                            ready = false;
                        }
                    } else
                        resolvedSeries.put(key, dataSeries);
                }
                
                // A study is started here only while others remain below it. The requested study
                // is popped last with an empty stack, so it is never started here; callers build
                // it from the cache instead.
                if (ready == true && !stack.isEmpty()) {
                    Map<String, Object> inputParameters = current.getSettings().getInputParameters();
                    StudyDataSettings studySettings = StudiesRepository.getInstance().getStudySettings(properties.getStudyCode(), inputParameters, resolvedSeries);
                    InterestSubscription study = engine.startStudyWithLength(studySettings, ChartStateRegistry.getInstance().getInterval());
                    cache.addStudy(study);
                }
            }
            
            return cache;
        } catch(Throwable e) {
            cache.closeStudies();
            
            throw e;
        }
    }
    
    /**
     * The dependency studies are closed once the settings are built, whether or not building
     * succeeds.
     */
    public final StudyDataSettings resolveStudySettings(ChartData position, StudyData data) throws MarketDataException {
        OutputSeriesCache cache = resolveInputs(position, data);
        
        try {
            return buildStudySettings(data, cache);
        } finally {
            cache.closeStudies();
        }
    }
    
    public final StudyDataSettings buildStudySettings(StudyData studyData, OutputSeriesCache cache) throws MarketDataException {
        StudyProperty properties = studyData.getProperties();
        Map<String, Object> inputParameters = studyData.getSettings().getInputParameters();
        Map<String, DoubleSeries> inputSeries = studyData.getSettings().getInputSeries();
        final Map<String, DoubleSeries> resolvedSeries = new HashMap<>(inputSeries.size());
        
        for(Entry<String, DoubleSeries> entry : inputSeries.entrySet()) {
            String key = entry.getKey();
            DoubleSeries series = entry.getValue();
            StudySeriesProperty sp = series.getDataSeries();
            // Looks up each input by the study code and series code of its data series; an input
            // absent from the cache maps to null.
            DoubleSeries dataSeries = cache.getSeries(sp.getStudyCode(), sp.getCode());
            resolvedSeries.put(key, dataSeries);
        }
        
        return StudiesRepository.getInstance().getStudySettings(properties.getStudyCode(), inputParameters, resolvedSeries);
    }
    
    /**
     * Starts the requested study with the listener, then closes the dependency studies in the
     * cache, even when starting fails.
     */
    public final InterestSubscription calculate(ChartData position, StudyData data, StudyListener listener) throws MarketDataException {
        OutputSeriesCache cache = resolveInputs(position, data);
        
        try {
            return calculateFromSettings(data, listener, cache);
        } finally {
            cache.closeStudies();
        }
    }
    
    public final InterestSubscription calculateFromSettings(StudyData data, StudyListener listener, OutputSeriesCache cache) throws MarketDataException {
        StudyDataSettings settings = buildStudySettings(data, cache);
        InterestSubscription subscription = engine.startStudyWithParams(settings, ChartStateRegistry.getInstance().getInterval(), listener);

        return subscription;
    }
}
