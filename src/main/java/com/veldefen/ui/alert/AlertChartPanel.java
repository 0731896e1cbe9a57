/*
 * Builds the alert-editing panel that pairs a condition editor with the instrument's chart data,
 * and keeps the editor's computed level in step with new bars and study outputs. The constructor
 * binds the alert request and pulls out its TrailingStopCondition, keeping a clone for
 * restoreParams. initView then opens the main series, collects StudyKey entries from intent extras
 * and from the alert's own study, starts those studies, builds the ConditionView and finally
 * attaches the root view. Chart callbacks go through refreshChart and study callbacks through
 * updateFromData; both end in updateLabels, which computes currentValue and posts the UI update to
 * the main handler. When a workspace is set, release closes the main series, each loaded
 * subscription and the stand-alone study series.
 */
package com.veldefen.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.AlertConditionUtils;
import unnamed.AlertContactView;
import unnamed.AlertRequest;
import unnamed.AppEnvironment2;
import unnamed.BaseTradingSession;
import unnamed.ChartInterest;
import unnamed.ChartSeriesState;
import unnamed.ChartStudies;
import unnamed.SeriesDefinition;
import unnamed.ConditionNode;
import unnamed.DataRange;
import unnamed.DateFormatter;
import unnamed.DoubleSeries;
import unnamed.ChartFields;
import unnamed.InterestSubscription;
import unnamed.ChartSeriesInstrument;
import unnamed.LayoutIds;
import unnamed.MarketDataManager;
import unnamed.QuoteFieldFormatting;
import unnamed.PackedKey;
import unnamed.ParentAwareSeriesProvider;
import unnamed.PriceSeries;
import unnamed.Quote2;
import unnamed.StudyAlert;
import unnamed.StudyAlgorithm;
import unnamed.StudyListener;
import unnamed.StudyUtils;
import unnamed.ThemeManager;
import unnamed.TrailingStopCondition;
import unnamed.TypedPair;
import unnamed.ValueGroup;
import unnamed.ViewIds;
import unnamed.ChartStateRegistry;

public class AlertChartPanel implements StudyListener, ChartDataListener.ChartDataEventListener {

    public Context context;
    public LayoutInflater inflater;
    public View rootView;
    public ViewGroup parent;
    public Quote2 workspace;
    public boolean isInitialLoad;
    public AlertRequest alertRequest;
    public TrailingStopCondition alertParams;
    public TrailingStopCondition savedParams;
    public FrameLayout container;
    public AlertContactView contactView;
    public ChartInterest mainSeries;
    private ChartInterest studySeries;
    public PriceSeries priceSeries;
    /**
     * startLevel, levelStep and levelFactor keep -1 unless initView runs on an initial load that
     * is not flagged not_modified; levelOffset is overwritten on every full pass of updateLabels.
     */
    public double startLevel = -1;
    public double levelStep = -1;
    public double levelFactor = -1;
    public double levelOffset = -1;
    /**
     * Written by updateLabels: the index of the reference time in priceSeries, the last index used
     * for the distance, and the level computed from them.
     */
    public double selectedIndex;
    public double lastIndex;
    public double currentValue;
    /**
     * Holds the size priceSeries should reach before the reference time can be found; updateLabels
     * sets it while waiting and resets it to 0 once it proceeds.
     */
    public int pendingSamples = 0;
    public ConditionView conditionView;
    public FrameLayout chartLayout;
    public BaseTradingSession dataManager;
    public String label = "";
    public int period = 5;
    /**
     * StudyKey does not override equals or hashCode, so this set keeps every key added, including
     * keys with equal fields.
     */
    public HashSet<StudyKey> studyKeys;
    /**
     * Each label's tag must be an Integer; updateLabels only writes text for tag 10, and a missing
     * tag is caught and printed.
     */
    public Vector<TextView> textViews = new Vector<>();
    /**
     * Raw list of InterestSubscription entries that release casts and closes one by one.
     */
    public List loadedStudies;

