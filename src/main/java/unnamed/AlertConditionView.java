/*
 * Builds and runs an editor for one alert condition made of a left operand, an operator spinner,
 * and either one right operand or, for the channel operators, an upper and a lower bound. Three
 * AlertConditionOperandView instances fill the left, upper and lower containers. This class keeps
 * them consistent by passing operand types between them, copying live results from QUOTE, CHART or
 * STUDY operands into an opposite VALUE operand, and rebuilding the summary line after each
 * change. When a quote is present, a main-looper handler and two posted tasks drive the workspace
 * and monitor requests. Chart subscriptions and study chains are opened through the current
 * session and tracked in the pending lists and the per-time-scale map until releaseSeries closes
 * them. saveState flattens the visible operands into a Bundle, with keys chosen by operand type
 * and by whether the lower bound is shown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.alert.condition.AlertPriceSide;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataEventListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves three listener roles: operand listener for its own operand views, study listener for the
 * study chains it starts, and chart listener for the time-scale subscription opened by
 * requestChartData.
 */
public class AlertConditionView implements ConditionOperandListener, StudyListener, ChartDataEventListener {

	public LayoutInflater inflater;
	public View rootView;
	public Activity activity;
	public ViewGroup container;
	public FrameLayout leftContainer;
	public FrameLayout leftBorderGroup;
	public FrameLayout upperContainer;
	public FrameLayout lowerContainer;
	public AlertConditionOperandView leftOperand;
	public AlertConditionOperandView upperOperand;
	public AlertConditionOperandView lowerOperand;
	public ConditionKeyListener keyListener;
	public RefreshCallback refreshCallback;
	public TextView summaryText;
	public HoloSpinner operatorSpinner;
	/**
	 * Spinner position of the current operator; populateOperatorSpinner sets it to -1 when a
	 * shorter name list cannot hold it.
	 */
	public int selectedOperatorIndex;
	/**
	 * Every RelationalOperator in declaration order. OperatorSelectionListener maps a spinner
	 * position straight into this array, so the spinner entries must keep the same order.
	 */
	public RelationalOperator[] operators = RelationalOperator.values();
	
	public String workspaceName;
	
	public ChartOutputSeriesType seriesType;
	/**
	 * Study chain handles (InterestSubscription) returned by registerSeries; releaseSeries closes
	 * them and empties the list.
	 */
	public List pendingCharts;
	/**
	 * Chart series (ChartInterest) that registerSeries opens for studies, kept apart from the
	 * time-scale map so releaseSeries can close these as well.
	 */
	public List pendingSeries;
	/**
	 * Boxed time scale mapped to the ChartInterest opened by requestChartData. Holding at most one
	 * entry per time scale is what keeps repeated requests from opening a second subscription.
	 */
	public Map seriesByTimeScale;
	
	public AlertPriceSide priceSide;
	
	public Quote2 quote;
	public int timeScale;
	/**
	 * True while the lower bound is shown; only showLowerRange and hideLowerRange change it, in
	 * step with the lower container's visibility.
	 */
	public boolean rangeMode = false;
	 
	/**
	 * Outer listener to which onOperandChanged forwards every operand change; it must be set
	 * before the first change arrives.
	 */
	public ConditionOperandListener conditionListener;
	
	public OperatorSelectionListener operatorListener;
	public ComplexConditionPart complexCondition = null;
	/**
	 * Latest study result per study key, written by onStudyRemoved and read by onOperandChanged to
	 * hand results back to operands after a type change.
	 */
	public Map resultsByKey;
	/**
	 * Created only in initViews, and only when a quote was given at that point; refresh,
	 * loadSeries and refreshData post to it.
	 */
	public Handler handler;
	public Runnable refreshQuoteTask;
	public Runnable loadWorkspaceTask;
	/**
	 * Source of per-study default operators and operands used by loadStudyValues and
	 * applyValuesForOperator; assigned only after initViews returns.
	 */
	public AlertDefaultsDto studyRepository;
	
	public final BaseTradingSession appContext;
	
	/**
	 * Preset ids for the three operands, stored only when an existing ComplexConditionPart is
	 * edited and left null otherwise.
	 */
	public Integer leftDefaultId;
	public Integer upperDefaultId;
	public Integer lowerDefaultId;
	
	/**
	 * The constructor keeps the existing condition only when it is a ComplexConditionPart, and the
	 * default ids are stored only in that case. A null or other IndicatorDefinition leaves all of them
	 * null and the editor starts a new condition.
	 */
	public AlertConditionView(final Activity activity, ViewGroup container,
			final int timeScale, final AlertPriceSide priceSide,
			Quote2 quote, IndicatorDefinition complexCondition, 
			Integer leftDefaultId, Integer upperDefaultId,
			Integer lowerDefaultId, ChartOutputSeriesType seriesType,
			BaseTradingSession appContext, String workspaceName) 
	{
		this.activity = activity;
		this.container = container;
		this.quote = quote;
		this.timeScale = timeScale;
		this.priceSide = priceSide;
		this.appContext = appContext;
		this.workspaceName = workspaceName;
		
		// Created before initViews so that any study result delivered while initViews opens series
		// has a map to be stored in.
		resultsByKey = new HashMap();

		if(complexCondition instanceof ComplexConditionPart) {
			this.complexCondition = (ComplexConditionPart) complexCondition;
			this.leftDefaultId = leftDefaultId;
			this.upperDefaultId = upperDefaultId;
			this.lowerDefaultId = lowerDefaultId;
		}
		
		// Allocate pending lists
		this.seriesType = seriesType;
		// The activity must be a BaseActivity, or this cast throws before any view is built.
		BaseActivity base = (BaseActivity) activity;
		base.getAppInstance().getCurrentSession();
		// These collections must exist before initViews runs, because for an edited condition
		// initViews reaches ensureChartSeries and requestChartData, which add to them.
		pendingCharts = new ArrayList();
		pendingSeries = new ArrayList();
		seriesByTimeScale = new HashMap();
		
		// Start the UI
		initViews();

		// Assigned after initViews, so nothing that initViews reaches may depend on
		// studyRepository.
		studyRepository = base.getAppInstance().getConfigurator();
	}
	
