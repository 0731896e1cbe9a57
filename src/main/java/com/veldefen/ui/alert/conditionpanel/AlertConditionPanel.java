/*
 * Abstract controller for an alert-condition editing panel. It owns a list view whose
 * ConditionListAdapter holds the condition parts and the expression over their labels (C1, C2, and
 * so on), and it keeps the summary text, timescale label and header in step with them. The
 * constructor reads launch extras. initViews then binds the views, creates the adapter once and
 * seeds it from a stored or default template, from a passed alert, or from a study or pattern
 * picked on a chart. Every seeding path ends in setConditions, while conditions from the editor
 * dialog or activity come back through onResult into applyCondition. Subclasses supply the header,
 * list checks, single-instrument flag and extra views through the abstract hooks.
 */
package com.veldefen.ui.alert.conditionpanel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.alert.object.ExecutionType;
import com.veldefen.alert.object.OffsetType;
import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternSettings;
import com.veldefen.bridge.Alert;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.AlertHelper;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;
import com.veldefen.ui.alert.expressioneditor.AlertCustomKeyboardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import veldefen.alerts.map.Fields;

import unnamed.ArrayIds;
import unnamed.ConditionEditorDialog;
import unnamed.ChartInterest;
import unnamed.InterestSubscription;
import unnamed.Adjustment;
import unnamed.StudyUtils;
import unnamed.ConditionNode;
import unnamed.OperandDto;
import unnamed.TrailingStopCondition;
import unnamed.PriceCondition;
import unnamed.Quote2;
import unnamed.ExpressionUtils;
import unnamed.AlertCondition;
import unnamed.OperatorDto;
import unnamed.LoadingDialog;
import unnamed.QuoteOperand;
import unnamed.BaseTradingSession;
import unnamed.DoubleLevel;
import unnamed.AlertKeyboardDialog;
import unnamed.ConditionParams;
import unnamed.ItemLookup;
import unnamed.ResourceIds2;
import unnamed.AlertDefaultDto;
import unnamed.ValueResolver;
import unnamed.BandCondition;
import unnamed.AlertConditionHelper;
import unnamed.AlertDefaultsDto;
import unnamed.PatternAlertCondition;
import unnamed.SyncStatusListener;
import unnamed.AppNavigation;
import unnamed.StudyParameterResolver;
import unnamed.ClientInfo;
import unnamed.AlertTemplateDetails;
import unnamed.DefaultAlertTemplateRequest;
import unnamed.ThemedAlertDialog;
import unnamed.SingleSelectionList;
import unnamed.BaseListAdapter;
import unnamed.ThemedArrayAdapter;
import unnamed.ResourceIds4;
import unnamed.SeriesConfig;
import unnamed.RecordBundle;
import unnamed.DrawableUtils;
import unnamed.AlertTemplateInformation;
import unnamed.UserIdRequest;
import unnamed.TriggeredAlertsRequest;
import unnamed.MapObject;
import unnamed.TemplateListView;
import unnamed.PriceLadder;
import unnamed.StringRes;
import unnamed.StudyServices;
import unnamed.StudyAlert;
import unnamed.NumberFormatter;
import unnamed.FilteredSignal;
import unnamed.ViewStyles;
import unnamed.IndicatorDefinition;
import unnamed.MapObjectResponse;
import unnamed.StringUtils3;
import unnamed.LabeledValue;
import unnamed.ConditionBase;
import unnamed.SeriesDefinition;
import unnamed.LoginRequest;
import unnamed.Operand;
import unnamed.AlertConditionSimplifier;
import unnamed.AlertRequest;
import unnamed.AlertConditionBase;

/**
 * Receives chart data events, which it passes on to the list adapter as quote updates, and results
 * from the tablet editor and keyboard dialogs, which go to onResult.
 */
public abstract class AlertConditionPanel implements ChartDataListener.ChartDataEventListener, ConditionEditorDialog.ResultListener {

    public ImageView refreshButton;
    public View rootView;
    public TextView conditionTextView;
    public TextView templateNameLabel;
    public ListView conditionListView;
    public ImageView keyboardButton;
    public Activity activity;
    public ViewGroup container;
    public FrameLayout overlayFrame;
    public RelativeLayout summaryLayout;
    public LayoutInflater layoutInflater;
    /**
     * Default condition timescale, 3600 until setTimescale gets a positive value. The value is
     * also used to build the label's string resource name, alert_timescale_<value>.
     */
    public int timescale = 60 * 60;
    public Quote2 chartContext;
    public BaseTradingSession sessionContext;
    /**
     * Set on the UI thread by the adapter's sync-status listener in initViews, and read back by
     * isSyncing.
     */
    public boolean syncInProgress = false;
    /**
     * Elements must be ChartInterest, because closeDataSubscriptions casts each one before closing
     * it.
     */
    public ArrayList chartDataSubscriptions;
    public TextView timescaleLabel;
    /**
     * Elements must be InterestSubscription, because closeDataSubscriptions casts each one before
     * closing it.
     */
    public List marketDataRequests;
    /**
     * Per-study default settings taken from the app configurator. getOperatorFor and
     * resolveOperand look up the selected study's code in it.
     */
    public AlertDefaultsDto conditionDictionary;
    /**
     * Alerts to edit, or null. Only element 0 is read, and loadConditionsFromList casts it to
     * AlertRequest.
     */
    public List initialConditions;
    public ArrayList pendingRequests;
    public boolean isPatternFromChart;
    public boolean isStudyFromChart;
    public boolean isChildInGroup = false;
    /**
     * Chart node looked up by the id in the extras when the panel is opened for a study or
     * pattern. When it is non-null, initViews seeds from it instead of from a template or
     * initialConditions.
     */
    public ConditionNode selectedStudy;
    public ChartOutputSeriesType chartType;
    public long selectedStudyTimescale;
    /**
     * Study value passed in from the chart. resolveOperand falls back to this value minus 0.001 as
     * the default level.
     */
    public double selectedStudyLastValue;
    public String workspaceName;
    public String selectedStudyOutputCode;
    /**
     * When true, setConditions does not call onConditionsChanged unless its caller forces a
     * notification.
     */
    public boolean suppressCallback;
    public List templateConditions;
    public View loadingView;
    public ArrayList listeners;

    /**
     * leftLabel, rightLabel, selectedItems and forceRefresh are passed unchanged to updateHeader
     * by every call in this class.
     */
    public String leftLabel;
    public String rightLabel;
    public List selectedItems;
    public boolean forceRefresh;

    public ImageView addButton;
    /**
     * Template picker and the list inside it. initConditionDialog builds both, and they must exist
     * before showConditionDialog or dismissAndApply run.
     */
    public ThemedAlertDialog pickerDialog;
    public TemplateListView statusPanel;

    public LoadingDialog alertRepository;

    /**
     * The conditions argument is not used. This overload passes null for the templates, the
     * initial conditions and the extras, so every flag stays false and no study is selected.
     */
    public AlertConditionPanel(Activity activity, ViewGroup container, Quote2 context, List conditions) {
        this(activity, container, context, null, null, null);
    }