    /**
     * Order matters: setChartData must set alertRequest and alertParams, and dataManager must be
     * set, before initView, which dereferences both. The context must be an Activity, because it
     * is cast to reach the application and the intent.
     */
    public AlertChartPanel(Context context, ViewGroup parent, Quote2 workspace, AlertRequest alertChartData, boolean isInitialLoad) {

        this.context = context;
        this.parent = parent;
        this.workspace = workspace;
        this.isInitialLoad = isInitialLoad;

        setChartData(alertChartData);
        alertParams = findStudyParams();
        if (alertParams != null) {
            savedParams = (TrailingStopCondition) alertParams.clone();
        }

        dataManager = ((AbstractBaseApplication) ((Activity) context).getApplication()).getCurrentSession();

        loadedStudies = new ArrayList();

        initView();

    }

    /**
     * Returns the condition data when it is a TrailingStopCondition itself, or the parent of a
     * StudyAlert when that parent is one; any other case, including no request, gives null.
     */
    public final TrailingStopCondition findStudyParams() {

        if (getChartData() != null) {

            Object alert = getChartData().getCondition().getData();

            if (alert instanceof TrailingStopCondition) {
                return (TrailingStopCondition) alert;
            } else if (alert instanceof StudyAlert) {
                StudyAlert studyAlert = (StudyAlert) alert;
                if (studyAlert.getParent() instanceof TrailingStopCondition) {
                    return (TrailingStopCondition) studyAlert.getParent();
                }
            }

        }

        return null;

    }

    /**
     * Copies mode, value, sign, the three levels and the condition text from the clone back into
     * the live alertParams object in place, so the reference stays the same; does nothing when no
     * parameters were found at construction.
     */
    public void restoreParams() {
        if (savedParams != null) {
            alertParams.set(savedParams.getMode(), savedParams.getValue(), savedParams.getSign());
            alertParams.setLevels(savedParams.getReferencePrice(), savedParams.getBoundaryLevel(), savedParams.getStartValue());
            alertParams.setConditionText(savedParams.getConditionText());
        }
    }

