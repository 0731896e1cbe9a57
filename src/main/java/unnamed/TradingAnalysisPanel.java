/*
 * Keeps trading-analysis lines on series 0 of one chart's line selector and loads the analyses
 * behind them. Per-period loads go through fetchAnalysis and registerLines, which record each
 * issued RequestWrapper in activeRequests; their listeners act only while that period is still
 * recorded, so cancelRequest silences late replies. Work that needs the chart's source waits in
 * pendingTasks until flushPendingTasks runs, and work for an inactive partner waits in
 * waitingTasks until onStateChanged reports that partner active. The inner PeriodPicker dialog
 * lists loaded analyses per period, where checking or unchecking a row adds or removes the
 * matching line, while drawPivotLevels and isNearPivot work on each line's pivot, resistance and
 * support levels.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.finchart.LineTradingAnalysis;
import com.veldefen.finchart.nfta.RecentAnalysesManager;
import com.veldefen.nfta.client.custom.RequestManager;
import com.veldefen.nfta.client.requests.NftaRequest;
import com.veldefen.ui.views.HoloRadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.achartengine.model.Line;
import org.achartengine.model.LineTradingOrder;
import org.achartengine.model.LineTradingPosition;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Manages the NFTA trading analysis lines of one chart and the time frame picker dialog.
 */
public class TradingAnalysisPanel implements MarketEventListener, StateChangeListener {
    /**
     * marketCode and symbolCode come from the chart's workspace instrument. instrumentKey joins
     * them with "|", so market "M" and symbol "S" give "M|S", the same value getInstrumentKey
     * builds. That key is used for response-cache lookups.
     */
    public final String marketCode, symbolCode, providerKey, instrumentKey;
    public final TradingChartView chart;
    public final AccountSectionRegistry cache;
    public final RequestManager nftaClient;

    /**
     * incrementAndGet yields 2, 3, 4 and so on, so a generated view id is never -1. These ids let
     * RelativeLayout BELOW rules and RadioGroup.check find the header, list, empty view and each
     * radio button.
     */
    public final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Maps a period (boxed Integer) to the Set of RequestWrappers issued for it. A non-null entry
     * means a load for that period is under way. Every access locks on the map itself.
     */
    public final Map activeRequests = new HashMap();
    /**
     * Maps a Partner to the list of Runnables queued by queueTask until onStateChanged reports
     * that partner active. Every access locks on the map.
     */
    public final Map waitingTasks = new HashMap();

    public RecentAnalysesManager recentAnalysesManager;
    public ThemedAlertDialog dialog;
    public PeriodPicker picker;

    /**
     * The periods come from NftaRequest.getPeriods(); periodLoaded and the picker buttons both
     * follow this order.
     */
    public int[] periods = NftaRequest.getPeriods();
    /**
     * The array is sized from the last period plus one so it can be indexed by the period value
     * itself; for periods {1,2,3} the length is 4. This relies on the last entry being the
     * largest. The constructor fills it with true, onSeriesUpdated overwrites an entry with its
     * remaining flag, and true shows the load-more footer.
     */
    public boolean[] periodLoaded = new boolean[periods[periods.length - 1] + 1];   /* indexed by period */
    /**
     * -1 means no picker monitor request is held. showPicker sets it from startRequest, and both
     * the dismiss listener and releaseRequests reset it to -1.
     */
    public int requestId = -1;
    /**
     * Written by setPeriodData and read by refreshList and hasData, always with autoboxed int
     * period keys.
     */
    public HashMap seriesSets = new HashMap(); // HashMap<Integer (period), List<AnalysisDetail>>

    /**
     * Runnables that need chartSource; flushPendingTasks runs them in order and then clears the
     * list.
     */
    public List pendingTasks = Collections.synchronizedList(new ArrayList());
    /**
     * Cleared by disable and set by enable; showPicker does nothing while it is false, and
     * createAnalysis copies it into each new line's shown state.
     */
    public boolean enabled = true;
    public ItemLookup chartSource;
    /**
     * dirty becomes true in removeAnalysis and false in createAnalysis. While it is true,
     * setVisible is ignored and isLoadable returns false.
     */
    public boolean visible, dirty = false;

    public TradingAnalysisPanel(TradingChartView chart, AppServices services) {
        nftaClient = services.getWorkspaceManager();
        this.chart = chart;
        cache = services.getThemeProvider();
        recentAnalysesManager = services.getRecentAnalyses();

        WorkspaceInstrument symbol = chart.getWorkspaceConfig();
        symbolCode = symbol.getSymbol();
        marketCode = symbol.getMarket();
        providerKey = AnalysisUtils.getDefaultProviderName(chart.getChartRequest());
        // Every period starts as having more to load, so the footer shows until a series update
        // reports otherwise.
        Arrays.fill(periodLoaded, true);

        instrumentKey = marketCode + "|" + symbolCode;
        // The snapshot request is queued rather than started, because canRequest needs
        // chartSource, which the chart may not have yet. flushPendingTasks runs this task once the
        // panel is visible and a source is known.
        pendingTasks.add(new Runnable() {
            @Override public void run() {
                // The provider's config entry is tried first and the general entry second, the
                // same fallback used by showPicker, canLoadAny, resolveRecord and fetchAnalysis.
                AnalysesConfig source = cache.getEntry(providerKey);
                if (source == null) {
                    source = cache.getEntry("Veldefen_General");
                }
                if (source != null) {
                    SnapshotAnalysisParams request = new SnapshotAnalysisParams(source, TradingAnalysisPanel.this);
                    // The boolean result is not used here; canRequest fills the identifiers on the
                    // request, and the snapshot starts only if at least one of RIC, ISIN or ticker
                    // was set.
                    canRequest(request);
                    if (request.getRic() == null && request.getIsin() == null && request.getTicker() == null) {
                        return;
                    }
                    nftaClient.startSnapshot(request);
                }
            }
        });
    }

    /**
     * The picker layout has a centered row of period radio buttons at the top, with a multi-choice
     * list and an empty view below it. Each button stays hidden until data for its period arrives.
     * Changing the checked button updates selectedPeriod and reloads the list.
     */
    public class PeriodPicker extends RelativeLayout {
        public CheckableListAdapter adapter;
        public TextView emptyView;
        public ListView list;
        public RadioGroup periodGroup;
        public int selectedPeriod = periods[0];
        public View footer;

        /**
         * init runs from the constructor, so all child views exist once the picker is built.
         */
        public PeriodPicker(Context context) {
            super(context);
            init();
        }

        public CheckableListAdapter createAdapter() {
            return new CheckableListAdapter(getContext());
        }

        /**
         * Looks up a string resource named "analyses_" plus the period, so period 2 gives
         * "analyses_2". getIdentifier returns 0 when no such resource exists, and null is returned
         * so the caller falls back to the plain number.
         */
        public final String getPeriodLabel(int period) {
            Resources resources = getContext().getResources();
            int resId = resources.getIdentifier("analyses_" + period, "string", getContext().getPackageName());
            if (resId != 0) {
                return resources.getString(resId);
            }
            return null;
        }

        public String getEmptyText() {
            return "";
        }