    public AlertConditionPanel(Activity activity, ViewGroup container, Quote2 context, List templateConditions,
                               List initialConditions, Bundle intentExtras) {
        this.activity = activity;
        this.container = container;
        this.chartContext = context;
        this.initialConditions = initialConditions;
        // The activity must be a BaseActivity. The current session and the condition dictionary
        // both come from its app instance.
        sessionContext = ((BaseActivity) activity).getAppInstance().getCurrentSession();
        marketDataRequests = new ArrayList();
        chartDataSubscriptions = new ArrayList();
        conditionDictionary = ((BaseActivity) activity).getAppInstance().getConfigurator();
        pendingRequests = new ArrayList();
        listeners = new ArrayList();
        this.templateConditions = templateConditions;

        // Each extra falls back to null or false when no bundle is passed, so a flag can only be
        // true when intentExtras is non-null. That is why the branches below can read the bundle
        // directly.
        workspaceName = intentExtras == null ? null : intentExtras.getString("WORKSPACE_NAME", null);
        isChildInGroup = intentExtras == null ? false : intentExtras.getBoolean("alertIsChildInGroup", false);
        isStudyFromChart = intentExtras == null ? false : intentExtras.getBoolean("com.veldefen.is_study_from_chart", false);
        isPatternFromChart = (intentExtras == null ? false : intentExtras.getBoolean("com.veldefen.is_pattern_from_chart", false));

        // If both flags are set, the study branch wins here. Enum valueOf needs the chart_type
        // extra to name a ChartOutputSeriesType, or it throws.
        if (isStudyFromChart) {
            int nodeId = intentExtras.getInt("com.veldefen.selected_study_id", 0);
            selectedStudy = this.sessionContext.getNetwork().getCondition(nodeId);
            chartType = ChartOutputSeriesType.valueOf(intentExtras.getString("com.veldefen.chart_type"));
            selectedStudyTimescale = intentExtras.getLong("com.veldefen.selected_study_timescale", -1L);
            selectedStudyLastValue = intentExtras.getDouble("com.veldefen.selected_study_lastvalue", 0.0);
            selectedStudyOutputCode = intentExtras.getString("com.veldefen.selected_study_outputCode");
        } else if (isPatternFromChart) {
            // A pattern only needs the node, chart type and timescale. The last value and output
            // code stay at their defaults.
            int nodeId = intentExtras.getInt("com.veldefen.selected_study_id", 0);
            selectedStudy = this.sessionContext.getNetwork().getCondition(nodeId);
            chartType = ChartOutputSeriesType.valueOf(intentExtras.getString("com.veldefen.chart_type"));
            selectedStudyTimescale = intentExtras.getLong("com.veldefen.selected_study_timescale", -1L);
        }

        // Callbacks start enabled, so the first setConditions with a chart present notifies the
        // subclass.
        suppressCallback = false;
    }

    /**
     * Rebuilds the list from the first initial alert, by the type of its condition. Each
     * single-part branch computes the label before adding to the still-empty list, so the label is
     * always C1 and the expression holds only that token. A condition of any other type, or a
     * StudyAlert whose parent is neither a price nor a trailing-stop condition, leaves the list
     * unchanged. The adapter must already be set, so initViews calls this only after setAdapter.
     */
    public final void loadConditionsFromList() {
        List input = new ArrayList();
        AlertConditionBase mainCondition = ((AlertRequest) initialConditions.get(0)).getCondition().getData();
        if (mainCondition instanceof PriceCondition) {
            PriceCondition condition = (PriceCondition) mainCondition;
            QuoteOperand quote = new QuoteOperand(condition.getInstrument(), condition.getField(), condition.getOffsetType(), condition.getOffset(), condition.getPipsDecimals());
            RelationalOperator operator = condition.getOperator();
            // The stored price carries an adjustment. revertAdjustment turns price, mode, value
            // and sign back into the level the user entered, which becomes the right-hand side.
            DoubleLevel level = new DoubleLevel(Adjustment.revertAdjustment(condition.getPrice(), condition.getMode(), condition.getValue(), condition.getSign()));
            ComplexConditionPart conditionPart = new ComplexConditionPart(quote, operator, level, ("C" + (input.size() + 1)));
            LinkedList orderedLabels = new LinkedList();
            orderedLabels.add("C" + (input.size() + 1));
            input.add(conditionPart);
            setConditions(input, orderedLabels, false);
        } else if (mainCondition instanceof TrailingStopCondition) {
            TrailingStopCondition condition = (TrailingStopCondition) mainCondition;
            // A trailing stop is placed on both sides with GREATER, so the part keeps the whole
            // stop object.
            ComplexConditionPart conditionPart = new ComplexConditionPart(condition, RelationalOperator.GREATER, condition, ("C" + (input.size() + 1)));
            LinkedList orderedLabels = new LinkedList();
            orderedLabels.add("C" + (input.size() + 1));
            input.add(conditionPart);
            setConditions(input, orderedLabels, false);
        } else if (mainCondition instanceof ComplexAlertCondition) {
            ComplexAlertCondition condition = (ComplexAlertCondition) mainCondition;
            input.addAll(condition.getConditions());
            // A complex alert keeps its parts and expression tokens as stored. Its own timescale
            // is then restored, and setTimescale ignores it if it is zero or below.
            setConditions(input, new LinkedList(condition.getExpression()), false);
            setTimescale((int) (condition.getTimeScale()));
        } else if (mainCondition instanceof StudyAlert) {
            StudyAlert condition = (StudyAlert) mainCondition;
            Adjustment parentCondition = condition.getParent();
            if (parentCondition instanceof PriceCondition) {
                PriceCondition parent = (PriceCondition) parentCondition;
                RelationalOperator operator = parent.getOperator();
                DoubleLevel level = new DoubleLevel(Adjustment.revertAdjustment(parent.getPrice(), parent.getMode(), parent.getValue(), parent.getSign()));
                // The study alert itself is the left operand, and the level is rebuilt from its
                // price parent as in the plain price case.
                ComplexConditionPart conditionPart = new ComplexConditionPart(condition, operator, level, ("C" + (input.size() + 1)));
                LinkedList orderedLabels = new LinkedList();
                orderedLabels.add("C" + (input.size() + 1));
                input.add(conditionPart);
                setConditions(input, orderedLabels, false);
            } else if (parentCondition instanceof TrailingStopCondition) {
                TrailingStopCondition parent = (TrailingStopCondition) parentCondition;
                ComplexConditionPart conditionPart = new ComplexConditionPart(condition, RelationalOperator.GREATER, parent, ("C" + (input.size() + 1)));
                LinkedList orderedLabels = new LinkedList();
                orderedLabels.add("C" + (input.size() + 1));
                input.add(conditionPart);
                setConditions(input, orderedLabels, false);
            }
        }
    }

    /**
     * Applies a template picked in the dialog, rebound to the chart's symbol. Unlike
     * applyDefaultTemplate, it forces onConditionsChanged even when callbacks are suppressed, and
     * it shows a toast without falling back when the template cannot be edited.
     */
    public void applyAlertCondition(AlertTemplateDetails details, AlertTemplateInformation info) {
        // Templates are not tied to one chart type, so any series type is accepted from here on.
        chartType = ChartOutputSeriesType.ALL;
        ComplexAlertCondition condition = new ComplexAlertCondition(details.getAlertCondition(), StudyUtils.createSymbolFromQuote(chartContext), -1L);
        if (!condition.isEditable()) {
            Toast.makeText(activity, "Unsupported Alert Format!", Toast.LENGTH_LONG).show();
        } else {
            if (templateNameLabel != null) {
                templateNameLabel.setVisibility(View.VISIBLE);
                // The brackets matter: getTemplateName strips the first and last character to get
                // the name back.
                templateNameLabel.setText("[" + info.getTemplateName() + "]");
            }
            setConditions(condition.getConditions(), new LinkedList<String>(condition.getExpression()), true);
            setTimescale((int) condition.getTimeScale());
        }
    }

    /**
     * Seeds a new alert from the template last chosen and stored by AlertHelper. A stored choice
     * with no template name means the plain default condition. With nothing stored, a
     * default-template request goes to the server and this method adds no condition itself.
     */
    public final void requestDefaultTemplate() {
        SingleSelectionList recentSelection = AlertHelper.loadAlertTemplate(activity);
        if (recentSelection != null) {
            ClientInfo clientInfo = recentSelection.getSelected();
            if (clientInfo.getTemplateInfo().getTemplateName() == null) {
                addLowerBoundCondition();
            } else {
                Log.d(AlertConditionPanel.class.getName(), "sendGetDefaultAlertTemplateRequest: " + clientInfo.getTemplateInfo().getTemplateName());
                applyDefaultTemplate(clientInfo);
            }
        } else {
            Alert.sendRequest(new DefaultAlertTemplateRequest(sessionContext.getSettings().getUserId()), sessionContext.getClientFactory());
        }
    }

