/*
 * Holds the mutable loading and display state of one chart series and of its child series, which
 * form a tree through children and parent. The ChartStateRegistry singleton supplies the shared
 * interval, mode and limit. computeReady, update and computeVisibleBars compare against those
 * values. setRoundAndIndex recomputes the ready flag, and update records progress and may clear
 * pendingCount or grow counter. computeVisibleBars then decides how many bars to request and uses
 * up pendingCount. resetState and finishState clear state down the whole subtree, and equals and
 * hashCode rest on the main instrument's symbol.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Nearly every field is public and also has accessors, so state can change without passing through
 * the methods below; the rules noted here hold only for calls made through them.
 */
public class ChartSeriesState {

  /**
   * True for a top-level state; the no-argument constructor always sets it, the other constructor
   * takes it from the caller.
   */
  public boolean root;

    /**
     * Within this class only onRefresh, onReset and onSelectionChanged are raised, through the
     * notify methods, and each call is skipped when no listener is set.
     */
    public interface ChartStateListener {
        void onStart();
        void onRefresh();
        void onError(boolean flag, String message);
        void onReset();
        void onFinish();
        void onSelectionChanged(ChartSeriesState state, boolean flag);
    }

    /**
     * Written by computeReady or setReady; isReadyForUpdate also requires the registry to be
     * loaded.
     */
    public boolean ready = false;
    public boolean loading = false;
    public boolean needsReload = false;
    public boolean visible = false;
    public boolean done = false;
    public boolean locked = false;
    public boolean hidden = false;
    public boolean active = false;
    public boolean paused = false;

    public long startTime = 0;
    public long elapsed = 0;
    public long endTime = 0;
    public long duration  = 0;
    public long barTime = 0;
    public long barEnd = 0;

    /**
     * computeVisibleBars compares counter with the registry mode and phase with the registry
     * interval; round and index feed computeReady.
     */
    public int counter = 0;
    public int index = 0;
    public int round = 0;
    public int phase = 0;
    public int step = 0;
    public int scale;

    public boolean flagged = false;
    public boolean enabled = false;
    public boolean complete = false;
    public boolean selected = false;
    public boolean marked = false;
    public int groupIndex = 0;

    public boolean frozen = false;
    public boolean opened = false;
    public boolean hiddenFlag = false;

    public long timestamp;

    public int level;

    public boolean loaded;

    /**
     * finishState clears this, but resetState leaves it alone.
     */
    public SnapshotChartWindowRequest dataSource;

    public ChartStateListener listener;

    /**
     * Bars still owed to this series; computeVisibleBars subtracts each window from it and zeroes
     * it whenever no request is made.
     */
    public int pendingCount;
    public int depth;

    public ChartSeriesInstrument instrument;
    public ChartSeriesInstrument secondaryInstrument;

    /**
     * Both ranges drive the overlap test in computeVisibleBars and the time copy in finishState;
     * setLeftRange and setRightRange replace each one whole.
     */
    public RangeInfo leftRange;
    public RangeInfo rightRange;

    public ChartSeriesState parent;

    /**
     * Holds direct children only; the find methods look one level down, while reset, finish, flag
     * and group changes recurse through the whole subtree.
     */
    public List<ChartSeriesState> children;
    public List<Integer> ids;

    /**
     * Starts with empty child and id lists and level 0 but no instrument, so setInstrument must be
     * called before equals, hashCode, toString or addChild, which read the instrument's symbol.
     */
    public ChartSeriesState(boolean root) {
        level = 0;
        this.root = root;
        children = new ArrayList<>();
        ids = new ArrayList<>();
    }

    public ChartSeriesState() {
        this.root = true;
        level = 0;
        children = new ArrayList<>();
        ids = new ArrayList<>();
    }

    /**
     * As an inner class, each RangeInfo keeps a reference to the state that created it.
     */
    public class RangeInfo {

        public String name;
        public ChartSnapshot data;
        public ChartSeriesInstrument instrument;

        public RangeInfo(String name, ChartSnapshot data, ChartSeriesInstrument instrumentInfo) {
            this.name = name;
            this.data = data;
            this.instrument = instrumentInfo;
        }

        public ChartSnapshot getData() { return data; }
    }

    public SnapshotChartWindowRequest getDataSource() {
        return dataSource;
    }

    public void setDataSource(SnapshotChartWindowRequest dataSource) {
        this.dataSource = dataSource;
    }

    public ChartStateListener getListener() {
        return listener;
    }