        public View buildPeriodButtons() {
            Context context = getContext();
            periodGroup = new RadioGroup(context);
            periodGroup.setOrientation(LinearLayout.HORIZONTAL);
            int[] arr$;
            for (int period : arr$ = periods) {
                HoloRadioButton button = new HoloRadioButton(context);
                AppModule.styleRadioButton(button, AppGlobals.getAppInstance());
                // Each button gets a generated id so periodGroup.check and the checked-change
                // listener can resolve it.
                button.setId(idGenerator.incrementAndGet());
                String label = getPeriodLabel(period);
                if (label != null) {
                    button.setText(label);
                } else {
                    button.setText(String.valueOf(period));
                }
                // The boxed period tag is what findViewWithTag matches in showPeriod and
                // setPeriodData, and what the listener reads back.
                button.setTag(Integer.valueOf(period));
                button.setVisibility(GONE);
                // The first period's button starts checked, since selectedPeriod starts at
                // periods[0].
                if (selectedPeriod == period) {
                    button.setChecked(true);
                }
                periodGroup.addView(button);
            }

            periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // checkedId is -1 when the group is cleared, so findViewById returns null;
                // selectedPeriod then stays as it was and the list is refreshed for it.
                @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View v = group.findViewById(checkedId);
                    if (v != null) {
                        selectedPeriod = (Integer) v.getTag();
                    }
                    refreshList(selectedPeriod);
                }
            });
            return periodGroup;
        }

        public boolean hasData() {
            // selectedPeriod is autoboxed to an Integer key, matching the keys setPeriodData
            // stores.
            return seriesSets.get(selectedPeriod) != null;
        }

        /**
         * The header must be added and given an id before the list and empty view are laid out,
         * because their BELOW rules point at that id. Without an id, the rule would not place them
         * under the header.
         */
        public final void init() {
            View header = buildPeriodButtons();
            if (header != null) {
                addView(header);
                // A RadioGroup built in code has id -1 (no id), so a generated one is assigned
                // here.
                if (header.getId() == -1) {
                    header.setId(idGenerator.incrementAndGet());
                }

                LayoutParams params;
                if (header.getLayoutParams() != null) {
                    params = new LayoutParams(header.getLayoutParams());
                } else {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }

                params.addRule(CENTER_HORIZONTAL, TRUE);
                header.setLayoutParams(params);
            }

            list = new ListView(getContext());
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setFastScrollEnabled(true);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // In multiple-choice mode the row's checked state has already changed when this
                // runs, so a checked row means the user just selected it and its line is added. An
                // unchecked row cancels the period's requests if an auto-updating line shows this
                // analysis, then removes the line. Each row view must implement Checkable for the
                // cast to work.
                @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
                    AnalysisDetail analysis = (AnalysisDetail) parent.getItemAtPosition(position);
                    if (((Checkable) view).isChecked()) {
                        toggleAnalysis(analysis);
                    } else {
                        for (LineTradingAnalysis line : getAnalyses()) {
                            if ((line).getAutoUpdate() && (line).getAnalysisDetail().equals(analysis)) {
                                cancelRequest(analysis.getNewsId().getTfCode());
                            }
                        }

                        // A throwaway line wraps the detail only to build a LineTradingTimeFrame,
                        // which removeAnalysis compares against the lines on the chart.
                        LineTradingAnalysis t = new LineTradingAnalysis();
                        t.setAnalysisDetail(analysis);
                        removeAnalysis(new LineTradingTimeFrame(t));
                    }
                }
            });
            adapter = createAdapter();
            // The footer reuses an adapter row and its ItemViewHolder tag; the subtitle, date and
            // checkbox are hidden so only the centered load-more title shows. Clicking it asks for
            // 20 more items.
            footer = adapter.createItemView();
            footer.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    reloadPendingRequest();
                }
            });
            CheckableListAdapter.ItemViewHolder footerHolder = (CheckableListAdapter.ItemViewHolder) footer
                    .getTag();
            footerHolder.subtitleView.setVisibility(GONE);
            footerHolder.dateView.setVisibility(GONE);
            footerHolder.title.setText(StringIds.loadMore);
            footerHolder.title.setGravity(Gravity.CENTER);
            footerHolder.checkBox.setVisibility(GONE);
            footer.setBackgroundDrawable(AppModule.createBackground(
                    AppGlobals.getAppInstance().getPresenter().getEvenRowColor()));
            // The footer is added before setAdapter, which older ListView versions require.
            list.addFooterView(footer);
            list.setAdapter(adapter);
            AppModule.styleListView(list, AppGlobals.getAppInstance().getPresenter());
            LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            if (header != null) {
                listParams.addRule(BELOW, header.getId());
            }
            list.setLayoutParams(listParams);
            list.setId(idGenerator.incrementAndGet());

            emptyView = new TextView(getContext());
            emptyView.setId(idGenerator.incrementAndGet());
            AppModule.styleTextView(emptyView, AppGlobals.getAppInstance());
            emptyView.setText(getEmptyText());
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams emptyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            if (header != null) {
                emptyParams.addRule(BELOW, header.getId());
            }
            emptyView.setLayoutParams(emptyParams);
            // The ListView toggles the empty view's visibility itself, depending on whether the
            // adapter is empty.
            list.setEmptyView(emptyView);

            addView(emptyView);
            addView(list);
            setBackgroundColor(AppGlobals.getConfig().getBackgroundColor());
        }

        /**
         * Shows the period's button. When the list is still empty it also checks that button,
         * which fires the checked-change listener, sets selectedPeriod and refreshes the list. It
         * then refreshes the list for this period once more.
         */
        public void showPeriod(int period) {
            View button = periodGroup.findViewWithTag(period);
            button.setVisibility(VISIBLE);
            if (adapter != null && adapter.isEmpty()) {
                periodGroup.check(button.getId());
            }

            refreshList(period);
        }

        /**
         * Stores the items for a period and reveals its button; the list is redrawn only when that
         * period is the one selected.
         */
        public void setPeriodData(int period, List items) {
            seriesSets.put(period, items);

            if (periodGroup != null) {
                periodGroup.findViewWithTag(period).setVisibility(VISIBLE);
            }
            if (period == selectedPeriod) {
                refreshList(period);
            }
        }

        /**
         * The item list is read on the caller's thread, and the adapter and list are updated in a
         * task posted to the handler. A period with no stored list shows as empty.
         */
        public final void refreshList(final int period) {
            if (adapter == null) {
                return;
            }

            List arr = (List) seriesSets.get(period);
            final List items = arr == null ? new ArrayList() : arr;
            AppGlobals.handler.post(new Runnable() {
                @Override public void run() {
                    // The load-more footer shows only while the period is marked as having more to
                    // load.
                    if (periodLoaded[period]) {
                        footer.setVisibility(View.VISIBLE);
                    } else {
                        footer.setVisibility(View.GONE);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Choices are cleared and rebuilt, so a row is checked only if an equal detail
                    // is on the chart now. indexOf uses equals, so a line whose detail is not in
                    // this period's list checks nothing.
                    list.clearChoices();

                    for (LineTradingAnalysis line : getAnalyses()) {
                        int position = items.indexOf(line.getAnalysisDetail());
                        if (position >= 0) {
                            list.setItemChecked(position, true);
                        }
                    }
                }
            });
        }
    }

    public boolean isAvailable() {
        // Same check as canLoadAny: visible, a config entry found, and cached data for at least
        // one period.
        return canLoadAny();
    }

    /**
     * @return true if an analysis line was removed since the last one was added.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @return true if the panel is visible and not dirty.
     */
    public boolean isShowing() {
        return !dirty && visible;
    }

    /**
     * Used to display the time frame picker dialog.
     */
    public void showPicker(Context context) {
        // Only one picker dialog exists at a time, and none opens while the panel is disabled.
        if (picker != null) {
            return;
        }

        if (!enabled) {
            return;
        }

        picker = new PeriodPicker(context);

        int width;
        // Large screens get a fixed width of 400 density-independent pixels, so density 2.0 gives
        // 800 px; other screens use the full width.
        if (AppGlobals.largeScreen) {
            width = (int) (400 * AppGlobals.density);
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        picker.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog = new ThemedAlertDialog(context);
        dialog.setTitle(context.getString(StringIds.pickerTitle));
        dialog.setView(picker);
        // Dismissing the dialog drops the dialog and picker references and releases the monitor
        // request, so the next showPicker builds a new one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                TradingAnalysisPanel.this.dialog = null;
                picker = null;
                nftaClient.releaseRequest(requestId, TradingAnalysisPanel.this);
                requestId = -1;
            }
        });

        AnalysesConfig source = cache.getEntry(providerKey);
        if (source == null) {
            source = cache.getEntry("Veldefen_General");
        }
        // A new monitor request starts only when none is held and the config lists providers. If
        // no RIC, ISIN or ticker can be filled in, the dialog is dropped without being shown. When
        // no config entry exists at all, the dialog still opens without a request.
        if (source != null && requestId == -1 && source.getProviders() != null) {
            MonitorAnalysisParams request = new MonitorAnalysisParams(source, this);
            canRequest(request);
            if (request.getRic() == null && request.getIsin() == null && request.getTicker() == null) {
                dialog = null;
                picker = null;
                return;
            }

            // At least 20 items per period are asked for, matching the page size
            // reloadPendingRequest uses.
            request.setMinCount(20);
            requestId = nftaClient.startRequest(request);
        }

        dialog.show();
    }

    public final void reloadPendingRequest() {
        if (!visible) {
            return;
        }
        // Asks the manager for 20 more items for the period the picker has selected, under the
        // picker's current requestId.
        nftaClient.requestMore(requestId, picker.selectedPeriod, 20);
    }

    /**
     * Removes the first line on series 0 whose LineTradingTimeFrame equals the given one. A null
     * timeframe or a missing series returns before dirty is touched.
     */
    public void removeAnalysis(TimeFrameAnalysis timeframe) {
        if (timeframe == null) {
            return;
        }

        LineSelector indicators = chart.getLineSelector();
        ArrayList lines = (ArrayList) indicators.linesBySeries.get(0);
        if (lines == null) {
            return;
        }

        // The series list is locked while it is walked, as getAnalyses and clearLines also do.
        synchronized (lines) {
            for (Line line : (ArrayList<Line>) lines) {
                if (!(line instanceof LineTradingAnalysis)) {
                    continue;
                }
                LineTradingAnalysis existing = (LineTradingAnalysis) line;
                if (!timeframe.equals(new LineTradingTimeFrame(existing))) {
                    continue;
                }

                // The value from H() is read before removal, because removeLineById needs it
                // afterwards.
                int id = line.H();
                lines.remove(line);
                // Which of the two chart refreshes runs depends on the line's l() result.
                if (line.l()) {
                    chart.refreshLevels();
                } else {
                    chart.notifyChartChanged();
                }

                // If an equal line is still in series 0 after one removal, the selector also
                // removes it by the saved id.
                if (indicators.linesBySeries.get(0) != null) {
                    if (((ArrayList) indicators.linesBySeries.get(0)).contains(line)) {
                        indicators.removeLineById(id);
                    }
                }
                // The loop ends right after the removal, because continuing a for-each over a list
                // that was just changed would throw ConcurrentModificationException.
                break;
            }
        }

        // dirty is set whenever series 0 exists, whether or not a line matched.
        dirty = true;
    }

    /**
     * refreshChart repaints only while enabled, while redrawChart always repaints, which disable
     * needs once the lines are hidden.
     */
    public final void refreshChart() {
        if (enabled) {
            chart.repaint();
        }
    }

    public final void redrawChart() {
        chart.repaint();
    }

    /**
     * For each analysis line, the min and max read from D0(0) and B0(0) are widened to take in its
     * R3 and S3. With min 100, max 110, R3 115 and S3 98, q1 gets 98 and p1 gets 115 plus the o0
     * result. Each line re-reads the renderer, so later lines widen the values earlier lines set.
     * Level strings that are not numbers make parseDouble throw.
     */
    public void updateChartRange() {
        LineSelector lines = chart.getLineSelector();
        ArrayList series = (ArrayList) lines.linesBySeries.get(0);
        if (series == null) {
            return;
        }

        for (Line line : (ArrayList<Line>) series) {
            if (!(line instanceof LineTradingAnalysis)) {
                continue;
            }

            XYMultipleSeriesRenderer renderer = chart.getRenderer();
            double min = renderer.D0(0);
            double max = renderer.B0(0);
            ChartLevels levels = ((LineTradingAnalysis) line).getAnalysisDetail().getNewsHeadline().getChart();
            String res3 = levels.getRes3();
            String sup3 = levels.getSup3();
            double resValue = Double.parseDouble(res3);
            double supValue = Double.parseDouble(sup3);
            if (resValue > max) {
                max = resValue;
            }
            if (resValue < min) {
                min = resValue;
            }
            if (supValue > max) {
                max = supValue;
            }
            if (supValue < min) {
                min = supValue;
            }
            double range = renderer.o0(0, 0, renderer.f() + renderer.h());
            renderer.q1(min, 0);
            renderer.p1(max + range, 0);
        }
    }

    /**
     * Ignored while dirty. Work happens only when the panel goes from hidden to visible: the
     * chart's source is captured, the chart repaints if there is data to show, and queued tasks
     * run once a source is known.
     */
    public void setVisible(boolean visible) {
        if (dirty) {
            return;
        }

        boolean requestData = visible != this.visible;
        this.visible = visible;
        if (requestData && visible) {
            chartSource = chart.getChartRequest().getSource();

            if (isLoadable()) {
                refreshChart();
            }
            if (chartSource != null) {
                flushPendingTasks();
            }
        }
    }

    /**
     * Each analysis line is hidden rather than removed, so enable can show the same lines again.
     * redrawChart is used because refreshChart would skip the repaint now that enabled is false.
     */
    public void disable() {
        enabled = false;

        List arr = getAnalyses();
        for (int i = arr.size() - 1; i >= 0; i--) {
            ((LineTradingAnalysis) arr.get(i)).setShown(false);
        }
        chart.notifyChartChanged();
        redrawChart();
    }

    /**
     * Makes each analysis line shown again; the repaint happens only if isLoadable holds.
     */
    public void enable() {
        enabled = true;
        for (LineTradingAnalysis line : getAnalyses()) {
            line.setShown(true);
        }
        chart.notifyChartChanged();
        if (isLoadable()) {
            refreshChart();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A dirty panel reports not loadable even when cached data exists.
     */
    public boolean isLoadable() {
        if (dirty) {
            return false;
        }

        return canLoadAny();
    }

    /**
     * True only when visible, a config entry is found, and the response cache holds an entry for
     * this instrument under at least one period; the first hit ends the scan.
     */
    public final boolean canLoadAny() {
        AnalysesConfig source = cache.getEntry(providerKey);
        if (source == null) {
            source = cache.getEntry("Veldefen_General");
        }
        if (!visible || source == null) {
            return false;
        }

        ResponseCache formalStore = nftaClient.getConnection().getSubscriptionManager();
        for (int period : periods) {
            if (formalStore.containsEntry(getInstrumentKey(), period)) {
                return true;
            }
        }
        return false;
    }

    /** Instruments overlaid on the chart (ChartLoadTask sets them from the saved chart). */
    public List overlayInstruments = new ArrayList();

    public List getOverlayInstruments() {
        return overlayInstruments;
    }

    public void setOverlayInstruments(List overlayInstruments) {
        // A null argument is replaced by a new empty list, so the getter hands back a list rather
        // than the null.
        this.overlayInstruments = overlayInstruments == null ? new ArrayList() : overlayInstruments;
    }

    /**
     * The order and position lines on series 0: like the analyses they are not part of a saved
     * chart and are put back after one is applied.
     */
    public List getBidLines() {
        // Returns a new list holding the order and position lines, copied under the series lock.
        // It is empty when series 0 does not exist.
        ArrayList list = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
        List lines = new ArrayList();
        if (list == null) {
            return lines;
        }
        synchronized (list) {
            for (Line line : (ArrayList<Line>) list) {
                if (line instanceof LineTradingOrder || line instanceof LineTradingPosition) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /**
     * Takes the analysis, order and position lines off series 0.
     */
    public void clearLines() {
        ArrayList list = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
        if (list == null) {
            return;
        }
        synchronized (list) {
            // The loop walks backwards by index so removing an item does not shift the ones still
            // to be checked.
            for (int i = list.size() - 1; i >= 0; i--) {
                Object line = list.get(i);
                if (line instanceof LineTradingAnalysis || line instanceof LineTradingOrder
                        || line instanceof LineTradingPosition) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Returns a copy made under the series lock, so callers can add or remove lines while looping
     * over the result, as onItemClick and onStateChanged do.
     */
    public List<LineTradingAnalysis> getAnalyses() {
        ArrayList list = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
        if (list == null) {
            return new ArrayList();
        }

        List<LineTradingAnalysis> analyses = new ArrayList<>();
        synchronized (list) {
            for (Line line : (ArrayList<Line>) list) {
                if (line instanceof LineTradingAnalysis) {
                    analyses.add((LineTradingAnalysis) line);
                }
            }
        }
        return analyses;
    }

    /**
     * Returns without doing anything if the detail's partner is found but inactive. An
     * auto-updating line that holds the most recent analysis for the period has its detail swapped
     * in place. Otherwise a new line is created and marked most recent and auto-updating.
     */
    public final void showAnalysis(int period, final AnalysisDetail detail, boolean filter,
                              boolean showInfo) {
        Partner source = resolveRecord(detail);
        if (source != null && !nftaClient.isActive(source)) {
            return;
        }

        List set = getAnalyses();
        for (int i = set.size() - 1; i >= 0; i--) {
            LineTradingAnalysis item = (LineTradingAnalysis) set.get(i);
            if (item.getAnalysisDetail().getNewsId().getTfCode() == period && item.getHasMostRecent()
                    && item.getAutoUpdate()) {

                item.setAnalysisDetail(detail);
                chart.notifyChartChanged();
                refreshAnalysisView(item);
                return;
            }
        }

        LineTradingAnalysis analysis = createAnalysis(detail);
        analysis.setShowInfo(showInfo);
        analysis.setHasMostRecent(true);
        analysis.setAutoUpdate(true);
        refreshAnalysisView(analysis);
    }

    /**
     * Does nothing while a request for the detail's period is active. Otherwise, other analysis
     * lines of the same period with a different detail lose their most-recent flag, leaving the
     * incoming detail as the only one flagged.
     */
    public final void deselectOthers(AnalysisDetail detail) {
        Partner source = resolveRecord(detail);
        if (source != null && !nftaClient.isActive(source)) {
            return;
        }
        synchronized (activeRequests) {
            if (activeRequests.get(detail.getNewsId().getTfCode()) != null) {
                return;
            }
        }
        ArrayList lines = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
        if (lines != null) {
            synchronized (lines) {
                for (Line line : (ArrayList<Line>) lines) {
                    if (line instanceof LineTradingAnalysis) {
                        LineTradingAnalysis existing = (LineTradingAnalysis) line;
                        AnalysisDetail existingDetail = existing.getAnalysisDetail();
                        if (existingDetail.getNewsId().getTfCode() == detail.getNewsId().getTfCode()
                                && !existingDetail.equals(detail)) {

                            existing.setHasMostRecent(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The provider's config entry, or the general fallback, is searched first, then each source
     * from getSources() in order. The first match is returned, and null means no source knows the
     * partner.
     */
    public final Partner resolveRecord(AnalysisDetail detail) {
        AnalysesConfig source = cache.getEntry(providerKey);
        if (source == null) {
            source = cache.getEntry("Veldefen_General");
        }

        Partner record = source == null ? null : resolveRecordFrom(detail, source);
        if (record != null) {
            return record;
        }

        for (AnalysesConfig sourceFile : nftaClient.getSources()) {
            record = resolveRecordFrom(detail, sourceFile);
            if (record != null) {
                return record;
            }
        }

        return null;
    }

    public final Partner resolveRecordFrom(AnalysisDetail detail, AnalysesConfig sourceFile) {
        String providerName = detail.getId();
        // The match is looked up by the headline's partner together with the detail's id.
        return sourceFile.findItem(detail.getNewsHeadline().getPartner(), providerName);
    }

    /**
     * Draws the pivot and the three resistance and three support levels of one shown line, and
     * returns false on both paths. The paint colours are saved first and restored at the end,
     * since the caller's paints are recoloured per level. Labels are drawn at x1, 4 px above their
     * line, while the lines are offset by startX.
     */
    public boolean drawPivotLevels(Canvas canvas, Paint pivotPaint, TextPaint labelPaint,
                                   LineTradingAnalysis analysis, int length, float[] valuesX, float[] valuesY,
                                   int min, int max, int x1, int x2, int y1, int y2, float startX, ArrayList collisionLevelsList,
                                   double yRange) {
        if (!analysis.isShown()) {
            return false;
        }

        int originalColor = pivotPaint.getColor();
        int originalLabelColor = labelPaint.getColor();
        int tf = analysis.getAnalysisDetail().getNewsId().getTfCode();
        String tfHeader;
        // Timeframe code 1 gives "Intraday - ", 2 gives "ST - ", 3 gives "MT - ", and any other
        // code gives no prefix; the pivot of a code-2 line at "1.25" is labelled "ST - P: 1.25".
        if (tf == 1) {
            tfHeader = "Intraday - ";
        } else if (tf == 2) {
            tfHeader = "ST - ";
        } else if (tf == 3) {
            tfHeader = "MT - ";
        } else {
            tfHeader = "";
        }
        float xTrend = 0;
        float xTrendEnd = 0;
        Boolean bearish = null;
        // Trend strokes are drawn only for the most-recent line. The direction comes from the
        // lower-cased headline: "bearish" sets it true, otherwise "bullish" sets it false, and
        // neither leaves it null so no stroke is drawn.
        boolean drawTrend = analysis.getHasMostRecent();
        float xWidth = chart.getRenderer().x0 / 2;
        if (drawTrend) {
            String title = analysis.getAnalysisDetail().getNewsHeadline().getHeadline();
            if (title.toLowerCase().contains("bearish")) {
                bearish = true;
            } else if (title.toLowerCase().contains("bullish")) {
                bearish = false;
            }

            // The stroke's start column is taken from the last index of the price series, and its
            // end lies half of the renderer's x0 further right.
            int pos = chart.getPriceSeries().size() - 1;
            xTrend = chart.getRenderer().y1(new double[]{pos, 0}, max, min)[0];
            xTrendEnd = xTrend + xWidth;
        }

        ChartLevels levels = analysis.getAnalysisDetail().getNewsHeadline().getChart();
        String sLast = levels.getLast();
        double dLast = Double.parseDouble(sLast);
        float yLast = chart.getRenderer().y1(new double[]{0, dLast}, max, min)[1];
        String piv = levels.getPivot();
        String res1 = levels.getRes1();
        String res2 = levels.getRes2();
        String res3 = levels.getRes3();
        String sup1 = levels.getSup1();
        String sup2 = levels.getSup2();
        String sup3 = levels.getSup3();

        labelPaint.setColor(AppGlobals.getAppInstance().getPresenter().getShadowStyle().getDefaultColor());
        pivotPaint.setColor(AppGlobals.getAppInstance().getPresenter().getShadowStyle().getLineColor());
        double dPiv = Double.parseDouble(piv);
        float yPiv = chart.getRenderer().y1(new double[]{0, dPiv}, max, min)[1];
        float px1 = x1 + startX;
        float px2 = x2 + startX;
        canvas.drawLine(px1, yPiv, px2, yPiv, pivotPaint);
        canvas.drawText(tfHeader + "P: " + piv, x1, yPiv - 4, labelPaint);

        // When the pivot text equals R2 or S2, the single stroke goes to the pivot, and drawTrend
        // is cleared so no level below gets one.
        if (drawTrend && (piv.equals(res2) || piv.equals(sup2))) {
            if (bearish != null) {
                chart.getRenderer().Y(canvas, pivotPaint, xTrend,
                        yLast, xTrendEnd,
                        yPiv);
                drawTrend = false;
            }
        }

        pivotPaint.setColor(AppGlobals.getAppInstance().getPresenter().getShadowStyle().getEffectiveUpColor());
        // A level whose text equals the pivot text is skipped. The comparison is on strings, so
        // "1.50" and "1.5" are both drawn.
        if (!res1.equals(piv)) {
            double dRes1 = Double.parseDouble(res1);
            float yRes1 = chart.getRenderer().y1(new double[]{0, dRes1}, max, min)[1];
            canvas.drawLine(px1, yRes1, px2, yRes1, pivotPaint);
            canvas.drawText(tfHeader + "R1: " + res1, x1, yRes1 - 4, labelPaint);
            // A bullish line gets strokes to R1 and to R2, with the R2 stroke extended by three
            // more half-widths; drawTrend is then cleared.
            if (drawTrend && bearish != null && !bearish) {
                chart.getRenderer().Y(canvas, pivotPaint, xTrend,
                        yLast, xTrendEnd,
                        yRes1);
            }
        }

        if (!res2.equals(piv)) {
            double dRes2 = Double.parseDouble(res2);
            float yRes2 = chart.getRenderer().y1(new double[]{0, dRes2}, max, min)[1];
            canvas.drawLine(px1, yRes2, px2, yRes2, pivotPaint);
            canvas.drawText(tfHeader + "R2: " + res2, x1, yRes2 - 4, labelPaint);
            if (drawTrend && bearish != null && !bearish) {
                chart.getRenderer().Y(canvas, pivotPaint, xTrend,
                        yLast, xTrendEnd + xWidth * 3,
                        yRes2);
                drawTrend = false;
            }

        }
        if (!res3.equals(piv)) {
            double dRes3 = Double.parseDouble(res3);
            float yRes3 = chart.getRenderer().y1(new double[]{0, dRes3}, max, min)[1];
            canvas.drawLine(px1, yRes3, px2, yRes3, pivotPaint);
            canvas.drawText(tfHeader + "R3: " + res3, x1, yRes3 - 4, labelPaint);
        }

        pivotPaint.setColor(AppGlobals.getAppInstance().getPresenter().getShadowStyle().getEffectiveDownColor());
        if (!sup1.equals(piv)) {
            double dSup1 = Double.parseDouble(sup1);
            float ySup1 = chart.getRenderer().y1(new double[]{0, dSup1}, max, min)[1];
            canvas.drawLine(px1, ySup1, px2, ySup1, pivotPaint);
            canvas.drawText(tfHeader + "S1: " + sup1, x1, ySup1 - 4, labelPaint);
            // A bearish line gets the matching strokes to S1 and S2.
            if (drawTrend && bearish != null && bearish) {
                chart.getRenderer().Y(canvas, pivotPaint, xTrend,
                        yLast, xTrendEnd,
                        ySup1);
            }
        }

        if (!sup2.equals(piv)) {
            double dSup2 = Double.parseDouble(sup2);
            float ySup2 = chart.getRenderer().y1(new double[]{0, dSup2}, max, min)[1];
            canvas.drawLine(px1, ySup2, px2, ySup2, pivotPaint);
            canvas.drawText(tfHeader + "S2: " + sup2, x1, ySup2 - 4, labelPaint);
            if (drawTrend && bearish != null && bearish) {
                chart.getRenderer().Y(canvas, pivotPaint, xTrend,
                        yLast, xTrendEnd + xWidth * 3,
                        ySup2);
            }
        }
        if (!sup3.equals(piv)) {
            double dSup3 = Double.parseDouble(sup3);
            float ySup3 = chart.getRenderer().y1(new double[]{0, dSup3}, max, min)[1];
            canvas.drawLine(px1, ySup3, px2, ySup3, pivotPaint);
            canvas.drawText(tfHeader + "S3: " + sup3, x1, ySup3 - 4, labelPaint);
        }

        labelPaint.setColor(originalLabelColor);
        pivotPaint.setColor(originalColor);
        return false;
    }

    /**
     * Tests y against the rows of P, R1, R2, R3, S1, S2 and S3 in that order, and returns true at
     * the first one strictly closer than pxThreshold. With a threshold of 10, y at 200 and R1 at
     * 192, the gap is 8 and the result is true. Each row comes from y1 with 0 as both range
     * arguments.
     */
    public boolean isNearPivot(LineTradingAnalysis line, int length, float pxThreshold, float x,
                               float y, float[] valuesX, float[] valuesY) {
        ChartLevels levels = line.getAnalysisDetail().getNewsHeadline().getChart();
        double dPiv = Double.parseDouble(levels.getPivot());
        float yPiv = chart.getRenderer().y1(new double[]{0, dPiv}, 0, 0)[1];
        if (Math.abs(yPiv - y) < pxThreshold) {
            return true;
        }
        double dRes1 = Double.parseDouble(levels.getRes1());
        float yRes1 = chart.getRenderer().y1(new double[]{0, dRes1}, 0, 0)[1];
        if (Math.abs(yRes1 - y) < pxThreshold) {
            return true;
        }
        double dRes2 = Double.parseDouble(levels.getRes2());
        float yRes2 = chart.getRenderer().y1(new double[]{0, dRes2}, 0, 0)[1];
        if (Math.abs(yRes2 - y) < pxThreshold) {
            return true;
        }
        double dRes3 = Double.parseDouble(levels.getRes3());
        float yRes3 = chart.getRenderer().y1(new double[]{0, dRes3}, 0, 0)[1];
        if (Math.abs(yRes3 - y) < pxThreshold) {
            return true;
        }
        double dSup1 = Double.parseDouble(levels.getSup1());
        float ySup1 = chart.getRenderer().y1(new double[]{0, dSup1}, 0, 0)[1];
        if (Math.abs(ySup1 - y) < pxThreshold) {
            return true;
        }
        double dSup2 = Double.parseDouble(levels.getSup2());
        float ySup2 = chart.getRenderer().y1(new double[]{0, dSup2}, 0, 0)[1];
        if (Math.abs(ySup2 - y) < pxThreshold) {
            return true;
        }
        double dSup3 = Double.parseDouble(levels.getSup3());
        float ySup3 = chart.getRenderer().y1(new double[]{0, dSup3}, 0, 0)[1];
        if (Math.abs(ySup3 - y) < pxThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless visible. Issues a story request for the detail's timeframe and article,
     * keyed by the article id as a string. The reply goes to an AnalysisRequestCallback, which
     * opens the info dialog.
     */
    public void subscribeAnalysis(Context context, final AnalysisDetail detail) {
        if (!visible) {
            return;
        }

        FeedRequestManager connection = nftaClient.getConnection();
        final AnalysisIdentifier ID = detail.getNewsId();
        StoryRequest request = new StoryRequest(ID.getTfCode(), ID.getArticleId());
        connection.issueStoryRequest(new RequestWrapper(request, String.valueOf(ID.getArticleId()),
                new AnalysisRequestCallback(this, context, detail)), detail.getId());
    }

    /**
     * Periods are listed in periods order, reading the map under its lock.
     */
    public List getActiveRequestPeriods() {
        List list = new ArrayList();
        int[] arr$;
        synchronized (activeRequests) {
            for (int period : arr$ = periods) {
                if (activeRequests.get(period) != null) {
                    list.add(Integer.valueOf(period));
                }
            }
        }
        return list;
    }

    public boolean isPeriodRequested(int period) {
        synchronized (activeRequests) {
            return activeRequests.containsKey(period);
        }
    }

    /**
     * Does nothing unless visible. A reference with article id 0 loads the latest analysis for its
     * timeframe. Any other reference issues a story request, and all of them share one listener.
     */
    public void subscribeAnalyses(final List requests) {
        if (!visible) {
            return;
        }

        EmptyTradeEventListener listener = new EmptyTradeEventListener() {
            @Override public void onSelect(AnalysisDetail detail) {
                // A reply without a timestamp (0 or less) takes one from a reference with the same
                // article and timeframe and a positive timestamp; if several match, the last one
                // wins. The line is then created.
                if (detail.getTimestamp() <= 0) {
                    for (AnalysisReference request : (List<AnalysisReference>) requests) {
                        if (request.getArticleId() == detail.getNewsId().getArticleId()
                                && request.getTfCode() == detail.getNewsId().getTfCode() && request.getTimestamp() > 0) {
                            detail = AnalysisDetail.withTimestamp(detail, request.getTimestamp());
                        }
                    }
                }
                createAnalysis(detail);
            }
        };
        for (AnalysisReference request : (List<AnalysisReference>) requests) {
            if (request.getArticleId() == 0) {
                loadAnalysis(request.getTfCode());
            } else {
                StoryRequest sr = new StoryRequest(request.getTfCode(), request.getArticleId());
                RequestWrapper wrapper = new RequestWrapper(sr,
                        String.valueOf(request.getArticleId()), listener);
                nftaClient.getConnection()
                        .issueStoryRequest(wrapper, request.getProvider());
            }
        }
    }

    /**
     * Returns null, adding nothing, if the detail's partner is found but inactive. The line counts
     * as most recent only when the detail equals the first cached item for its period, so an empty
     * or missing cache gives false.
     */
    public LineTradingAnalysis createAnalysis(AnalysisDetail detail) {
        Partner source = resolveRecord(detail);
        if (source != null && !nftaClient.isActive(source)) {
            return null;
        }

        ResponseCache formalStore = nftaClient.getConnection().getSubscriptionManager();
        List history = formalStore.getItems(getInstrumentKey(), detail.getNewsId().getTfCode());

        boolean hasMostRecent;
        if (history == null || history.isEmpty()) {
            hasMostRecent = false;
        } else {
            hasMostRecent = ((AnalysisDetail) history.get(0)).equals(detail);
        }

        LineTradingAnalysis analysis = new LineTradingAnalysis();
        analysis.setAnalysisDetail(detail);
        analysis.setHasMostRecent(hasMostRecent);
        analysis.setAnalysisId(String.valueOf(detail.getNewsId().getArticleId()));
        // The headline's last price must parse as a number, or parseDouble throws before the line
        // is added.
        analysis.setLastPrice(Double.parseDouble(detail.getNewsHeadline().getChart().getLast()));
        analysis.setShown(enabled);

        ArrayList lines = new ArrayList();
        lines.add(analysis);
        // The other lines of the same period lose their most-recent flag before the new one is
        // added, so at most one line per period keeps it.
        if (hasMostRecent) {
            ArrayList seenLines = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
            if (seenLines != null) {
                for (Line seenLine : (ArrayList<Line>) seenLines) {
                    if (seenLine instanceof LineTradingAnalysis) {
                        LineTradingAnalysis other = (LineTradingAnalysis) seenLine;
                        if (other.getAnalysisDetail().getNewsId().getTfCode() == detail.getNewsId()
                                .getTfCode()) {
                            other.setHasMostRecent(false);
                        }
                    }
                }
            }
        }

        chart.getLineSelector().addLines(0, lines);
        chart.notifyChartChanged();
        // Adding a line clears the dirty state that removeAnalysis set.
        dirty = false;
        return analysis;
    }

    /**
     * Does nothing if an equal detail is already on the chart. The recent-analyses manager is told
     * before creation, while the repaint and the tracking event happen only if a line was created.
     */
    public void toggleAnalysis(AnalysisDetail detail) {
        for (LineTradingAnalysis line : getAnalyses()) {
            if (line.getAnalysisDetail().equals(detail)) {
                return;
            }
        }

        recentAnalysesManager.selectAnalysis(TradingAnalysisPanel.this, detail);
        if (createAnalysis(detail) != null) {
            chart.repaint();
            trackAnalysisEvent(detail);
        }
    }

    /**
     * Returns if a line with this timeframe is already shown. Otherwise, each period's cached list
     * for this instrument is searched, and a line is created for the first detail whose timeframe
     * matches.
     */
    public void selectAnalysis(TimeFrameAnalysis timeframe) {
        List arr = getAnalyses();
        for (LineTradingAnalysis item : (List<LineTradingAnalysis>) arr) {
            if (timeframe.equals(new LineTradingTimeFrame(item))) {
                return;
            }

            if (timeframe.getTimeFrame().getCode() == item.getAnalysisDetail().getNewsId().getTfCode()) {
                item.getHasMostRecent();
            }
        }

        ResponseCache formalStore = nftaClient.getConnection().getSubscriptionManager();
        for (int period : periods) {
            List list = formalStore.getItems(instrumentKey, period);
            if (list != null) {
                for (AnalysisDetail item : (List<AnalysisDetail>) list) {
                    LineTradingAnalysis temp = new LineTradingAnalysis();
                    temp.setAnalysisDetail(item);
                    if (new LineTradingTimeFrame(temp).equals(timeframe)) {
                        createAnalysis(item);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(String instrumentKey, int period, AnalysisDetail message) {
        // Each incoming message for a period clears the most-recent flag on older lines of that
        // period.
        deselectOthers(message);
    }

    @Override
    public void onSeriesLoaded(String instrumentKey, int period, List results,
                               boolean remaining) {

        refreshChart();
        // A single-result load also refreshes the recent-analyses list for that period.
        if (results.size() == 1) {
            refreshItemsFor(period);
        }
    }

    @Override
    public void onQuoteUpdated(String instrumentKey, int period, AnalysisHeadline headline, List items) {
        refreshChart();
    }

    @Override
    public void onSeriesUpdated(String instrumentKey, final int period,
                                final List results, final boolean remaining) {

        // A null result list is ignored entirely, including the repaint.
        if (results == null) {
            return;
        }

        if (picker != null) {
            // The picker is updated in a task posted to the handler, which checks the picker again
            // because the dialog can be dismissed before the task runs. If the selected period has
            // no data yet, the view jumps to this period.
            AppGlobals.handler.post(new Runnable() {
                @Override public void run() {
                    periodLoaded[period] = remaining;
                    if (picker == null) {
                        return;
                    }
                    picker.setPeriodData(period, results);
                    if (!picker.hasData()) {
                        picker.showPeriod(period);
                    }
                }
            });
        }

        // A single result is treated as the newest analysis: older lines of its period lose the
        // most-recent flag and the recent list is refreshed.
        if (results.size() == 1) {
            deselectOthers((AnalysisDetail) results.get(0));
            refreshItemsFor(period);
        }

        refreshChart();
    }

    @Override
    public void onRequestFailed(String instrumentKey, int period) {
    }

    public void loadAnalysis(int period) {
        if (!visible) {
            return;
        }

        // Loading from here always asks for the info to be shown.
        fetchAnalysis(period, true);
    }

    public void fetchAnalysis(final int period, final boolean showInfo) {
        if (!visible) {
            return;
        }
        // Without a chart source the identifiers cannot be filled in, so the call re-queues itself
        // in pendingTasks to run when a source arrives.
        if (chartSource == null) {
            pendingTasks.add(new Runnable() {
                @Override public void run() {
                    fetchAnalysis(period, showInfo);
                }
            });
            return;
        }

        AnalysesConfig source = cache.getEntry(providerKey);
        if (source == null) {
            source = cache.getEntry("Veldefen_General");
        }
        if (source == null) {
            return;
        }
        synchronized (activeRequests) {
            // Only one load per period runs at a time, and a second call returns while the first
            // is still recorded.
            if (activeRequests.get(period) != null) { // currently loading
                return;
            }
        }

        EmptyTradeEventListener recentLoadListener = new EmptyTradeEventListener() {
            @Override
            public void onOrdersChanged(String instrumentKey, int period, List results, Integer total) {
                super.onOrdersChanged(instrumentKey, period, results, total);
                // Both callbacks act only while the period is still in activeRequests, so replies
                // that arrive after cancelRequest are dropped. An empty result list shows nothing.
                synchronized (activeRequests) {
                    if (activeRequests.get(period) == null) {
                        return;
                    }
                    if (results.isEmpty()) {
                        return;
                    }

                    showAnalysis(period, (AnalysisDetail) results.get(0), true,
                            showInfo);
                }
            }

            @Override
            public void onPositionUpdated(String instrumentKey, int period, AnalysisDetail detail) {
                super.onPositionUpdated(instrumentKey, period, detail);
                synchronized (activeRequests) {
                    if (activeRequests.get(period) == null) {
                        return;
                    }
                    showAnalysis(period, detail, true, showInfo);
                }
            }

            @Override
            public void onAccountInfo(RequestWrapper wrapper) {
                super.onAccountInfo(wrapper);
            }
        };

        ResponseCache formalStore = nftaClient.getConnection().getSubscriptionManager();
        List list = formalStore.getItems(instrumentKey, period);
        // The first cached detail whose partner is found and active is shown at once, before any
        // request goes out; details without a resolvable partner are passed over.
        if (list != null && !list.isEmpty()) {
            for (AnalysisDetail detail : (List<AnalysisDetail>) list) {
                Partner source2 = resolveRecord(detail);
                if (source2 != null && nftaClient.isActive(source2)) {
                    showAnalysis(period, detail, false, showInfo);
                    break;
                }
            }
        }

        // An empty request is used only to collect the instrument's identifiers from canRequest,
        // and registerLines copies them into each monitor request.
        MonitorAnalysisParams request = new MonitorAnalysisParams(null, null);
        if (!canRequest(request)) {
            return;
        }
        // The configured source is tried first. If it had no active partner, each source from
        // getSources() is tried in order until one does, and each inactive partner met along the
        // way queues its task.
        if (registerLines(period, source, recentLoadListener, request)) {
            for (AnalysesConfig source3 : nftaClient.getSources()) {
                if (!registerLines(period, source3, recentLoadListener, request)) {
                    break;
                }
            }
        }
    }

    // Returns true if none of the source's providers was active, so the next source should be tried.
    public final boolean registerLines(final int period, final AnalysesConfig source,
                                  final EmptyTradeEventListener recentLoadListener,
                                  final MonitorAnalysisParams request) {
        // The result stays true unless some partner ran its request straight away.
        boolean doNext = true;
        for (final ProviderDto category : (List<ProviderDto>) source.getProviders()) {
            for (final Partner item : (List<Partner>) category.getPartners()) {
                // The request is built when the task runs, so a queued task uses the identifiers
                // held by request at that time. RIC takes precedence, then ticker with MIC, then
                // ISIN with MIC.
                Runnable loadData = new Runnable() {
                    @Override public void run() {
                        String categoryKey = category.getName();
                        String providerKey = item.getName();
                        InstrumentRequest monitorRequest = new MonitorAnalysesRequest(period, providerKey);
                        if (request.getRic() != null) {
                            monitorRequest.setRic(request.getRic());
                        } else if (request.getTicker() != null) {
                            monitorRequest.setMic(request.getMic());
                            monitorRequest.setTicker(request.getTicker());
                        } else if (request.getIsin() != null) {
                            monitorRequest.setMic(request.getMic());
                            monitorRequest.setIsin(request.getIsin());
                        }
                        RequestWrapper wrapper = new RequestWrapper(
                                monitorRequest, request.getSymbol(), recentLoadListener);
                        // The wrapper is recorded and issued under the same lock, so no callback
                        // can check activeRequests in between. It is issued under the provider
                        // category's name.
                        synchronized (activeRequests) {
                            Set requests = (Set) activeRequests.get(period);
                            if (requests == null) {
                                requests = new HashSet();
                                activeRequests.put(period, requests);
                            }
                            requests.add(wrapper);
                            nftaClient.getConnection().issueMonitorRequest(wrapper, categoryKey);
                        }
                    }
                };
                // Tasks for inactive partners wait in waitingTasks until onStateChanged runs them.
                if (!nftaClient.isActive(item)) {
                    queueTask(item, loadData);
                } else {
                    loadData.run();
                    doNext = false;
                }
            }
        }
        return doNext;
    }

    public final void refreshAnalysisView(LineTradingAnalysis line) {
        // The repaint runs in a task posted to the handler rather than on the caller's thread.
        AppGlobals.handler.post(new Runnable() {
            @Override public void run() {
                chart.repaint();
            }
        });
    }

    /**
     * Sends the chart listener an "analysis_tool" event with string parameters describing the
     * analysis, the instrument and the chart's time scale. The instrument value is the currency
     * and symbol name joined by "|".
     */
    public final void trackAnalysisEvent(AnalysisDetail detail) {
        HashMap params = new HashMap();
        params.put("partner", detail.getNewsHeadline().getPartner());
        params.put("provider", detail.getId());
        params.put("analysis_id",
                Integer.toString(detail.getNewsId().getArticleId()));
        params.put("timeframe",
                AnalysisUtils.getAnalysisTypeName(detail.getNewsId().getTfCode()));
        Quote2 request = chart.getChartRequest();
        params.put("instrument",
                request.getCurrency() + "|" + request.getSymbolName());
        params.put("instrument_name", request.getBasicQuote().getName());
        params.put("market",
                request.getBasicQuote().getMarket());
        params.put("instr_type", AlertMarketInfo.getInstrumentType(request));
        params.put("timescale", String.valueOf(chart.getTimeScale()));
        chart.getChartListener().onMessage("analysis_tool", params);
    }

    public void cancelRequest(int period) {
        synchronized (activeRequests) {
            // The entry is removed before the handlers are detached, so the fetchAnalysis listener
            // checks already see no request for the period.
            Set requests = (Set) activeRequests.remove(Integer.valueOf(period));
            if (requests != null) {
                for (RequestWrapper wrapper : (Set<RequestWrapper>) requests) {
                    nftaClient.getConnection().removeHandler(wrapper.getAppReqId(),
                            wrapper.getListener());
                }
            }
        }
    }

    public void releaseRequests() {
        // Detaches the picker's request and resets requestId, then cancels every period.
        nftaClient.detachListener(requestId, this);
        requestId = -1;
        for (int period : periods) {
            cancelRequest(period);
        }
    }

    /**
     * Dismissing the dialog also runs its dismiss listener, which releases requestId. The handlers
     * are removed, but the activeRequests entries are kept, so detach can issue the same wrappers
     * again.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            picker = null;
        }
        synchronized (activeRequests) {
            for (int period : periods) {
                Set requests = (Set) activeRequests.get(period);
                if (requests != null) {
                    for (RequestWrapper wrapper : (Set<RequestWrapper>) requests) {
                        nftaClient.getConnection().removeHandler(wrapper.getAppReqId(),
                                wrapper.getListener());
                    }
                }
            }
        }
        nftaClient.removeListener(this);
    }

    public void detach() {
        synchronized (activeRequests) {
            for (int period : periods) {
                Set requests = (Set) activeRequests.get(period);
                if (requests != null) {
                    for (RequestWrapper wrapper : (Set<RequestWrapper>) requests) {
                        // The wrappers are reissued under their display names.
                        wrapper.setAppReqId(-1); // set invalid request id
                        nftaClient
                                .getConnection().issueMonitorRequest(wrapper,
                                wrapper.getDisplayName());
                    }
                }
            }
        }
        nftaClient.addListener(this);
        // Replays each waiting partner's current state, so tasks for partners that became active
        // meanwhile run now.
        synchronized (waitingTasks) {
            // iterate over a copy, onStateChanged may modify waitingTasks
            for (Object key : new ArrayList(waitingTasks.keySet())) {
                onStateChanged((Partner) key,
                        nftaClient.isActive((Partner) key));
            }
        }
    }

    /**
     * The recent-analyses refresh and the repaint run in a task posted to the handler.
     */
    public final void refreshItemsFor(final int period) {
        AppGlobals.handler.post(new Runnable() {
            @Override public void run() {
                chart.getServices().getRecentAnalyses().refreshItems(period, TradingAnalysisPanel.this);
                chart.repaint();
            }
        });
    }

    /**
     * A null source is ignored, keeping any earlier one. A non-null source is stored and the
     * queued tasks are flushed.
     */
    public void setChartSource(ItemLookup source) {
        if (source == null) {
            return;
        }

        this.chartSource = source;
        flushPendingTasks();
    }

    /**
     * Does nothing unless visible. With a known source and an empty queue, there is nothing to do.
     * A missing source is taken from the chart, and the queue stays untouched if it is still
     * missing.
     */
    public void flushPendingTasks() {
        if (!visible) {
            return;
        }
        if (chartSource == null || !pendingTasks.isEmpty()) {
            if (chartSource == null) {
                chartSource = chart.getChartRequest().getSource();
            }
            if (chartSource == null) {
                return;
            }

            // A synchronized list must be locked by hand while iterating it. Each task runs inside
            // a try, so one failure does not stop the rest, and the queue is cleared afterwards.
            // With chartSource now set, re-run fetchAnalysis tasks go ahead instead of re-queuing
            // themselves.
            synchronized (pendingTasks) {
                Iterator iterator = pendingTasks.iterator();
                while (iterator.hasNext()) {
                    try {
                        ((Runnable) iterator.next()).run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingTasks.clear();
            }
        }
    }

    /**
     * Returns false without a chart source. Otherwise AnalysisUtils.applyProfile decides, and
     * callers then read RIC, ISIN or ticker from the request.
     */
    public final boolean canRequest(BaseTask request) {
        if (chartSource == null) {
            return false;
        }

        return AnalysisUtils.applyProfile(chart.getChartRequest(), chartSource, request,
                chart.getServices().getSessionMap());
    }

    /**
     * When a partner turns active, its queued tasks are removed and run while waitingTasks is
     * locked. When it turns inactive, each of its auto-updating lines has its period cancelled and
     * reloaded, and its other lines are removed.
     */
    @Override public void onStateChanged(Partner source, boolean active) {
        if (active) {
            synchronized (waitingTasks) {
                List tasks = (List) waitingTasks.remove(source);
                if (tasks != null) {
                    for (Runnable task : (List<Runnable>) tasks) {
                        task.run();
                    }
                }
            }
        } else {
            for (LineTradingAnalysis line : getAnalyses()) {
                AnalysisDetail detail = line.getAnalysisDetail();
                if (source.equals(resolveRecord(detail))) {
                    if (line.getAutoUpdate()) {
                        cancelRequest(detail.getNewsId().getTfCode());
                        loadAnalysis(detail.getNewsId().getTfCode());
                    } else {
                        removeAnalysis(new LineTradingTimeFrame(line));
                    }
                }
            }
        }
    }

    /**
     * Tasks are kept per partner in the order they are added, and a list is created on the first
     * one.
     */
    public final void queueTask(Partner source, Runnable runnable) {
        synchronized (waitingTasks) {
            List list = (List) waitingTasks.get(source);
            if (list == null) {
                waitingTasks.put(source, list = new ArrayList());
            }
            list.add(runnable);
        }
    }

    /**
     * Builds the same "market|symbol" key that instrumentKey holds.
     */
    public String getInstrumentKey() {
        return marketCode + "|" + symbolCode;
    }
}