    /**
     * Builds a single pattern condition, C1, from the candlestick study picked on the chart. The
     * study's settings must be CandleStickPatternSettings, or the cast throws. The chart's source
     * is read without a null check, so chartContext and its source must exist.
     */
    public final void addPatternCondition() {
        CandleStickPatternSettings settings = (CandleStickPatternSettings) selectedStudy.getStudy().getSettings();
        String patternCode = settings.getCandleStickAlgo().getCode();

        // removing the dummy study if needed
        SeriesDefinition chartStudy = StudyUtils.buildStudyChain(selectedStudy.getStudy());
        // A chain that is only a leaf yields null, so the condition carries no extra study.
        SeriesDefinition condiitonStudy = chartStudy.isLeaf() ? null : chartStudy;

        int decimals;
        List conditions = new ArrayList();

        // The labels of fields 10 and 11 are passed to resolveDecimals so the condition's
        // precision comes from the current quote values.
        String[] labels = new String[]{chartContext.getSource().labelOf((short) 10), chartContext.getSource().labelOf((short) 11)};
        decimals = NumberFormatter.resolveDecimals(StudyUtils.createSymbolFromQuote(chartContext), labels);
        // From-bar and bars-back both start at 0, and the chart's study timescale is used.
        ConditionBase condition = new PatternAlertCondition(patternCode, decimals, selectedStudyTimescale, "C1", 0, 0, condiitonStudy);
        condition.setInstrument(StudyUtils.createSymbolFromQuote(chartContext));
        // Marks the condition as following the panel timescale, so the setTimescale call below and
        // later timescale changes update it.
        condition.setDefaultTimescale(true);
        conditions.add(condition);
        LinkedList tokens = new LinkedList();
        tokens.add("" + ("C" + 1));
        setConditions(conditions, tokens, false);
        setTimescale((int) (selectedStudyTimescale));
    }

    /**
     * Builds a single study condition, C1, for the output series picked on a chart. Its operator
     * and right-hand side are the dictionary defaults for that study and output.
     */
    public final void addStudyCondition() {
        SeriesDefinition chainStudy = StudyUtils.buildStudyChain(selectedStudy.getStudy());
        StudyParameterResolver studyParameterResolver = (StudyParameterResolver) StudyServices.getRepository();
        // Index of the chosen output series within the study, as the study repository defines it.
        int seriesIndex = studyParameterResolver.getOutputSeriesIndex(selectedStudy.getCode(), selectedStudyOutputCode);

        List conditions = new ArrayList();
        LabeledValue instrument = StudyUtils.createSymbolFromQuote(chartContext);
        RelationalOperator operator = getOperatorFor(selectedStudy.getCode(), selectedStudyOutputCode);
        Operand rightSide = resolveOperand(selectedStudy.getCode(), selectedStudyOutputCode, instrument, chainStudy, selectedStudyTimescale);
        PriceCondition parent = null;
        // A constant right-hand side is also stored as the price of a parent PriceCondition, so
        // the StudyAlert carries the level. For any other operand the parent stays null.
        if (rightSide instanceof DoubleLevel) {
            parent = new PriceCondition(instrument);
            parent.setPrice(((DoubleLevel) rightSide).getValue());
        }

        StudyAlert leftSide = new StudyAlert(parent, selectedStudyTimescale, seriesIndex, 0, 0, null, 0.0, chainStudy);
        ComplexConditionPart part = new ComplexConditionPart(leftSide, operator, rightSide, "C" + 1);
        part.setInstrument(StudyUtils.createSymbolFromQuote(chartContext));
        part.setDefaultTimescale(true);
        conditions.add(part);

        LinkedList tokens = new LinkedList();
        tokens.add("" + ("C" + 1));
        setConditions(conditions, tokens, false);
        setTimescale((int) (selectedStudyTimescale));
    }

    /**
     * Applies a server or stored default template, rebound to the chart symbol. With null input or
     * a template that cannot be edited, it adds the plain lower-bound condition instead, so the
     * list is never left empty.
     */
    public void applyDefaultTemplate(ClientInfo clientInfo) {
        LabeledValue instrument = StudyUtils.createSymbolFromQuote(chartContext);
        List conditions = new ArrayList();
        if (clientInfo != null) {
            ComplexAlertCondition condition = new ComplexAlertCondition(clientInfo.getTemplateDetails().getAlertCondition(), instrument, -1L);
            if (!condition.isEditable()) {
                Toast.makeText(activity, AbstractBaseApplication.resources.getString(StringRes.unsupportedAlertFormat), Toast.LENGTH_LONG).show();
                addLowerBoundCondition();
            } else {
                if (templateNameLabel != null) {
                    templateNameLabel.setVisibility(View.VISIBLE);
                    templateNameLabel.setText("[" + clientInfo.getTemplateInfo().getTemplateName() + "]");
                }
                // forceNotify is false here, so onConditionsChanged runs only when a chart is
                // present and callbacks are not suppressed.
                setConditions(condition.getConditions(), new LinkedList<String>(condition.getExpression()), false);
                setTimescale((int) condition.getTimeScale());
            }
        } else {
            addLowerBoundCondition();
        }
    }

    /**
     * Adds the fallback condition C1: the quote's default field, with no offset, LOWER than a
     * level just under its current value.
     */
    public final void addLowerBoundCondition() {
        LabeledValue instrument = StudyUtils.createSymbolFromQuote(chartContext);
        // Despite its name, this call returns a field id. It is used both as the operand field and
        // as the key for reading the current label.
        Short field = AlertHelper.getDefaultPrecision(chartContext);

        QuoteOperand leftSide = new QuoteOperand(instrument, field.shortValue(), OffsetType.VALUE, 0.0, 0);

        // one smallest price step below the current value of the default field
        DoubleLevel rightSide = chartContext != null ? (chartContext.getSource() != null ? (!"N/A".equals(chartContext.getSource().labelOf(field)) ?
                new DoubleLevel(Double.parseDouble(chartContext.getSource().labelOf(field)) - Math.pow(10, -((chartContext.getBasicQuote().getAllDecimals() != -1 ? chartContext.getBasicQuote().getAllDecimals() : 5) - 1))) : new DoubleLevel(0.0)) : new DoubleLevel(0.0)) : new DoubleLevel(0.0);
        // The level above is the field's label parsed as a number, minus 10 to the power of minus
        // (decimals − 1), with 5 decimals assumed when the quote reports -1. For example, label
        // 1.23456 with 5 decimals gives 1.23456 − 0.0001 = 1.23446. With no chart, no source, or
        // the label N/A, the level is 0.0. Any other non-numeric label makes parseDouble throw.
        ComplexConditionPart condition = new ComplexConditionPart(leftSide, RelationalOperator.LOWER, rightSide, "C1");
        condition.setInstrument(instrument);
        List conditions = new ArrayList();
        conditions.add(condition);
        LinkedList tokens = new LinkedList();
        tokens.add("C1");
        setConditions(conditions, tokens, false);
    }

    /**
     * Values of zero or below keep the current timescale but still refresh the adapter default,
     * the label and the items. For example, 3600 looks up alert_timescale_3600, and an identifier
     * of 0 means no such string exists, so the label text is left as it is. timescaleLabel is not
     * assigned in this class and must be set before a matching resource is found.
     */
    public void setTimescale(int timescale) {
        if (timescale > 0) {
            this.timescale = timescale;
        }
        ((ConditionListAdapter) conditionListView.getAdapter()).setDefaultTimescale(this.timescale);
        int tsId = AbstractBaseApplication.resources.getIdentifier("alert_timescale_" + this.timescale, "string",
                AbstractBaseApplication.appContext.getPackageName());
        if (tsId != 0) {
            timescaleLabel.setText(AbstractBaseApplication.resources.getString(tsId));
        }
        List items = getConditionItems();
        for (int i = 0; i < items.size(); i++) {
            // Only conditions flagged to follow the default timescale are changed. Those given an
            // explicit timescale in the editor keep it.
            if (((ConditionBase) items.get(i)).isDefaultTimescale()) {
                ((ConditionBase) items.get(i)).setTimeScale(this.timescale);
            }
        }
        ((ConditionListAdapter) (conditionListView.getAdapter())).notifyDataSetChanged();
    }

