/*
 * Hosts a grid of chart cells, each a SelectableRow in a CellLayout that holds one child chart
 * fragment, plus a toolbar with a chart type picker, a time range bar and a study picker that act
 * on the checked cells. On creation the stored layout is loaded into pendingCharts. Once the
 * fragment is resumed, runPendingAction runs the action queued by restoreSeriesWhenReady: it
 * builds cells and fragments through buildCharts and populateChartFragments, then passes the
 * instrument to each checked chart. Selection has two modes in shared state: while locked, cells
 * show check boxes and checkedIndices holds many selected indices; unlocked, only selectedIndex is
 * selected. Picking a grid preset rebuilds the cells but keeps existing chart views through
 * savedCharts, and onPause saves the layout back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.chart.BaseChartFragment;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.chart.ChartHost;
import com.veldefen.ui.chart.NDChartType;
import com.veldefen.ui.chart.multichart.views.ToolBarLight;
import com.veldefen.ui.nfta.NftaAccessController;
import com.veldefen.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class MultiChartFragment extends ExpandableFragment
        implements SelectableRow.OnRowActionListener, DataProvider, NftaAccessController.AccessListener {
    /**
     * Grid layouts offered by the chooser that the Charts action item opens; the chooser receives
     * them in this order.
     */
    public static SelectableRow.SelectionState[][] presets = {
            ChartLayoutGrids.layoutSingle,
            ChartLayoutGrids.layoutTwoRows,
            ChartLayoutGrids.layoutTwoColumns,
            ChartLayoutGrids.layoutThreeLeftSplit,
            ChartLayoutGrids.layoutThreeBottomSplit,
            ChartLayoutGrids.layoutFourLeftSplit,
            ChartLayoutGrids.layoutFourBottomSplit,
            ChartLayoutGrids.layoutFourGrid,
            ChartLayoutGrids.layoutSixGrid,
            ChartLayoutGrids.layoutSixGridTall
    };

    public static int highlightColor = 0xff00ffff;
    public ToolBarLight toolBar;
    public TimeRangeBar timeRangeBar;
    public ChartTypeButton chartTypePopup;
    public CellLayout container;
    /**
     * Indices of the selected cells while locked. toggleLock restores cell checks from it on
     * locking, and onTap and onCheckChanged keep it in step with taps and check boxes. Removals
     * must pass an Integer object so List.remove matches by value and not by position.
     */
    public List checkedIndices;
    /**
     * Chart views indexed by cell. reloadCharts fills it before a rebuild so buildCharts can keep
     * each cell's instrument, and getFeed hands each view out once by nulling its slot.
     */
    public List savedCharts;
    /**
     * Chart settings from the stored layout that are waiting to be built. It is null before
     * loading finishes, an empty list when nothing usable was loaded, and null again after
     * applySeries has built cells from it. isReady treats any non-null value as ready.
     */
    public List pendingCharts;
    /**
     * Rows that were checked at the moment the grid was unlocked; set to null on locking and on
     * every rebuild.
     */
    public List expandedCharts;
    /**
     * Action queued by restoreSeriesWhenReady until isReady holds. onPause drops it, so a queued
     * request does not outlive a pause.
     */
    public Runnable pendingAction;
    /**
     * True shows check boxes and allows many selected cells; false allows a single selected cell.
     * createContentView starts every new view in the locked mode.
     */
    public boolean locked;
    /**
     * Index of the single selected cell in unlocked mode. toggleLock checks this cell when
     * unlocking, and every rebuild resets it to 0.
     */
    public int selectedIndex;
    public WorkspaceAccess host;
    /**
     * Number of clearCache calls since the last pause or reloadCharts. It is compared against the
     * cell count to tell when every cell has reported.
     */
    public int readyCount;
    /**
     * Keeps the analytics count to one send per resume cycle, whichever of onResume or clearCache
     * gets there first; onPause resets it.
     */
    public boolean reported;
    /**
     * True only between onResume and onPause; part of the isReady check.
     */
    public boolean resumed;
    /**
     * Set when loading the stored layout ends with an error, so onPause does not overwrite the
     * stored layout with whatever grid was built instead. It is cleared when the user picks a
     * layout.
     */
    private boolean layoutLoadFailed;

    public MultiChartFragment() {
        checkedIndices = new ArrayList();
        readyCount = 0;
        reported = false;
    }

    @Override
    public void onSymbolsChanged(String key, List instruments) {
    }

    @Override
    public final Quote2 getInstrument(int index) {
        // The index must lie within the container's current cells.
        SelectableRow cell = container.getChild(index);
        return cell.takeQuote();
    }

    @Override
    public final ValueSeries getRecord(int index) {
        SelectableRow cell = container.getChild(index);
        return cell.takeItem();
    }

    public final ChartStudies getSettingsStore() {
        return getApp().getChartStudies();
    }

    /**
     * Counts one call per cell. Once the count reaches the number of cells, it refreshes the time
     * range bar and the chart type icon from the checked charts, and it reports the chart count if
     * that has not happened this cycle. Example: with 4 cells the fourth call triggers the
     * refresh, and every later call repeats it.
     */
    @Override
    public void clearCache() {
        this.readyCount++;
        CellLayout cells = this.container;
        if (cells != null) {
            int count = cells.countChildItems();
            if (this.readyCount >= count) {
                updateTimeRangeBar();
                updateChartTypeIcon();
                if (!this.reported) {
                    reportChartsCount();
                    this.reported = true;
                }
            }
        }
    }

    /**
     * Hands out the chart view saved for a cell index only once: the slot is set to null, so a
     * second request for the same index returns null, as does any index past the list. Example:
     * after reloadCharts saved views for 2 cells, getFeed(1) returns the second view and a repeat
     * call returns null.
     */
    @Override
    public final TradingChartView getFeed(int index) {
        int size = savedCharts.size();
        TradingChartView content = null;
        if (index < size) {
            content = (TradingChartView) savedCharts.get(index);
            savedCharts.set(index, null);
        }
        return content;
    }

    @Override
    public final Workspace getWorkspace(int index) {
        // All cells share the host's workspace; the index is not used.
        return host.getWorkspace();
    }

    /**
     * The host activity must implement WorkspaceAccess. Otherwise attaching fails with a
     * ClassCastException naming both types.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof WorkspaceAccess)) {
            throw new ClassCastException("The '" + activity.getClass().getName() + "' activity class must implement the '" + WorkspaceAccess.class.getName() + "' interface.");
        }
        host = (WorkspaceAccess) activity;
    }

    /**
     * Sets the expand state from the arguments before super.onCreate runs. The arguments bundle is
     * required; missing flags default to false and missing container ids to 0.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        resumed = false;
        Bundle args = getArguments();
        boolean expanded = args.getBoolean("isExpanded", false);
        boolean expandable = args.getBoolean("isExpandable", false);
        int expandInto = args.getInt("expandIntoContainerId", 0);
        int collapseInto = args.getInt("collapseIntoContainerId", 0);
        ExpandableFragment.ExpandState state = new ExpandableFragment.ExpandState(expanded, expandable, expandInto, collapseInto);
        setExpandState(state);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        // Drops the references bound to the view so a rebuilt view starts fresh; checkedIndices
        // and selectedIndex are kept.
        toolBar = null;
        container = null;
        savedCharts = null;
        expandedCharts = null;
        pendingCharts = null;
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        // Ends the resumed state so isReady stays false until the next resume, and discards any
        // queued action.
        resumed = false;
        pendingAction = null;
        super.onPause();
        // Saves only once the stored layout has loaded and been built into cells.
        if (!layoutLoadFailed && container.countChildItems() > 0) {
            saveCharts();
        }
        // Resetting the count and the flag lets the next resume cycle recount ready cells and
        // report the chart count again.
        readyCount = 0;
        reported = false;
    }

    @Override
    public final void onResume() {
        // Runs any action queued while paused, which may build the cells, then reports the chart
        // count if cells exist. If no cells exist yet, clearCache reports once every cell is
        // ready.
        super.onResume();
        resumed = true;
        runPendingAction();
        if (!reported && container.countChildItems() != 0) {
            reportChartsCount();
            reported = true;
        }
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        resumed = false;
        locked = true;
        savedCharts = new ArrayList();
        ChartStyle style = getApp().getChartStyle();

        toolBar = (ToolBarLight) inflater.inflate(ResourceIds4.layoutToolBarLight, null, false);
        ToolBarLight.ToolBarListener listener = new ToolBarLight.ToolBarListener() {
            @Override
            public void onCheckedChanged(View v, boolean checked) {
                // Acts on checked charts only: a checked toolbar disables touch on each of them,
                // an unchecked one enables it again.
                Iterator iterator = listChartFragments().iterator();
                while (iterator.hasNext()) {
                    ChartFragment fragment = (OrderTicketFragment) iterator.next();
                    if (checked) {
                        fragment.getChartView().disableTouch();
                        continue;
                    }
                    fragment.getChartView().enableTouch();
                }
            }
        };

        toolBar.setListener(listener);

        // Build chart type picker
        buildChartTypes();

        // Build time range bar
        setupTimeRange();

        // Setup study picker
        setupDataSource();

        // The toolbar is wrap-content wide and 53 dp tall.
        int heightPx = ChartFragment.dpToPx(53, inflater.getContext());
        ActionBarDelegate.ActionBarLayoutParams toolbarLayoutParams
                = new ActionBarDelegate.ActionBarLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                heightPx,
                1
        );
        actionBar.setCustomViewWithLayout(toolBar, toolbarLayoutParams);

        container = new CellLayout(inflater.getContext());
        container.setBackgroundColor(style.getBackgroundColor());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Loading starts last, once the container exists, because the load result feeds
        // onChartsLoaded and the build that fills this container.
        fetchChartsData();
        return container;
    }

    /**
     * Creates the study picker on the toolbar's right icon. All its callbacks act on the checked
     * cells: the study list comes from listChartData, the settings come from buildEntryIndex, and
     * the three added-callbacks go to refreshCharts, updateCharts and updateChartData.
     */
    public final void setupDataSource() {
        AbstractBaseApplication application = getApp();
        StreamingManager streaming = application.getStreamingManager();
        IndicatorCollection indicators = getComponent().getRequestQueue();
        StudyRegistry studyRegistry = getComponent().getDataExecutor();
        Executor executor = getExecutor();
        new AbstractStudyPicker(getActivity(), toolBar.getRightIcon(), executor, application, indicators, streaming, studyRegistry, null) {
            @Override
            public List getStudies() {
                return listChartData();
            }

            @Override
            public SeriesMatcher createStudy(ChartStudies settings) {
                return settings.loadOhlcvData("dummy-symbol", "dummy-provider", 1);
            }

            @Override
            public EntryIndex createSettings() {
                return buildEntryIndex();
            }

            @Override
            public Quote2 createTemplate() {
                return null;
            }

            @Override
            public void onStudyAdded(StudyData study, HashMap accounts, AlertSourceMap paperAccounts,
                                     Integer position) {
                refreshCharts(study, accounts, paperAccounts, position);
            }

            @Override
            public void onStudyDataAdded(ConditionNode study, boolean waitForNews, Map selectedNews) {
                updateCharts(study, waitForNews, selectedNews);
            }

            @Override
            public void onIndicatorAdded(MarketItem indicator, boolean waitForNews, Map selectedNews) {
                updateChartData(indicator, waitForNews, selectedNews);
            }
        };
    }

    /**
     * Creates the time range bar on the toolbar's title view and sends its choices to the checked
     * charts: a preset range, a single period, or a period with explicit start and end times. Its
     * getters return the values that the checked charts share.
     */
    public final void setupTimeRange() {
        ScoreRanking backend = getComponent().getQuoteCache();
        IndicatorCache timeRanking = getComponent().getIndicatorCache();
        timeRangeBar = new TimeRangeBar(backend, timeRanking, getActivity(), toolBar.getTitleView()) {
            @Override
            public void onRangeSelected(long fromTime, int preset) {
                applyTimeRangeToCharts(fromTime, preset);
            }

            @Override
            public void onPeriodSelected(int periodId) {
                setPeriodForAll(periodId);
            }

            @Override
            public void onCustomRange(long fromTime, long toTime) {
            }

            @Override
            public void onPeriodRange(int period, long fromTime, long toTime) {
                applyRangeToCharts(period, fromTime, toTime);
            }

            @Override
            public long[] getBarTimestamps() {
                return computeCommonTimestamps(false);
            }

            @Override
            public long[] getTickTimestamps() {
                return computeCommonTimestamps(true);
            }

            @Override
            public Integer getCommonStyleId() {
                return computeCommonStyleId();
            }

            @Override
            public Integer getCommonSize() {
                return computeCommonSize();
            }

            // Builds a record from the tick timestamps common to the checked charts and their
            // common time scale.
            @Override
            public TimedRecord createRecord() {
                long[] timestamps = getTickTimestamps();
                Integer id = getCommonSize();
                return new TimedRecord(null, null, null, null, timestamps, id.intValue());
            }
        };
    }

    /**
     * Creates the chart type picker on the toolbar's left icon with seven chart types. It shows
     * the line chart icon until updateChartTypeIcon sets the icon from the charts.
     */
    public final void buildChartTypes() {
        NDChartType[] types = {
                NDChartType.CANDLE_STICK,
                NDChartType.OHLC,
                NDChartType.HEIKIN_ASHI,
                NDChartType.LINE_CHART,
                NDChartType.LINE_DOT,
                NDChartType.LINE_AREA_CHART,
                NDChartType.HLC
        };
        chartTypePopup = new ChartTypeButton(getContext(), toolBar.getLeftIcon(), types) {
            @Override
            public Class getSelectedChartClass() {
                return computeChartClass();
            }

            @Override
            public void onChartTypeSelected(NDChartType type) {
                List fragments = listChartFragments();
                // Without bars only the line chart can be shown, so no chart changes unless all have bars
                for (Object o : fragments) {
                    if (type != NDChartType.LINE_CHART && ((OrderTicketFragment) o).getChartModel().getPriceSeries().size() == 0) {
                        showMessage(AbstractBaseApplication.resources.getString(StringRes.chartTypeUnavailable));
                        return;
                    }
                }
                // Applies the chosen type to each checked chart through its chart manager on the
                // application's executor. When a chart finishes without error, the picker icon is
                // updated with the count the callback returns.
                for (Object o : fragments) {
                    OrderTicketFragment fragment = (OrderTicketFragment) o;
                    TradingChartView chartView = fragment.getChartModel();
                    ChartSeriesBase series = chartView.getDataManager().getChartManager();
                    Executor executor = chartView.getApp().getExecutor();
                    ChartHost.ChartResultCallback callback = new ChartHost.ChartResultCallback() {
                        @Override
                        public void onResult(Exception cause, Integer count) {
                            if (cause == null) {
                                updateIcon(count);
                            }
                        }
                    };
                    // Without bars only the line chart can be shown
                    if (chartView.getPriceSeries().size() == 0 && type != NDChartType.LINE_CHART) {
                        showMessage(AbstractBaseApplication.resources.getString(StringRes.chartTypeUnavailable));
                        return;
                    }
                    series.createChart(type, chartView, executor, callback, null);
                }
            }
        };

        chartTypePopup.updateIcon(ResourceIds2.iconLineChart);
    }

    /**
     * Loads the stored layout for the current user and workspace title on the application's
     * executor. The result arrives through onCancelled. An error marks the load as failed but
     * still calls onChartsLoaded, which falls back to an empty chart list when no model arrives.
     */
    public final void fetchChartsData() {
        AbstractBaseApplication application = getApp();
        UserAccount user = application.getCurrentSession().getSettings();
        Workspace workspace = host.getWorkspace();
        new MultiChartLoadTask(getApp(), user.getEmail(), user.getUserId(), workspace.getTitle()) {
            @Override
            public void onCancelled(Exception cause, Object arg) {
                handleLoaded(cause, (Multichart) arg);
            }

            public void handleLoaded(Exception cause, Multichart arg) {
                layoutLoadFailed = cause != null;
                onChartsLoaded(arg);
            }
        }.start(application.getExecutor());
    }

    /**
     * Saves the current layout for the current user on the application's executor. onPause calls
     * it only when the stored layout loaded without error and cells exist.
     */
    public final void saveCharts() {
        AbstractBaseApplication application = getApp();
        UserAccount user = application.getCurrentSession().getSettings();
        MultiChartLayout layout = buildLayout();
        new MultiChartSaveTask(application, layout, user.getEmail(), user.getUserId(), application.getCurrentSession())
                .execute(application.getExecutor());
    }

    /**
     * Pairs each cell's item with its chart model in cell order and skips cells without a
     * BaseChartFragment. The layout gets format version 8 and the workspace title as its id, the
     * same title that fetchChartsData loads by.
     */
    public final MultiChartLayout buildLayout() {
        FragmentManager fragmentMgr = getChildFragmentManager();
        List charts = new ArrayList();
        for (SelectableRow row : container.getChildren()) {
            Fragment fragment = fragmentMgr.findFragmentById(row.getId());
            if (fragment instanceof BaseChartFragment) {
                charts.add(new Pair(row.getItem(), ((BaseChartFragment) fragment).getChartModel()));
            }
        }
        Workspace workspace = host.getWorkspace();
        MultiChartLayout layout = new MultiChartLayout();
        layout.version = 8;
        layout.items = charts;
        layout.id = workspace.getTitle();
        return layout;
    }

    /**
     * Asks each checked chart view to request an overlay for the given instrument, exchange and
     * field.
     */
    public void updateChartFields(String instrument, String exchange, String field,
                                  NDChartField values) {
        List fragments = listChartData();
        for (int i = 0; i < fragments.size(); i++) {
            TradingChartView view = (TradingChartView) fragments.get(i);
            view.requestOverlay(instrument, exchange, field, values);
        }
    }

    /**
     * With the flag set, adds the indicator's study to the checked charts that do not already hold
     * a series with its name. The study opens at position 0 when it is overlayable and at no given
     * position otherwise. Without the flag, the series with that name is removed from each checked
     * chart. The name is the indicator's text after stripChartParams.
     */
    public final void updateChartData(MarketItem condition, boolean flag, Map accounts) {
        List fragments = listChartData();
        if (flag) {
            // Walks backwards so removing an entry does not shift entries that have not been
            // visited yet.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                TradingChartView view = (TradingChartView) fragments.get(i);
                if (view == null) {
                    fragments.remove(i);
                    continue;
                }
                SeriesEncoder newsSource = view.getNewsSource();
                if (newsSource.containsSeriesNamed(StudyItem.stripChartParams(condition.getJavaText()), accounts)) {
                    fragments.remove(i);
                }
            }
            // Nothing starts when every checked chart already has the series or has no view.
            if (fragments.size() > 0) {
                StudyData study = condition.getStudy();
                Integer position = null;
                if (study.getProperties().isOverlayable()) {
                    position = Integer.valueOf(0);
                }
                openChartsForSymbol(
                        condition.getStudy(),
                        condition.getExtras(),
                        condition.getSettings3(),
                        fragments,
                        null,
                        position
                );
            }
        } else {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                TradingChartView view = (TradingChartView) fragments.get(i);
                if (view == null) {
                    continue;
                }
                SeriesEncoder newsSource = view.getNewsSource();
                newsSource.removeSeriesByName(StudyItem.stripChartParams(condition.getJavaText()), accounts);
            }
        }
    }

    /**
     * Follows the same add-or-remove pattern as updateChartData, but a series is matched first by
     * the condition's id and then by name. When adding, a chart that already holds the id is
     * skipped and its chart layout is passed to the study task; if several hold it, the lowest
     * index wins because the scan runs backwards. The task starts even when no chart remains.
     */
    public final void updateCharts(ConditionNode condition, boolean flag, Map selectedNews) {
        List fragments = listChartData();
        if (flag) {
            ChartLayout chartLayout = null;
            for (int i = fragments.size() - 1; i >= 0; i--) {
                TradingChartView view = (TradingChartView) fragments.get(i);
                if (view == null) {
                    fragments.remove(i);
                    continue;
                }
                SeriesEncoder newsSource = view.getNewsSource();
                if (newsSource.containsSeries(condition.getId())) {
                    fragments.remove(i);
                    chartLayout = view.getChartLayout();
                } else {
                    if (newsSource.containsSeriesNamed(StudyItem.stripChartParams(condition.getJavaText()), selectedNews)) {
                        fragments.remove(i);
                    }
                }
            }
            IndicatorCollection indicators = getComponent().getRequestQueue();
            StudyData study = condition.getStudy();
            HashMap accounts = condition.getExtras();
            AlertSourceMap paperAccounts = condition.getSettings3();
            ChartStudies settings = getSettingsStore();
            new MultiChartStudyTask(fragments, indicators, study, accounts, paperAccounts,
                    chartLayout, settings).start(getExecutor());
        } else {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                TradingChartView view = (TradingChartView) fragments.get(i);
                if (view == null) {
                    continue;
                }
                SeriesEncoder newsSource = view.getNewsSource();
                // Removal by name is tried only when no series with the condition's id was
                // removed.
                boolean isNews = newsSource.removeSeries(condition.getId());
                if (!isNews) {
                    newsSource.removeSeriesByName(StudyItem.stripChartParams(condition.getJavaText()), selectedNews);
                }
            }
        }
    }

    /**
     * Adds the study to every checked chart that has a view, with the request queue as provider;
     * nothing starts when none has one.
     */
    public final void refreshCharts(StudyData study, HashMap accounts, AlertSourceMap paperAccounts,
                                    Integer position) {
        List fragments = listChartData();
        fragments.removeAll(Collections.singleton(null));
        if (fragments.size() > 0) {
            IndicatorCollection indicators = getComponent().getRequestQueue();
            openChartsForSymbol(study, accounts, paperAccounts, fragments, indicators, position);
        }
    }

    /**
     * Starts the add task on this fragment's executor; updateChartData passes null providers.
     */
    public final void openChartsForSymbol(StudyData security, HashMap accounts, AlertSourceMap paperAccounts,
                                          List fragments, IndicatorCollection providers, Integer position) {
        new StudyAddTask(fragments, providers, security, accounts, paperAccounts, position)
                .start(getExecutor());
    }

    /**
     * Keeps the loaded chart list only when it has entries and uses an empty list otherwise.
     * Either way pendingCharts becomes non-null, so isReady can pass, and the queued action then
     * runs if the fragment is resumed.
     */
    public final void onChartsLoaded(Multichart model) {
        pendingCharts = Collections.emptyList();
        if (model != null) {
            List l = model.getChartViews();
            if (l != null) {
                if (l.size() > 0) {
                    pendingCharts = l;
                }
            }
        }
        runPendingAction();
    }

    /**
     * Ready means resumed and either loaded charts waiting to be built or cells already built.
     * Before loading finishes and before any build, pendingCharts is null and the container is
     * empty, so it returns false.
     */
    public final boolean isReady() {
        boolean ready = false;
        if (resumed) {
            if (pendingCharts != null) {
                ready = true;
                return ready;
            }
            int count = container.countChildItems();
            if (count > 0) {
                ready = true;
                return ready;
            }
        }
        return ready;
    }

    /**
     * Runs the queued action once and clears it. It is called from onResume and after loading, and
     * whichever call comes once isReady holds runs it.
     */
    public final void runPendingAction() {
        if (pendingAction != null && isReady()) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Replaces all cells with one cell per entry of cells. Each cell's instrument comes from the
     * first source that yields one: the saved chart view's quote for that index, the stored
     * chart's owner looked up by title, the host's next item, or a reuse of instruments given to
     * earlier cells. Example: 4 cells, no saved views or charts, and getItemAt returning null from
     * index 2: cells 0 and 1 get items 0 and 1, and cells 2 and 3 reuse those two.
     */
    public final void buildCharts(SelectableRow.SelectionState[] cells, List charts) {
        // Remove the chart fragments of the current cells before the cells are replaced
        FragmentManager fragmentMgr = getChildFragmentManager();
        FragmentTransaction removal = fragmentMgr.beginTransaction();
        for (int i = 0; i < container.countChildItems(); i++) {
            Fragment old = fragmentMgr.findFragmentById(container.getChild(i).getId());
            if (old != null) {
                removal.remove(old);
            }
        }
        removal.commit();
        // Running the removal now ensures the old fragments are gone before new fragments are
        // added under the same cell ids.
        fragmentMgr.executePendingTransactions();
        container.clearChildren();
        Context context = container.getContext();
        getApp().getStorageManager();
        // Selection state is reset because cell indices from the old grid no longer apply.
        expandedCharts = null;
        checkedIndices.clear();
        selectedIndex = 0;

        // Create and initialize cell views
        List symbols = new ArrayList();
        int nextSymbol = 0;
        int nextInstrument = 0;
        int count = cells.length;
        for (int i = 0; i < count; i++) {
            SelectableRow.SelectionState struct = cells[i];

            // Get chart view for this index (if any)
            TradingChartView chartView = null;
            // Only reloadCharts fills savedCharts; on the first build it is empty and every cell
            // takes a stored or host instrument.
            if (i < savedCharts.size()) {
                chartView = (TradingChartView) savedCharts.get(i);
            }

            // Get the saved or default instrument
            ValueSeries seriesModel;
            Quote2 instrument;
            if (chartView == null) {
                if (charts != null && charts.size() > i) {
                    ChartItemSettings chart = (ChartItemSettings) charts.get(i);
                    StudyBase symbol = chart.getOwner();
                    seriesModel = chart.getOwner();
                    instrument = host.findItem(symbol.getTitle());
                } else {
                    seriesModel = null;
                    instrument = null;
                }
                if (instrument == null) {
                    instrument = host.getItemAt(nextSymbol);
                    nextSymbol++;
                    if (instrument == null) {
                        if (nextInstrument < symbols.size()) {
                            instrument = (Quote2) symbols.get(nextInstrument);
                            nextInstrument++;
                        }
                    }
                }
            } else {
                instrument = chartView.getQuote();
                seriesModel = null;
            }
            // Added even when null, so a later cell that falls back to reuse can receive null.
            symbols.add(instrument);

            // Create cell and add to view
            SelectableRow item = new SelectableRow(context, this, struct);
            // Ids start at 1001 and follow the cell index. The same id is the fragment container
            // id and, as a string, the fragment tag, and every lookup here finds a cell's fragment
            // by it.
            item.setId(i + 1001);
            item.bind(seriesModel, instrument);
            if (locked) {
                item.showCheckBox();
            } else {
                item.hideCheckBox();
            }
            container.addChildView(item);
        }

        populateChartFragments(charts);
    }

    /**
     * Saves each current cell's chart view into savedCharts by index, then rebuilds with the new
     * cells and no stored charts, so the leading cells keep their instruments. Example: going from
     * 2 cells to 4 keeps both instruments and fills cells 2 and 3 the way buildCharts does. Every
     * current cell must hold an OrderTicketFragment, and the ready count restarts for the new
     * cells.
     */
    public final void reloadCharts(SelectableRow.SelectionState[] cells) {
        int index = 0;
        readyCount = 0;
        FragmentManager fragmentMgr = getChildFragmentManager();
        int count = container.countChildItems();
        // Make room for the chart view of every current cell
        for (int missing = count - savedCharts.size(); missing > 0; missing--) {
            savedCharts.add(null);
        }
        for (; index < count; index++) {
            OrderTicketFragment fragment = (OrderTicketFragment) fragmentMgr.findFragmentById(container.getChild(index).getId());
            TradingChartView chartView = fragment.getChartModel();
            savedCharts.set(index, chartView);
        }
        buildCharts(cells, null);
    }

    /**
     * Settings for the study picker. They are active only when every checked chart's state is
     * active (also true when none is checked), collect all source keys of the checked charts, and
     * take the common time scale, or -1, as priority.
     */
    public final EntryIndex buildEntryIndex() {
        EntryIndex settings = new EntryIndex();
        boolean active = true;
        List symbols = listChartFragments();
        for (Iterator i = symbols.iterator(); i.hasNext(); ) {
            OrderTicketFragment fragment = (OrderTicketFragment) i.next();
            TradingChartView chartView = fragment.getChartModel();
            ChartSeriesState series = chartView.getDataManager().getChartState();
            if (!series.isActive()) {
                active = false;
            }
            settings.addAllIds(chartView.getNewsSource().getSourceKeys());
        }
        settings.setActive(active);
        int depth = computeCommonMode();
        settings.setPriority(depth);
        return settings;
    }

    /**
     * Returns the time scale that all checked charts share, or -1 when none is checked or two
     * differ. Example: scales 5, 5, 5 give 5; scales 5, 15 give -1.
     */
    public final int computeCommonMode() {
        List symbols = listChartFragments();
        int mode = -1;
        if (symbols != null) {
            Iterator iterator = symbols.iterator();
            mode = -1;
            int first = -1;
            while (iterator.hasNext()) {
                ChartFragment fragment = (OrderTicketFragment) iterator.next();
                if (first == -1) {
                    first = fragment.getTimeScale();
                }
                if (first != fragment.getTimeScale()) {
                    return -1;
                }
                mode = first;
            }
        }
        return mode;
    }

    /**
     * Intersects the tick or bar timestamps of the checked charts in turn, keeping the order of
     * the shorter array; returns null when none is checked. Each step's result has the length of
     * the shorter array, and slots past the matches stay 0. Example: [1,2,3] and [2,3,4,5] give
     * [2,3,0].
     */
    public final long[] computeCommonTimestamps(boolean ticks) {
        List symbols = listChartFragments();
        long[] result = null;
        int count = symbols.size();
        for (int i = 0; i < count; i++) {
            ChartFragment fragment = (OrderTicketFragment) symbols.get(i);
            long[] timestamps;
            if (ticks) {
                timestamps = fragment.getTickTimestamps();
            } else {
                timestamps = fragment.getBarTimestamps();
            }
            if (result == null) {
                result = timestamps;
            } else {
                // Keep only the timestamps present in every chart
                long[] common = new long[Math.min(result.length, timestamps.length)];
                if (result.length < timestamps.length) {
                    int pos = 0;
                    for (int j = 0; j < result.length; j++) {
                        for (int k = 0; k < timestamps.length; k++) {
                            long value = result[j];
                            if (value == timestamps[k]) {
                                common[pos] = value;
                                pos++;
                                break;
                            }
                        }
                    }
                } else {
                    int pos = 0;
                    for (int j = 0; j < timestamps.length; j++) {
                        for (int k = 0; k < result.length; k++) {
                            long value = timestamps[j];
                            if (value == result[k]) {
                                common[pos] = value;
                                pos++;
                                break;
                            }
                        }
                    }
                }
                result = common;
            }
        }
        return result;
    }

    /**
     * Returns the range index that all checked charts share. It returns null when none is checked,
     * when any chart has no model or when two differ; once null it stays null, because later
     * charts are skipped. Example: 2, 2, 3 give null; 2, 2 give 2.
     */
    public final Integer computeCommonStyleId() {
        List symbols = listChartFragments();
        Integer styleId = null;
        for (int i = 0; i < symbols.size(); i++) {
            TradingChartView link = ((BaseChartFragment) symbols.get(i)).getChartModel();
            if (link != null) {
                Integer id = link.getRangeIndex();
                if (i == 0) {
                    styleId = id;
                    continue;
                }
                if (styleId == null || styleId.intValue() == id.intValue()) {
                    continue;
                }
            }
            styleId = null;
        }
        return styleId;
    }

    /**
     * Applies the same rule as computeCommonStyleId to each chart's time scale; the time range bar
     * shows the result as its selected size.
     */
    public final Integer computeCommonSize() {
        List symbols = listChartFragments();
        Integer result = null;
        for (int i = 0; i < symbols.size(); i++) {
            TradingChartView link = ((BaseChartFragment) symbols.get(i)).getChartModel();
            if (link != null) {
                int size = link.getTimeScale();
                if (i == 0) {
                    result = size;
                    continue;
                }
                if (result == null || result.intValue() == size) {
                    continue;
                }
            }
            result = null;
        }
        return result;
    }

    /**
     * Shows the check box on every cell while locked and hides it otherwise.
     */
    public final void updateLockState() {
        int count = container.countChildItems();
        for (int i = 0; i < count; i++) {
            SelectableRow item = container.getChild(i);
            if (locked) {
                item.showCheckBox();
            } else {
                item.hideCheckBox();
            }
        }
    }

    /**
     * Builds the cells once from the loaded layout: one cell per stored chart with its name and
     * visibility, or the four-cell grid when nothing was stored. It then hands the instrument to
     * every checked chart through loadWhenReady. pendingCharts becomes null after the build, so
     * later calls only pass the instrument. Example: 3 stored charts give 3 cells.
     */
    private void applySeries(Quote2 instrument) {
        // Build cells from the loaded charts (if any)
        if (pendingCharts != null) {
            SelectableRow.SelectionState[] cells = ChartLayoutGrids.layoutFourGrid;
            if (pendingCharts.size() > 0) {
                cells = new SelectableRow.SelectionState[pendingCharts.size()];
                for (int i = 0; i < pendingCharts.size(); i++) {
                    ChartItemSettings chart = (ChartItemSettings) pendingCharts.get(i);
                    cells[i] = new SelectableRow.SelectionState(chart.getName(), chart.isVisible(), 'r');
                }
            }
            buildCharts(cells, pendingCharts);
            pendingCharts = null;
        }

        // Apply symbols to charts
        List fragments = listChartFragments();
        for (int i = 0; i < fragments.size(); i++) {
            OrderTicketFragment fragment = (OrderTicketFragment) fragments.get(i);
            fragment.loadWhenReady(instrument);
        }
    }

    /**
     * Adds one new chart fragment per cell. The subclass creates each fragment for the host
     * workspace, and each gets its cell index and a title flag as arguments. If no cell is
     * checked, the first is checked and recorded as index 0. The transaction executes right away
     * so that lookups by cell id work before this returns, and the action items are rebuilt to
     * show the new grid.
     */
    public final void populateChartFragments(List charts) {
        clearSelection();

        // Create fragments and assign to cells
        FragmentManager fragmentMgr = getChildFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        int count = container.countChildItems();
        // Track whether any cell is already checked
        boolean flagged = false;
        for (int index = 0; index < count; index++) {
            // Get item at cell index
            SelectableRow item = container.getChild(index);

            // Check whether any cell is already selected
            if (item.isItemChecked()) {
                flagged = true;
            }

            // Create fragment for this cell
            Fragment chartFragment = createChartFragment(host.getWorkspace());
            Bundle args = new Bundle();
            args.putInt("fragmentIndex", index);
            args.putBoolean("showChartTitle", true);
            chartFragment.setArguments(args);

            // Add fragment to cell
            String tag = String.valueOf(item.getId());
            transaction.add(item.getId(), chartFragment, tag);
        }
        // If none is checked, select the first cell
        if (flagged == false && count > 0) {
            SelectableRow first = container.getChild(0);
            first.setChecked(true);
            checkedIndices.add(Integer.valueOf(0));
        }

        transaction.commit();
        fragmentMgr.executePendingTransactions();

        // Update action bar items
        List actionItems = getMenuItems();
        setActionItems(actionItems);
    }

    /**
     * Forgets which cells are checked, before the cells get their fragments.
     */
    public final void clearSelection() {
        checkedIndices.clear();
        selectedIndex = 0;
    }

    /**
     * Subclasses supply the fragment placed in each cell; listChartFragments and most operations
     * here work only with OrderTicketFragment instances.
     */
    public abstract OrderTicketFragment createChartFragment(Workspace workspace);

    /**
     * Sets the user visibility of the charts in checked cells to the new access state. The
     * instrument argument is not used, so every checked chart follows the change.
     */
    @Override
    public void onAccessChanged(String instrument, boolean accessEnabled) {
        // Toggle visibility of the checked charts
        FragmentManager fragmentMgr = getChildFragmentManager();
        int count = container.countChildItems();
        for (int index = 0; index < count; index++) {
            // Get item at cell index
            SelectableRow cell = container.getChild(index);
            if (cell.isItemChecked()) {
                Fragment chart = fragmentMgr.findFragmentById(cell.getId());
                if (chart != null) {
                    if (chart instanceof OrderTicketFragment) {
                        ((OrderTicketFragment) chart).setUserVisible(accessEnabled);
                    }
                }
            }
        }
    }

    /**
     * Builds two action items: a Charts item that opens the grid chooser, and a lock toggle. The
     * Charts icon is a picture of the current grid: an off-screen 48 dp CellLayout with 8 dp
     * padding and one tinted image per cell, drawn into a bitmap. Example: at density 2.0 the
     * bitmap is 96 by 96 pixels with 16 pixels of padding.
     */
    @Override
    public List getMenuItems() {
        ChartStyle style = getApp().getChartStyle();
        List actionItems = new ArrayList();

        View.OnClickListener grid = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create panel to hold choice grid
                ExpandablePanel panel = new ExpandablePanel(getActivity(), view);

                // Get current combination
                SelectableRow.SelectionState[] cells = container.getCellSpecs();

                // Create layout choice view
                ColorSwatchLayout chooser = new ColorSwatchLayout(getActivity(), presets, cells,
                        new ColorSwatchLayout.OnSwatchSelectedListener() {
                            @Override
                            public void onSwatchSelected(SelectableRow.SelectionState[] cells) {
                                // A layout the user picks is saved even after a failed load.
                                layoutLoadFailed = false;
                                // Rebuilds with the picked cells while keeping the current chart
                                // views by index, then updates the toolbar state for the new
                                // selection.
                                reloadCharts(cells);
                                refreshToolBarState();
                                panel.dismiss();
                            }
                        });

                // Open the panel with the chooser as content
                panel.setContentView(chooser);
                panel.show(false);
            }
        };
        MenuItemModel grids = new MenuItemModel("Charts", grid, false, false);
        CellLayout pickerCells = new CellLayout(getActivity());
        int inset = (int) (AbstractBaseApplication.density * 8.0F);
        pickerCells.setPadding(inset, inset, inset, inset);
        int size = (int) (AbstractBaseApplication.density * 48.0F);
        pickerCells.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        SelectableRow.SelectionState[] selectedCellSpecs = container.getCellSpecs();
        pickerCells.setCellSpecs(selectedCellSpecs);
        int cellCount = selectedCellSpecs.length;
        for (int i = 0; i < cellCount; i++) {
            ImageView image = new ImageView(getActivity());
            Drawable d = ViewStyles.createTintedDrawable(ResourceIds2.iconCell,
                    ThemeManager.getTheme().getColorScheme().getIconColor(), 0);
            image.setImageDrawable(d);
            Drawable background = AbstractBaseApplication.resources.getDrawable(ResourceIds2.cellBackground);
            // Multiplying by black and adding the theme accent turns the background's color into
            // the accent while keeping its alpha.
            LightingColorFilter cf = new LightingColorFilter(0xff000000, ThemeManager.getTheme().getAccentColor());
            background.setColorFilter(cf);
            image.setBackgroundDrawable(background);
            pickerCells.addView(image);
        }
        // Measure and layout are done by hand because the view is never attached to a window, yet
        // it needs a size before it can be drawn.
        int measureSpec = ViewStyles.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        pickerCells.measure(measureSpec, measureSpec);
        pickerCells.layout(0, 0, size, size);
        Bitmap cb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas sourceC = new Canvas(cb);
        pickerCells.draw(sourceC);
        Drawable trackItem = new BitmapDrawable(getResources(), cb);
        trackItem = ViewStyles.tintDrawable(trackItem, style.getColorScheme().getIconColor(),
                style.getColorScheme().getPressedColor());
        grids.setIcon(trackItem);
        actionItems.add(grids);

        // The title and icon name the action a tap performs: Unlock while locked, Lock otherwise.
        String lockTitle = locked ? "Unlock" : "Lock";
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before toggleLock, which reads the new value.
                locked = !locked;
                toggleLock();
            }
        };
        MenuItemModel tick = new MenuItemModel(lockTitle, action);
        int resId;
        if (locked) {
            resId = ResourceIds2.iconUnlock;
        } else {
            resId = ResourceIds2.iconLock;
        }
        tick.setIconRes(resId);

        actionItems.add(tick);
        return actionItems;
    }

    /**
     * Applies the new lock state to the cells. Locking restores the checks from checkedIndices;
     * unlocking records the checked rows in expandedCharts and leaves only the cell at
     * selectedIndex checked. Check box visibility and the action items are refreshed afterwards,
     * so the lock item then shows the opposite action.
     */
    public final void toggleLock() {
        if (locked) {
            int count = container.countChildItems();
            for (int i = 0; i < count; i++) {
                SelectableRow item = container.getChild(i);
                if (checkedIndices.contains(i)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }

            expandedCharts = null;

        } else {
            expandedCharts = new ArrayList();
            int count = container.countChildItems();
            for (int i = 0; i < count; i++) {
                SelectableRow item = container.getChild(i);
                if (item.isItemChecked()) {
                    expandedCharts.add(item);
                }
                item.setChecked(false);
            }
            // selectedIndex must be a valid cell index here; every rebuild resets it to 0.
            container.getChild(selectedIndex).setChecked(true);
        }

        // Update cell check box visibility
        updateLockState();

        // Rebuild action bar items
        List actionItems = getMenuItems();
        setActionItems(actionItems);
    }

    @Override
    public boolean onTap(SelectableRow cell) {
        // Nothing to do for a selected cell whose check box is ticked
        boolean checkBoxPressed = cell.isCheckBoxChecked();
        boolean selected = cell.isItemChecked();
        if ((selected && checkBoxPressed) == false) {
            // Select only the tapped cell
            selected = cell.isItemChecked();
            if ((selected || (checkBoxPressed && locked)) == false) {
                int count = container.countChildItems();
                for (int i = 0; i < count; i++) {
                    SelectableRow item = container.getChild(i);
                    if (item == cell) {
                        if (locked == false) {
                            selectedIndex = i;
                        } else {
                            checkedIndices.clear();
                            checkedIndices.add(i);
                        }
                    }
                    item.setChecked(false);
                }
                // Select the new cell
                cell.setChecked(true);
            } else {
                checkBoxPressed = cell.isItemChecked();
                boolean cCBChecked = cell.isCheckBoxChecked();
                if (!checkBoxPressed && cCBChecked && locked) {
                    // Select every cell whose check box is ticked
                    int cc = container.countChildItems();
                    checkedIndices.clear();
                    for (int i = 0; i < cc; i++) {
                        SelectableRow item = container.getChild(i);
                        if (item.isCheckBoxChecked()) {
                            item.setChecked(true);
                            checkedIndices.add(i);
                        } else {
                            item.setChecked(false);
                            checkedIndices.remove(Integer.valueOf(i));
                        }
                    }
                } else {
                    boolean ticked = cell.isItemChecked();
                    if (ticked) {
                        cell.isCheckBoxChecked();
                    }
                }
            }
        }

        // Update custom tool bar button state
        refreshToolBarState();
        updateTimeRangeBar();
        updateChartTypeIcon();
        return true;
    }

    @Override
    public void onCheckChanged(SelectableRow cell) {
        if (cell.isCheckBoxChecked()) {
            // Make sure the cell is checked first
            if (cell.isItemChecked() == false) {
                boolean item = true;
                cell.setChecked(item);
            }
            // Then uncheck it and let onTap apply the selection
            if (cell.isItemChecked() == true) {
                boolean item = false;
                cell.setChecked(item);
                onTap(cell);
            }
        } else {
            // When unchecking an item, prevent if it would result in no flagged items
            int count = container.countFlagged();
            if (count > 1) {
                cell.setChecked(false);
                int cellIndex = indexOfChart(cell);
                // The cast to Object removes the index by value; without it, List.remove(int)
                // would remove by position.
                checkedIndices.remove((Object) cellIndex);
            }
        }
    }

    /**
     * Returns the cell's position among the container's children, or 0 when the cell is not found,
     * the same result as for the first cell.
     */
    public final int indexOfChart(SelectableRow cell) {
        int result = 0;
        int count = container.countChildItems();
        for (int i = 0; i < count; i++) {
            SelectableRow itemCell = container.getChild(i);
            if (itemCell == cell) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Sends the multichart analytics event with the cell count as a string and the workspace tag;
     * onResume and clearCache guard the call with reported.
     */
    public void reportChartsCount() {
        // Report charts count and quote list tag
        HashMap params = new HashMap();
        int count = container.countChildItems();
        String countString = Integer.toString(count);
        params.put("charts_count", countString);
        Workspace workspace = host.getWorkspace();
        String tag = workspace.getTag();
        params.put("quotelist", tag);
        getApp();
        AbstractBaseApplication.sendAnalyticsEvent("multichart", params);
    }

    /**
     * Applies the instrument now when ready, otherwise queues it and replaces any earlier queued
     * action. The queue runs on the next resume or finished load, and onPause discards it.
     */
    public final void restoreSeriesWhenReady(Quote2 instrument) {
        if (isReady()) {
            applySeries(instrument);
        } else {
            pendingAction = new Tasks.ValueRunnable(instrument) {
                @Override
                public void accept(Object arg) {
                    handle((Quote2) arg);
                }

                public void handle(Quote2 quote) {
                    applySeries(quote);
                }
            };
        }
    }

    /**
     * Walks the checked charts that have a model, keeping the layout class while it matches and
     * clearing it on a mismatch; a later chart after a mismatch sets it again. Example: classes A,
     * A give A; A, B give null; A, B, B give B.
     */
    public final Class computeChartClass() {
        List symbols = listChartFragments();
        Class result = null;
        int count = symbols.size();
        for (int i = 0; i < count; i++) {
            OrderTicketFragment fragment = (OrderTicketFragment) symbols.get(i);
            TradingChartView chartView = fragment.getChartModel();
            if (chartView != null) {
                Class clazz = chartView.getChartLayout().getClass();
                if (result == null) {
                    result = clazz;
                } else {
                    if (result.equals(clazz) == false) {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the toolbar's left icon from the shared chart class. HLC uses the OHLC icon, and an
     * unmatched class or no shared class leaves the icon as it was.
     */
    public final void updateChartTypeIcon() {
        Class clazz = computeChartClass();
        if (clazz != null) {
            Class gradClass = CandleStickSeries.class;
            if (clazz == gradClass) {
                int iconRes = ResourceIds2.iconGradientChart;
                toolBar.tintLeftIcon(iconRes);
            } else {
                int iconRes;
                Class ohlcClass = OhlcChartSeries.class;
                if (clazz == ohlcClass) {
                    iconRes = ResourceIds2.iconOhlcChart;
                    toolBar.tintLeftIcon(iconRes);
                } else {
                    Class hlcClass = HlcSeries.class;
                    if (clazz == hlcClass) {
                        iconRes = ResourceIds2.iconOhlcChart;
                        toolBar.tintLeftIcon(iconRes);
                    } else {
                        Class lineClass = LineSeriesSpec.class;
                        if (clazz == lineClass) {
                            iconRes = ResourceIds2.iconLineChart;
                            toolBar.tintLeftIcon(iconRes);
                        } else {
                            Class lineDotClass = LineDotSeries.class;
                            if (clazz == lineDotClass) {
                                iconRes = ResourceIds2.iconLineDotChart;
                                toolBar.tintLeftIcon(iconRes);
                            } else {
                                Class heikinClass = HeikinAshiLayout.class;
                                if (clazz == heikinClass) {
                                    iconRes = ResourceIds2.iconHeikinAshiChart;
                                    toolBar.tintLeftIcon(iconRes);
                                } else {
                                    Class lineAreaClass = LineAreaSeries.class;
                                    if (clazz == lineAreaClass) {
                                        iconRes = ResourceIds2.iconLineAreaChart;
                                        toolBar.tintLeftIcon(iconRes);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Leaves the bar unchanged when the checked charts have no common time scale.
     */
    public final void updateTimeRangeBar() {
        Integer size = computeCommonSize();
        if (size != null) {
            timeRangeBar.setSelectedSize(size);
        }
    }

    /**
     * Checks the toolbar only when at least one cell is checked and every checked chart reports
     * that it has loaded; the loop stops at the first chart that has not.
     */
    public final void refreshToolBarState() {
        List symbols = listChartFragments();
        boolean allLoaded = false;
        int count = symbols.size();
        if (count > 0) {
            allLoaded = true;
        }
        for (int i = 0; i < count && allLoaded; i++) {
            OrderTicketFragment fragment = (OrderTicketFragment) symbols.get(i);
            TradingChartView chartView = fragment.getChartModel();
            boolean loaded = chartView.isLoaded();
            if (loaded == false) {
                allLoaded = false;
            }
        }
        toolBar.setChecked(allLoaded);
    }

    /**
     * Collects the fragments of checked cells only, in cell order, and skips cells without an
     * OrderTicketFragment; nearly every operation here acts on this selection.
     */
    public final List listChartFragments() {
        List result = new ArrayList();
        FragmentManager fragmentMgr = getChildFragmentManager();
        int count = container.countChildItems();
        for (int i = 0; i < count; i++) {
            SelectableRow item = container.getChild(i);
            if (item.isItemChecked()) {
                Fragment fragment = fragmentMgr.findFragmentById(item.getId());
                if (fragment != null) {
                    if (fragment instanceof OrderTicketFragment) {
                        result.add(fragment);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps the checked fragments to their chart models in the same order. Entries may be null, and
     * updateChartData, updateCharts and refreshCharts filter them out.
     */
    public final List listChartData() {
        List fragments = listChartFragments();
        List results = new ArrayList(fragments.size());
        for (Object fragment1 : fragments) {
            OrderTicketFragment fragment = (OrderTicketFragment) fragment1;
            TradingChartView content = fragment.getChartModel();
            results.add(content);
        }
        return results;
    }

    /**
     * Reloads every checked chart with its current instrument, the period mapped from the preset,
     * the start time and the preset itself, plus a fresh default series state.
     */
    public final void applyTimeRangeToCharts(Long fromTime, int preset) {
        List v = listChartFragments();
        for (int i = 0; i < v.size(); ++i) {
            Object element = v.get(i);
            OrderTicketFragment fragment = (OrderTicketFragment) element;
            Quote2 symbol = fragment.getCurrentInstrument();
            int period = TimeRangeBar.periodForPreset(preset);
            ChartSeriesState settings = new ChartSeriesState();
            fragment.placeOrder(symbol, period, fromTime, preset, settings);
        }

    }

    /**
     * Switches every checked chart to the period with no start time and 0 in place of a preset.
     */
    public final void setPeriodForAll(int period) {
        List v = listChartFragments();
        for (int i = 0; i < v.size(); ++i) {
            Object element = v.get(i);
            OrderTicketFragment fragment = (OrderTicketFragment) element;
            Quote2 symbol = fragment.getCurrentInstrument();
            Long time = null;
            int width = 0;
            ChartSeriesState settings = new ChartSeriesState();
            fragment.placeOrder(symbol, period, time, width, settings);
        }

    }

    /**
     * Reloads every checked chart for explicit start and end times: the state is flagged, active
     * and marked for reload, and no separate start time or preset is passed.
     */
    public final void applyRangeToCharts(int period, long fromTime, long toTime) {
        List v = listChartFragments();
        for (int i = 0; i < v.size(); ++i) {
            Object element = v.get(i);
            OrderTicketFragment fragment = (OrderTicketFragment) element;
            ChartSeriesState settings = new ChartSeriesState();
            settings.setFlagged(true);
            settings.setActive(true);
            settings.setStartTime(fromTime);
            settings.setEndTime(toTime);
            settings.setNeedsReload(true);
            fragment.placeOrder(fragment.getCurrentInstrument(), period, null, 0, settings);
        }

    }

    /**
     * Shows the message in a themed dialog whose OK button has no action of its own.
     */
    private void showMessage(String message) {
        ThemedAlertDialog alert = new ThemedAlertDialog(getActivity());
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.okButton),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.show();
    }
}
