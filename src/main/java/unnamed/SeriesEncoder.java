/*
 * Keeps the chart's study series in two layers: every series accepted by addSeries stays in
 * seriesById, and only the ones currently shown also hold a pane index in indexById. Removing a
 * series normally drops just its index and records it in removedIndexById, so activation can later
 * return it to the same pane. New series come from createSeries or addSeriesFiltered and are
 * deduplicated by Java text in addSeries; updateIndex then places each one, asks it to compute its
 * views and reports the move to dataSource. One read/write lock guards the maps, while chart-view
 * updates are made after the write lock is released. A selected series and output drive
 * highlighting, and writeSeries serialises the chart layout to XML.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.NDChartField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SeriesEncoder {
    /**
     * Chart view that receives removals, margin and title updates, change notifications and axis
     * visibility.
     */
    public final TradingChartView context;
    /**
     * Its current size() is the value given to a new overlay key in getOrCreateKey and to an
     * unmatched key in resolveKey.
     */
    public final Sized idGenerator;
    /**
     * Supplies the manager, listener, chart data and id source used to build series, and is told
     * about removals (onStudiesRemoved, onStudyRemoved) and moves (onStudiesMoved).
     */
    public final StudyHost dataSource;
    /**
     * Every series accepted by addSeries, active or not, in insertion order; removeSeries leaves a
     * series here so it can be activated again, while removeSeriesAt, replaceSeries and
     * clearSeries take it out.
     */
    public final LinkedHashMap<Integer, ConditionNode> seriesById;
    /**
     * Pivot and PPMA series that addSeriesFiltered keeps apart; they get no pane index and are
     * read only by getStudyInfo.
     */
    public final LinkedHashMap<Integer, ConditionNode> pivotSeriesById;
    /**
     * Pane index of each active series, keyed by series id; loops such as getSourceKeys call
     * methods on seriesById.get(id) directly, so each key here is expected to be present in
     * seriesById too.
     */
    public final LinkedHashMap<Integer, Integer> indexById;
    /**
     * Pane index a series held when removeSeries or removeSeriesByName took it off the chart;
     * getDefaultIndex reads it so activation puts the series back in that pane.
     */
    public final LinkedHashMap<Integer, Integer> removedIndexById = new LinkedHashMap();
    /**
     * Highest pane index handed out or assigned; it starts at 1 and nextIndex() increments before
     * returning, so the first fresh pane is 2, leaving 0 and 1 to the main view and lower pane
     * that writeSeries treats specially.
     */
    public int nextIndex;
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    public final Lock readLock;
    public final Lock writeLock;
    /**
     * Id of the selected series, or null when nothing is selected; highlightCurrent and
     * removeCurrent act on it.
     */
    public Integer currentId;
    /**
     * Output of the selected series that is shown or hidden along with the series itself.
     */
    public ChartXmlWriter currentOutput;
    /**
     * A study restore held back until applyPendingRequest runs it.
     */
    public PendingStudyRequest pendingRequest;
    /**
     * Caches code-plus-pane strings such as "RSI3" to the idGenerator size seen on first request,
     * so the same study chain in the same pane keeps one value.
     */
    public final Map<String, Integer> keyToIndex;

    /**
     * Both locks come from one ReentrantReadWriteLock, so any number of readers can hold the read
     * lock at once while a writer waits for all of them.
     */
    public SeriesEncoder(TradingChartView context, StudyHost dataSource, Sized idGenerator) {
        this.readLock = this.lock.readLock();
        this.writeLock = this.lock.writeLock();
        this.context = context;
        this.idGenerator = idGenerator;
        this.dataSource = dataSource;
        this.seriesById = new LinkedHashMap();
        this.pivotSeriesById = new LinkedHashMap();
        this.indexById = new LinkedHashMap();
        this.keyToIndex = new HashMap();
        this.nextIndex = 1;
    }

    /**
     * Active series whose pane index equals level, in indexById order; inactive series are skipped
     * because only indexById is scanned.
     */
    public Collection<ConditionNode> getSeriesAtLevel(int level) {
        this.readLock.lock();

        List<ConditionNode> result;
        try {
            result = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : this.indexById.entrySet()) {
                if (entry.getValue() != level) {
                    continue;
                }
                result.add(this.seriesById.get(entry.getKey()));
            }
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    /**
     * Builds a key from the codes of the non-overlayable studies on the chain from the
     * subscription's study up through its parents, stopping before the CHART or Heikin Ashi root.
     * A chain made only of overlayable studies yields an empty string.
     */
    public final String buildOverlayKey(InterestSubscription subscription) {
        StringBuilder builder = new StringBuilder();
        StudyData parentStudy = subscription.getMarket().getSettings().getParentStudy();
        List<StudyData> studies = new ArrayList<>();
        // The subscription's own study is checked here because the loop below starts from its
        // parent.
        if (!subscription.getMarket().getProperties().isOverlayable()) {
            studies.add(subscription.getMarket());
        }

        while(!parentStudy.getStudyCode().equals("CHART")
                && !parentStudy.getStudyCode().equals(HeikinAshiProperty.STUDY_CODE)) {
            if (!parentStudy.getProperties().isOverlayable()) {
                studies.add(parentStudy);
            }

            parentStudy = parentStudy.getSettings().getParentStudy();
        }

        // Reading the list backwards puts the study nearest the root first: study "B" under
        // non-overlayable parent "A" under CHART gives list [B, A] and key "AB".
        ListIterator<StudyData> iterator = studies.listIterator(studies.size());

        while(iterator.hasPrevious()) {
            StudyData study = iterator.previous();
            if (!study.getProperties().isOverlayable()) {
                builder.append(study.getStudyCode());
            }
        }

        return builder.toString();
    }

    /**
     * Chooses the overlay key value for a series placed in pane index, built from that series'
     * chain key from buildOverlayKey.
     */
    public final int resolveKey(InterestSubscription subscription, int index) {
        EntryIndex studyInfo = this.getStudyInfo();
        String key = this.buildOverlayKey(subscription);
        // In a lower pane the key is shared only when it matches the key of the pane's best entry
        // in the study info: both "RSI" in pane 3 give the cached value for "RSI3", while a
        // mismatch gets idGenerator.size().
        if (index != 0) {
            String entryKey = this.buildOverlayKey(studyInfo.findBestEntry(index).getSubscription());
            return key.equals(entryKey) ? this.getOrCreateKey(entryKey, index) : this.idGenerator.size();
        } else {
            return !key.isEmpty() ? this.idGenerator.size() : this.getOrCreateKey("CHART", index);
        }
    }

    /**
     * Returns a stable value for a code in a pane: CHART in pane 0 is fixed at 0, and any other
     * pair is cached on first request.
     */
    public final int getOrCreateKey(String code, int index) {
        if ("CHART".equals(code) && index == 0) {
            return 0;
        } else {
            // Code and index are joined without a separator, so "CHART" with index 5 becomes
            // "CHART5" and is cached like any other key.
            String key = code + String.valueOf(index);
            Integer value = this.keyToIndex.get(key);
            // The first request stores idGenerator.size() as it is at that moment; later requests
            // return that value even after the size has changed.
            if (value == null) {
                value = Integer.valueOf(this.idGenerator.size());
                this.keyToIndex.put(key, value);
            }

            return value;
        }
    }

    /**
     * Name of the selected output when it is a SeriesRenderer: its own series name, or else the
     * code of the first output series property of the current series' study. Null when no output
     * is selected or the output is another kind.
     */
    public String getOutputSeriesName() {
        ChartXmlWriter output = this.currentOutput;
        if (output != null && output instanceof SeriesRenderer) {
            SeriesRenderer renderer = (SeriesRenderer)output;
            String name = renderer.getSeriesName();
            return name == null ? this.getCurrentSeries().getStudy().getProperties().getOutputSeriesProperties()[0].getCode() : name;
        } else {
            return null;
        }
    }

    /**
     * Null both when nothing is selected and when the selected id is no longer in seriesById.
     */
    public ConditionNode getCurrentSeries() {
        this.readLock.lock();

        ConditionNode series;
        try {
            if (this.currentId != null) {
                series = this.seriesById.get(this.currentId);
                return series;
            }

            series = null;
        } finally {
            this.readLock.unlock();
        }

        return series;
    }

    /**
     * Takes a series off the chart while keeping it in seriesById, recording its pane index for
     * later activation. Returns true for any known id, even one already inactive, and false for an
     * unknown id.
     */
    public boolean removeSeries(int id) {
        this.readLock.lock();

        ConditionNode series;
        try {
            series = this.seriesById.get(id);
        } finally {
            this.readLock.unlock();
        }

        // The read lock is released before the write lock is taken, because a
        // ReentrantReadWriteLock cannot upgrade a held read lock and the thread would block on
        // itself.
        if (series != null) {
            this.writeLock.lock();

            Integer index;
            try {
                index = this.indexById.remove(id);
                this.removedIndexById.put(series.getId(), index);
            } finally {
                this.writeLock.unlock();
            }

            // Chart updates run only when the series had a pane index; an already inactive series
            // only triggers the refresh below.
            if (index != null) {
                // The view changes are grouped under the legend's lock object, and
                // notifyChartChanged runs after that lock is released.
                synchronized(this.context.getLegend().getLock()) {
                    this.context.removeSeriesById(id);
                    this.context.updateMargin();
                    this.context.updateTitles();
                    this.context.getLegend().applyViewport();
                }
                this.context.notifyChartChanged();
            }

            // The line renderer is scheduled to refresh for any known id, whether or not the chart
            // was changed.
            this.context.getLineRenderer().scheduleRefresh();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same deactivation as removeSeries, but the series is found by stripped Java text through
     * findSeries, and neither applyViewport nor scheduleRefresh is called.
     */
    public boolean removeSeriesByName(String name, Map<Integer, String> javaStrings) {
        ConditionNode series = this.findSeries(name, javaStrings);
        if (series != null) {
            this.writeLock.lock();

            Integer index;
            try {
                index = this.indexById.remove(series.getId());
                this.removedIndexById.put(series.getId(), index);
            } finally {
                this.writeLock.unlock();
            }

            if (index != null) {
                synchronized(this.context.getLegend().getLock()) {
                    this.context.removeSeriesById(series.getId());
                    this.context.updateMargin();
                    this.context.updateTitles();
                }
                this.context.notifyChartChanged();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Advances the pane counter and returns the new value: from 1 it returns 2.
     */
    public final int nextIndex() {
        return ++this.nextIndex;
    }

    /**
     * True only for active series; an inactive series still in seriesById gives false.
     */
    public boolean containsSeries(int id) {
        this.readLock.lock();

        boolean contains;
        try {
            contains = this.indexById.containsKey(id);
        } finally {
            this.readLock.unlock();
        }

        return contains;
    }

    /**
     * True when an active series' Java text, with chart parameters stripped, equals name; a
     * javaStrings entry for an id takes the place of that series' own text. Unlike findSeries,
     * name itself is not stripped, so only an already stripped form matches.
     */
    public boolean containsSeriesNamed(String name, Map<Integer, String> javaStrings) {
        this.readLock.lock();

        try {
            if (this.indexById.size() > 0) {
                for (Integer id : this.indexById.keySet()) {
                    String javaString = null;
                    if (javaStrings != null) {
                        javaString = javaStrings.get(id);
                    }

                    String normalized;
                    if (javaString == null) {
                        normalized = StudyItem.stripChartParams(this.seriesById.get(id).getJavaText());
                    } else {
                        normalized = StudyItem.stripChartParams(javaString);
                    }

                    if (normalized.equals(name)) {
                        return true;
                    }
                }
            }

            return false;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Drops every series, active or not, and clears the selection.
     */
    public void clearSeries() {
        this.readLock.lock();

        HashSet ids;
        try {
            ids = new HashSet(this.indexById.keySet());
        } finally {
            this.readLock.unlock();
        }

        // dataSource hears only the ids of active series, and before the maps are cleared.
        this.dataSource.onStudiesRemoved(ids);
        this.writeLock.lock();

        List<ConditionNode> removed;
        try {
            this.indexById.clear();
            this.currentId = null;
            // The values are copied first because values() is a live view that clear() would
            // empty.
            removed = new ArrayList(this.seriesById.values());
            this.seriesById.clear();
        } finally {
            this.writeLock.unlock();
        }

        // Subscriptions are closed after the write lock is released; a failure on one is printed
        // and the remaining ones are still closed. pivotSeriesById, removedIndexById and
        // keyToIndex are left as they are.
        for(int i = 0; i < removed.size(); ++i) {
            ConditionNode series = removed.get(i);

            try {
                if (false) {
                    throw (MarketDataException) null;
                }
                series.closeSubscription();
            } catch (MarketDataException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removes the selected series completely through removeSeriesAt; nothing happens when no
     * series is selected.
     */
    public void removeCurrent() {
        Integer id = this.currentId;
        if (id != null) {
            this.removeSeriesAt(id);
        }
    }

    /**
     * Deletes a series completely. removeSeries must run first, since it finds the series in
     * seriesById to update the chart and record its index; the series is taken out of seriesById
     * only afterwards, so it cannot be activated again. Returns null.
     */
    public final ConditionNode removeSeriesAt(int id) {
        this.removeSeries(id);
        this.writeLock.lock();

        try {
            this.seriesById.remove(id);
        } finally {
            this.writeLock.unlock();
        }

        return null;
    }

    /**
     * Rebinds every series, inactive ones included, to a new subscription from
     * ParentAwareSeriesProvider over the current chart data. Nothing happens when the view has no
     * chart data.
     */
    public void recalculate() throws MarketDataException {
        if (this.context.getChartData() != null) {
            MarketDataManager manager = this.context.getServices().getRepository();
            ParentAwareSeriesProvider provider = new ParentAwareSeriesProvider(manager, this.context.getChartData());
            StudyListener listener = this.context.getDataManager().asListener();
            this.readLock.lock();

            int size;
            // The read lock is enough here because only the series objects change, not the maps.
            try {
                Collection<ConditionNode> allSeries = this.seriesById.values();
                size = allSeries.size();

                for (ConditionNode series : allSeries) {
                    series.setSubscription(provider.getSeries(series.getStudy(), listener));
                }
            } finally {
                this.readLock.unlock();
            }

            // The chart is updated only when there was at least one series.
            if (size > 0) {
                this.context.updateMargin();
                this.context.notifyChartChanged();
            }
        }

    }

    /**
     * Swaps the series under id for one built from study. Returns null for an unknown id, false
     * when createSeries yields no id and the old series is put back, and true on success.
     */
    public Boolean replaceSeries(int id, StudyData study, HashMap parameters, AlertSourceMap alertSources, Integer index) throws MarketDataException {
        ConditionNode removed;
        Integer removedIndex;
        this.writeLock.lock();

        try {
            removed = this.seriesById.remove(id);
            removedIndex = this.indexById.remove(id);
        } finally {
            this.writeLock.unlock();
        }

        // dataSource is told of the removal before the new series is created.
        if (removed != null) {
            this.dataSource.onStudyRemoved(id);
            Integer newId = this.createSeries(study, alertSources, parameters, index);
            // createSeries yields null, for example, when study's Java text matches a series that
            // is already active, since addSeries then refuses it.
            if (newId == null) {
                this.writeLock.lock();

                try {
                    this.seriesById.put(id, removed);
                    if (removedIndex != null) {
                        this.indexById.put(id, removedIndex);
                    }
                } finally {
                    this.writeLock.unlock();
                }

                if (removedIndex != null) {
                    // updateIndex runs again so the restored series recomputes its views and
                    // dataSource hears onStudiesMoved after the onStudyRemoved above.
                    this.updateIndex(id, removedIndex);
                }
                return false;
            } else {
                // The selection follows the replacement, and the new series is highlighted; the
                // old one is already gone from seriesById.
                Integer current = this.currentId;
                if (current != null && current.intValue() == id) {
                    this.currentId = newId;
                    this.highlightCurrent(true);
                }

                return true;
            }
        } else {
            return null;
        }
    }

    /**
     * Shows or hides all items of the selected series, its selected output and its left axis.
     * Nothing happens when nothing is selected or the selected id has left seriesById.
     */
    public final void highlightCurrent(boolean selected) {
        if (this.currentId != null) {
            ConditionNode series;
            this.readLock.lock();

            try {
                series = this.seriesById.get(this.currentId);
            } finally {
                this.readLock.unlock();
            }

            if (series == null) {
                return;
            }

            series.setAllVisible(selected);
            ChartXmlWriter output = this.currentOutput;
            if (output != null) {
                series.setItemVisible(output, selected);
            }

            this.context.setLeftAxisVisible(this.currentId, selected);
        }

    }

    public void setPendingRequest(PendingStudyRequest request) {
        this.pendingRequest = request;
    }

    /**
     * Selects, for each active series, its first output whose chart settings is this very painter
     * object; break only leaves the inner loop, so when several series match, the last one visited
     * stays selected.
     */
    public void selectByType(AbstractSeriesChartPainter painter) {
        for (Integer id : this.indexById.keySet()) {
            for (ChartXmlWriter output : (Collection<ChartXmlWriter>) this.seriesById.get(id).getSeriesList()) {
                if (output.getChartSettings() == painter) {
                    this.setCurrent(id, output);
                    break;
                }
            }
        }

    }

    /**
     * The active series that has an output drawn by this painter, as selectByType matches it; null
     * when none has.
     */
    public ConditionNode findCondition(AbstractSeriesChartPainter painter) {
        for (Integer id : this.indexById.keySet()) {
            ConditionNode series = this.seriesById.get(id);
            for (ChartXmlWriter output : (Collection<ChartXmlWriter>) series.getSeriesList()) {
                // The comparison is by identity, so an equal but distinct settings object does not
                // match.
                if (output.getChartSettings() == painter) {
                    return series;
                }
            }
        }
        return null;
    }

    /**
     * The old selection is unhighlighted before the fields change, because highlightCurrent acts
     * on whatever currentId and currentOutput hold when it runs; passing nulls clears the
     * selection.
     */
    public void setCurrent(Integer id, ChartXmlWriter output) {
        this.highlightCurrent(false);
        this.currentId = id;
        this.currentOutput = output;
        this.highlightCurrent(true);
    }

    /**
     * Wraps writeSeries between startConfig and finish on a writer built over the view's quote
     * source, and returns the resulting XML text.
     */
    public String renderToString(Map properties, TradingAccountProvider account) throws IOException {
        ChartStudies studies = this.context.getQuoteSource();
        ChartViewXmlWriter writer = new ChartViewXmlWriter(studies);
        writer.startConfig();
        writeSeries(writer, this.context, properties, account);
        writer.finish();
        return writer.toXmlString();
    }

    /**
     * The request is cleared only after addSeriesFiltered returns normally; if it throws, the
     * request stays for another attempt.
     */
    public final void applyPendingRequest() throws MarketDataException {
        if (this.pendingRequest != null) {
            this.addSeriesFiltered(this.pendingRequest.getId(), this.pendingRequest.getDefinition(), this.pendingRequest.getAlertSources(), this.pendingRequest.getParameterMaps());
            this.pendingRequest = null;
        }

    }

    /**
     * Adds a series unless one with the same Java text already exists; the scan covers inactive
     * series too. An active match makes the call return false with nothing changed, and an
     * inactive match is placed again instead, so the given series is not stored.
     */
    public final boolean addSeries(ConditionNode series, Integer index) {
        StudyData study = series.getStudy();
        ConditionNode existing = null;
        this.readLock.lock();

        try {
            for (ConditionNode candidate : this.seriesById.values()) {
                // Matching uses the study's Java string against each stored series' Java text,
                // taking the first match in insertion order.
                if (study.getJavaString().equals(candidate.getJavaText())) {
                    existing = candidate;
                    break;
                }
            }
        } finally {
            this.readLock.unlock();
        }

        if (existing != null) {
            Integer existingIndex;
            this.readLock.lock();

            try {
                existingIndex = this.indexById.get(existing.getId());
            } finally {
                this.readLock.unlock();
            }

            // A match that already has a pane index blocks the add.
            if (existingIndex != null) {
                return false;
            }

            // A null index takes a fresh pane: with nextIndex at 3 the series goes to pane 4.
            Integer newIndex = index == null ? Integer.valueOf(this.nextIndex()) : index;
            this.updateIndex(existing.getId(), newIndex);
        } else {
            this.writeLock.lock();

            try {
                this.seriesById.put(series.getId(), series);
            } finally {
                this.writeLock.unlock();
            }

            // A new series is stored before updateIndex, which ignores ids that are not in
            // seriesById.
            int newIndex = index == null ? this.nextIndex() : index;
            this.updateIndex(series.getId(), newIndex);
        }

        return true;
    }

    /**
     * Creates a series from study after checking the layout's feed; when that feed is not OHLCV
     * the study is swapped for one taken from a temporary subscription mapped by
     * SymbolChangeProvider.
     */
    public final void addSeriesFromStudy(StudyData study, AlertSourceMap alertSources, HashMap parameters, Integer index) throws MarketDataException {
        ChartLayout layout = this.dataSource.getChartLayout();
        ChartStudies studies = this.context.getQuoteSource();
        MarketDataManager manager = studies.getMarketDataLoader();
        SeriesMatcher feed = layout.loadData(studies, "dummySymbol", "dummyProvider", 1);
        // Rebuilds the study on the chart's own OHLCV feed when the layout's feed is a different kind
        if (!(feed instanceof OhlcvSeriesCollection)) {
            ChartData chartData = this.context.getChartData();
            OhlcvSeriesCollection ohlcvFeed = ChartStudies.collectOhlcvSeries(chartData);
            InterestSubscription subscription = new SymbolChangeProvider(manager, chartData, ohlcvFeed, feed).createSubscription(study, null);

            StudyData rebuilt;
            try {
                // The rebuilt study is read before the finally block closes the temporary
                // subscription; any failure while closing is ignored.
                rebuilt = subscription.getMarket();
            } finally {
                try {
                    if (false) {
                        throw (MarketDataException) null;
                    }
                    subscription.close();
                } catch (MarketDataException e) {
                }

            }

            study = rebuilt;
        }

        // The series then goes through createSeries, whose result is not used here.
        this.createSeries(study, alertSources, parameters, index);
    }

    /**
     * Restores series from a saved definition through StudyRestorer, with each created series
     * passed to onStudyCreated, which is overridden below.
     */
    public final void addSeriesFiltered(int id, ChartSeriesDefinition definition, List alertSources, List parameterMaps) throws MarketDataException {
        MarketDataManager manager = this.dataSource.getMarketDataManager();
        StudyListener listener = this.dataSource.getStudyListener();
        ChartData chartData = this.dataSource.getChartData();
        Sized ids = this.dataSource.getIdGenerator();
       new StudyRestorer(chartData, manager, listener, ids) {
           @Override
           public boolean onStudyCreated(ConditionNode series, int seriesId) {
               // Pivot studies are kept apart while the study info is enabled
               if (SeriesEncoder.this.getStudyInfo().isEnabled() && (series.getName2().toLowerCase().contains("pivot") || series.getName2().toLowerCase().contains("ppma"))) {
                   // The name test is a case-insensitive substring check, so "Pivot Points" is
                   // kept apart; getStudyInfo is rebuilt for each created series to read the
                   // enabled flag.
                   SeriesEncoder.this.pivotSeriesById.put(seriesId, series);
                   return false;
               } else {
                   // The seriesId passed in by the restorer is used as the pane index for
                   // addSeries.
                   return SeriesEncoder.this.addSeries(series, seriesId);
               }
           }
       }.restore(id, definition, alertSources, parameterMaps);
    }

    /**
     * Builds a series for study and returns the id that ends up representing it, or null when
     * addSeries refuses it.
     */
    public Integer createSeries(StudyData study, AlertSourceMap alertSources, HashMap parameters, Integer index) throws MarketDataException {
        MarketDataManager manager = this.dataSource.getMarketDataManager();
        StudyListener listener = this.dataSource.getStudyListener();
        ChartData chartData = this.dataSource.getChartData();
        Sized ids = this.dataSource.getIdGenerator();
        // Settings are resolved through ParentAwareSeriesProvider, and the series is opened at the
        // registry's current step.
        StudyDataSettings resolved = (new ParentAwareSeriesProvider(manager, chartData)).getStudySettings(study);
        InterestSubscription subscription = manager.newStudySeries(resolved, ChartStateRegistry.getInstance().getStep(), listener);
        // The new series takes its id from the id source's current size.
        ConditionNode series = new ConditionNode(ids.size(), alertSources, subscription);
        series.setExtras(parameters);
        if (this.addSeries(series, index)) {
            // When addSeries placed an existing inactive series instead, seriesById does not hold
            // this object under its id; its subscription is closed and the id of the series with
            // the same Java text is returned.
            if (this.getSeries(series.getId()) != series) {
                subscription.close();
                return this.findIdByJavaString(series.getJavaText());
            }
            // The subscription is subscribed only after the series is stored and placed.
            subscription.subscribe();
            return series.getId();
        } else {
            return null;
        }
    }

    /**
     * Id of the first series, active or not, in insertion order whose Java text equals javaString;
     * null when none matches.
     */
    private Integer findIdByJavaString(String javaString) {
        this.readLock.lock();
        try {
            for (ConditionNode candidate : this.seriesById.values()) {
                if (javaString.equals(candidate.getJavaText())) {
                    return candidate.getId();
                }
            }
            return null;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Union of settings keys over active series only; inactive and pivot series add nothing.
     */
    public Set<Integer> getSourceKeys() {
        HashSet<Integer> keys = new HashSet<>();
        this.readLock.lock();

        try {
            for (Integer id : this.indexById.keySet()) {
                keys.addAll(this.seriesById.get(id).getSettings3().getKeys());
            }
        } finally {
            this.readLock.unlock();
        }

        return keys;
    }

    /**
     * Builds a fresh EntryIndex on each call from the stored series and the main chart's
     * renderers.
     */
    public EntryIndex getStudyInfo() {
        EntryIndex studyInfo = new EntryIndex();
        this.readLock.lock();

        try {
            // Pivot series are entered under their own ids, while active series below are entered
            // under their pane index, so a pivot id can share a number with a pane index.
            if (this.pivotSeriesById.size() > 0) {
                for (Map.Entry<Integer, ConditionNode> entry : this.pivotSeriesById.entrySet()) {
                    int id = entry.getKey();
                    ConditionNode series = entry.getValue();
                    studyInfo.addAllIds(series.getSettings3().getKeys());
                    studyInfo.addEntry(id, series);
                }
            }

            // Several active series in one pane each add an entry under the same index.
            if (this.indexById.size() > 0) {
                for (Map.Entry<Integer, Integer> entry : this.indexById.entrySet()) {
                    Integer id = entry.getKey();
                    int index = entry.getValue();
                    ConditionNode series = this.seriesById.get(id);
                    studyInfo.addAllIds(series.getSettings3().getKeys());
                    studyInfo.addEntry(index, series);
                }
            }
        } finally {
            this.readLock.unlock();
        }

        // The controller is queried after the read lock is released, so its calls do not run under
        // this class's lock.
        ChartController controller = this.context.getDataManager();
        List<ChartSeriesBase> mainSeriesList = controller.getSeriesForIndex(0);

        for(int i = 0; i < mainSeriesList.size(); ++i) {
            // The first series id of each renderer on pane 0 is added to the id set.
            int id = mainSeriesList.get(i).getChartData().getRenderer().getFirstSeriesId();
            studyInfo.getIds().add(id);
        }

        ChartSeriesBase mainSeries = this.context.getDataManager().getChartManager();
        // The getColor() values of the main chart renderer's series and x-series are added to the
        // id set too; either array may be null and is then skipped.
        IndicatorValue[] linkedValues = mainSeries.getChartData().getRenderer().getSeries();
        if (linkedValues != null) {
            for(int i = 0; i < linkedValues.length; ++i) {
                studyInfo.getIds().add(linkedValues[i].getColor());
            }
        }

        IndicatorValue[] extraValues = mainSeries.getChartData().getRenderer().getXSeries();
        if (extraValues != null) {
            for(int i = 0; i < extraValues.length; ++i) {
                studyInfo.getIds().add(extraValues[i].getColor());
            }
        }

        // The enabled flag comes from the session and is what addSeriesFiltered checks to keep
        // pivot series apart.
        studyInfo.setEnabled(this.context.getSession().isEnabled());
        return studyInfo;
    }

    /**
     * Active series in indexById order.
     */
    public List<ConditionNode> getSeriesList() {
        // The size check runs before the lock, and an empty map yields the shared immutable empty
        // list.
        if (this.indexById.size() <= 0) {
            return Collections.emptyList();
        } else {
            this.readLock.lock();

            List<ConditionNode> result;
            try {
                result = new ArrayList<>(this.indexById.size());

                for (Integer id : this.indexById.keySet()) {
                    result.add(this.seriesById.get(id));
                }
            } finally {
                this.readLock.unlock();
            }

            return result;
        }
    }

    /**
     * Groups active series by pane index, each list in indexById order: ids 7→2, 9→3 and 11→2 give
     * {2: [s7, s11], 3: [s9]}.
     */
    public Map<Integer, List<ConditionNode>> getSeriesGroups() {
        HashMap<Integer, List<ConditionNode>> groups = new HashMap<>();
        this.readLock.lock();

        try {
            if (this.indexById.size() > 0) {
                for (Map.Entry<Integer, Integer> entry : this.indexById.entrySet()) {
                    Integer id = entry.getKey();
                    Integer index = entry.getValue();
                    ConditionNode series = this.seriesById.get(id);
                    List<ConditionNode> group = groups.get(index);
                    if (group == null) {
                        group = new ArrayList<>();
                        groups.put(index, group);
                    }

                    group.add(series);
                }
            }
        } finally {
            this.readLock.unlock();
        }

        return groups;
    }

    /**
     * Clears the selection: the old series is unhighlighted, and the second highlightCurrent call
     * does nothing because currentId is then null.
     */
    public void reset() {
        this.setCurrent((Integer)null, (ChartXmlWriter)null);
    }

    /**
     * Copies every series, inactive ones included, together with the index map under one read lock
     * so the two copies match; the series objects themselves are shared.
     */
    public SeriesSnapshot snapshot() {
        this.readLock.lock();

        ArrayList<ConditionNode> series;
        HashMap<Integer, Integer> indexes;
        try {
            series = new ArrayList<>(this.seriesById.values());
            indexes = new HashMap<>(this.indexById);
        } finally {
            this.readLock.unlock();
        }

        return new SeriesSnapshot(series, indexes);
    }

    /**
     * Closes the subscription of every series, inactive ones included, without attaching new ones
     * or notifying the chart.
     */
    public void recalculateAll() {
        this.readLock.lock();

        try {
            Collection<ConditionNode> allSeries = this.seriesById.values();
            if (allSeries.size() > 0) {
                for (ConditionNode series : allSeries) {
                    series.closeSubscription();
                }
            }
        } finally {
            this.readLock.unlock();
        }

    }

    /**
     * Pane for activating a series: the index recorded at its last removal, else 0 for an overlay,
     * else a fresh pane. A series last removed from pane 4 returns 4; a never-removed non-overlay
     * with nextIndex at 5 returns 6.
     */
    public final int getDefaultIndex(ConditionNode series) {
        Integer index = this.removedIndexById.get(series.getId());
        return index == null ? (series.isOverlay() ? 0 : this.nextIndex()) : index;
    }

    /**
     * Moves every series, inactive ones included, from oldFeed to newFeed through
     * SymbolChangeProvider.
     */
    public void updateSymbol(Startable source, SeriesMatcher oldFeed, SeriesMatcher newFeed) throws MarketDataException {
        MarketDataManager manager = this.context.getMarketDataManager();
        ChartData chartData = this.context.getChartData();
        SymbolChangeProvider provider = new SymbolChangeProvider(manager, chartData, oldFeed, newFeed);
        StudyListener listener = this.context.getDataManager().asListener();
        this.readLock.lock();

        int size;
        try {
            Collection<ConditionNode> allSeries = this.seriesById.values();
            size = allSeries.size();

            // Each old subscription is closed before its replacement is attached.
            for (ConditionNode series : allSeries) {
                series.closeSubscription();
                series.setSubscription(provider.createSubscription(series.getStudy(), listener));
            }
        } finally {
            this.readLock.unlock();
        }

        if (size > 0) {
            this.context.updateMargin();
            this.context.notifyChartChanged();
        }

    }

    /**
     * Maps each series id to the Java text its study would have after switching from oldFeed to
     * newFeed, without changing any series; findSeries and containsSeriesNamed accept this map as
     * javaStrings.
     */
    public Map<Integer, String> getJavaStrings(Startable source, SeriesMatcher oldFeed, SeriesMatcher newFeed) throws MarketDataException {
        HashMap<Integer, String> result = new HashMap<>();
        this.readLock.lock();

        Collection<ConditionNode> allSeries;
        int size;
        try {
            allSeries = this.seriesById.values();
            size = allSeries.size();
        } finally {
            this.readLock.unlock();
        }

        // With no series the empty map is returned, not null.
        if (size <= 0) {
            return result;
        } else {
            ChartStudies studies = this.context.getQuoteSource();
            MarketDataManager manager = studies.getMarketDataLoader();
            ChartData chartData = this.context.getChartData();
            SymbolChangeProvider provider = new SymbolChangeProvider(manager, chartData, oldFeed, newFeed);
            this.readLock.lock();

            try {
                for (ConditionNode series : allSeries) {
                    // A temporary subscription is created for each series and closed at once, with
                    // close failures ignored; only its study's Java string is kept.
                    InterestSubscription subscription = provider.createSubscription(series.getSubscription().getMarket(), null);

                    try {
                        if (false) {
                            throw (MarketDataException) null;
                        }
                        subscription.close();
                    } catch (MarketDataException e) {
                    }

                    String javaString = subscription.getMarket().getJavaString();
                    result.put(series.getId(), javaString);
                }
            } finally {
                this.readLock.unlock();
            }

            return result;
        }
    }

    /**
     * Places a known series in pane index, recomputes its views and reports the move; an unknown
     * id is ignored.
     */
    public final void updateIndex(int id, int index) {
        ConditionNode series;
        this.readLock.lock();

        try {
            series = this.seriesById.get(id);
        } finally {
            this.readLock.unlock();
        }

        if (series != null) {
            // Raises the counter so fresh panes come after any assigned one: index 7 with
            // nextIndex at 3 sets it to 7, and the next fresh pane is 8.
            if (this.nextIndex < index) {
                this.nextIndex = index;
            }

            // The index is stored before resolveKey runs, so the study info it builds already
            // lists this series at its new index.
            this.writeLock.lock();

            try {
                this.indexById.put(series.getId(), index);
            } finally {
                this.writeLock.unlock();
            }

            // dataSource hears onStudiesMoved only when computeSeries produced at least one view.
            Collection views = series.computeSeries(index, this.resolveKey(series.getSubscription(), index), this.context.getQuoteSource());
            if (views.size() > 0) {
                series.refreshSeries();
                this.dataSource.onStudiesMoved(series.getId(), views);
            }
        }

    }

    /**
     * True for any known id; an inactive series is placed at getDefaultIndex, an active one is
     * left where it is.
     */
    public boolean activateSeries(int id) {
        this.readLock.lock();

        ConditionNode series;
        Integer index;
        try {
            series = this.seriesById.get(id);
            index = series != null ? this.indexById.get(Integer.valueOf(series.getId())) : null;
        } finally {
            this.readLock.unlock();
        }

        if (series == null) {
            return false;
        }

        // Only a series without a pane index is placed, so activating an active series does not
        // move it.
        if (index == null) {
            this.updateIndex(id, this.getDefaultIndex(series));
        }

        return true;
    }

    /**
     * Same as activateSeries, but finds the series by stripped Java text through findSeries; false
     * when no series matches.
     */
    public boolean activateSeriesByName(String name, Map<Integer, String> javaStrings) {
        ConditionNode series = this.findSeries(name, javaStrings);
        if (series != null) {
            this.readLock.lock();

            Integer index;
            try {
                index = this.indexById.get(series.getId());
            } finally {
                this.readLock.unlock();
            }

            if (index == null) {
                int defaultIndex = this.getDefaultIndex(series);
                this.updateIndex(series.getId(), defaultIndex);
            }

            return true;
        }

        return false;
    }

    /**
     * Any stored series by id, active or not; null for an unknown id.
     */
    public ConditionNode getSeries(int id) {
        this.readLock.lock();

        ConditionNode series;
        try {
            series = this.seriesById.get(id);
        } finally {
            this.readLock.unlock();
        }

        return series;
    }

    /**
     * First series in insertion order, active or not, whose Java text matches name with chart
     * parameters stripped from both sides.
     */
    public ConditionNode findSeries(String name, Map<Integer, String> javaStrings) {
        this.readLock.lock();

        try {
            if (this.seriesById.size() > 0) {
                String normalized = StudyItem.stripChartParams(name);

                for (ConditionNode series : this.seriesById.values()) {
                    if (normalized.equals(StudyItem.stripChartParams(series.getJavaText()))) {
                        return series;
                    }

                    // For each series its own text is tried first, then its javaStrings entry, so
                    // either the current or the would-be text can match.
                    if (javaStrings != null && javaStrings.size() > 0) {
                        String javaString = javaStrings.get(series.getId());
                        if (javaString != null && normalized.equals(StudyItem.stripChartParams(javaString))) {
                            return series;
                        }
                    }
                }
            }

            return null;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Active series whose subscription is this very object; inactive series are not searched.
     */
    public ConditionNode findBySubscription(InterestSubscription subscription) {
        this.readLock.lock();

        try {
            if (this.indexById.size() > 0) {
                for (Integer id : this.indexById.keySet()) {
                    ConditionNode series = this.seriesById.get(id);
                    if (series.getSubscription() == subscription) {
                        return series;
                    }
                }
            }

            return null;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Writes the chart header, the series items and then one view per entry of the renderer's
     * ratio map, in that map's iteration order. The series list and groups come from
     * context.getNewsSource().
     */
    public static void writeSeries(ChartViewXmlWriter writer, TradingChartView context, Map properties, TradingAccountProvider account) throws IOException {
        boolean hasLowerPane = context.getDataManager().getActiveMarker() != null;
        ChartSeriesBase mainSeries = context.getDataManager().getChartManager();
        ChartLayout layout = mainSeries.getChartData();
        NDChartField field = mainSeries.getInstrument().getChartField();
        String symbol = mainSeries.getInstrument().getSymbol();
        // The bar count is capped by the registry limit: 500 visible bars with a limit of 300
        // gives 300.
        int barCount = Math.min(context.getVisibleBarCount(), ChartStateRegistry.getInstance().getLimit());
        writer.startChart(mainSeries.getPriceCalcs(), barCount, account, context.getTradingAnalysisRenderer().getActiveRequestPeriods());
        Map<Integer, List<ConditionNode>> seriesGroups = context.getNewsSource().getSeriesGroups();
        List<ConditionNode> seriesList = context.getNewsSource().getSeriesList();
        List<ChartSeriesBase> overlays = context.getDataManager().getSeriesCopy();
        // writeItems returns the refs to write in each view, keyed by view index; it may be null.
        Map<Integer, Set<Integer>> refsByView = writer.writeItems(seriesList, symbol, field, layout, overlays, properties, hasLowerPane);
        writer.startLayout();
        boolean mainViewWritten = false;
        boolean lowerViewWritten = false;

        for (Map.Entry<Integer, Float> entry : ((Map<Integer, Float>) context.getRenderer().m0().getRatioMap()).entrySet()) {
            Integer view = entry.getKey();
            int viewIndex = view;
            writer.startView(viewIndex, entry.getValue());
            // View 0 gets the main layout ref and every overlay ref, and view 1 gets the study ref
            // when an active marker exists; each flag keeps these from being written twice.
            if (viewIndex == 0) {
                if (!mainViewWritten) {
                    writer.writeRefByCode(layout);

                    for(int i = 0; i < overlays.size(); ++i) {
                        writer.writeRefByKey(overlays.get(i).getChartData());
                    }

                    mainViewWritten = true;
                }
            } else if (viewIndex == 1 && !lowerViewWritten) {
                if (hasLowerPane) {
                    writer.writeStudyRef();
                }
                lowerViewWritten = true;
            }

            if (refsByView != null) {
                Set<Integer> refs = refsByView.get(view);
                if (refs != null && refs.size() > 0) {
                    for (Integer ref : refs) {
                        writer.writeRef(ref);
                    }
                }
            }

            // After the refs, each series grouped under this view index is written by its
            // subscription's study.
            List<ConditionNode> group = seriesGroups.get(view);
            if (group != null && group.size() > 0) {
                for(int i = 0; i < group.size(); ++i) {
                    writer.writeRefByName(group.get(i).getSubscription().getMarket());
                }
            }

            writer.endView();
        }

        writer.endLayout();
        writer.endChart();
    }

    /**
     * Returns the map's live values() view, which reflects later changes; the read lock is held
     * only while obtaining it, so a caller that iterates can hold getReadLock itself.
     */
    public Collection<ConditionNode> getAllSeries() {
        this.readLock.lock();

        try {
            return this.seriesById.values();
        } finally {
            this.readLock.unlock();
        }
    }

    public Lock getReadLock() {
        return this.readLock;
    }

    public PendingStudyRequest getPendingRequest() {
        return this.pendingRequest;
    }

    /**
     * Returns indexById itself rather than a copy, unlike snapshot.
     */
    public Map<Integer, Integer> getIndexMap() {
        this.readLock.lock();

        LinkedHashMap<Integer, Integer> indexes;
        try {
            indexes = this.indexById;
        } finally {
            this.readLock.unlock();
        }

        return indexes;
    }
}