    /**
     * The summary shows the expression that joins several conditions, so it is hidden when the
     * list has zero or one item.
     */
    public final void updateSummaryVisibility() {
        if (getConditionItems().size() > 1) {
            summaryLayout.setVisibility(View.VISIBLE);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    public void dismissAndApply(AlertTemplateDetails details, AlertTemplateInformation information) {
        // The picker is cancelled before the template replaces the list.
        pickerDialog.cancel();
        applyAlertCondition(details, information);
    }

    /**
     * Types 1 and 2 select the filtered and shared template views, and any other value, such as
     * the 3 sent by registerAlertListeners, shows the plain list. The list is refreshed even when
     * the dialog is already open, but the loading view is hidden and the dialog shown only when it
     * is not yet showing.
     */
    public void showConditionDialog(List items, int type) {
        if (type == 1) {
            statusPanel.showFilteredTemplates(items);
        } else if (type == 2) {
            statusPanel.showSharedTemplates(items);
        } else {
            statusPanel.showTemplates(items);
        }
        if (!pickerDialog.isShowing()) {
            loadingView.setVisibility(View.GONE);
            pickerDialog.show();
            statusPanel.hideEmptyView();
        }
    }

    /**
     * Reply path for a default-template lookup. A ClientInfo is built only when both parts are
     * present, so a partial reply falls back to the lower-bound condition. Nothing happens when
     * the list already holds conditions, so user input is never replaced.
     */
    public void applyTemplateIfEmpty(AlertTemplateInformation information, AlertTemplateDetails details) {
        ClientInfo clientInfo = null;
        if (details != null && information != null) {
            clientInfo = new ClientInfo(information, details);
        }
        if (getConditionItems().size() == 0) {
            applyDefaultTemplate(clientInfo);
        }
    }


    /**
     * Gives the view an outline-only rectangle, 5 pixels wide, in the palette's separator color,
     * with no fill.
     */
    public void setBorderBackground(ViewGroup view) {
        ShapeDrawable drawable = new ShapeDrawable();
        Paint paint = drawable.getPaint();
        paint.setColor(AppNavigation.getAppState().getPalette().getSeparatorColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0F);
        view.setBackground(drawable);
    }

    public abstract void updateHeader(String leftLabel, String rightLabel, List items, boolean forceRefresh);

    /**
     * With exactly one condition, it is simplified as a complex alert on the first item's
     * instrument and the panel timescale. If the result is a price condition at exactly 0.0,
     * meaning the default level could not be taken from a quote, the lower-bound condition is
     * rebuilt from the new quote. The adapter then gets the quote in every case.
     */
    public void refreshConditions(Quote2 quote) {
        List items = getConditionItems();
        if (items.size() == 1) {
            AlertCondition simplifyCondition = AlertConditionSimplifier.simplifyCondition(new ComplexAlertCondition(items, null,
                            ((IndicatorDefinition) getConditionItems().get(0)).getInstrument(), timescale),
                    ExecutionType.ON_EACH_UPDATE);
            if (simplifyCondition instanceof PriceCondition) {
                if (((PriceCondition) simplifyCondition).getPrice() == 0.0d) {
                    addLowerBoundCondition();
                }
            }
        }
        ((ConditionListAdapter) conditionListView.getAdapter()).onAlertChanged(quote);
    }

    public abstract void onConditionsChanged(AlertActivity.ItemListener listener);

    /**
     * Replaces the whole list. Clearing and notifying first drops stale rows before new items
     * arrive. Each item is rebound to the chart's symbol, so stored or template conditions target
     * the current instrument. Every element must be an IndicatorDefinition, or the loop throws a
     * ClassCastException.
     */
    public void setConditions(List conditions, LinkedList tokens, boolean forceNotify) {
        ConditionListAdapter adapter = (ConditionListAdapter) conditionListView.getAdapter();
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        for (IndicatorDefinition condition : (List<IndicatorDefinition>) conditions) {
            condition.setInstrument(StudyUtils.createSymbolFromQuote(chartContext));
            adapter.getItems().add(condition);
        }
        adapter.notifyDataSetChanged();
        // join the expression tokens with single spaces
        StringBuffer expression = new StringBuffer();
        // Tokens are joined with single spaces and no trailing space. For example, C1 and C2 give
        // "C1 C2", and an empty list gives an empty string.
        for (int i = 0; i < tokens.size(); i++) {
            if (i == tokens.size() - 1) {
                expression.append((String) tokens.get(i));
            } else {
                expression.append((String) tokens.get(i) + " ");
            }
        }
        // The expression is parsed against the symbols it mentions, and the parsed tree is stored
        // in the adapter.
        adapter.assignExpression(ExpressionUtils.parseExpression(expression.toString(),
                ExpressionUtils.extractSymbolList(expression.toString())));
        updateHeader(leftLabel, rightLabel, selectedItems, forceRefresh);
        // This reads as: chart present and either callbacks not suppressed or a forced
        // notification. Without a chart the subclass is never notified from here.
        if (chartContext != null && !suppressCallback || chartContext != null && forceNotify) {
            onConditionsChanged(null);
        }
        updateSummaryVisibility();
    }

    /**
     * Like updateSummaryVisibility, it shows the summary only for more than one condition, but it
     * never hides it. It also tolerates views that are not bound yet.
     */
    public void showSummary() {
        if (summaryLayout != null && getConditionItems().size() > 1) {
            summaryLayout.setVisibility(View.VISIBLE);
        }
        if (overlayFrame != null) {
            overlayFrame.setVisibility(View.VISIBLE);
        }
    }

    public abstract boolean checkConditionList(List items);

    /**
     * Opens the condition editor in add mode. Extras carry the chart's item id, chart type, panel
     * timescale and workspace. Tablets use an in-place dialog that reports back through onResult.
     * Phones start an activity with code 234, the code onResult treats as an editor result.
     */
    public void openAddConditionDialog(View source) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (chartContext != null) {
            bundle.putInt("itemId", chartContext.getExchange());
        }
        bundle.putBoolean("isEdit", false);
        bundle.putBoolean("isSingleInstrument", isSingleInstrument());
        bundle.putString("chartType", (chartType == null ? null : chartType.toString()));
        bundle.putInt("defaultTimescale", timescale);
        bundle.putString("WORKSPACE_NAME", workspaceName);
        intent.putExtras(bundle);
        if (AbstractBaseApplication.isTablet) {
            ConditionEditorDialog dialog = new ConditionEditorDialog(activity, chartContext, intent.getExtras());
            dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "AddAlertDialog");
            // The listener is set after show(), so the result reaches this panel's onResult.
            dialog.setListener(this);
        } else {
            intent.setClass(activity, AddAlertConditionActivity.class);
            activity.startActivityForResult(intent, 234);
        }
    }