    public void setListener(ChartStateListener listener) {
        this.listener = listener;
    }

    /** A chart opened straight through from another screen (ChartLoadTask.createChart). */
    public boolean passthrough;

    public boolean isPassthrough() {
        return passthrough;
    }

    public void setPassthrough(boolean passthrough) {
        this.passthrough = passthrough;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Both the global ChartStateRegistry state and this object's own ready flag must hold.
     */
    public boolean isReadyForUpdate() {
        return ChartStateRegistry.getInstance().isLoaded() &&ready;
    }

    /**
     * Returns how many bars to request for a window and uses up pendingCount as it goes. Take
     * pendingCount 50, window 20 and a registry interval of 30, with no veto. The first call
     * returns min(30, 30) = 30 and leaves 30 pending. The next call returns 10 and leaves 10. The
     * third finds 10 - 20 <= 0, returns 0 and zeroes pendingCount.
     */
    public int computeVisibleBars(int window) {

        int max = ChartStateRegistry.getInstance().getInterval();
        int apertureBars = ChartStateRegistry.getInstance().getMode();
        boolean requestBars = pendingCount > 0;
        int result = max;

        // A hidden series with nothing pending requests nothing; requestBars is already false here
        // because pendingCount is not positive.
        if (!visible && pendingCount <= 0) {
            result = 0;
        } else {
            // Before readiness, phase alone decides and overrides any pending count: with interval
            // 30, phase 30 requests and phase 29 does not. Once ready, an unfinished series below
            // the mode's counter limit requests even with nothing pending, if it is hidden or its
            // endTime lies after its startTime.
            if (!isReadyForUpdate()) {
                requestBars = phase >= max;
            } else if (!done && (!visible || endTime > startTime) && counter < apertureBars) {
                requestBars = true;
            }

            if (pendingCount > 0) {
                // pendingCount shrinks here even when requestBars is already false; the clear
                // below then zeroes it anyway.
                int localCount = pendingCount - window;
                if (localCount > 0) {
                    result = Math.min(localCount, max);
                    pendingCount = localCount;
                } else {
                    requestBars = false;
                    result = 0;
                    pendingCount = 0;
                }
            }

            // no bars are requested once the two ranges overlap
            if (leftRange != null && rightRange != null && isFlagged()) {
                // Compares the last value of rightRange's data with the first value of leftRange's
                // data, both read with key 100; each array must hold at least one value.
                ChartSnapshot dataLeft = rightRange.getData();
                ChartSnapshot dataRight = leftRange.getData();
                double[] timesLeft = dataLeft.getValues((short) 100);
                double[] timesRight = dataRight.getValues((short) 100);

                if (timesLeft[timesLeft.length-1] >= timesRight[0]) {
                    requestBars = false;
                }
            }

            // Any veto, whether from phase, window or overlap, also discards the remaining pending
            // bars, so later calls start from zero unless setPendingCount refills it.
            if (!requestBars) {
                pendingCount = 0;
            }
        }

        return requestBars ? result : 0;
    }

    public boolean isNeedsReload() {
        return needsReload;
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }

        this.visible = visible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Replaces a child whose instrument symbol matches by removing that entry and appending the
     * new one at the end; otherwise it just appends. The new child and every existing child need
     * an instrument, and the parent link is not set here.
     */
    public void addChild(ChartSeriesState child) {
        ChartSeriesState old = null;

        for (ChartSeriesState c : children) {
            if (c.equals(child)) {
                // Holds the new child, but remove uses equals, so it takes out the first existing
                // entry with the same symbol.
                old = child;
                break;
            }
        }

        if (old != null) {
            children.remove(old);
            children.add(child);
        } else {
            children.add(child);
        }
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Passes the flag only to hidden children; a visible child keeps its own flag, and so do its
     * descendants, because the recursion stops there.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
        for (ChartSeriesState c : children) {
            if (!c.isVisible()) {
                c.setFlagged(flagged);
            }
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getBarEnd() {
        return barEnd;
    }

    public void setBarEnd(long barEnd) {
        this.barEnd = barEnd;
    }

    public long getBarTime() {
        return barTime;
    }

    public void setBarTime(long barTime) {
        this.barTime = barTime;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setEndTime(long dfromValMillis) {
        this.endTime = dfromValMillis;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setDuration(long timeInterval) {
        this.duration = timeInterval;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getStep() {
        return step;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(boolean newState) {
        this.hiddenFlag = newState;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public ChartSeriesInstrument getInstrumentInfo() {
        return instrument;
    }

    public void setInstrument(ChartSeriesInstrument instrument) {
        this.instrument = instrument;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * resetState runs first and drops both ranges, so finishState never copies range times on this
     * path; the subtree ends reset, with complete true and step 1.
     */
    public void clearState() {
        resetState();
        finishState();
    }

    /**
     * Clears progress, timing, flags and ranges down the whole subtree. It keeps dataSource, the
     * listener, the main instrument, ids, level, children and the hidden, locked, selected, marked
     * and frozen flags.
     */
    public void resetState() {

        pendingCount = 0;
        done = false;
        loading = false;
        needsReload = false;
        visible = false;
        ready = false;
        paused = false;
        startTime = 0;
        elapsed = 0;
        endTime = 0;
        duration = 0;
        counter = 0;
        index = 0;
        step = 0;
        flagged = false;
        phase = 0;
        secondaryInstrument = null;
        enabled = false;
        complete = false;
        rightRange = null;
        leftRange = null;
        round = 0;

        for (ChartSeriesState c : children) {
            c.resetState();
        }
    }

    public void finishState() {

        // The ranges are read here before they are nulled below, so this step must stay first.
        if (leftRange != null && rightRange != null) {
            double[] dates = leftRange.getData().getValues((short) 100);
            double[] datesRight = rightRange.getData().getValues((short) 100);
            // Values are cast to long before multiplying by 1000, so fractions drop: a last left
            // value of 1234.9 gives duration 1234000. duration comes from the end of leftRange and
            // endTime from the start of rightRange.
            duration = ((long) dates[dates.length-1])*1000;
            endTime = ((long) datesRight[0])*1000;
        }

        needsReload = false;
        // Unlike resetState, this marks the state complete, sets step to 1 and drops dataSource;
        // startTime, phase, round, ready, flagged and loading stay as they were.
        complete = true;
        enabled = false;
        rightRange = null;
        leftRange = null;
        step = 1;
        dataSource = null;
        pendingCount = 0;
        counter = 0;
        visible = false;
        done = false;
        paused = false;
        secondaryInstrument = null;
        index = 0;

        for (ChartSeriesState c : children) {
            c.finishState();
        }
    }

    public void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void notifyReset() {
        if (listener != null) {
            listener.onReset();
        }
    }

    public void notifySelectionChanged(boolean reason) {
        if (listener != null) {
            listener.onSelectionChanged(this, reason);
        }
    }

    /**
     * A flagged series stores i as step and timeInterval as duration; any other stores i as phase
     * and timestamp as endTime. The timestamp field itself is never touched. i is added to counter
     * only for a visible series that needs reload and is ready.
     */
    public void update(int i, long timestamp, long timeInterval) {

        done = false;
        int max = ChartStateRegistry.getInstance().getInterval();

        // Before readiness, a step below the registry interval drops any pending bars: with
        // interval 30, i = 10 clears pendingCount and i = 30 keeps it.
        if (!isReadyForUpdate() && i < max) {
            pendingCount = 0;
        }

        if (isFlagged()) {
            setStep(i);
            setDuration(timeInterval);
        } else {
            phase = i;
            setEndTime(timestamp);
        }

        if (needsReload && isReadyForUpdate()) {
            if (visible) {
                addCounter(i);
            }
        }
    }

    public void addCounter(int val) {
        counter += val;
    }

    public void resetCounter() {
        counter = 0;
    }

    public int getCounter() {
        return counter;
    }

    public void addId(int id) {
        ids.add(id);
    }

    /**
     * Checks this state's own ids first, then each direct child's; grandchildren are not searched,
     * and null means no match.
     */
    public ChartSeriesState findByIdContaining(int id) {

        if (ids.contains(id)) {
            return this;
        }

        for (ChartSeriesState c : children) {
            if (c.ids.contains(id)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Looks only at direct children, never at this state itself; the first child with that level
     * wins.
     */
    public ChartSeriesState findByLevel(int level) {

        for (ChartSeriesState c : children) {
            if (c.level == level) {
                return c;
            }
        }

        return null;
    }

    public ChartSeriesState findByInstrument(String symbol) {

        // A state with no main instrument matches any symbol and is returned at once; matching
        // ignores case and also accepts the secondary instrument.
        if (instrument == null || instrument.getSymbol().equalsIgnoreCase(symbol) ||
                (secondaryInstrument != null && secondaryInstrument.getSymbol().equalsIgnoreCase(symbol))) {
            return this;
        }

        for (ChartSeriesState c : children) {
            // Every child must have a main instrument here, because its symbol is read without a
            // null check.
            if (c.instrument.getSymbol().equalsIgnoreCase(symbol)
                    || (c.secondaryInstrument != null && c.secondaryInstrument.getSymbol().equalsIgnoreCase(symbol))) {
                return c;
            }
        }

        return null;
    }

    public void setRoundAndIndex(int round, int computed) {
        this.index = computed;
        this.round = round;
        computeReady();
    }

    public void computeReady() {
        int roundLimit = ChartStateRegistry.getInstance().getLimit();
        // || binds tighter than ?:, so needsReload or a set flag makes the state ready outright.
        // Otherwise it is ready only when index lies outside [round, limit). With round 2 and
        // limit 10, index 5 gives false, while index 1 or 12 gives true.
        ready = needsReload || isFlagged() ? true : !(round <= index && index < roundLimit);
    }

    public int getIndex() {
        return index;
    }

    public int getRound() {
        return round;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * Unlike setFlagged, this copies the group index to every descendant whatever its visibility.
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;

        for (ChartSeriesState c : children) {
            c.setGroupIndex(groupIndex);
        }
    }

    public void setParent(ChartSeriesState parent) {
        this.parent = parent;
    }

    public ChartSeriesState getParent() {
        return parent;
    }

    public int getScale() {
        return scale;
    }

    public void setLeftRange(String symbol, ChartSnapshot data, ChartSeriesInstrument info) {
        leftRange = new RangeInfo(symbol, data, info);
    }

    public void setRightRange(String symbol, ChartSnapshot data, ChartSeriesInstrument info) {
        rightRange = new RangeInfo(symbol, data, info);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSecondaryInstrument(ChartSeriesInstrument secondaryInstrument) {
        this.secondaryInstrument = secondaryInstrument;
    }

    public RangeInfo getLeftRange() {
        return leftRange;
    }

    public RangeInfo getRightRange() {
        return rightRange;
    }

    public ChartSeriesInstrument getSecondaryInstrument() {
        return secondaryInstrument;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public List<ChartSeriesState> getChildren() {
        return children;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChartSeriesState)) return false;
        ChartSeriesState model = (ChartSeriesState) o;
        // Compares symbols case-sensitively, while findByInstrument ignores case; both states need
        // a main instrument.
        return instrument.getSymbol().equals(model.instrument.getSymbol());
    }

    @Override
    public int hashCode() {
        // Hashes only the symbol to match equals, so a state's instrument must not change while
        // the state sits in a hash-based collection.
        return Objects.hash(instrument.getSymbol());
    }

    @Override
    public String toString() {
        return "ChartDataState_" + hashCode();
    }

    // View-side range state kept by TradingChartView: the selection and the
    // one-shot jump, and whether the bar count is capped for this series.
    public boolean unlimited;
    public boolean extendRange;
    public boolean autoRange;
    public boolean studyReloadPending;
    public boolean selectionApplied;
    public boolean startApplied;
    public boolean endApplied;
    public boolean jumpPending;
    public int jumpSpan;
    public long selectedTime;
    public long selectedEndTime;

    public boolean isActive() {
        return active;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public void setExtendRange(boolean extendRange) {
        this.extendRange = extendRange;
    }

    public void setAutoRange(boolean autoRange) {
        this.autoRange = autoRange;
    }

    public boolean isStudyReloadPending() {
        return studyReloadPending;
    }

    public void setStudyReloadPending(boolean studyReloadPending) {
        this.studyReloadPending = studyReloadPending;
    }

    public void setSelectionApplied(boolean selectionApplied) {
        this.selectionApplied = selectionApplied;
    }

    /**
     * The custom range counts as applied once the selection went onto the canvas.
     */
    public boolean isRangeApplied() {
        return selectionApplied;
    }

    public void setStartApplied(boolean startApplied) {
        this.startApplied = startApplied;
    }

    public void setEndApplied(boolean endApplied) {
        this.endApplied = endApplied;
    }

    public boolean isJumpPending() {
        return jumpPending;
    }

    public void setJumpPending(boolean jumpPending) {
        this.jumpPending = jumpPending;
    }

    public int getJumpSpan() {
        return jumpSpan;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

    public long getSelectedEndTime() {
        return selectedEndTime;
    }

    public boolean isRoot() {
        return root;
    }
}