    private void initView() {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(LayoutIds.alertChartPanel, parent, false);
        rootView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

        AbstractBaseApplication application = (AbstractBaseApplication) ((Activity) context).getApplication();

        // get chart mode from workspace
        int chartMode = getChartMode();
        // getChartMode gives -1 when there is no source or no field label is available, so the
        // quote's stored mode is used instead.
        if (chartMode == -1) {
            // determine default chart mode
            chartMode = workspace.getBasicQuote().getChartMode();
        }

        boolean notModified = ((Activity) context).getIntent().getBooleanExtra("com.veldefen.not_modified", false);
        // Seeds the level fields from the alert: startLevel is the reference price, and levelStep
        // is the stop level when the start value is non-zero, otherwise the boundary level.
        if (!notModified && this.isInitialLoad) {
            startLevel = alertParams.getReferencePrice();
            levelFactor = alertParams.getStartValue();
            if (levelFactor != 0) {
                levelStep = alertParams.getStopLevel();
            } else {
                levelStep = alertParams.getBoundaryLevel();
            }
            double t2 = ((Activity) context).getIntent().getDoubleExtra("com.veldefen.t2", Double.NaN);
            double y2 = ((Activity) context).getIntent().getDoubleExtra("com.veldefen.y2", Double.NaN);
            double slope = ((Activity) context).getIntent().getDoubleExtra("com.veldefen.slope", Double.NaN);
            String location = ((Activity) context).getIntent().getStringExtra("com.veldefen.location");
            // All three extras must be present, since NaN is the default for a missing one. They
            // feed setLevels as reference price, boundary level and start value; t2 is divided by
            // 1000, so t2 = 5000 gives a reference price of 5.0. Mode, value and sign are set to
            // -1, 0 and "+" around setLevels and then put back, so in the end only the levels
            // change.
            if (!Double.isNaN(t2) && !Double.isNaN(y2) && !Double.isNaN(slope)) {
                // restore original settings
                int period = alertParams.getMode();
                float mult = alertParams.getValue();
                String line = alertParams.getSign();
                alertParams.set(-1, 0, "+");
                alertParams.setLevels(t2 / 1000D, y2, slope);
                alertParams.set(period, mult, line);
            }
            if (location != null) {
                // restore location
                alertParams.setConditionText(location);
            }
        }
        // This condition code is the period used for the main series, the price key, the Heikin
        // Ashi study and every secondary study.
        int period = alertParams.getConditionCode();

        loadMainSeries(period);

        PackedKey pq = new PackedKey(workspace.getBasicQuote().getSymbol(),
                workspace.getBasicQuote().getMarket(),
                period, 0);
        priceSeries = new PriceSeries(pq);

        // The extra must match an enum constant name exactly, or valueOf throws
        // IllegalArgumentException. Without it the type is OHLC, switched to HA when the alert's
        // study key equals the Heikin Ashi study code.
        String chartTypeName = ((Activity) context).getIntent().getStringExtra("com.veldefen.chart_type");
        ChartOutputSeriesType chartType = null;
        if (chartTypeName != null) {
            chartType = ChartOutputSeriesType.valueOf(chartTypeName);
        } else {
            // determine if current alert was initiated from Heikin Ashi study
            chartType = ChartOutputSeriesType.OHLC;
            AlertRequest data = this.alertRequest;
            if (data != null) {
                Object alert = data.getCondition().getData();
                if (alert instanceof StudyAlert) {
                    StudyAlert studyAlert = (StudyAlert) alert;
                    if (studyAlert.getStudyInfo().getKey().equals(HeikinAshiProperty.STUDY_CODE)) {
                        // this is HA alert
                        chartType = ChartOutputSeriesType.HA;
                    }
                }
            }
        }

        studyKeys = new HashSet<>();
        ArrayList<Integer> availableStudies = ((Activity) context).getIntent().getIntegerArrayListExtra("com.veldefen.available_studies");
        int panelId = ((Activity) context).getIntent().getIntExtra("com.veldefen.panel_id", 0);

        // Only keys are recorded here, skipping candlestick nodes; the matching studies are
        // started further down, once the condition view exists.
        if (availableStudies != null) {
            for (int i = 0; i < availableStudies.size(); i++) {
                // if not null, prepare the research nodes
                ConditionNode n = dataManager.getNetwork().getCondition(availableStudies.get(i));
                if (!n.getCode().equals(StudyAlgorithm.CANDLESTICK.getCode())) {
                    InterestSubscription sub = n.getSubscription();
                    StudyKey key = new StudyKey(n.getCode(), StudyUtils.buildStudyChain(sub.getMarket()), sub.getMarket().getSigniature());
                    studyKeys.add(key);
                }
            }
        }

        String parentStudyCode = null;
        // add the alert request study
        AlertRequest alertChartData = this.alertRequest;
        if (alertChartData != null) {
            Object alert = alertChartData.getCondition().getData();
            if (alert instanceof StudyAlert) {
                StudyAlert studyAlert = (StudyAlert) alert;
                parentStudyCode = studyAlert.getStudyName();
                StudyKey key = new StudyKey(studyAlert.getStudyInfo().getKey(), studyAlert.getStudyInfo(), studyAlert.getStudyName());
                studyKeys.add(key);
            }
        }

        // Starts a Heikin Ashi study over OHLCV data loaded for the workspace's symbol and market,
        // using mainSeries' chart data as its parent; the literal ids are used only when there is
        // no workspace. Any exception is printed and the panel carries on without the study.
        if (chartType == ChartOutputSeriesType.HA) {

            ChartStudies studies = application.getChartStudies();

            MarketDataManager mdm = application.getCurrentSession().getRepository();
            String instrId = "EURUSD";
            String feedId = "veldefen_rt";
            if (workspace != null) {
                feedId = workspace.getBasicQuote().getMarket();
                instrId = workspace.getBasicQuote().getSymbol();
            }

            try {

                InterestSubscription sub = createStudy(mdm.startStudy(StudyUtils.buildStudySettings(studies, studies.loadOhlcvData(instrId, feedId, period))), period, mainSeries.getChartData());

                loadedStudies.add(sub);

                StudyKey key = new StudyKey(HeikinAshiProperty.STUDY_CODE, StudyUtils.buildStudyChain(sub.getMarket()), sub.getMarket().getSigniature());
                studyKeys.add(key);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        container = (FrameLayout) rootView.findViewById(ViewIds.conditionContainer);

        // isE is true when the alert has a non-zero start value, the same value updateLabels uses
        // as the slope.
        boolean isE = alertParams.getStartValue() != 0;

        // create condition view
        if (workspace.getBasicQuote() != null) {

            // A view is built only when some value group's key equals chartMode; if none matches,
            // conditionView stays null and the later guards in refreshChart and the study
            // callbacks return early.
            if (studyKeys != null && !studyKeys.isEmpty()) {

                Collection<ValueGroup> vg = (Collection<ValueGroup>) AppEnvironment2.getInstance().getNetworkConfig().getValueColumns();
                for (ValueGroup vg1 : vg) {

                    if (vg1.getKey() == chartMode) {

                        this.conditionView = new ConditionView(context, !isInitialLoad, workspace, chartMode, container, new ArrayList<>(studyKeys), isE, panelId, chartType, period, parentStudyCode);

                    }

                }

            } else {

                // no values
                this.conditionView = new ConditionView(context, !isInitialLoad, workspace, chartMode, container, new ArrayList<>(), isE, panelId, chartType, period, null);

            }

        }

        if (conditionView != null) {
            conditionView.bindAlert(alertParams);
            container.addView(conditionView.rootView);
        }

        chartLayout = (FrameLayout) rootView.findViewById(ViewIds.chartContainer);

        contactView = new AlertContactView(context, chartLayout, alertRequest, true);

        // load secondary studies if they exist
        if (availableStudies != null) {
            for (int i = 0; i < availableStudies.size(); i++) {
                // if not null, prepare the research nodes
                ConditionNode n = dataManager.getNetwork().getCondition(availableStudies.get(i));
                if (!n.getCode().equals(StudyAlgorithm.CANDLESTICK.getCode()) && mainSeries != null) {
                    InterestSubscription sub = createStudy(n.getSubscription(), period, mainSeries.getChartData());
                    loadedStudies.add(sub);
                }
            }
        }

        // check if we have stand-alone alert with study chain
        AlertRequest alertChartData2 = this.alertRequest;
        if (alertChartData2 != null) {
            Object alert = alertChartData2.getCondition().getData();
            if (alert instanceof StudyAlert) {
                StudyAlert studyAlert = (StudyAlert) alert;
                try {
                    ChartSeriesInstrument instrument = new ChartSeriesInstrument(workspace.getBasicQuote().getName(), workspace.getBasicQuote().getSymbol(), workspace.getBasicQuote().getMarket(), ChartFields.resolveChartField(workspace), workspace.getBasicQuote().getAllDecimals(), workspace.getBasicQuote().getInstrumentType());
                    DataRange dataCache = application.getCurrentSession().getDataCache(workspace.getBasicQuote());
                    TypedPair type = new TypedPair(instrument, dataCache);
                    // The registry is looked up by symbol and shared with loadMainSeries, so
                    // whichever call creates the state fixes its scale.
                    ChartSeriesState state = ChartStateRegistry.getInstance().findAlertByName(instrument.getSymbol());
                    if (state == null) {
                        // new state
                        state = new ChartSeriesState();
                        state.setInstrument(instrument);
                        state.setScale(period);
                        // add state
                        ChartStateRegistry.getInstance().addAlert(state);
                    }
                    ChartInterest interestSeries = application.getCurrentSession().openAndAwait(type, state, period, 200, null);
                    studySeries = interestSeries;

                    InterestSubscription sub = StudyUtils.runStudyChain(interestSeries, application.getCurrentSession().getRepository(), studyAlert, this);
                    loadedStudies.add(sub);

                } catch (MarketDataException e) {
                    e.printStackTrace();
                }
            }
        }

        // Fills priceSeries from whatever the main series already holds; it returns at once if the
        // series failed to open or there is no condition view.
        refreshChart(mainSeries);

        parent.addView(rootView);

    }

    /**
     * Wraps the repository in a provider bound to the given parent chart data and asks it for the
     * subscription's market series, with this panel as study listener; a MarketDataException is
     * printed and null is returned.
     */
    public final InterestSubscription createStudy(InterestSubscription sub, int period, ChartData parent) {
        AbstractBaseApplication application = (AbstractBaseApplication) ((Activity) context).getApplication();
        ParentAwareSeriesProvider provider = new ParentAwareSeriesProvider(application.getCurrentSession().getRepository(), parent);
        InterestSubscription interestSeries = null;
        try {
            interestSeries = provider.getSeries(sub.getMarket(), this);
        } catch (MarketDataException e) {
            e.printStackTrace();
        }
        return interestSeries;
    }

    public ConditionView getConditionView() {
        return conditionView;
    }

    /**
     * Returns 2 when the labels for fields 6, 10 and 11 are all not "N/A", 0 when only 10 and 11
     * are, and 1 when 6 is but 10 and 11 are not both; for example 6 and 10 present with 11 "N/A"
     * gives 1. labelOf must return a non-null string.
     */
    public final int getChartMode() {
        if (workspace != null && workspace.getSource() != null) {
            // determine what modes are available
            boolean isOHLC = !workspace.getSource().labelOf((short) 6).equals("N/A");
            boolean isBid = !workspace.getSource().labelOf((short) 10).equals("N/A");
            boolean isAsk = !workspace.getSource().labelOf((short) 11).equals("N/A");
            if (isOHLC && isBid && isAsk) {
                return 2;
            } else if (isBid && isAsk) {
                return 0;
            } else if (isOHLC) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public AlertRequest getChartData() {
        return this.alertRequest;
    }

    /**
     * Recomputes alertParams from the new request, but neither refreshes savedParams nor rebuilds
     * the view.
     */
    public void setChartData(AlertRequest chartData) {

        this.alertRequest = chartData;

        alertParams = findStudyParams();

    }

    public AlertContactView getSeriesPanel() {
        return contactView;
    }

    /**
     * Each close sits in its own try, so one failure does not stop the remaining subscriptions
     * from closing.
     */
    public void release() {
        if (workspace == null) {
            return;
        }
        // close chart if it is available
        try {
            mainSeries.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // release studies
        for (int i = 0; i < loadedStudies.size(); i++) {
            try {
                InterestSubscription sub = (InterestSubscription) loadedStudies.get(i);
                sub.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (studySeries != null) {
                studySeries.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain holder of a study code, its definition and a signature. As a non-static inner class,
     * each instance keeps a reference to the enclosing panel.
     */
    public class StudyKey {
        public String code;
        public SeriesDefinition definition;
        public String signature;

        public StudyKey(String code, SeriesDefinition definition, String signature) {
            this.code = code;
            this.definition = definition;
            this.signature = signature;
        }

        public String getCode() {
            return code;
        }

        public SeriesDefinition getDefinition() {
            return definition;
        }

        public String getSignature() {
            return signature;
        }
    }

    /**
     * The array holds series values, not times. The reference price times 1000 is compared with
     * priceSeries' first stored time; if it is earlier and the series is still below the
     * registry's maximum, the method waits. Otherwise currentValue = slope × |last index −
     * reference index| + level. Example: 50 values, index 20, slope 0.5, stop level 1.2 gives 0.5
     * × 29 + 1.2 = 15.7. A null array or a null first time skips everything.
     */
    public final void updateLabels(final double[] times, final String label, boolean skipSample) {

        final Double startTime = this.priceSeries.getFirstValue();

        if (times != null && startTime != null) {
            double time = alertParams.getReferencePrice() * 1000D;
            // wait for price series to update fully
            if (time < startTime) {
                // price series not yet updated, check for max data count
                if (priceSeries.size() < ChartStateRegistry.getInstance().getMaxValue()) {
                    // Records the size to wait for, the current size plus the registry interval,
                    // and returns; a later refresh retries.
                    pendingSamples = priceSeries.size() + ChartStateRegistry.getInstance().getInterval();
                    return;
                }
            }

            pendingSamples = 0;

            final int timeIndex = priceSeries.indexOf(time);
            // A negative index means the reference time is not in priceSeries, so nothing is
            // updated.
            if (timeIndex < 0) {
                // invalid
                return;
            }

            final double slope = alertParams.getStartValue();
            final double offset = timeIndex;

            // When the reference index is itself the last index, dt steps back one, so the
            // distance becomes 1 instead of 0; for example, 50 values with index 49 gives dt = 48.
            double dt = times.length - 1;
            if (dt == offset) {
                dt = dt - 1;
            }

            levelOffset = slope != 0 ? alertParams.getStopLevel() : alertParams.getBoundaryLevel();

            selectedIndex = timeIndex;
            lastIndex = dt;
            currentValue = slope * Math.abs(lastIndex - offset) + levelOffset;

            final double startVal;
            // With skipSample the threshold is read at priceSeries' last index rather than at the
            // array's end, so the array must be at least as long as priceSeries.
            if (skipSample) {
                startVal = times[priceSeries.size() - 1];
            } else {
                startVal = times[times.length - 1];
            }

            // Labels and the condition view are updated on the main thread through the shared
            // handler.
            AbstractBaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    DateFormatter formatter = AppEnvironment2.getInstance().getNetworkConfig().getFormatter();

                    // Inside this loop the TextView variable shadows the label parameter;
                    // setSummary after the loop receives the string.
                    for (TextView label : textViews) {

                        try {

                            int mode = (Integer) label.getTag();

                            switch (mode) {
                                case 10:
                                    if (skipSample) {
                                        label.setText(QuoteFieldFormatting.formatNumber((short) mode, times[priceSeries.size() - 1], workspace.getBasicQuote().getAllDecimals(), formatter));
                                    } else {
                                        label.setText(QuoteFieldFormatting.formatNumber((short) mode, times[times.length - 1], workspace.getBasicQuote().getAllDecimals(), formatter));
                                    }
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    conditionView.threshold = startVal;
                    conditionView.setValueAndRecalc(String.valueOf(currentValue));
                    conditionView.setSummary(label);

                }
            });

        }

    }

    /**
     * The map must hold a DoubleSeries under the given key; its values are copied into a new array
     * of the same length.
     */
    public final double[] getSeriesData(String code, Map data) {
        DoubleSeries values = (DoubleSeries) data.get(code);
        double[] doubles = new double[values.length()];
        values.copyTo(0, doubles, 0, values.length());
        return doubles;
    }

    public void refreshChart(ChartInterest interest) {

        if (conditionView == null || interest == null) {
            return;
        }

        ChartData chartData = interest.getChartData();

        Map datasets = chartData.getDataCopy();

        double[] open = getSeriesData("opens", datasets);
        double[] close = getSeriesData("closes", datasets);
        double[] high = getSeriesData("highs", datasets);
        double[] low = getSeriesData("lows", datasets);
        DoubleSeries times = (DoubleSeries) datasets.get("times");
        int len = times.length();
        double[] reverse = new double[len];

        // Reverses the time order and scales it by 1000, so times [t0, t1, t2] become [t2·1000,
        // t1·1000, t0·1000] in priceSeries.
        for (int i = 0; i < reverse.length; i++) {
            reverse[i] = times.valueAt(len - i - 1) * 1000;
        }

        priceSeries.update(reverse, open, close, high, low);

        if (conditionView == null) {
            return;
        }

        String series1_name = conditionView.getSeriesName();
        String series2_name = workspace.getBasicQuote().getName() + " (" + ChartOutputSeriesType.OHLC.toString() + ")";
        // Only a series name that contains the instrument name, or equals "<name> (OHLC)", drives
        // the level from the price arrays; study series are handled in updateFromData.
        if (series1_name.contains(workspace.getBasicQuote().getName()) || series1_name.equals(series2_name)) {

            String val = null;

            // alertParams is replaced here by the view's current alert, so later reads in
            // updateLabels use the edited values.
            alertParams = this.conditionView.getCurrentAlert();
            double[] seriesData = null;

            // Field codes 101 to 104 select opens, highs, lows or closes, together with that
            // series' current value. Any other code leaves the array null, which makes
            // updateLabels do nothing.
            switch (alertParams.getField()) {
                case 101:
                    // opens
                    val = Double.toString(chartData.getOpens().value());
                    seriesData = open;
                    break;
                case 102:
                    val = Double.toString(chartData.getHighs().value());
                    seriesData = high;
                    break;
                case 103:
                    val = Double.toString(chartData.getLows().value());
                    seriesData = low;
                    break;
                case 104:
                    val = Double.toString(chartData.getCloses().value());
                    seriesData = close;
                    break;
            }

            updateLabels(seriesData, val, true);

        }

    }

    @Override
    public void beforeChartDataIncreased(ChartInterest series) {

    }

    /**
     * mainSeries is opened with this panel as its listener; growth, updates and rebuilds all redo
     * the full refresh, while the other two events are ignored.
     */
    @Override
    public void afterChartDataIncreased(ChartInterest series) {
        refreshChart(series);

    }

    @Override
    public void afterChartDataUpdated(ChartInterest series) {
        refreshChart(series);

    }

    @Override
    public void onChartDataRebuild(ChartInterest series) {
        refreshChart(series);
    }

    @Override
    public void onChartDataNotAvailable(ChartInterest series) {

    }

    /**
     * Skips when the view's series name exactly equals the instrument name, because refreshChart
     * already covers that case. Removal and error callbacks below follow the same rule.
     */
    @Override
    public void onStudyAdded(InterestSubscription study) {

        if (conditionView == null) {
            return;
        }

        String series1_name = conditionView.getSeriesName();

        if (workspace.getBasicQuote().getName().equals(series1_name)) {
            // same as original instrument' series
            return;
        }

        updateFromData(study);

    }

    /**
     * Needs a selected output code and a matching output series; the whole output array and its
     * formatted current value go to updateLabels without skipSample, so the threshold is the
     * array's last element.
     */
    public final void updateFromData(InterestSubscription study) {

        String outputCode = conditionView.getSelectedOutputCode();

        if (outputCode != null) {

            DoubleSeries series = study.getMarket().getOutputSeries(outputCode);

            if (series != null) {

                double[] seriesData = series.toArray();

                String val = formatValue(study, outputCode);

                updateLabels(seriesData, val, false);

            }

        }

    }

    /**
     * Formats the series' current value through the workspace's formatting, or returns null when
     * the study has no such output.
     */
    public final String formatValue(InterestSubscription study, String outputCode) {

        String val = null;

        DoubleSeries series = study.getMarket().getOutputSeries(outputCode);

        if (series != null) {

            double value = series.value();
            val = AlertConditionUtils.formatValue(workspace, value);

        }

        return val;

    }

    @Override
    public void onStudyUpdated(InterestSubscription study) {

    }

    @Override
    public void onStudyRemoved(InterestSubscription study) {

        if (conditionView == null) {
            return;
        }

        String series1_name = conditionView.getSeriesName();

        if (workspace.getBasicQuote().getName().equals(series1_name)) {
            // same as original instrument' series
            return;
        }

        updateFromData(study);

    }

    @Override
    public void onStudyError(InterestSubscription study) {

        if (conditionView == null) {
            return;
        }

        String series1_name = conditionView.getSeriesName();

        if (workspace.getBasicQuote().getName().equals(series1_name)) {
            // same as original instrument' series
            return;
        }

        updateFromData(study);

    }

    public final void loadMainSeries(int period) {

        // Only the first call opens a series; later calls keep the existing one whatever the
        // period. A failure is printed and leaves mainSeries null, which later steps check for.
        if (mainSeries == null) {

            try {

                AbstractBaseApplication application = (AbstractBaseApplication) ((Activity) context).getApplication();

                WorkspaceInstrument config = workspace.getBasicQuote();
                ChartSeriesInstrument instrument = new ChartSeriesInstrument(config.getName(), config.getSymbol(), config.getMarket(), ChartFields.resolveChartField(workspace), config.getAllDecimals(), config.getInstrumentType());
                DataRange dataCache = application.getCurrentSession().getDataCache(config);
                TypedPair type = new TypedPair(instrument, dataCache);
                // The series state is shared through ChartStateRegistry by instrument key; it is
                // created and registered only if absent, so its period is set only the first time.
                ChartSeriesState state = ChartStateRegistry.getInstance().findAlertByName(instrument.getSymbol());
                if (state == null) {
                    // new state
                    state = new ChartSeriesState();
                    state.setInstrument(instrument);
                    state.setScale(period);
                    // add state
                    ChartStateRegistry.getInstance().addAlert(state);
                }
                mainSeries = application.getCurrentSession().openAndAwait(type, state, period, 200, this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