    /**
     * Opens the expression keyboard with the current text and a description of each condition.
     * Tablets use a dialog with this panel as listener. Phones use request code 123, which
     * onResult handles by replacing the expression text.
     */
    public void openKeyboard(View source) {
        Intent keyboardIntent = new Intent();
        keyboardIntent.setClass(activity, AlertCustomKeyboardActivity.class);
        keyboardIntent.putExtra("conditionText", conditionTextView.getText());
        keyboardIntent.putStringArrayListExtra("conditionList", ((ConditionListAdapter) conditionListView.getAdapter())
                .describeConditions());
        keyboardIntent.putExtra("conditionText", conditionTextView.getText());
        if (AbstractBaseApplication.isTablet) {
            AlertKeyboardDialog dialog = new AlertKeyboardDialog(activity, keyboardIntent.getExtras());
            dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "AlertCustomKeyboard");
            dialog.setListener(this);
        } else {
            activity.startActivityForResult(keyboardIntent, 123);
        }
    }

    public void showTimescaleDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                ThemedAlertDialog.getThemeResId()));
        // A template has no chart: it offers the alert timescales, as the condition editor does without an instrument.
        long[] timescales = chartContext != null ? sessionContext.getDataCache(chartContext.getBasicQuote()).getTimescales()
                : Arrays.stream(AbstractBaseApplication.resources.getIntArray(ArrayIds.alertTimescales)).asLongStream().toArray();
        // Entries are labeled from the timescale values, in the same order, so the index chosen in
        // the dialog indexes timescales directly.
        String[] strTScales = AlertHelper.idsToStrings(timescales);
        CharSequence[] items = new CharSequence[strTScales.length];
        for (int i = 0; i < strTScales.length; i++) {
            items[i] = strTScales[i];
        }
        // The last matching entry is preselected. If the current timescale is not offered, the
        // first entry is preselected.
        int selected = 0;
        // For example, with the current value 3600 and choices 60, 3600, 86400, index 1 is
        // preselected.
        for (int i = 0; i < timescales.length; i++) {
            if (this.timescale == timescales[i]) {
                selected = i;
            }
        }
        alertBuilder.setTitle(AbstractBaseApplication.resources.getString(StringRes.timescaleTitle));
        alertBuilder.setSingleChoiceItems(new ThemedArrayAdapter(activity, ResourceIds4.singleChoiceItemLayout, items), selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen long is narrowed to int for setTimescale, which also refreshes every
                // condition that follows the default timescale.
                int ts = (int) timescales[which];
                setTimescale(ts);
                dialog.dismiss();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Sends three template listing requests for the current user, each with its own filter. Each
     * filter drops replies that carry any error code, turns its expected reply type into a list,
     * and hands that list to showConditionDialog on the main thread. acceptByte and acceptEvent
     * return false in every case.
     */
    public void registerAlertListeners() {
        String userId = sessionContext.getSettings().getUserId();
        Alert.sendRequest(new UserIdRequest(
                userId), new FilteredSignal.FilterListener() {
            @Override
            public boolean acceptByte(int key, byte value) {
                return false;
            }

            @Override
            public boolean acceptEvent(MapObjectResponse response) {
                MapObject data = response.getData();
                // -1 is the value when the error field is absent, so any other value marks a
                // failed reply.
                if (data.getByte(Fields.ERROR_CODE.ordinal(), (byte) -1) != -1) {
                    return false;
                }
                // Reply type 68 is wrapped as a PriceLadder and shown as dialog type 1, the
                // filtered view.
                if (data.getType() == 68) {
                    final PriceLadder wrapper = new PriceLadder(response.getRequestId(), response.getData());
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reply may arrive after the screen has closed, and showing a
                            // dialog on a destroyed activity would fail, so it is dropped.
                            if (activity.isDestroyed()) {
                                return;
                            }
                            showConditionDialog(wrapper.getItems(), 1);
                        }
                    });

                }
                return false;
            }
        });

        Alert.sendRequest(new TriggeredAlertsRequest(
                userId), new FilteredSignal.FilterListener() {
            @Override
            public boolean acceptByte(int key, byte value) {
                return false;
            }

            @Override
            public boolean acceptEvent(MapObjectResponse response) {
                MapObject data = response.getData();
                if (data.getByte(Fields.ERROR_CODE.ordinal(), (byte) -1) != -1) {
                    return false;
                }
                // Reply type 67 is shown as dialog type 3, which falls through to the plain
                // template list.
                if (data.getType() == 67) {
                    final RecordBundle wrapper = new RecordBundle(response.getRequestId(), response.getData());
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            showConditionDialog(wrapper.getItems(), 3);
                        }
                    });
                }
                return false;
            }
        });

        Alert.sendRequest(new LoginRequest(
                userId), new FilteredSignal.FilterListener() {
            @Override
            public boolean acceptByte(int key, byte value) {
                return false;
            }

            @Override
            public boolean acceptEvent(MapObjectResponse response) {
                MapObject data = response.getData();
                if (data.getByte(Fields.ERROR_CODE.ordinal(), (byte) -1) != -1) {
                    return false;
                }
                // Reply type 69 is shown as dialog type 2, the shared template view.
                if (data.getType() == 69) {
                    final RecordBundle wrapper = new RecordBundle(response.getRequestId(), response.getData());
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            showConditionDialog(wrapper.getItems(), 2);
                        }
                    });
                }
                return false;
            }
        });
    }

    public abstract boolean isSingleInstrument();

    public void hideSummary() {
        if (summaryLayout != null) {
            summaryLayout.setVisibility(View.GONE);
        }
        if (overlayFrame != null) {
            overlayFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the template picker and its list view, once, before any template reply is shown.
     * layoutInflater must already be set, since it is not assigned in this class.
     */
    public void initConditionDialog() {
        pickerDialog = new ThemedAlertDialog(activity);
        ViewGroup alertConditionDialog = (ViewGroup) layoutInflater.inflate(ResourceIds4.templateDialogLayout, null, false);
        statusPanel = new TemplateListView(activity, alertConditionDialog, false);
        pickerDialog.setView(alertConditionDialog, 0, 0, 0, 0);
        pickerDialog.setTitle(AbstractBaseApplication.resources.getString(StringRes.alertTemplates));
        pickerDialog.setCancelable(true);
        pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Null text is ignored. The keyboard button is enabled only when the trimmed text holds a
     * space, that is, more than one token, so a lone C1 cannot be edited there.
     */
    public void showSummaryText(String text) {
        if (text == null) {
            return;
        }
        if (text.trim().indexOf(" ") == -1) {
            keyboardButton.setEnabled(false);
        } else {
            keyboardButton.setEnabled(true);
        }
        conditionTextView.setText(text);
    }

    @Override
    public void afterChartDataIncreased(ChartInterest subscription) {
        // Increased, updated and rebuilt chart data all push the latest data and its timescale
        // into the adapter. The before-increase and not-available events are ignored.
        updateChartAdapter(subscription.getChartData(), subscription.getChartData().getTimeScale());
    }

    @Override
    public void afterChartDataUpdated(ChartInterest subscription) {
        updateChartAdapter(subscription.getChartData(), subscription.getChartData().getTimeScale());
    }

    @Override
    public void beforeChartDataIncreased(ChartInterest chartInterest) {
    }

    public final void updateChartAdapter(ChartData data, int timeScale) {
        ((ConditionListAdapter) conditionListView.getAdapter()).updateQuotes(data, timeScale);
    }

    @Override
    public void onChartDataNotAvailable(ChartInterest subscription) {
    }

    @Override
    public void onChartDataRebuild(ChartInterest subscription) {
        updateChartAdapter(subscription.getChartData(), subscription.getChartData().getTimeScale());
    }

    /**
     * Default operator for a study output: the first operator listed for that output in the
     * condition dictionary, or LOWER when the study, the output or its operator list is missing.
     * The lookup always uses the selected study's code, so selectedStudy must be set.
     */
    public final RelationalOperator getOperatorFor(String type, String outputCode) {
        AlertDefaultDto node = conditionDictionary.findChild(selectedStudy.getCode());
        RelationalOperator defaultOperator = RelationalOperator.LOWER;
        if (node != null) {
            SeriesConfig pSeries = node.findSeries(outputCode);
            if (pSeries != null) {
                List metaOperators = pSeries.getOperators();
                if (metaOperators != null && !metaOperators.isEmpty()) {
                    OperatorDto operatorMeta = (OperatorDto) metaOperators.get(0);
                    defaultOperator = RelationalOperator.fromValue(operatorMeta.getValue());
                }
            }
        }
        return defaultOperator;
    }

    /**
     * Default right-hand side for a study output, chosen by the type of the first listed
     * operator's operand. level gives a parsed constant. price gives a quote operand on the
     * default field. series gives the other output's current value if the study has one, or else a
     * live StudyAlert on that output. A missing study, output or operator list, or an unknown
     * type, gives the chart value minus 0.001: for example, 25.0 becomes 24.999.
     */
    public final Operand resolveOperand(String type, String outputCode, LabeledValue instrument, SeriesDefinition study, Long aLong) {
        AlertDefaultDto node = conditionDictionary.findChild(selectedStudy.getCode());
        if (node != null) {
            SeriesConfig pSeries = node.findSeries(outputCode);
            if (pSeries == null) {
                return new DoubleLevel(selectedStudyLastValue - 0.001);
            }
            List metaOperators = pSeries.getOperators();
            if (metaOperators != null && !metaOperators.isEmpty()) {
                OperandDto operandMeta = ((OperatorDto) metaOperators.get(0)).getOperand();
                String operandType = operandMeta.getType();
                if ("level".equals(operandType)) {
                    // The dictionary stores the level as text, and a non-numeric value makes
                    // parseDouble throw.
                    double value = Double.parseDouble(operandMeta.getValue());
                    return new DoubleLevel(value);
                } else if ("price".equals(operandType)) {
                    Short defaultField = AlertHelper.getDefaultPrecision(chartContext);
                    QuoteOperand leftQuote = new QuoteOperand(instrument, defaultField.shortValue(), null, 0.0, 0);
                    return leftQuote;
                } else if ("series".equals(operandType)) {
                    String rightOutputCode = operandMeta.getValue();

                    // The map value must be a Double, which is then used as a fixed level.
                    if (selectedStudy.buildSeriesMap() != null && selectedStudy.buildSeriesMap().get(rightOutputCode) != null) {
                        return new DoubleLevel((Double) selectedStudy.buildSeriesMap().get(rightOutputCode));
                    } else {
                        StudyParameterResolver studyParameterResolver = (StudyParameterResolver) StudyServices.getRepository();
                        int outputSeriesIndex = studyParameterResolver.getOutputSeriesIndex(selectedStudy.getCode(), rightOutputCode);
                        // aLong must be non-null here, since it is unboxed for the StudyAlert
                        // timescale.
                        StudyAlert leftSide = new StudyAlert(aLong.longValue(), outputSeriesIndex, 0, 0, null, 0.0, study);
                        return leftSide;
                    }
                }
            }
        }
        return new DoubleLevel(selectedStudyLastValue - 0.001);
    }

    /**
     * The adapter's live item list is returned, not a copy, so callers that modify it change the
     * panel's conditions.
     */
    public List getConditionItems() {
        return ((BaseListAdapter) conditionListView.getAdapter()).getItems();
    }

    /**
     * Builds both operands from the editor's parameters and applies them. Each side-type string
     * must name a ConditionOperandType constant. For patterns both operands stay null, and
     * applyCondition builds the pattern from the parameters instead.
     */
    public void applySingleOperandCondition(ConditionParams params, String alertNodeToken, boolean isEdit) {
        Operand leftSide = null;
        Operand rightSide = null;
        AbstractBaseApplication application = (AbstractBaseApplication) activity.getApplication();
        boolean isPattern = (Boolean) params.resolve("isPattern");

        if (!isPattern) {
            ConditionOperandType leftType = ConditionOperandType.valueOf((String) params.resolve("leftSideType"));
            leftSide = AlertConditionHelper.createOperand(application, params, leftType, ConditionOperandViewType.LEFT, chartContext);
            ConditionOperandType rightType = ConditionOperandType.valueOf((String) params.resolve("rightSideType"));
            rightSide = AlertConditionHelper.createOperand(application, params, rightType, ConditionOperandViewType.RIGHT, chartContext);
        }
        applyCondition(leftSide, rightSide, params, alertNodeToken, isEdit);
    }

    /**
     * Same as applySingleOperandCondition, but the right-hand side is a BandCondition built from
     * an upper and a lower operand, each with its own type key.
     */
    public void applyRangeCondition(ConditionParams params, String alertNodeToken, boolean isEdit) {
        Operand leftSide = null;
        BandCondition rightSide = null;
        AbstractBaseApplication application = (AbstractBaseApplication) activity.getApplication();
        boolean isPattern = (Boolean) params.resolve("isPattern");

        if (!isPattern) {
            ConditionOperandType leftType = ConditionOperandType.valueOf((String) params.resolve("leftSideType"));
            leftSide = AlertConditionHelper.createOperand(application, params, leftType, ConditionOperandViewType.LEFT, chartContext);

            ConditionOperandType upperType = ConditionOperandType.valueOf((String) params.resolve("upperBoundType"));
            Operand upperBound = AlertConditionHelper.createOperand(application, params, upperType, ConditionOperandViewType.UPPER, chartContext);

            ConditionOperandType lowerType = ConditionOperandType.valueOf((String) params.resolve("lowerBoundType"));
            Operand lowerBound = AlertConditionHelper.createOperand(application, params, lowerType, ConditionOperandViewType.LOWER, chartContext);

            rightSide = new BandCondition(upperBound, lowerBound);
        }
        applyCondition(leftSide, rightSide, params, alertNodeToken, isEdit);
    }

    /**
     * Turns editor output into one condition and either replaces the edited item or appends a new
     * one. An edit is matched by the abbreviation under editedCondAbb and keeps that abbreviation,
     * so references in the expression stay valid. A new item is labeled one past the count: with 2
     * items it becomes C3. If the adapter is null, no condition is built, but the header, summary
     * and subclass hooks at the end still run.
     */
    public void applyCondition(Operand left, Operand right, ValueResolver valueResolver, String alertNodeToken, boolean isEdit) {
        ConditionBase condition = null;
        ConditionListAdapter listAdapterToUpdate = (ConditionListAdapter) conditionListView.getAdapter();
        if (listAdapterToUpdate != null) {
            final int itemCount = listAdapterToUpdate.getItems().size();
            int selectedPosition = 0;
            IndicatorDefinition alert = null;
            if (isEdit) {
                List<IndicatorDefinition> conditionsList = listAdapterToUpdate.getItems();
                for (int counter = 0; counter < conditionsList.size(); counter++) {
                    if (conditionsList.get(counter).getAbbreviation().equals(valueResolver.resolve("editedCondAbb"))) {
                        alert = conditionsList.get(counter);
                        selectedPosition = counter;
                        break;
                    }
                }
            }
            boolean isPattern = (Boolean) valueResolver.resolve("isPattern");
            if (alert != null) {
                // Patterns are rebuilt from the editor's name, bar range and timescale. The
                // operands are not used.
                if (isPattern) {
                    SeriesDefinition selectedStudy = null;
                    String algoCode = (String) valueResolver.resolve("patternName");
                    int decimals;
                    if (chartContext != null) {
                        ItemLookup lookup = chartContext.getSource();
                        String askLabel = null;
                        String bidLabel = null;
                        if (lookup != null) {
                            askLabel = lookup.labelOf((short) 10);
                            bidLabel = lookup.labelOf((short) 11);
                        }
                        // When neither label exists, the decimals come from the symbol alone.
                        // Without a chart, 4 decimals are used.
                        if (askLabel == null && bidLabel == null) {
                            decimals = NumberFormatter.resolveDecimals(StudyUtils.createSymbolFromQuote(chartContext));
                        } else {
                            decimals = NumberFormatter.resolveDecimals(StudyUtils.createSymbolFromQuote(chartContext),
                                    askLabel, bidLabel);
                        }
                    } else {
                        decimals = 4;
                    }

                    String chartTypeString = (String) valueResolver.resolve("patternChartType");
                    if (chartTypeString != null) {
                        ChartOutputSeriesType chartType = ChartOutputSeriesType.valueOf(chartTypeString);
                        // Only the HA chart type adds a study chain, built by
                        // createHeikinAshiStudy. Other types leave it null.
                        if (ChartOutputSeriesType.HA == chartType) {
                            selectedStudy = AlertConditionHelper.createHeikinAshiStudy(decimals,
                                    algoCode);
                        }
                    }
                    int fromBar = (Integer) valueResolver.resolve("patternFromBar");
                    int uptoBar = (Integer) valueResolver.resolve("patternBarsBack");
                    condition = new PatternAlertCondition(algoCode, decimals,
                            ((Long) valueResolver.resolve("timescale")).longValue(), alert.getAbbreviation(), fromBar, uptoBar, selectedStudy);
                } else {
                    RelationalOperator operator = RelationalOperator.fromValue((String) valueResolver.resolve("operatorSign"));
                    condition = new ComplexConditionPart(left, operator, right, alert.getAbbreviation());
                }
            } else if (isPattern) {
                String algoCode = (String) valueResolver.resolve("patternName");
                String chartTypeString = (String) valueResolver.resolve("patternChartType");
                int decimals = 4;
                // Unlike the edit path, this reads the chart's source without a null check, so a
                // chart without a source would throw here.
                if (chartContext != null) {
                    String[] labels = new String[]{chartContext.getSource().labelOf((short) 10),
                            chartContext.getSource().labelOf((short) 11)};
                    decimals = NumberFormatter.resolveDecimals(StudyUtils.createSymbolFromQuote(chartContext), labels);
                }
                SeriesDefinition selectedStudy = null;
                if (chartTypeString != null) {
                    ChartOutputSeriesType chartType = ChartOutputSeriesType.valueOf(chartTypeString);
                    if (ChartOutputSeriesType.HA == chartType) {
                        selectedStudy = AlertConditionHelper.createHeikinAshiStudy(decimals, algoCode);
                    }
                }
                int fromBar = (Integer) valueResolver.resolve("patternFromBar");
                int uptoBar = (Integer) valueResolver.resolve("patternBarsBack");
                condition = new PatternAlertCondition(algoCode, decimals, ((Long) valueResolver.resolve("timescale")).longValue(), "C" + (itemCount + 1), fromBar, uptoBar, selectedStudy);
            } else {
                RelationalOperator operator = RelationalOperator.fromValue((String) valueResolver.resolve("operatorSign"));
                condition = new ComplexConditionPart(left, operator, right, ("C" + (itemCount + 1)));
            }
            String symbol = (String) valueResolver.resolve("quoteSymbol");
            LabeledValue instrument = StudyUtils.createSymbolFromQuote(chartContext);
            // With no chart, no symbol, or the chart's own currency, the condition stays on the
            // chart instrument and takes its chart field from templateInstrumentSide. Otherwise a
            // new instrument is built for that symbol.
            if (chartContext == null || StringUtils3.isBlank(symbol) || chartContext.getCurrency().equals(symbol)) {
                symbol = (String) valueResolver.resolve("templateInstrumentSide");
                if (condition instanceof ComplexConditionPart) {
                    if (((ComplexConditionPart) condition).isSerie()) {
                        condition.setChartField("" + symbol);
                    }
                } else if (condition instanceof PatternAlertCondition) {
                    condition.setChartField("" + symbol);
                }
            } else {
                instrument = StudyUtils.createSymbol(symbol, chartContext.getSymbolName(), chartContext.getBasicQuote().getSource());
                // the last character of the symbol names the quote side
                char side = symbol.charAt(symbol.length() - 1);
                // For example, a symbol ending in b sets the chart field to "b". Only series
                // comparisons and patterns carry a chart field.
                if (condition instanceof ComplexConditionPart) {
                    if (((ComplexConditionPart) condition).isSerie()) {
                        condition.setChartField("" + side);
                    }
                } else if (condition instanceof PatternAlertCondition) {
                    condition.setChartField("" + side);
                }
            }
            condition.setInstrument(instrument);
            // The editor decides whether this condition follows the panel timescale that
            // setTimescale applies.
            condition.setDefaultTimescale((Boolean) valueResolver.resolve("defaultTimescale"));
            if (isEdit) {
                listAdapterToUpdate.getItems().set(selectedPosition, condition);
            } else {
                listAdapterToUpdate.getItems().add(condition);
                // A new item adds two terms, the connector token from the editor and then its own
                // label, so the expression grows to "… token C3".
                listAdapterToUpdate.addTerm(ExpressionUtils.toTerm(alertNodeToken));
                listAdapterToUpdate.addTerm(ExpressionUtils.toTerm(condition.getAbbreviation()));
                showSummaryText(getAdapterText());
            }
            listAdapterToUpdate.notifyDataSetChanged();
        }
        updateHeader(leftLabel, rightLabel, selectedItems, forceRefresh);
        // On tablets with a chart, the subclass checks the updated list right away.
        if (AbstractBaseApplication.isTablet && chartContext != null) {
            checkConditionList(getConditionItems());
        }
        updateSummaryVisibility();
        onConditionsUpdated();
    }

    /**
     * Called after the condition list has changed.
     */
    public abstract void onConditionsUpdated();

    /**
     * Returns the text representation of all added conditions.
     *
     * @return String
     */
    public final String getAdapterText() {
        // The label is built by the adapter from its current items and expression.
        return ((ConditionListAdapter) conditionListView.getAdapter()).getResultLabel();
    }

    public String getConditionText() {
        return conditionTextView.getText().toString();
    }

    /**
     * Returns the shown template name without its surrounding brackets, or null if none is shown.
     */
    public String getTemplateName() {
        // The text must have at least two characters, or substring throws. The text set by the
        // template methods always has its two brackets.
        return templateNameLabel.getText() != null && templateNameLabel.getText().length() != 0
                ? templateNameLabel.getText().toString().substring(1, templateNameLabel.getText().toString().length() - 1) : null;
    }

    public void setConditionText(String text) {
        // Trimming keeps the shown text and the parsed expression the same, since the adapter's
        // tree is rebuilt from the trimmed text.
        String alertText = text.trim();
        conditionTextView.setText(alertText);
        ((ConditionListAdapter) (conditionListView.getAdapter())).assignExpression(ExpressionUtils.parseExpression(alertText,
                ExpressionUtils.extractSymbolList(alertText)));
    }

    /**
     * Binds and themes the panel's views and wires its buttons. It creates the list adapter only
     * on the first call, since the null check skips this on later calls, and then seeds the list.
     * rootView must be set before this runs. setupSubclassViews runs after the seeding, and the
     * loading view is then hidden.
     */
    public void initViews(boolean isMainAlert) {
        overlayFrame = (FrameLayout) rootView.findViewById(com.veldefen.stocks.R.id.adjust_height_holder);
        setBorderBackground(overlayFrame);
        summaryLayout = (RelativeLayout) rootView.findViewById(com.veldefen.stocks.R.id.header_summary);

        final TextView summaryLabel = (TextView) rootView.findViewById(com.veldefen.stocks.R.id.summary_label);
        ViewStyles.applyDefaultTheme(summaryLabel);

        summaryLabel.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        summaryLabel.setTextColor(AppNavigation.getAppState().getHeaderTextColor());
        View summaryParent = (FrameLayout) rootView.findViewById(com.veldefen.stocks.R.id.summary_parent);
        summaryParent.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        refreshButton = (ImageView) rootView.findViewById(com.veldefen.stocks.R.id.pd_picture_refresh);
        // The tint color and the palette's icon tint are applied to the normal refresh icon. The
        // sync listener below switches it to the error icon and back.
        ViewStyles.applyImageTint(refreshButton, ResourceIds2.refreshIcon, Color.parseColor("#00FF00"), AppNavigation.getAppState().getPalette().getIconTint());

        View addBtnParent = (FrameLayout) rootView.findViewById(com.veldefen.stocks.R.id.add_btn_parent);
        addBtnParent.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        addButton = (ImageView) rootView.findViewById(com.veldefen.stocks.R.id.add_btn);
        addButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.addIcon, AppNavigation.getAppState().getPalette().getIconColor()));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddConditionDialog(v);
            }
        });

        final TextView timescaleTitle = (TextView) rootView.findViewById(com.veldefen.stocks.R.id.alert_timescale_title);
        ViewStyles.applyDefaultTheme(timescaleTitle);
        timescaleTitle.setTextColor(AppNavigation.getAppState().getTextColor());

        conditionTextView = (TextView) rootView.findViewById(com.veldefen.stocks.R.id.alert_condition_text);
        ViewStyles.applyDefaultTheme(conditionTextView);
        conditionTextView.setTextColor(AppNavigation.getAppState().getTextColor());
        keyboardButton = (ImageView) rootView.findViewById(com.veldefen.stocks.R.id.open_keyboard_button);
        keyboardButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.keyboardIcon, AppNavigation.getAppState().getPalette().getIconColor()));
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboard(v);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button opens a dialog listing the current conditions and expression
                // text for the chart.
                AlertConditionHelper.showConditionListDialog(activity, container, layoutInflater, chartContext, getConditionItems(), getConditionText());
            }
        });

        this.conditionListView = (ListView) rootView.findViewById(com.veldefen.stocks.R.id.alert_cond_list);
        // Scroll container is turned off so the list does not resize when the soft keyboard opens.
        conditionListView.setScrollContainer(false);

        View separator = rootView.findViewById(com.veldefen.stocks.R.id.listViewSeparator);
        separator.setBackgroundColor(AppNavigation.getAppState().getPalette().getSeparatorColor());

        // The adapter survives repeated calls, so listeners and the initial seeding are set up
        // only once.
        if (conditionListView.getAdapter() == null) {
            ConditionListAdapter listAdapter = new ConditionListAdapter(activity, chartContext, chartType, isMainAlert, workspaceName);
            listAdapter.setListChangedListener(new AdapterListChangedListener() {
                @Override
                public void onListChanged(LIST_CHANGED change, int total) {
                    // Any change in the adapter's list refreshes the summary text and header and
                    // notifies the subclass, the same steps restoreState repeats.
                    showSummaryText(getAdapterText());
                    updateHeader(leftLabel, rightLabel, selectedItems, forceRefresh);
                    onConditionsUpdated();
                }
            });
            listAdapter.setValueListener(new SyncStatusListener() {
                @Override
                public void onSyncStatusChanged(Boolean isSynchronizing) {
                    // A true status shows the error icon, posts the sync-failed announcement and
                    // sets syncInProgress. False restores the normal icon and clears it. Both run
                    // on the UI thread whatever thread reports the status.
                    if (isSynchronizing) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewStyles.applyImageTint(refreshButton, ResourceIds2.refreshErrorIcon, Color.parseColor("#FF0000"), AppNavigation.getAppState().getPalette().getIconTint());
                                ((BaseActivity) activity).refreshAnnouncements(AbstractBaseApplication.resources.getString(StringRes.conditionSyncFailed));
                                syncInProgress = true;
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewStyles.applyImageTint(refreshButton, ResourceIds2.refreshIcon, Color.parseColor("#00FF00"), AppNavigation.getAppState().getPalette().getIconTint());
                                syncInProgress = false;
                            }
                        });
                    }
                }
            });
            if (AbstractBaseApplication.isTablet) {
                // On tablets the adapter opens its editors as dialogs that report back to onResult
                // here.
                listAdapter.setDialogListener(this);
            }
            listAdapter.setDefaultTimescale(timescale);
            conditionListView.setAdapter(listAdapter);
            // Only panels that are not the main alert let a tapped row open its editor.
            if (!isMainAlert) {
                conditionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listAdapter.openEditor(position);
                    }
                });
            }
            if (listAdapter.getItems().isEmpty()) {
                // Seeding order: with no initial alerts and no study, a chart is needed to request
                // the default template. A non-empty initial list comes next. A selected study or
                // pattern comes last. If none apply, such as no chart, the list stays empty.
                if (initialConditions == null && selectedStudy == null && chartContext != null) {
                    requestDefaultTemplate();
                } else if (initialConditions != null && !initialConditions.isEmpty() && selectedStudy == null) {
                    loadConditionsFromList();
                } else if (selectedStudy != null) {
                    // Pattern is checked before study here, while the constructor checks study
                    // first.
                    if (isPatternFromChart) {
                        addPatternCondition();
                    } else if (isStudyFromChart) {
                        addStudyCondition();
                    }
                }
            }
        }
        setupSubclassViews(isMainAlert);
        // A ViewStub can be inflated only once, because it removes itself, so the inflated view is
        // kept and reused on later calls.
        if (loadingView == null) {
            loadingView = ((ViewStub) rootView.findViewById(com.veldefen.stocks.R.id.loading_view_stub)).inflate();
        }
        loadingView.setVisibility(View.GONE);
    }

    public abstract void setupSubclassViews(boolean isMainAlert);

    /**
     * Brings the summary text, its visibility and the subclass views in line with the conditions
     * loaded during initViews, as the adapter's list listener does after a change.
     */
    public void restoreState() {
        // A new alert has no conditions yet, so no expression to label.
        if (((ConditionListAdapter) conditionListView.getAdapter()).expression != null) {
            // After a restore the summary text is rebuilt from the adapter, which already holds
            // the loaded conditions.
            showSummaryText(getAdapterText());
        }
        updateSummaryVisibility();
        onConditionsUpdated();
    }

    public boolean isSyncing() {
        return syncInProgress;
    }

    /**
     * Closes all market data and chart data subscriptions.
     */
    public void closeDataSubscriptions() {
        // Each close is wrapped on its own, so one failing subscription does not stop the rest
        // from being closed.
        for (int i = 0; i < marketDataRequests.size(); i++) {
            try {
                ((InterestSubscription) marketDataRequests.get(i)).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Lists are cleared only after every close has been tried, so a later call does not close
        // them twice.
        marketDataRequests.clear();
        for (int i = 0; i < chartDataSubscriptions.size(); i++) {
            try {
                ((ChartInterest) chartDataSubscriptions.get(i)).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        chartDataSubscriptions.clear();
    }

    @Override
    public void onResult(Intent intent, int requestCode) {
        // 123 matches openKeyboard's request code, and the returned text replaces the expression.
        // 234 matches openAddConditionDialog's request code and carries the editor's parameters.
        // Other codes are ignored.
        if (requestCode == 123) {
            setConditionText(intent.getExtras().getString("conditionText"));
        } else if (requestCode == 234) {
            ConditionParams conditionParams = new ConditionParams().fromBundle(intent.getExtras());
            String operatorSign = intent.getExtras().getString("operatorSign");
            // The logical operator becomes the connector token that applyCondition adds before a
            // new condition's label.
            String alertNodeToken = intent.getExtras().getString("logicalOperator");
            boolean isEdit = intent.getExtras().getBoolean("isEdit");

            // Channel operators compare against a band and take the range path. All others,
            // patterns included, take the single-operand path.
            if (AlertHelper.isChannelOperator(operatorSign)) {
                if (isEdit) {
                    applyRangeCondition(conditionParams, alertNodeToken, true);
                } else {
                    applyRangeCondition(conditionParams, alertNodeToken, false);
                }
            } else {
                boolean isPattern = intent.getExtras().getBoolean("isPattern");
                if (isEdit) {
                    applySingleOperandCondition(conditionParams, alertNodeToken, true);
                } else {
                    applySingleOperandCondition(conditionParams, alertNodeToken, false);
                }
            }
        }
    }
}