	/**
	 * Inflates and themes the layout, then builds the operands and the spinner in a fixed order.
	 * The left operand comes first because its type picks the operator list, and the upper and
	 * lower operands follow once the spinner is bound. With a quote, it then starts data loading.
	 */
	private void initViews() {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; rootView is added to the container only at the end, after
		// every child has been configured.
		rootView = inflater.inflate(R.layout.alert_condition, container, false);
		rootView.setBackgroundColor(ThemeManager.getTheme().getBackgroundColor());
		
		keyListener = new ConditionKeyListener();
		refreshCallback = new RefreshCallback();
		
		// Setup the border view and it's subviews
		leftContainer = (FrameLayout)rootView.findViewById(R.id.leftContainer);
		leftContainer.setBackgroundColor(ThemeManager.getTheme().getPalette().getSeparatorColor());
		leftBorderGroup = (FrameLayout)rootView.findViewById(R.id.leftBorder);
		applyBorder(leftBorderGroup);
		
		TextView leftLabel = (TextView)rootView.findViewById(R.id.leftLabel);
		ViewStyles.applyDefaultTheme(leftLabel);
		leftLabel.setTextColor(ThemeManager.getTheme().getTextColor());
		leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.labelTextSize));
		
		TextView upperLabel = (TextView)rootView.findViewById(R.id.upperLabel);
		ViewStyles.applyDefaultTheme(upperLabel);
		upperLabel.setTextColor(ThemeManager.getTheme().getTextColor());
		upperLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AbstractBaseApplication.resources.getDimension(DimenRes.labelTextSize));
		
		LinearLayout upperGroup = (LinearLayout)rootView.findViewById(R.id.upperBorder);
		applyBorder(upperGroup);
		
		upperContainer = (FrameLayout)rootView.findViewById(R.id.upperContainer);
		upperContainer.setBackgroundColor(ThemeManager.getTheme().getPalette().getSeparatorColor());
		lowerContainer = (FrameLayout)rootView.findViewById(R.id.lowerContainer);
		lowerContainer.setBackgroundColor(ThemeManager.getTheme().getPalette().getSeparatorColor());
		
		// Each operand receives the complexCondition field, not the constructor argument, so an
		// argument that is not a ComplexConditionPart reaches them as null. Each operand also gets
		// its own OperandSelectionListener tagged with its position.
		leftOperand = new AlertConditionOperandView(activity, leftContainer, quote, timeScale, complexCondition, ConditionOperandViewType.LEFT, leftDefaultId, new OperandSelectionListener(ConditionOperandViewType.LEFT), seriesType) ;
		leftOperand.setChartSettings(this);
		leftOperand.setOperandListener(this);
		leftOperand.setChangeListener(refreshCallback);
		
		operatorSpinner = (HoloSpinner) rootView.findViewById(R.id.operatorSpinner);
		FrameLayout spinnerShapeItem = (FrameLayout) rootView.findViewById(R.id.operatorContainer);
		if (null != spinnerShapeItem) {
			spinnerShapeItem.setBackground(DrawableUtils.createSeriesIcon(ThemeManager.getTheme()));
		}
		
		ConditionOperandType operandType = leftOperand.getOperandType();
		// Only a QUOTE left operand asks for the expanded operator list.
		boolean expandValues = operandType == ConditionOperandType.QUOTE ? true : false;
		
		String[] operatorArray = AlertConditionUtils.operatorNames(expandValues);
		operatorListener = new OperatorSelectionListener();
		
		// When editing, the selection follows the saved sign; otherwise it is LOWER.
		// selectedOperatorIndex and the spinner's initial position come from the same operator, so
		// the two agree from the start.
		if(complexCondition != null) {
			selectedOperatorIndex = AlertConditionUtils.operatorIndex(this.complexCondition.getSign());
			HoloSpinner.bindSpinner(this.activity, Arrays.asList(operatorArray), operatorListener, operatorSpinner, AlertConditionUtils.operatorIndex(this.complexCondition.getSign()), HoloSpinner.SpinnerAlignment.LARGE);
		} else {
			RelationalOperator defaultOperator = RelationalOperator.LOWER;
			selectedOperatorIndex = AlertConditionUtils.operatorIndex(defaultOperator);
			HoloSpinner.bindSpinner(this.activity, Arrays.asList(operatorArray), operatorListener, operatorSpinner, AlertConditionUtils.operatorIndex(defaultOperator), HoloSpinner.SpinnerAlignment.LARGE);
		}

		upperOperand = new AlertConditionOperandView(activity, upperContainer, quote, timeScale, complexCondition, ConditionOperandViewType.UPPER, upperDefaultId, new OperandSelectionListener(ConditionOperandViewType.UPPER), seriesType);
		upperOperand.setChartSettings(this);
		// For a new condition the upper operand's function value is cleared; an edited condition
		// keeps what the operand read from it.
		if(this.complexCondition == null) upperOperand.setFunctionValue(null);
		upperOperand.setOperandListener(this);
		upperOperand.setChangeListener(refreshCallback);
		
		lowerOperand = new AlertConditionOperandView(activity, lowerContainer, quote, timeScale, complexCondition, ConditionOperandViewType.LOWER, lowerDefaultId, new OperandSelectionListener(ConditionOperandViewType.LOWER), seriesType);
		lowerOperand.setChartSettings(this);
		if(this.complexCondition == null) lowerOperand.setFunctionValue(null);
		lowerOperand.setOperandListener(this);
		lowerOperand.setChangeListener(refreshCallback);
		
		// The left operand is given the upper operand's type first, and the upper and lower
		// operands are then given whatever the left operand reports after that call, so the order
		// of these three lines decides the outcome.
		leftOperand.setOperandType(upperOperand.getOperandType());
		upperOperand.setOperandType(leftOperand.getOperandType());
		lowerOperand.setOperandType(leftOperand.getOperandType());
		
		summaryText = (TextView)rootView.findViewById(R.id.summaryLabel);
		ViewStyles.applyDefaultTheme(summaryText);
		summaryText.setTextColor(ThemeManager.getTheme().getTextColor());
		updateSummaryText();

		// The handler and runnables must exist before refreshData, which posts loadWorkspaceTask;
		// without a quote none of them are created.
		if(this.quote != null) {
			createHandler();
			createRunnables();
			refreshData();
			
			// Only an edited condition opens its study series and the time-scale chart up front.
			if(this.complexCondition != null) {
				ensureChartSeries();
				requestChartData();
			}
		}

		container.addView(rootView);

		// If requestChartData above stored a subscription for this time scale, its current data
		// goes into the operands at once rather than waiting for the next chart callback. The int
		// key is autoboxed to match the map's keys.
		ChartInterest result = (ChartInterest) this.seriesByTimeScale.get(this.timeScale);
		if(result != null) {
			ChartData data = result.getChartData();
			refreshChartData(data);
		}
	}
	
	/**
	 * Gives a group an outlined, unfilled background: a ShapeDrawable stroked 5 px wide in the
	 * separator colour.
	 */
	private void applyBorder(ViewGroup group) {
		ShapeDrawable upperBorder = new ShapeDrawable();
		Paint upperPaint = upperBorder.getPaint();
		upperPaint.setColor(ThemeManager.getTheme().getPalette().getSeparatorColor());
		upperPaint.setStyle(Paint.Style.STROKE);
		upperPaint.setStrokeWidth(5f);
		group.setBackground(upperBorder);
	}
	
	/*
	 * Handler on the main looper; message 1 carries an updated quote.
	 */
	public final void createHandler() {
		// Any message code other than 1 goes to the default Handler handling.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					//In case the quote is updated
					final Quote2 updateCs = (Quote2) msg.obj;
					// Updates for another symbol are dropped. The comparison reads the stored
					// quote, so it relies on quote being non-null when the message arrives.
					if(updateCs.getBasicQuote().getSymbol().equals(quote.getBasicQuote().getSymbol())) {
						onQuoteUpdated(updateCs);
					}
					break;  
				default:
					super.handleMessage(msg);
				}
			}
		};
	}
	
	public final void createRunnables() {
		// Posted by loadSeries and refreshData. The workspace is looked up by name in three
		// places: the app config, then the session, then, only for the name "Trade", the trading
		// connection. If all three fail, an empty WorkspaceDTO is sent, together with the handler
		// and the one-element list from getSeriesList.
		loadWorkspaceTask = new Runnable() {
			@Override
			public void run() {
				final List indicators = getSeriesList();
				Workspace workspace = AlertConditionView.this.appContext.getAppConfig().findWorkspace(workspaceName);
				
				if (workspace == null) {
					workspace = AlertConditionView.this.appContext.findWorkspace(workspaceName);
					if (workspace == null && "Trade".equals(workspaceName)) {
						workspace = AlertConditionView.this.appContext.getTradingClientOf().getTradeConnection();
					}
				}
				
				WorkspaceDTO workspaceDTO = workspace != null ? workspace.getBasicWorkspace() : new WorkspaceDTO();
				AlertConditionView.this.appContext.getStreamHandler().requestWorkspaces(AlertConditionView.this.handler, workspaceDTO, indicators);
			}
		};
		
		// Posted by refresh. On the main looper, it releases the stream monitor for the quote's
		// instrument.
		refreshQuoteTask = new Runnable() {
			@Override
			public void run() {
				final WorkspaceInstrument basicCopy = quote.getBasicQuote();
				appContext.getStreamHandler().releaseMonitor(basicCopy);
			}
		};
	}
	
	/*
	 * In case condition is complex,
	 * method starts the request for subscribe the series
	 * that are needed to evaluate it.
	 */
	public final void ensureChartSeries() {
		// Requires complexCondition to be non-null. The branches are exclusive: a study on the
		// left side means the right side is not examined. For a band on the right side, each bound
		// that is a StudyAlert is registered, so a band with a study lower bound and a value upper
		// bound opens one series, and a band with two study bounds opens two.
		if(this.complexCondition.getLeftSide() instanceof StudyAlert) {
			StudyAlert studyCond = (StudyAlert) this.complexCondition.getLeftSide();
			this.registerSeries(studyCond);
		} else if(this.complexCondition.getRightSide() instanceof StudyAlert) {
			StudyAlert studyCond = (StudyAlert) this.complexCondition.getRightSide();
			this.registerSeries(studyCond);
		} else if (this.complexCondition.getRightSide() instanceof BandCondition) {
			BandCondition bandCondition = (BandCondition) this.complexCondition.getRightSide();
			Operand lowOp = bandCondition.getLower();
			if (lowOp instanceof StudyAlert) {
				StudyAlert studyCond = (StudyAlert) lowOp;
				this.registerSeries(studyCond);
			}
			Operand upperOp = bandCondition.getUpper();
			if (upperOp instanceof StudyAlert) {
				StudyAlert studyCond = (StudyAlert) upperOp;
				this.registerSeries(studyCond);
			}
		}
	}
	
	/**
	 * Writes only the keys of each operand's current type; a type with no branch adds nothing for
	 * that operand. The four type strings come first and need every operand to report a non-null
	 * type, since toString is called on each.
	 */
	public Bundle saveState() {
		Bundle state = new Bundle();
		
		state.putString("leftSideType", this.getLeftType().toString());
		state.putString("rightSideType", this.getRightType().toString());
		state.putString("upperBoundType", this.getUpperType().toString());
		state.putString("lowerBoundType", this.getLowerType().toString());
		
		if(this.quote != null) {
			state.putString("quoteSymbol", this.quote.getCurrency());
		}
		
		// Any side other than ASK or BID, null included, is saved as "L".
		if(this.priceSide == AlertPriceSide.ASK) {
			state.putString("templateInstrumentSide", "A");
		} else if(this.priceSide == AlertPriceSide.BID) {
			state.putString("templateInstrumentSide", "B");
		} else {
			state.putString("templateInstrumentSide", "L");
		}
		
		// Save Left Operand
		if(this.getLeftType() == ConditionOperandType.QUOTE) {
			// QUOTE
			state.putInt("leftOperandPriceField", this.leftOperand.getQuoteIndex());
			state.putInt("leftOffsetType", this.leftOperand.getOffsetIndex());
			state.putDouble("leftOffsetValue", this.leftOperand.getOffsetValue());
		}
		
		if(this.getLeftType() == ConditionOperandType.STUDY) {
			// STUDY
			state.putInt("leftStudyConditionInfoId", this.leftOperand.getStudyIndex());
			state.putInt("outputIndexSerie", this.leftOperand.getSelectedOutputIndex());
			state.putInt("leftFromBar", this.leftOperand.getLowerBound());
			state.putInt("leftBarsBack", this.leftOperand.getUpperBound());
			state.putInt("leftOffsetType", this.leftOperand.getOffsetIndex());
			state.putDouble("leftOffsetValue", this.leftOperand.getOffsetValue());
		}
		
		if(this.getLeftType() == ConditionOperandType.VALUE) {
			// VALUE
			state.putString("leftOperandLevel", this.leftOperand.getValueText());
		}
		
		if(this.getLeftType() == ConditionOperandType.CHART) {
			// CHART
			state.putInt("leftOperandChartField", this.leftOperand.getFieldIndex());
			state.putInt("leftFromBar", this.leftOperand.getLowerBound());
			state.putInt("leftBarsBack", this.leftOperand.getUpperBound());
			state.putInt("leftOffsetType", this.leftOperand.getOffsetIndex());
			state.putDouble("leftOffsetValue", this.leftOperand.getOffsetValue());
		}
		
		if(this.getLeftType() == ConditionOperandType.FUNCTION) {
			// FUNCTION
			state.putString("leftOperandFunctionName", this.leftOperand.getFunctionText());
			IndicatorSettingsPanel fcn = this.leftOperand.getFunctionView();
			// For a function operand, isDefaultTitle decides which keys follow: a chart field
			// taken from getOffsetValue, or a study id plus its output index.
			state.putBoolean("leftOperandFunctionIsChart", fcn.isDefaultTitle());
			if(fcn.isDefaultTitle()) {
				state.putInt("leftOperandFunctionChartField", fcn.getOffsetValue());
			} else {
				state.putInt("leftOperandFunctionStudyCondInfoId", fcn.getStudyId());
				state.putInt("leftOperandFunctionStudyIndexSerie", fcn.getSelectedOutput());
			}
			state.putInt("leftOperandFunctionFromBar", fcn.getIndex());
			state.putInt("leftOperandFunctionBarsBack", fcn.getPeriod());
			state.putInt("leftOperandFunctionOffsetType", fcn.getOffsetTypeValue());
			state.putDouble("leftOperandFunctionOffsetValue", fcn.getOffset());
		}

		// Determine if the right-hand side is displayed, or the upper bound (range conditions)
		if(this.lowerContainer.getVisibility() == View.VISIBLE) {
			// Save the upper bound for range conditions
			if(this.getUpperType() == ConditionOperandType.STUDY) {
				// STUDY
				state.putInt("upperStudyConditionInfoId", this.upperOperand.getStudyIndex());
				state.putInt("upperOutputIndexSerie", this.upperOperand.getSelectedOutputIndex());
				state.putInt("upperFromBar", this.upperOperand.getLowerBound());
				state.putInt("upperBarsBack", this.upperOperand.getUpperBound());
				state.putInt("upperOffsetType", this.upperOperand.getOffsetIndex());
				state.putDouble("upperOffsetValue", this.upperOperand.getOffsetValue());
			}
			
			if(this.getUpperType() == ConditionOperandType.VALUE) {
				// VALUE
				state.putString("rightOperandUpperLevel", this.upperOperand.getValueText());
			}
			
			if(this.getUpperType() == ConditionOperandType.QUOTE) {
				// QUOTE
				state.putInt("upperOperandPriceField", this.upperOperand.getQuoteIndex());
				state.putInt("upperOffsetType", this.upperOperand.getOffsetIndex());
				state.putDouble("upperOffsetValue", this.upperOperand.getOffsetValue());
			}
			
			if(this.getUpperType() == ConditionOperandType.CHART) {
				// CHART
				state.putInt("upperOperandChartField", this.upperOperand.getFieldIndex());
				state.putInt("upperFromBar", this.upperOperand.getLowerBound());
				state.putInt("upperBarsBack", this.upperOperand.getUpperBound());
				state.putInt("upperOffsetType", this.upperOperand.getOffsetIndex());
				state.putDouble("upperOffsetValue", this.upperOperand.getOffsetValue());
			}
			
			if(this.getUpperType() == ConditionOperandType.FUNCTION) {
				// FUNCTION
				state.putString("upperOperandFunctionName", this.upperOperand.getFunctionText());
				IndicatorSettingsPanel fcn = this.upperOperand.getFunctionView();
				state.putBoolean("upperOperandFunctionIsChart", fcn.isDefaultTitle());
				if(fcn.isDefaultTitle()) {
					state.putInt("upperOperandFunctionChartField", fcn.getOffsetValue());
				} else {
					state.putInt("upperOperandFunctionStudyCondInfoId", fcn.getStudyId());
					state.putInt("upperOperandFunctionStudyIndexSerie", fcn.getSelectedOutput());
				}
				state.putInt("upperOperandFunctionFromBar", fcn.getIndex());
				state.putInt("upperOperandFunctionBarsBack", fcn.getPeriod());
				state.putInt("upperOperandFunctionOffsetType", fcn.getOffsetTypeValue());
				state.putDouble("upperOperandFunctionOffsetValue", fcn.getOffset());
			}
			
			// Save the lower bound for range conditions
			if(this.getLowerType() == ConditionOperandType.STUDY) {
				// STUDY
				state.putInt("lowerStudyConditionInfoId", this.lowerOperand.getStudyIndex());
				state.putInt("lowerOutputIndexSerie", this.lowerOperand.getSelectedOutputIndex());
				state.putInt("lowerFromBar", this.lowerOperand.getLowerBound());
				state.putInt("lowerBarsBack", this.lowerOperand.getUpperBound());
				state.putInt("lowerOffsetType", this.lowerOperand.getOffsetIndex());
				state.putDouble("lowerOffsetValue", this.lowerOperand.getOffsetValue());
			}
			
			if(this.getLowerType() == ConditionOperandType.VALUE) {
				// VALUE
				state.putString("rightOperandLowerLevel", this.lowerOperand.getValueText());
			}
			
			if(this.getLowerType() == ConditionOperandType.QUOTE) {
				// QUOTE
				state.putInt("lowerOperandPriceField", this.lowerOperand.getQuoteIndex());
				state.putInt("lowerOffsetType", this.lowerOperand.getOffsetIndex());
				state.putDouble("lowerOffsetValue", this.lowerOperand.getOffsetValue());
			}
			
			if(this.getLowerType() == ConditionOperandType.CHART) {
				// CHART
				state.putInt("lowerOperandChartField", this.lowerOperand.getFieldIndex());
				state.putInt("lowerFromBar", this.lowerOperand.getLowerBound());
				state.putInt("lowerBarsBack", this.lowerOperand.getUpperBound());
				state.putInt("lowerOffsetType", this.lowerOperand.getOffsetIndex());
				state.putDouble("lowerOffsetValue", this.lowerOperand.getOffsetValue());
			}
			
			if(this.getLowerType() == ConditionOperandType.FUNCTION) {
				// FUNCTION
				state.putString("lowerOperandFunctionName", this.lowerOperand.getFunctionText());
				IndicatorSettingsPanel fcn = this.lowerOperand.getFunctionView();
				state.putBoolean("lowerOperandFunctionIsChart", fcn.isDefaultTitle());
				if(fcn.isDefaultTitle()) {
					state.putInt("lowerOperandFunctionChartField", fcn.getOffsetValue());
				} else {
					state.putInt("lowerOperandFunctionStudyCondInfoId", fcn.getStudyId());
					state.putInt("lowerOperandFunctionStudyIndexSerie", fcn.getSelectedOutput());
				}
				state.putInt("lowerOperandFunctionFromBar", fcn.getIndex());
				state.putInt("lowerOperandFunctionBarsBack", fcn.getPeriod());
				state.putInt("lowerOperandFunctionOffsetType", fcn.getOffsetTypeValue());
				state.putDouble("lowerOperandFunctionOffsetValue", fcn.getOffset());
			}
		} else {
			// Just save the common right-hand side
			if(this.getRightType() == ConditionOperandType.STUDY) {
				// STUDY
				state.putInt("rightStudyConditionInfoId", this.upperOperand.getStudyIndex());
				// Without a range, the right side is the same upperOperand that holds the upper
				// bound in range mode; only the key prefix differs.
				state.putInt("rightOutputIndexSerie", this.upperOperand.getSelectedOutputIndex());
				state.putInt("rightFromBar", this.upperOperand.getLowerBound());
				state.putInt("rightBarsBack", this.upperOperand.getUpperBound());
				state.putInt("rightOffsetType", this.upperOperand.getOffsetIndex());
				state.putDouble("rightOffsetValue", this.upperOperand.getOffsetValue());
			}
			
			if(this.getRightType() == ConditionOperandType.VALUE) {
				// VALUE
				state.putString("rightOperandLevel", this.upperOperand.getValueText());
			}
			
			if(this.getRightType() == ConditionOperandType.QUOTE) {
				// QUOTE
				state.putInt("rightOperandPriceField", this.upperOperand.getQuoteIndex());
				state.putInt("rightOffsetType", this.upperOperand.getOffsetIndex());
				state.putDouble("rightOffsetValue", this.upperOperand.getOffsetValue());
			}
			
			if(this.getRightType() == ConditionOperandType.CHART) {
				// CHART
				state.putInt("rightOperandChartField", this.upperOperand.getFieldIndex());
				state.putInt("rightFromBar", this.upperOperand.getLowerBound());
				state.putInt("rightBarsBack", this.upperOperand.getUpperBound());
				state.putInt("rightOffsetType", this.upperOperand.getOffsetIndex());
				state.putDouble("rightOffsetValue", this.upperOperand.getOffsetValue());
			}
			
			if(this.getRightType() == ConditionOperandType.FUNCTION) {
				// FUNCTION
				state.putString("upperOperandFunctionName", this.upperOperand.getFunctionText());
				IndicatorSettingsPanel fcn = this.upperOperand.getFunctionView();
				state.putBoolean("upperOperandFunctionIsChart", fcn.isDefaultTitle());
				if(fcn.isDefaultTitle()) {
					state.putInt("upperOperandFunctionChartField", fcn.getOffsetValue());
				} else {
					state.putInt("upperOperandFunctionStudyCondInfoId", fcn.getStudyId());
					state.putInt("upperOperandFunctionStudyIndexSerie", fcn.getSelectedOutput());
				}
				state.putInt("upperOperandFunctionFromBar", fcn.getIndex());
				state.putInt("upperOperandFunctionBarsBack", fcn.getPeriod());
				state.putInt("upperOperandFunctionOffsetType", fcn.getOffsetTypeValue());
				state.putDouble("upperOperandFunctionOffsetValue", fcn.getOffset());
			}
			
			// No lower bound for this condition
		}

		return state;
	}
	
	public String getSummaryText() { return summaryText.getText().toString(); }
	
	public ConditionOperandType getLeftType() {
		return this.leftOperand.getOperandType();
	}
	
	public ConditionOperandType getLowerType() {
		return this.lowerOperand.getOperandType();
	}
	
	/**
	 * Read from the spinner's live selection, not from selectedOperatorIndex.
	 */
	public RelationalOperator getOperator() {
		return AlertConditionUtils.getSelectedOperator(operatorSpinner);
	}
	
	/**
	 * getRightType and getUpperType both read upperOperand: one view acts as the right side
	 * without a range and as the upper bound with one.
	 */
	public ConditionOperandType getRightType() {
		return this.upperOperand.getOperandType();
	}
	
	public ConditionOperandType getUpperType() {
		return this.upperOperand.getOperandType();
	}

	/**
	 * Only the four ordering operators are checked; any other operator, the channel ones included,
	 * passes. A STUDY or CHART operand needs a lower bound of at least 0 and an upper bound of at
	 * least 1, so a study with from-bar 0 and bars-back 0 makes the condition invalid, while
	 * from-bar 0 and bars-back 1 passes.
	 */
	public boolean isValid() {
		RelationalOperator oper = this.getOperator();
		if(oper == RelationalOperator.LOWER || 
		   oper == RelationalOperator.LOWER_EQUALS ||
		   oper == RelationalOperator.GREATER ||
		   oper == RelationalOperator.GREATER_EQUALS) {
			// Study and chart operands need a valid bar range
			if((this.getLeftType() == ConditionOperandType.STUDY || this.getLeftType() == ConditionOperandType.CHART) && (this.leftOperand.getLowerBound() < 0 || this.leftOperand.getUpperBound() < 1)) return false;
			if(this.lowerContainer.getVisibility() == View.VISIBLE) {
				if((this.getUpperType() == ConditionOperandType.STUDY || this.getUpperType() == ConditionOperandType.CHART) && (this.upperOperand.getLowerBound() < 0 || this.upperOperand.getUpperBound() < 1)) return false;
				if((this.getLowerType() == ConditionOperandType.STUDY || this.getLowerType() == ConditionOperandType.CHART) && (this.lowerOperand.getLowerBound() < 0 || this.lowerOperand.getUpperBound() < 1)) return false;
			}
			// Runs whether or not the range is shown; it reads the same upperOperand as the
			// upper-bound check above.
			if((this.getRightType() == ConditionOperandType.STUDY || this.getRightType() == ConditionOperandType.CHART) && (this.upperOperand.getLowerBound() < 0 || this.upperOperand.getUpperBound() < 1)) return false;
		}

		return true;
	}
	
	/*
	 * Opens the chart subscription for the current time scale.
	 */
	public final void requestChartData() {
		// Does nothing when the map already holds a subscription for the current time scale, so
		// several CHART operands share one. On failure the exception is printed and no entry is
		// stored, so a later call tries again. Requires a non-null quote and an Application that
		// is an AbstractBaseApplication.
		ChartInterest result = (ChartInterest) this.seriesByTimeScale.get(this.timeScale);
		if(result == null) {
			try {
				final AbstractBaseApplication instance = (AbstractBaseApplication) activity.getApplication();
				 
				final WorkspaceInstrument copy = quote.getBasicQuote();
				final ChartSeriesInstrument inst = new ChartSeriesInstrument(
					copy.getName(),
					copy.getSymbol(),
					copy.getMarket(),
					ChartFields.resolveChartField(quote),
					copy.getAllDecimals(),
					copy.getPipDecimals()
				);
				DataRange config = instance.getCurrentSession().getDataCache(copy);
					
				final TypedPair chartConfig = new TypedPair(inst, config);

				// The series state is shared per symbol through ChartStateRegistry. Its level is set
				// only when it is created, so an existing state keeps its own level.
				ChartSeriesState core = ChartStateRegistry.getInstance().findAlertByName(inst.getSymbol());
				if(core == null) {
					core = new ChartSeriesState();
					core.setInstrument(inst);
					core.setLevel(this.timeScale);
							
					ChartStateRegistry.getInstance().addAlert(core);
				}
					
				// This view is passed as the chart listener, so data for this subscription arrives
				// in onChartDataRebuild and the after-methods; the result is stored under the
				// current time scale.
				result = instance.getCurrentSession().openAndAwait(chartConfig, core, this.timeScale, 200, this);
				seriesByTimeScale.put(this.timeScale, result);
			} catch (Exception mde) {
				mde.printStackTrace();
			}
	   }
	}
	
	/*
	 * Opens the chart series for a study and runs the study on it.
	 */
	public final void registerSeries(StudyAlert studyAlert) {
		// Without a quote nothing is opened. The series is opened with a null listener, so its
		// chart changes do not reach this view. The study chain gets this view as its
		// StudyListener and reports through onStudyAdded and onStudyError. Both handles are kept
		// in the pending lists for releaseSeries, and only MarketDataException is caught here.
		if(this.quote == null) return;
		
		AbstractBaseApplication instance = (AbstractBaseApplication) activity.getApplication();
		
		try {
			int effectiveTimeScale = (int)studyAlert.getTimeScale();
			// -100 stands for the view's own time scale
			if(effectiveTimeScale == -100)
				effectiveTimeScale = this.timeScale;
			
			ChartSeriesInstrument inst = new ChartSeriesInstrument(
				this.quote.getBasicQuote().getName(),
				this.quote.getBasicQuote().getSymbol(),
				this.quote.getBasicQuote().getMarket(),
				ChartFields.resolveChartField(quote),
				this.quote.getBasicQuote().getAllDecimals(), this.quote.getBasicQuote().getPipDecimals()
			);
			
			DataRange config = instance.getCurrentSession().getDataCache(this.quote.getBasicQuote());
			TypedPair chartConfig = new TypedPair(inst, config);
			
			ChartSeriesState core = ChartStateRegistry.getInstance().findAlertByName(inst.getSymbol());
			if(core == null) {
				core = new ChartSeriesState();
				core.setInstrument(inst);
				// effectiveTimeScale reaches the shared state only when the state is created here;
				// the open call below uses it in every case.
				core.setLevel(effectiveTimeScale);
					
				ChartStateRegistry.getInstance().addAlert(core);
			}
			
			ChartInterest result = instance.getCurrentSession().openAndAwait(chartConfig, core, effectiveTimeScale, 200, null);
	        InterestSubscription study = StudyUtils.runStudyChain(result, instance.getCurrentSession().getRepository(), studyAlert, this);
			this.pendingCharts.add(study);
			this.pendingSeries.add(result);
		} catch (MarketDataException ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	 * Method for refreshed the data
	 */
	public void refresh() {
		// The monitor release is only posted, while releaseSeries runs right away. When called on
		// the main thread, the series are therefore closed before the posted task gets its turn.
		if(this.quote != null) {
			handler.post(refreshQuoteTask);
		}
		this.releaseSeries();
	}
	
	/**
	 * Reached from handler message 1. Each QUOTE operand takes the new quote, and a VALUE operand
	 * opposite a QUOTE operand is shown that operand's result. A lower VALUE is fed only from a
	 * left QUOTE, not from an upper QUOTE.
	 */
	public void onQuoteUpdated(Quote2 cs) {
		ConditionOperandType leftType = this.leftOperand.getOperandType();
		ConditionOperandType upperType = this.upperOperand.getOperandType();
		ConditionOperandType lowerType = this.lowerOperand.getOperandType();
		
		if(ConditionOperandType.QUOTE == leftType) {
			// Left operand updated by asking the quote instance
			this.leftOperand.updateQuoteText(cs);
			
			if(ConditionOperandType.VALUE == upperType) {
				this.upperOperand.updateDisplayedValue(this.leftOperand.getResultValue());
			}
			
			if(ConditionOperandType.VALUE == lowerType) {
				this.lowerOperand.updateDisplayedValue(this.leftOperand.getResultValue());
			}
		}
		
		if(ConditionOperandType.QUOTE == upperType) {
			// Right operand updated by asking the quote instance
			this.upperOperand.updateQuoteText(cs);
			
			if(ConditionOperandType.VALUE == leftType) {
				this.leftOperand.updateDisplayedValue(this.upperOperand.getResultValue());
			}
		}
		
		if(ConditionOperandType.QUOTE == lowerType) {
			// Lower operand updated by asking the quote instance
			this.lowerOperand.updateQuoteText(cs);
		}
		
		updateSummaryText();
	}
	
	/*
	 * Posts the workspace request and opens the series the operands need.
	 */
	public void loadSeries() {
		// For each operand, a study index other than -1 builds a StudyAlert at the view's time
		// scale and registers it; otherwise a CHART operand asks for the time-scale chart. With a
		// left CHART and an upper CHART, requestChartData runs twice but opens one subscription,
		// because the second call finds the map entry. Studies, by contrast, are registered again
		// on every call, and each registration appends to the pending lists.
		if(this.quote == null) return;
		
		handler.post(loadWorkspaceTask);
		
		int leftStudyId = this.leftOperand.getStudyIndex();
		if (leftStudyId != -1) {
			SeriesDefinition info = appContext.getSubscriptions().get(leftStudyId);
			final StudyAlert studyAlert = new StudyAlert(
				timeScale, 
				this.leftOperand.getSelectedOutputIndex(),
				0, 0, null, 0.0, info
			);
			registerSeries(studyAlert);
		} else if (this.leftOperand.getOperandType() == ConditionOperandType.CHART) {
			requestChartData();
		}
		
		int upperStudyId = this.upperOperand.getStudyIndex();
		if (upperStudyId != -1) {
			SeriesDefinition info = appContext.getSubscriptions().get(upperStudyId);
			final StudyAlert studyAlert = new StudyAlert(
				timeScale, 
				this.upperOperand.getSelectedOutputIndex(),
				0, 0, null, 0.0, info
			);
			registerSeries(studyAlert);
		} else if (this.upperOperand.getOperandType() == ConditionOperandType.CHART) {
			requestChartData();
		}
		
		int lowerStudyId = this.lowerOperand.getStudyIndex();
		if (lowerStudyId != -1) {
			SeriesDefinition info = appContext.getSubscriptions().get(lowerStudyId);
			final StudyAlert studyAlert = new StudyAlert(
				timeScale, 
				this.lowerOperand.getSelectedOutputIndex(),
				0, 0, null, 0.0, info
			);
			registerSeries(studyAlert);
		} else if (this.lowerOperand.getOperandType() == ConditionOperandType.CHART) {
			requestChartData();
		}
	}
		
	/*
	 * Release the resources that were opened or retrieved from the 
	 * streaming process.
	 */
	public void releaseSeries() {
		// Closes study chains, then time-scale charts, then study series, then the operands. Each
		// close has its own try, so one failure does not skip the rest. Clearing the collections
		// lets later loadSeries and requestChartData calls start afresh. Without a quote nothing
		// is closed, not even the operands.
		if(this.quote == null) return;
		
		// Close the opened studies
		for(int i = 0; i < this.pendingCharts.size(); i++) {
			try {
				InterestSubscription instance = (InterestSubscription)this.pendingCharts.get(i);
				instance.close();
			} catch (Exception mde) {
				mde.printStackTrace();
			}
		}
		this.pendingCharts.clear();
		
		// Close the opened charts
		for(ChartInterest instance : (Collection<ChartInterest>) this.seriesByTimeScale.values()) {
			try {
				instance.close();
			} catch (Exception mde) {
				mde.printStackTrace();
			}
		}
		this.seriesByTimeScale.clear();
		
		// Close the opened series
		for(int i = 0; i < this.pendingSeries.size(); i++) {
			try {
				ChartInterest instance = (ChartInterest) this.pendingSeries.get(i);
				instance.close();
			} catch (Exception mde) {
				mde.printStackTrace();
			}
		}
		this.pendingSeries.clear();
		
		// Close the opened operands (return values)
		this.leftOperand.close2();
		this.upperOperand.close2();
		this.lowerOperand.close2();
		this.resultsByKey.clear();
	}
	
	/**
	 * The new time scale is stored before refreshData, so a chart request made there looks up and
	 * stores under the new key; an entry under the old key stays in the map. The lower operand's
	 * period changes only in range mode.
	 */
	public void setTimeScale(int timeScale) {
		this.timeScale = timeScale;
		if(this.quote != null) this.refreshData();
		this.leftOperand.setPeriod(timeScale);
		this.upperOperand.setPeriod(timeScale);
		if(rangeMode) this.lowerOperand.setPeriod(timeScale);
		updateSummaryText();
	}
	
	/**
	 * Builds the summary from the prefix, the left description, the operator text and the right
	 * side. For time scale 5, the prefix is the text for key "alert_timescale_5", then " [" plus
	 * the side plus "]: ". In range mode the bounds are written as "[upper, lower]". A QUOTE/VALUE
	 * pair in either order drops both the prefix and the colon. Every other pair needs a non-null
	 * priceSide.
	 */
	public final void updateSummaryText() {
		StringBuffer sb = new StringBuffer();
		if((this.leftOperand.getOperandType() == ConditionOperandType.QUOTE && this.upperOperand.getOperandType() == ConditionOperandType.VALUE) ||
				(this.leftOperand.getOperandType() == ConditionOperandType.VALUE && this.upperOperand.getOperandType() == ConditionOperandType.QUOTE)) {
			// Quote against value: no time scale prefix
		} else {
			sb.append(StudyServices.getStrings().getText("alert_timescale_" + this.timeScale));
			sb.append(" [" + this.priceSide.toString() + "]");
		}
		
		if((this.leftOperand.getOperandType() == ConditionOperandType.QUOTE && this.upperOperand.getOperandType() == ConditionOperandType.VALUE) ||
				(this.leftOperand.getOperandType() == ConditionOperandType.VALUE && this.upperOperand.getOperandType() == ConditionOperandType.QUOTE)) {
			// No colon
		} else {
			sb.append(": ");
		}
		RelationalOperator operator = AlertConditionUtils.getSelectedOperator(operatorSpinner);
		sb.append(this.leftOperand.getDescription(operator));
		// The operator shown is the spinner's item text, while the descriptions are given the
		// selected RelationalOperator.
		sb.append(" " + operatorSpinner.getSelectedItem().toString() + " ");
		
		if(!rangeMode) {
			sb.append(this.upperOperand.getDescription(operator));
		} else {
			sb.append("[" + this.upperOperand.getDescription(operator) + ", ");
			sb.append(this.lowerOperand.getDescription(operator) + "]");
		}
		
		summaryText.setText(sb.toString());
	}
	
	/**
	 * Rebinds the spinner with the list chosen by the flag. An index beyond the new list becomes
	 * -1; for example, index 8 against a list of 6 names. Unlike initViews, this uses CENTER
	 * alignment.
	 */
	public final void populateOperatorSpinner(boolean uniformQuoteVsValue) {
		String[] operators = AlertConditionUtils.operatorNames(uniformQuoteVsValue);
		
		if(this.selectedOperatorIndex >= operators.length) {
			this.selectedOperatorIndex = -1;
		}
		HoloSpinner.bindSpinner(this.activity, Arrays.asList(operators), operatorListener, operatorSpinner, this.selectedOperatorIndex, HoloSpinner.SpinnerAlignment.CENTER);
	}

	public void setPriceSide(AlertPriceSide side) {
		this.priceSide = side;
		updateSummaryText();
	}

	/**
	 * Attached to every operand as its change listener, so any edit inside an operand rebuilds the
	 * summary.
	 */
	public class RefreshCallback implements RefreshListener {
		@Override
		public void onRefresh() {
			updateSummaryText();
		}
	}
	
	public class ConditionKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			updateSummaryText();
			// Returning false leaves the key event unconsumed, so the view still handles it after
			// the summary is rebuilt.
			return false;
		}
	}
	
	/**
	 * Ignores selections until a touch on the view sets hasUserTouched, which then stays true;
	 * selections made while the operands are built or restored therefore load no defaults. After a
	 * touch, a left operand of type STUDY reloads study defaults, and any change recolours the
	 * bounds.
	 */
	public class OperandSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
		public boolean hasUserTouched = false;
		public ConditionOperandViewType viewType;
		
		public OperandSelectionListener(ConditionOperandViewType viewType) {
			this.viewType = viewType;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if(this.hasUserTouched) {
				if(this.viewType == ConditionOperandViewType.LEFT) {
					ConditionOperandType left = leftOperand.getOperandType();
					
					if(ConditionOperandType.STUDY == left) {
						loadStudyValues();
					}
				}
				
				updateOperandColors(this.viewType);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			this.hasUserTouched = true;
			// Returning false lets the touch continue to the spinner, so the selection still
			// happens.
			return false;
		}
	}
	
	/**
	 * Reacts to operator changes by showing or hiding the lower bound, applying study defaults
	 * after a user touch, rebuilding the summary and passing the operator to all three operands.
	 */
	public class OperatorSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

		public boolean hasUserTouched = false;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes the full enum array directly, so spinner position N must be the enum
			// constant at ordinal N.
			RelationalOperator operator = operators[pos];
			
			// The four channel operators show the lower bound and every other operator hides it;
			// in each case, defaults from the study repository are applied only once the user has
			// touched the spinner.
			if(operator == RelationalOperator.ENTERING_CHANNEL) {
				showLowerRange();
				
				if(this.hasUserTouched) applyValuesForOperator(operator);
			} else if(operator == RelationalOperator.EXITING_CHANNEL) {
				showLowerRange();
				
				if(this.hasUserTouched) applyValuesForOperator(operator);
			} else if(operator == RelationalOperator.INSIDE_CHANNEL) {
				showLowerRange();
				
				if(this.hasUserTouched) applyValuesForOperator(operator);
			} else if(operator == RelationalOperator.OUTSIDE_CHANNEL) {
				showLowerRange();
				
				if(this.hasUserTouched) applyValuesForOperator(operator);
			} else {
				hideLowerRange();
				
				if(this.hasUserTouched) applyValuesForOperator(operator);
			}
			
			// The summary is rebuilt after the visibility change because it reads rangeMode to
			// choose between one right side and a bracketed pair.
			updateSummaryText();
			
			leftOperand.setOperator(operator);
			upperOperand.setOperator(operator);
			lowerOperand.setOperator(operator);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			this.hasUserTouched = true;
			return false;
		}
	}
	
	public void setConditionListener(ConditionOperandListener listener) {
		this.conditionListener = listener;
	}
	
	/**
	 * A QUOTE left side clears the upper operand, a VALUE left side switches it to quote mode, and
	 * any other left type leaves it unchanged.
	 */
	public final void resetUpperOperand() {
		ConditionOperandType left = leftOperand.getOperandType();
		if(ConditionOperandType.QUOTE == left) {
			// Left side is QUOTE
			upperOperand.setFunctionValue(null);
		} else if(ConditionOperandType.VALUE == left) {
			// Left side is VALUE
			upperOperand.showQuoteMode();
		}
	}
	
	/**
	 * All three types are read before anything changes. For a left change, the operator list is
	 * expanded for QUOTE, VALUE or FUNCTION and compact otherwise; a STUDY left side loads study
	 * defaults, while any other type resets the upper side.
	 */
	@Override
	public void onOperandChanged(ConditionOperandType operand, ConditionOperandViewType operandVwType) {
		ConditionOperandType left = this.leftOperand.getOperandType();
		ConditionOperandType upper = this.upperOperand.getOperandType();
		ConditionOperandType lower = this.lowerOperand.getOperandType();
		
		if(operandVwType == ConditionOperandViewType.LEFT) {
			if(ConditionOperandType.QUOTE == left || ConditionOperandType.VALUE == left || ConditionOperandType.FUNCTION == left) {
				populateOperatorSpinner(true);
			} else {
				populateOperatorSpinner(false);
			}
			
			if(ConditionOperandType.STUDY == left) {
				loadStudyValues();
			} else {
				resetUpperOperand();
			}
		}
		
		this.updateOperandColors(operandVwType);
		
		// Set the type
		this.leftOperand.setOperandType(upper);
		// Together with the line above, each operand is handed the other side's earlier type: left
		// gets upper's old type, and upper and lower get left's old type. For example, left QUOTE
		// with upper VALUE hands VALUE to left and QUOTE to upper and lower.
		this.upperOperand.setOperandType(left);
		this.lowerOperand.setOperandType(left);
		
		// Data is refreshed before the change is forwarded; conditionListener must already be set,
		// since it is called without a check.
		if(this.quote != null) this.refreshData();
		
		// Send the event to any listeners
		this.conditionListener.onOperandChanged(operand, operandVwType);
	
		// Using the types read at entry, each STUDY operand gets back a result stored earlier in
		// resultsByKey under its study name, if one exists.
		if(left == ConditionOperandType.STUDY) {
			InterestSubscription study = (InterestSubscription) this.resultsByKey.get(this.leftOperand.getStudyName());
			if(study != null) {
				this.leftOperand.setSelectedStudy(study);
			}
		}
		if(upper == ConditionOperandType.STUDY) {
			InterestSubscription study = (InterestSubscription) this.resultsByKey.get(this.upperOperand.getStudyName());
			if(study != null) {
				this.upperOperand.setSelectedStudy(study);
			}
		}
		if(lower == ConditionOperandType.STUDY) {
			InterestSubscription study = (InterestSubscription) this.resultsByKey.get(this.lowerOperand.getStudyName());
			if(study != null) {
				this.lowerOperand.setSelectedStudy(study);
			}
		}
		
		updateSummaryText();
	}
	
	/**
	 * The type string picks the effect: "level" puts the operand's value into the upper operand,
	 * and "price" switches the upper operand to a chart selection. "series" copies a value from
	 * the left study's last result, and any other type changes nothing. The code argument is used
	 * only when the study outputs are restored.
	 */
	public final void applyLevelOrSeries(String code, OperandDto operand, String type) {
        if("level".equals(type)) {
        	this.upperOperand.setFunctionValue(operand.getValue());
    	} else if("price".equals(type)) {
    		this.upperOperand.onChartSelected();
    	} else if("series".equals(type)) {
    		StudyItem r = this.leftOperand.getLastResult();
    		// The operand's value is the key into the left result's extras: with extras holding
    		// "signal" mapped to 1.5 and value "signal", the upper operand gets "1.5". The stored
    		// extra must be a Double. Without a matching extra, the upper operand rebuilds the
    		// study from the left operand's outputs and indexes.
    		if(r != null && r.getExtras().get(operand.getValue()) != null) {
    			this.upperOperand.setFunctionValue(Double.toString((Double)r.getExtras().get(operand.getValue())));
    		} else {
	    		HashMap temp = this.leftOperand.getStudyOutputs();
	    		HashMap indexes = this.leftOperand.getOutputIndexes();
	            int studyIndex = this.leftOperand.getStudyIndex();
	    		this.upperOperand.restoreStudy(temp, indexes, code, operand.getValue(), studyIndex);
    		}
    	}
	}
	
	/**
	 * Skipped when editing an existing condition. Takes only the first operator entry for the left
	 * study's selected output, selects that operator, then fills the upper operand from its
	 * operand. If no study is found nothing happens; if there is no output config the upper
	 * operand is cleared; an empty operator list changes nothing.
	 */
	public final void loadStudyValues() {
		if(this.complexCondition != null) return;
		
		String code = this.leftOperand.getStudyCode();
        AlertDefaultDto study = this.studyRepository.findChild(code);
        if(study != null) {
        	SeriesConfig outputs = study.findSeries(this.leftOperand.getSelectedOutput());
        	if(outputs != null) {
        		List operators = outputs.getOperators();
                if(operators != null && !operators.isEmpty()) {
                	OperatorDto conditional = (OperatorDto)operators.get(0);
                	RelationalOperator operator = RelationalOperator.fromValue(conditional.getValue());
                	// Changing the spinner selection reaches OperatorSelectionListener, which
                	// after a user touch also applies the values for that operator.
                	setOperatorSelection(operator);
                	
                	OperandDto operand = conditional.getOperand();
                	String type = operand.getType();
                	
                	this.applyLevelOrSeries(code, operand, type);
                }
        	} else {
        		this.upperOperand.setFunctionValue(null);
            }
        }
	}
	
	/**
	 * Unlike loadStudyValues, this also runs for an edited condition, and it returns early only
	 * when the left operand has no study code. Every entry matching the operator is applied in
	 * list order, so the last match decides the upper operand. With no match, the upper operand
	 * and, in range mode, the lower operand are cleared. A missing study or output config leaves
	 * the operands unchanged.
	 */
	public final void applyValuesForOperator(RelationalOperator operator) {
		String code = this.leftOperand.getStudyCode();
        if(code == null) return;
        
        AlertDefaultDto study = this.studyRepository.findChild(code);
        if(study != null) {
        	SeriesConfig outputs = study.findSeries(this.leftOperand.getSelectedOutput());
        	if(outputs != null) {
        		List operators = outputs.getOperators();
        		if(operators != null && !operators.isEmpty()) {
        			boolean matched = false;
        			for(int i = 0; i < operators.size(); i++) {
        				OperatorDto conditional = (OperatorDto)operators.get(i);
        				RelationalOperator testOperator = RelationalOperator.fromValue(conditional.getValue());
        				
        				if(testOperator == operator) {
        					OperandDto operand = conditional.getOperand();
        	            	String type = operand.getType();
        	            	
        	            	this.applyLevelOrSeries(code, operand, type);
        	            	matched = true;
        				}
        			}
        			
                	if(!matched) {
                    	// Reset the upper and lower bounds
                		this.upperOperand.setFunctionValue(null);
                		if(this.rangeMode) {
                			this.lowerOperand.setFunctionValue(null);
                		}
                	}
                }
        	}
        }
	}
	
	/**
	 * A one-element list with the workspace copy built from the quote and the global study state;
	 * loadWorkspaceTask sends it with each workspace request.
	 */
	public final List getSeriesList() {
		final List list = new ArrayList(1);
		
		StudyEngine globalState = appContext.getGlobalState();
		list.add(AppUtils.cloneWorkspaceWith(this.quote, globalState));
		
		return list;
	}
	
	/**
	 * Only points the view and its operands at the new quote; the handler and runnables exist only
	 * if initViews had a quote.
	 */
	public void setQuote(Quote2 quote) {
		this.quote = quote;
		this.leftOperand.setDataSource(quote);
		this.upperOperand.setDataSource(quote);
		this.lowerOperand.setDataSource(quote);
	}
	
	public final void setOperatorSelection(RelationalOperator operator) {
		// The index is looked up in the spinner's current entries, which may be the compact or the
		// expanded list.
		this.selectedOperatorIndex = AlertConditionUtils.indexOfOperator(operator, operatorSpinner);
		// Setting the selection with animation lets the spinner report the change to
		// OperatorSelectionListener when the position differs.
		operatorSpinner.setSelection(this.selectedOperatorIndex, true);
	}
	
	public void showLowerRange() {
		this.lowerContainer.setVisibility(View.VISIBLE);
		// A new condition starts with an empty lower bound, while an edited condition keeps the
		// bound its operand read from it.
		if(this.complexCondition == null) this.lowerOperand.setFunctionValue(null);
		rangeMode = true;
	}
	
	public void hideLowerRange() {
		this.lowerContainer.setVisibility(View.GONE);
		rangeMode = false;
	}

	/**
	 * The rebuild, after-increase and after-update callbacks all go to refreshChartData; the
	 * not-available and before-increase callbacks do nothing.
	 */
	@Override
	public void onChartDataRebuild(ChartInterest result) {
	        ChartData chart = result.getChartData();
	        refreshChartData(chart);
	}
	
	@Override
	public void onChartDataNotAvailable(ChartInterest result) {
	}
	
	@Override
	public void afterChartDataIncreased(ChartInterest result) {
        ChartData chart = result.getChartData();
        
        refreshChartData(chart);
	}
	
	@Override
	public void beforeChartDataIncreased(ChartInterest result) {
	}
	
	@Override
	public void afterChartDataUpdated(ChartInterest result) {
		ChartData chart = result.getChartData();
        refreshChartData(chart);
	}
	
	/**
	 * Does for CHART operands what onQuoteUpdated does for QUOTE operands: each CHART operand
	 * reads its bar value, and a VALUE operand opposite one is shown its result. A lower VALUE is
	 * fed only from a left CHART.
	 */
	public final void refreshChartData(ChartData chart) {
		ConditionOperandType left = this.leftOperand.getOperandType();
		ConditionOperandType upper = this.upperOperand.getOperandType();
		ConditionOperandType lower = this.lowerOperand.getOperandType();
		
		if(ConditionOperandType.CHART == left) {
			// Left operand updated by parsing the chart data outputs
			this.leftOperand.showBarValue(chart);
			
			if(ConditionOperandType.VALUE == upper) {
				this.upperOperand.updateDisplayedValue(this.leftOperand.getResultValue());
			}
			
			if(ConditionOperandType.VALUE == lower) {
				this.lowerOperand.updateDisplayedValue(this.leftOperand.getResultValue());
			}
		}
		
		if(ConditionOperandType.CHART == upper) {
			// Right operand updated by parsing the chart data outputs
			this.upperOperand.showBarValue(chart);
			
			if(ConditionOperandType.VALUE == left) {
				this.leftOperand.updateDisplayedValue(this.upperOperand.getResultValue());
			}
		}
		
		if(ConditionOperandType.CHART == lower) {
			// Lower operand updated by parsing the chart data outputs
			this.lowerOperand.showBarValue(chart);
		}
		
		// The summary change goes through runOnUiThread, so the TextView is updated on the UI
		// thread whichever thread delivers the chart callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSummaryText();
			}
		});
	}
	
	/**
	 * Added, removed and errored studies are all handled the same way, by storing the result and
	 * passing it to the operands.
	 */
	@Override
	public void onStudyAdded(InterestSubscription data) {
        onStudyRemoved(data);
	}
	
	@Override
	public void onStudyUpdated(InterestSubscription data) {
	}
	
	/**
	 * The key is built from the study chain of the result's market, and a later result replaces an
	 * earlier one under the same key. The operands are matched by study name in the order lower,
	 * left, upper, so one study can feed several operands; a matched left or upper study also
	 * updates an opposite VALUE operand.
	 */
	@Override
	public void onStudyRemoved(InterestSubscription data) {
        // Stores the study result under its key and passes it to the operands using it
		String key = StudyUtils.buildStudyChain(data.getMarket()).getKey();		
		ConditionOperandType left = this.leftOperand.getOperandType();
		ConditionOperandType upper = this.upperOperand.getOperandType();
		ConditionOperandType lower = this.lowerOperand.getOperandType();
		
		this.resultsByKey.put(key, data);
		
		if(key.equals(this.lowerOperand.getStudyName())) {
			this.lowerOperand.setSelectedStudy(data);
		}
		
		// Posted to the UI thread before the left and upper operands take the result, so the
		// summary may be rebuilt before those operands are updated.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSummaryText();
			}
		});
		
		if(key.equals(this.leftOperand.getStudyName())) {
			// Update the left operand
			this.leftOperand.setSelectedStudy(data);
			
			if(ConditionOperandType.VALUE == upper) {
				// Upper operand will reflect values from the left
				this.upperOperand.updateDisplayedValue(this.leftOperand.getResultValue());
			}
			
			if(ConditionOperandType.VALUE == lower) {
				// Lower operand will reflect values from the left
				this.lowerOperand.updateDisplayedValue(this.leftOperand.getResultValue());
			}
		}
		
		if(key.equals(this.upperOperand.getStudyName())) {
			this.upperOperand.setSelectedStudy(data);
			if(ConditionOperandType.VALUE == left) {
				this.leftOperand.updateDisplayedValue(this.upperOperand.getResultValue());
			}
		}
	}
	
	@Override
	public void onStudyError(InterestSubscription data)
	{
        onStudyRemoved(data);
	}
	
	/**
	 * Acts only in range mode and only for a change on the UPPER or LOWER view; a change on the
	 * left leaves the colours as they are. When both bounds are QUOTE or both are CHART and they
	 * show the same selected item, both use the accent colour; otherwise both return to the text
	 * colour. getSelectedItem must be non-null for both bounds in those two cases.
	 */
	public void updateOperandColors(ConditionOperandViewType view) {
		ConditionOperandType leftType = leftOperand.getOperandType();
		ConditionOperandType upperType = upperOperand.getOperandType();
		ConditionOperandType lowerType = lowerOperand.getOperandType();
		
		if(this.rangeMode && (view == ConditionOperandViewType.UPPER || view == ConditionOperandViewType.LOWER)) {
			if(ConditionOperandType.QUOTE == upperType && ConditionOperandType.QUOTE == lowerType) {
				String upperSelected = upperOperand.getSelectedItem();
				String lowerSelected = lowerOperand.getSelectedItem();
				if(upperSelected.equals(lowerSelected)) {
					// Same selection on both bounds: accent color
					upperOperand.setValueColor(ThemeManager.getTheme().getAccentColor());
					lowerOperand.setValueColor(ThemeManager.getTheme().getAccentColor());
				} else {
					// Default text color
					upperOperand.setValueColor(ThemeManager.getTheme().getTextColor());
					lowerOperand.setValueColor(ThemeManager.getTheme().getTextColor());
				}
			} else if(ConditionOperandType.CHART == upperType && ConditionOperandType.CHART == lowerType) {
				String upperSelected = upperOperand.getSelectedItem();
				String lowerSelected = lowerOperand.getSelectedItem();
				if(upperSelected.equals(lowerSelected)) {
					// Same selection on both bounds: accent color
					upperOperand.setValueColor(ThemeManager.getTheme().getAccentColor());
					lowerOperand.setValueColor(ThemeManager.getTheme().getAccentColor());
				} else {
					// Default text color
					upperOperand.setValueColor(ThemeManager.getTheme().getTextColor());
					lowerOperand.setValueColor(ThemeManager.getTheme().getTextColor());
				}
			} else {
				// Default text color
				upperOperand.setValueColor(ThemeManager.getTheme().getTextColor());
				lowerOperand.setValueColor(ThemeManager.getTheme().getTextColor());
			}
		}
	}
	
	public final void refreshData() {
		ConditionOperandType left = this.leftOperand.getOperandType();
		ConditionOperandType upper = this.upperOperand.getOperandType();
		ConditionOperandType lower = this.lowerOperand.getOperandType();
		
		// The time-scale chart is requested only when no operand is STUDY and at least one is
		// CHART; study operands get their series through registerSeries instead.
		if(left != ConditionOperandType.STUDY && upper != ConditionOperandType.STUDY && lower != ConditionOperandType.STUDY) {
			if(left == ConditionOperandType.CHART || upper == ConditionOperandType.CHART || lower == ConditionOperandType.CHART) {
				// Chart operands need the chart subscription
				requestChartData();
			}
		}
		
		// The workspace task is posted on every call, so the handler must already exist, which
		// holds only when initViews had a quote.
		handler.post(loadWorkspaceTask);
	}
}
