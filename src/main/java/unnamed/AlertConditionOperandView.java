/*
 * Builds and drives one operand editor of an alert condition: a type button, an item spinner, a
 * value field, two bar-index gauges, an offset field with an offset-type spinner, a result label
 * and a panel for function settings, all found in one inflated layout that is added to the parent
 * at the end of construction. The text on the type button is the shared state that decides the
 * operand kind, so mode switches set that text before notifying listeners and recomputing
 * visibility. An existing condition part, when given, is applied to the widgets and marks the
 * operand as user-modified. Studies and chart series opened for live previews are kept in two
 * lists that close2 closes. Live values arrive through updateDisplayedValue, showStudyValue and
 * showBarValue, which post their text changes to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.alert.object.OffsetType;
import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertHelper;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;
import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.StrokeButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Condition Settings View
 */
public class AlertConditionOperandView {
    
    /** Data source */
    public Quote2 dataSource;
    
    /** Activity */
    public Activity activity; 
    
    /** Relational operator */
    public RelationalOperator operator; 
    
    /** Item spinner */
    public HoloSpinner itemSpinner;
    
    /** Quote field codes */
    public LinkedHashMap quoteCodes;
    
    /** Lower gauge */
    public GradusView lowerGauge; 
    
    /** Upper gauge */
    public GradusView upperGauge; 
    
    /** Operand type button */
    public StrokeButton typeButton;
    
    /** Lower gauge label */
    public TextView lowerLabel; 
    
    /** Lower gauge help icon */
    public ImageView lowerHelp;
    
    /** Upper gauge label */
    public TextView upperLabel; 
    
    /** Inflater */
    public LayoutInflater inflater;
    
    /** Root view */
    public View rootView;
    
    /** The parent layout group */
    public ViewGroup parent;

    /** Study help icon */
    public ImageView studyHelp;
    
    /** The function panel container */
    public FrameLayout container; 

    /** Selected index */
    public Integer selectedIndex;
    
    /** User edited flag */
    public boolean userEdited = false; 
    
    /** Text edited */
    public boolean textEdited = false;
    
    /** Offset label */
    public TextView offsetLabel;
    
    /** Offset */
    public HoloEditText offsetInput;

    /** Offset type spinner **/
    public HoloSpinner offsetSpinner;
    
    /** Value input */
    public HoloEditText valueInput;
    
    /** Result TextView */
    public TextView resultText;
    
    /** Quote label */
    public String quoteLabel;
    
    /** Chart label */
    public String chartLabel;
    
    /** Value label */
    public String valueLabel;
    
    /** Field codes **/
    public LinkedHashMap fieldCodes;

    /** Study outputs */
    public HashMap studyOutputs;
    
    /** Study output indexes */
    public HashMap outputIndexes; 
    
    /** Study code */
    public String studyCode;
    
    /** Selected study output index */
    public int studyOutputIndex;
    
    /** Chart settings **/
    public StudyListener chartSettings;

    /** Selected study */
    public InterestSubscription selectedStudy;

    /** Study index */
    public int studyIndex = -1; 
    
    /** Period **/
    public int period;
    
    /** Series type **/
    public ChartOutputSeriesType seriesType;
    
    /** Session **/
    public BaseTradingSession session;
    
    /** Indicator view **/
    public IndicatorSettingsPanel functionView;
    
    /** Listener **/
    public RefreshListener changeListener;

    /** The condition operand listener **/
    public ConditionOperandListener operandListener;
    
    /** Value change listener */
    public GradusView.ValueListener valueChangeListener;

    /** Opened studies **/
    public List openStudies = new ArrayList<>(); 
    
    /** Opened chart series **/
    public List openSeries = new ArrayList<>();
    
    /** Offset help icon */
    public ImageView valueHelp;
    
    /** Complex part **/
    public ComplexConditionPart complexPart; 

    /** Operand view type **/
    public ConditionOperandViewType viewType;
    
    /** Operand type **/
    public ConditionOperandType operandType;
    
    /** Spinner listener **/
    public AlertConditionView.OperandSelectionListener spinnerListener; 
    
    /** Offset type **/
    public OffsetType offsetType;

    /** The last given result **/
    public ConditionNode lastResult; 

    /**
     * Constructor
     *
     * @param activity The activity
     * @param parent A ViewGroup
     * @param definition A Condition
     */
    public AlertConditionOperandView(final Activity activity, ViewGroup parent, Quote2 dataSource, 
    		int period, final IndicatorDefinition definition, ConditionOperandViewType viewType, final Integer studyIndex, 
    		AlertConditionView.OperandSelectionListener spinnerListener, final ChartOutputSeriesType seriesType) { 
        // The fields set here are read by initViews, which runs last in the constructor, so they
        // must be assigned before it; dataSource may be null, in which case later code falls back
        // to fixed defaults or skips live values.
        this.activity = activity;
        this.parent = parent; 
        this.dataSource = dataSource;
        this.period = period;
        this.viewType = viewType;
        this.spinnerListener = spinnerListener;
        
        //support for when we passed a complex condition for editing
        if (definition instanceof ComplexConditionPart) { 
        	// Only a ComplexConditionPart is kept; any other definition leaves complexPart null,
        	// so initViews restores nothing and isUserModified depends on userEdited alone.
        	this.complexPart = (ComplexConditionPart) definition; 
        	
        	// studyIndex keeps its default of -1 unless an index comes with a complex part;
        	// getStudyIndex and getStudyName treat both -1 and 0 as no study.
        	if (studyIndex != null) { 
        		this.studyIndex = studyIndex; 
        	}
        }
        
        // The activity must be a BaseActivity, otherwise this cast throws ClassCastException; the
        // session is used later to register studies and look up their names.
        this.session = ((BaseActivity) activity).getAppInstance().getCurrentSession();
        
        // These three labels are the texts getOperandType compares against the type button, so
        // they must exist before initViews writes quoteLabel onto the button; the chart label
        // carries the (OHLC) suffix, which keeps it distinct from the chart (HA) label shown for
        // Heikin Ashi studies.
        this.quoteLabel = AbstractBaseApplication.appContext.getString(StringRes.quote);
        this.chartLabel = AbstractBaseApplication.appContext.getString(StringRes.chart) + "(OHLC)";
        this.valueLabel = AbstractBaseApplication.appContext.getString(StringRes.value);
        
        this.seriesType = seriesType;
        
        // Inflates and wires all widgets, restores any given condition, then attaches the root
        // view to the parent.
        initViews(); 
    }
    
    /**
     * Update view visibility
     *
     */
    public final void updateVisibility() { 
    	// The operand kind is derived from the type button text on every call rather than taken
    	// from the operandType field.
    	ConditionOperandType operandType = getOperandType(); 
    	
    	// First pass: value and function operands have no offset or gauges, and every other kind
    	// shows the offset row; the operator pass below can still override this.
    	if (operandType == ConditionOperandType.VALUE || operandType == ConditionOperandType.FUNCTION) { 
    		offsetInput.setVisibility(View.GONE);
    		offsetLabel.setVisibility(View.GONE);
    		offsetSpinner.setVisibility(View.GONE);
			valueHelp.setVisibility(View.GONE);
			lowerLabel.setVisibility(View.GONE); 
			lowerGauge.setVisibility(View.GONE);
			lowerHelp.setVisibility(View.GONE);
			upperLabel.setVisibility(View.GONE); 
			upperGauge.setVisibility(View.GONE);		
    	} else { 
    		offsetInput.setVisibility(View.VISIBLE);
			valueHelp.setVisibility(View.VISIBLE);
			offsetLabel.setVisibility(View.VISIBLE);
    		offsetSpinner.setVisibility(View.VISIBLE);
    	}
    	
    	// Second pass by operator: a comparison operator shows gauges and offset only for chart
    	// and study operands and leaves quote operands as the first pass set them; any other
    	// operator, including a null one, hides gauges and offset for every kind. Example: a quote
    	// operand with CROSSOVER ends with the offset row hidden, while with GREATER it keeps the
    	// offset row and shows no gauges.
    	if (operator == RelationalOperator.GREATER || 
    			operator == RelationalOperator.GREATER_EQUALS || 
    			operator == RelationalOperator.LOWER || 
    			operator == RelationalOperator.LOWER_EQUALS) { 
    		
    		//ranges only apply to chart and study operands
    		if (operandType != ConditionOperandType.VALUE && 
    				operandType != ConditionOperandType.QUOTE &&
    				operandType != ConditionOperandType.FUNCTION) {
                lowerGauge.setVisibility(View.VISIBLE); 
                lowerHelp.setVisibility(View.VISIBLE);
                lowerLabel.setVisibility(View.VISIBLE);
            	upperGauge.setVisibility(View.VISIBLE); 
            	upperLabel.setVisibility(View.VISIBLE); 
            	offsetInput.setVisibility(View.VISIBLE);
            	valueHelp.setVisibility(View.VISIBLE);
            	offsetLabel.setVisibility(View.VISIBLE);
            	offsetSpinner.setVisibility(View.VISIBLE);
    		}
		} else { 
    		lowerGauge.setVisibility(View.GONE); 
    		lowerHelp.setVisibility(View.GONE);
    		lowerLabel.setVisibility(View.GONE); 
    		upperGauge.setVisibility(View.GONE); 
    		upperLabel.setVisibility(View.GONE); 
    		offsetInput.setVisibility(View.GONE);
    		offsetLabel.setVisibility(View.GONE);
    		offsetSpinner.setVisibility(View.GONE);
    		valueHelp.setVisibility(View.GONE);
    	}
    	
    	// Only chart and study operands have a result label tied to the gauges, so only they
    	// recompute its visibility here.
    	if (operandType == ConditionOperandType.CHART ||
    			operandType == ConditionOperandType.STUDY) { 
    		updateResultVisibility();
    	}
	}
    
    /**
     * Update display
     *
     * @param value A String
     */
    public void updateDisplayedValue(final String value) { 
    	// Blank text and the literal N/A are ignored; this check runs on the caller thread, while
    	// parsing and the widget update are posted to the UI thread.
    	if (!StringUtils3.isBlank(value) && !value.equals("N/A")) { 
	        	activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			    		// A fresh operand gets a suggested value one pip away from the live rate;
			    		// an operand already edited by the user or loaded from an existing
			    		// condition goes to the else branch instead.
			    		if (!isUserModified() && (dataSource != null)) {
			    			//shift the rate by one pip so the condition is not met right away
				    		double rate = Double.parseDouble(value); 
				    		int pips = -1; 
				    			
			    			pips = dataSource.getBasicQuote().getAllDecimals(); 

			    			if (pips < 0) { 
			    				pips = 3; 
			    			}
			    			
			    			pips--;

				    		// The pip is 10 to the power of minus (decimals - 1). Example: 5
				    		// decimals give pips 4 and a pip of 0.0001, so rate 1.23456 with
				    		// GREATER becomes 1.23466 and with LOWER 1.23446; a negative decimal
				    		// count is replaced by 3, giving a pip of 0.01.
				    		Double pip = Math.pow(10, -pips); 
				    				    						
				    		//gte and gt: add one pip
							if (operator == RelationalOperator.GREATER || operator == RelationalOperator.GREATER_EQUALS) { 
					    		String numberText = AlertConditionUtils.formatValue(dataSource, rate+pip);
					    		valueInput.setText(numberText);
							} else 
							//lte and lt: subtract one pip
							if (operator == RelationalOperator.LOWER || operator == RelationalOperator.LOWER_EQUALS) { 
					    		String numberText = AlertConditionUtils.formatValue(dataSource, rate-pip);
					    		valueInput.setText(numberText);
							} else 
							//crossing: add one pip
							if (operator == RelationalOperator.CROSSDOWN || operator == RelationalOperator.CROSSOVER || operator == RelationalOperator.CROSSUP){
					    		String numberText = AlertConditionUtils.formatValue(dataSource, rate+pip);
					    		valueInput.setText(numberText);
							} else
							//handle channel cases
							if (operator == RelationalOperator.ENTERING_CHANNEL || operator == RelationalOperator.EXITING_CHANNEL  || operator == RelationalOperator.OUTSIDE_CHANNEL|| operator == RelationalOperator.INSIDE_CHANNEL){
					    		// In a channel the lower bound is set one pip above the rate and
					    		// the upper bound one pip below it; the LEFT slot and any operator
					    		// not listed above leave the field unchanged.
					    		if (viewType == ConditionOperandViewType.LOWER) { 
							    		String numberText = AlertConditionUtils.formatValue(dataSource, rate+pip);
							    		valueInput.setText(numberText);
					    		} else 
					    		if (viewType == ConditionOperandViewType.UPPER) {
						    		String numberText = AlertConditionUtils.formatValue(dataSource, rate-pip);
						    		valueInput.setText(numberText);
					    		}
							} 			
						} else { 
							//user modified value, only fill in the existing level once
							if (!textEdited) { 
								// The level stored in the loaded condition is copied in once;
								// textEdited is set only after a successful copy, so a null side
								// value lets a later call try again, and the text comparison
								// avoids rewriting an identical value.
								String text = getSideValue();
								
								if ((text != null) && !valueInput.getText().toString().equals(text)) { 
						    		valueInput.setText(text);
						    		textEdited = true; 
								}
							}
						}
					}				
				});
			}
    	}
    
    /**
     * Append offset text
     *
     */
    public final void appendOffset(StringBuffer buffer) { 
    	// Offset text is written only while the offset field is visible, so descriptions for value
    	// and function operands, or for non-comparison operators, carry no offset.
    	if (offsetInput.getVisibility() == View.VISIBLE) {
	    	//finally append offset by field so user know how data source value is used 
	    	String offsetText = offsetInput.getText().toString();
	    	
	    	if (!StringUtils3.isBlank(offsetText)) { 
	    		try {
		    		// A zero offset adds nothing and unparsable text is silently skipped. Example:
		    		// 1.5 with PERCENT appends the offsetBy label, a space and 1.5%, then a
		    		// trailing space; with PIPS the pips label follows after a space instead, and
		    		// VALUE adds no unit.
		    		double offset = Double.parseDouble(offsetText);
		    		final String off = AbstractBaseApplication.appContext.getString(StringRes.offsetBy);
		    		
		    		if (offset != 0) { 
			    		buffer.append(off + " " + offset);
			    		
			    		if (offsetType == OffsetType.PIPS) { 
			    			buffer.append(" "); 
			    			buffer.append(AbstractBaseApplication.appContext.getString(StringRes.pips));
			    		} else 
			    		if (offsetType == OffsetType.PERCENT) { 
			    			buffer.append("%");
			    		}
			    		
			    		buffer.append(" ");
		    		}
		    	} catch (NumberFormatException e) {
		    	}		
	    	}
    	}
	}
    
    /**
     * Populate the offset type spinner
     *
     * @param offsetType The offset type to select
     */
    public final void populateOffsetSpinner(OffsetType offsetType) {     	
    	List offsets;
    	List offsetText;

    	//for quotes we allow more
    	if (getOperandType() == ConditionOperandType.QUOTE) {
    		offsets = Arrays.asList(OffsetType.allTypes);
    		offsetText = AlertHelper.offsetTypesToStrings(OffsetType.allTypes);
    	} else { 
    		offsets = Arrays.asList(OffsetType.valueAndPercent);
    		offsetText = AlertHelper.offsetTypesToStrings(OffsetType.valueAndPercent);
    	}
    	
    	// Locates the requested type in the list for this operand kind so it can be preselected.
    	int index = AlertConditionUtils.indexOfOffsetType(offsetSpinner, offsets, offsetType);

    	final List finalOffsetList = offsets; 
    	// The given type is stored at once so getters and descriptions see it before any spinner
    	// callback; the selection listener then replaces it whenever the user picks another entry.
    	this.offsetType = offsetType;
    	AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView parent, View view, int pos, long id) {
				AlertConditionOperandView.this.offsetType = (OffsetType) finalOffsetList.get(pos);
				
				//refresh whatever is listening 
				if (changeListener != null) { 
					changeListener.onRefresh();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView parent) {	
			}
			
		};
		
		// The spinner is rebound on every call with a new listener, and listeners are refreshed
		// afterwards because the available types may have changed with the operand kind.
		HoloSpinner.bindSpinner(activity, offsetText, listener, offsetSpinner, index, HoloSpinner.SpinnerAlignment.RIGHT);
		
		//refresh whatever is listening 
		if (changeListener != null) { 
			changeListener.onRefresh();
		}
	}
    
    /**
     * Show item spinner
     *
     */
    public final void showItemSpinner() { 
    	// Switches to list mode: the item spinner replaces the function panel and the value field;
    	// the result label is shown only when both gauges hold the same bar, since a range has no
    	// single value to display.
    	itemSpinner.setVisibility(View.VISIBLE);
    	
    	if (lowerGauge.getValue() == upperGauge.getValue()) { 
    		resultText.setVisibility(View.VISIBLE);
    	}
    	    	
    	container.setVisibility(View.GONE);
    	studyHelp.setVisibility(View.GONE);
    	valueInput.setVisibility(View.GONE);
    }
    
    /**
     * Set the spinner items
     *
     * @param items The items
     */
    public final void setItems(String[] items) {
    	
    	// Items are bound without a preselection and the remembered selectedIndex, when present,
    	// is reapplied; onStudySelected resets it to 0 first when a new list is too short for it.
    	HoloSpinner.bindSpinner(activity, Arrays.asList(items), spinnerListener, itemSpinner, -1, HoloSpinner.SpinnerAlignment.RIGHT);		
    	
    	if (selectedIndex != null) { 
    		itemSpinner.setSelection(selectedIndex.intValue());
    	}
    }

	/**
     * Update the data source
     *
     * @param dataSource A {@link Quote2}
     */
	public void setDataSource(Quote2 dataSource) {
    	// Only the reference changes; widgets already filled from the previous source are not
    	// refreshed here.
    	this.dataSource = dataSource;
	}
    
    /**
     * Set result text
     *
     * @param result A String
     */
    public final void setResultText(String result) { 
    	resultText.setText(result); 
	}
    
    /**
     * Set the value color
     *
     * @param color The color
     */
    public void setValueColor(int color) { 
    	resultText.setTextColor(color);
    }

	/**
     * Show study value
     * 
     * @param key A String
     */
    public void showStudyValue(String key) { 
    	// Reads the output at the bar index given by the lower gauge from selectedStudy, which
    	// must be set beforehand; when that output is missing nothing is shown. The result is
    	// framed in brackets, which getResultValue strips again.
    	final String text = getOutputValue(selectedStudy, key);
    	
    	if (text != null) {
    		activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {	
					setResultText("[" + text + "]");
				}
			});
    	}
	}

    /**
     * Show value input
     *
     */
	public final void showValueInput() {
		// Switches to plain value mode by hiding the list, result and function widgets.
		container.setVisibility(View.GONE);

		studyHelp.setVisibility(View.GONE);
		itemSpinner.setVisibility(View.GONE);
		resultText.setVisibility(View.GONE);
		valueInput.setVisibility(View.VISIBLE);
		
		// When the spinner still holds a quote field, its live rate seeds the value field through
		// updateDisplayedValue, which only overwrites it for an operand the user has not edited;
		// chart or study items are not keys of quoteCodes and are skipped.
		String selectedItem = (String) itemSpinner.getSelectedItem();
		
		//go for quote/field first
		if (quoteCodes.containsKey(selectedItem)) { 
			if ((dataSource != null) && (dataSource.getSource() != null)) { 
				String rate = dataSource.getSource().labelOf((Short) quoteCodes.get(selectedItem));
		    	
				updateDisplayedValue(rate);			
			}
		}
	}

    /**
     * Update ohlc text
     *
     * @param data A ChartData
     */
	public void showBarValue(final ChartData data) { 
		// The OHLC text is computed on the caller thread and only the label update is posted to
		// the UI thread.
		final String text = getOhlcValue(data, (String) itemSpinner.getSelectedItem());
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {	
				setResultText("[" + text + "]");
			}
		});
	}
    
    /**
     * Close
     *
     */
    public void close2() { 
        // Nothing is closed when nothing was opened. Each try wraps a whole loop, so the
        // first failing close ends that loop. The lists are not cleared.
        if (!openStudies.isEmpty() || !openSeries.isEmpty()) {
        	
        	//close any opened value series
        	if (!openStudies.isEmpty()) {
        		// Study subscriptions are closed first, chart series second.
        		try { 
        			for (int i = 0; i < openStudies.size(); i++) { 
        				InterestSubscription interest = (InterestSubscription) openStudies.get(i); 
        				// Each entry must be an InterestSubscription; a failed cast or close is
        				// caught like any other exception.
        				interest.close();
        			}
        		} catch(Exception e) {
        			e.printStackTrace();
        		}
        	}
        	
        	//finally, close any open chart series
        	if (!openSeries.isEmpty()) {
        		try { 
        			for (int i = 0; i < openSeries.size(); i++) { 
        				// Each entry must be a ChartInterest, the type addStudy stores in
        				// openSeries.
        				ChartInterest interest = (ChartInterest) openSeries.get(i); 
        				interest.close();
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
		}
	}
    
    /**
     * Add an alert study
     *
     * @param data A StudyData
     * @param period An int
     */
    public final void addStudy(StudyData data, int period, final String name, final String selectedName) { 
    	// A fixed default instrument, market and precision are used when no data source is set;
    	// otherwise every value comes from the source's instrument.
    	AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
    	Sized chartSize = app.getCurrentSession().getNetwork().getSession();
		
    	try {
    		Quote2 dataSource = this.dataSource;
			WorkspaceInstrument selectedInstrument = null;
			String instrumentName = "EUR/USD";
			String selectedSymbol = "EURUSD";
			String selectedMarket = "veldefen_rt";
			int decimals = 5;
			int pipDecimals = 5;

			if (dataSource != null) { 
				selectedInstrument = dataSource.getBasicQuote();
				instrumentName = selectedInstrument.getName();
				selectedSymbol = selectedInstrument.getSymbol();
				selectedMarket = selectedInstrument.getMarket();
				decimals = selectedInstrument.getAllDecimals();
				pipDecimals = selectedInstrument.getPipDecimals();
			}
			
			//build a basic instrument
			ChartSeriesInstrument instrument = new ChartSeriesInstrument(instrumentName, selectedSymbol, 
					selectedMarket, NDChartField.BID, decimals, pipDecimals);
			
			//get relevant data store
			DataRange store = null;
			
			// An instrument-specific data cache is used when an instrument is known, otherwise the
			// session's general cache store.
			if (selectedInstrument != null) { 
				store = app.getCurrentSession().getDataCache(selectedInstrument);
			} else { 
				store = app.getCurrentSession().getCacheStore();
			}
			
			TypedPair pair = new TypedPair(instrument, store);

			//look up by symbol
			ChartSeriesState alert = ChartStateRegistry.getInstance().findAlertByName(instrument.getSymbol());
			
			// A chart state already registered for the same symbol is reused as is, so its level
			// stays as first set; only a new state receives this period.
			if (alert == null) { 	        	
	        	//register a new chart series state
	        	alert = new ChartSeriesState();
	        	alert.setInstrument(instrument);
	        	alert.setLevel(period);
	        	
	        	ChartStateRegistry.getInstance().addAlert(alert);
	        }

			//open chart series
			final ChartInterest interest = app.getCurrentSession().openAndAwait(pair, 
					alert, period, 100, null);

			//remember opened chart series
			openSeries.add(interest);
        	
			// The series just opened has been recorded in openSeries for close2; its chart data
			// feeds a study conversion started on the application executor, whose callback stores
			// the result node and selects the study.
			new StudyConversionTask(app.getCurrentSession().getRepository(), interest.getChartData(), 
        			chartSize, data, chartSettings, app.getChartStudies(), null, null, null, null, null) { 
        		
				@Override
				public void onStudyReady(StudyData study, ConditionNode node, Integer maxValue, Integer minValue) {
					// The last node is kept for getLastResult; a null name falls back to the study
					// signature of the node's subscription, while selectedName passes through
					// unchanged.
					lastResult = node;
					
					//fall back to the study signature when no name was given
					String title = name;
					
					if (title == null) { 
						title = node.getSubscription().getMarket().getSigniature();
					}
					
		        	InterestSubscription interest = node.getSubscription();
					
					onStudySelected(interest, title, selectedName);
				} 
        		
        	}.start(app.getServiceLocator().getExecutor());
		} catch (Exception e1) {
			// Any failure while opening the series or starting the task is only printed, so the
			// operand keeps its previous state.
			e1.printStackTrace();
		}
	}

	/**
     * Get field value from candle
     *
     * @param data A ChartData
     * @param selectedItem A string
     * @return A String
     */
    public final String getOhlcValue(ChartData data, String selectedItem) { 
    	// Matching is by localized label text and data must not be null; an item matching none of
    	// the four labels yields an empty string.
    	String close = AbstractBaseApplication.appContext.getString(StringRes.close);
    	String high = AbstractBaseApplication.appContext.getString(StringRes.high);
    	String low = AbstractBaseApplication.appContext.getString(StringRes.low);
    	String open = AbstractBaseApplication.appContext.getString(StringRes.open);
		
		if (open.equals(selectedItem)) {
			return Double.toString(data.getOpens().value());
		} else 
		if (high.equals(selectedItem)) { 
			return Double.toString(data.getHighs().value());
		} else
		if (low.equals(selectedItem)) { 
			return Double.toString(data.getLows().value());
		} else
		if (close.equals(selectedItem)) { 
			return Double.toString(data.getCloses().value());
		} 
    	
		return "";
	}

	/**
     * Condition description
     *
     * @param operator A {@link RelationalOperator}
     * @return The string
     */
	public String getDescription(RelationalOperator operator) {
		// Each operand kind describes itself differently: a value returns its raw text, a quote
		// its field name plus any offset, and a function delegates to the indicator panel.
		if (ConditionOperandType.VALUE == getOperandType()) { 
        	return valueInput.getText().toString();
		} else
		if (ConditionOperandType.QUOTE == getOperandType()) { 
			StringBuffer buffer = new StringBuffer(); 
			buffer.append((String) itemSpinner.getSelectedItem() + " ");
	    	appendOffset(buffer);
			return buffer.toString();
		} else
		if (ConditionOperandType.CHART == getOperandType()) { 
			StringBuffer buffer = new StringBuffer(); 
			buffer.append((String) itemSpinner.getSelectedItem() + " ");
				    	
			// Comparison operators add the bar index or the range of indexes. Example: item Close
			// with gauges 2 and 5 gives Close, two spaces and [2, 5], followed by the offset text;
			// equal gauges 3 and 3 give [3].
			if (this.operator == RelationalOperator.GREATER ||
			this.operator == RelationalOperator.GREATER_EQUALS ||
			this.operator == RelationalOperator.LOWER ||
			this.operator == RelationalOperator.LOWER_EQUALS) {
		        int lower = (int) lowerGauge.getValue();
		        int upper = (int) upperGauge.getValue();
		        
		        if (lower == upper) { 
		        	buffer.append(" [" + lower + "]");
		        } else { 
		        	buffer.append(" [" + lower + ", " + upper + "]");
		        }
			} 
			
	    	appendOffset(buffer);
			return buffer.toString();
		} else 
		//the indicator panel builds the function description
		if (ConditionOperandType.FUNCTION == getOperandType()) { 
			return functionView.buildTitle();
		}
		
		// Study operands fall through to here: the study display name from the session, the word
		// on and the selected output, with the same bar index part and offset as chart operands.
		StringBuffer buffer = new StringBuffer();
	    buffer.append(getStudyName());
	    buffer.append(" on ");
		buffer.append(itemSpinner.getSelectedItem().toString());	    	
		
		if (this.operator == RelationalOperator.GREATER ||
		this.operator == RelationalOperator.GREATER_EQUALS ||
		this.operator == RelationalOperator.LOWER ||
		this.operator == RelationalOperator.LOWER_EQUALS) {
	        int lower = (int) lowerGauge.getValue();
	        int upper = (int) upperGauge.getValue();
	        
	        if (lower == upper) { 
	        	buffer.append(" [" + lower + "]");
	        } else { 
	        	buffer.append(" [" + lower + ", " + upper + "]");
	        }
		} 
		
		appendOffset(buffer);
    	
		return buffer.toString();
	}

	/**
     * Get side value text
     *
     * @return A String
     */
    public final String getSideValue() { 
    	// Returns the fixed level stored in the loaded condition, formatted with the data source's
    	// precision, or null when no side holds one.
    	Operand operand = findFieldSide();
    	
    	if (operand != null) { 
    		return AlertConditionUtils.formatValue(dataSource, ((DoubleLevel) operand).getValue()); 
    	}
    	
    	return null; 
	}

	/**
     * Get function
     *
     * @return A String
     */
    public String getFunctionText() { 
    	// Function operands are recognized by the type button showing a known series name; any
    	// other text gives null.
    	String name = typeButton.getText().toString(); 
    	
    	if (AlertConditionUtils.isSeriesName(name)) { 
    		return name; 
    	}
    	
    	return null;
    }
    
    /**
     * Get indicator view
     *
     * @return An {@link IndicatorSettingsPanel}
     */
    public IndicatorSettingsPanel getFunctionView() { 
    	return functionView; 
    }

	/**
     * Get max gauge value
     *
     * @return An int
     */
    public int getUpperBound() { 
    	// Gauges take part only under comparison operators; otherwise 0 is returned. The double
    	// gauge value is truncated to an int, so 3.0 gives 3.
    	if (operator == RelationalOperator.GREATER ||
    	operator == RelationalOperator.GREATER_EQUALS ||
    	operator == RelationalOperator.LOWER ||
    	operator == RelationalOperator.LOWER_EQUALS) {    	
    		return (int) upperGauge.getValue();
    	}
    	
    	return 0; 
    }

    /**
     * Get min gauge value
     *
     * @return An int
     */
    public int getLowerBound() {
    	// Same rule as getUpperBound, reading the lower gauge.
    	if (operator == RelationalOperator.GREATER ||
    	operator == RelationalOperator.GREATER_EQUALS ||
    	operator == RelationalOperator.LOWER ||
    	operator == RelationalOperator.LOWER_EQUALS) {    	
    		return (int) lowerGauge.getValue();
    	}
    	
    	return 0; 
	}
    
    /**
     * Get offset
     *
     * @return The selected offset index
     */
    public int getOffsetIndex() { 
    	// Maps the displayed offset label back to its numeric code, so it depends on the spinner
    	// showing the labels AlertHelper produced.
    	String offsetText = (String) offsetSpinner.getSelectedItem();
    	return AlertHelper.getOffsetTypeValue(offsetText); 
    }
    
    /**
     * Get offset value
     * 
     * @return A double
     */
    public double getOffsetValue() {
		// The offset field starts at 0 from initViews; text that is blank or not a number makes
		// parseDouble throw NumberFormatException to the caller.
		return Double.parseDouble(offsetInput.getText().toString()); 
	}

    /**
     * Get the field index
     *
     * @return An int
     */
    public int getFieldIndex() { 
    	// Valid only while the spinner lists chart fields; a selection missing from fieldCodes
    	// gives null, and unboxing it throws NullPointerException.
    	String selection = itemSpinner.getSelectedItem().toString(); 
        return ((Short) fieldCodes.get(selection)).shortValue(); 
    }

    /**
     * Get value text
     * 
     * @return A String
     */
	public String getValueText() {
		return valueInput.getText().toString();
	}

	/**
     * Get the quote field index
     * 
     * @return An int
     */
	public int getQuoteIndex() {
		// Same lookup against quoteCodes, valid only while quote fields are listed.
		String selection = itemSpinner.getSelectedItem().toString();
		return ((Short) quoteCodes.get(selection)).shortValue(); 
	}

	/**
     * Get study code
     * 
     * @return A String
     */
	public String getStudyCode() {
		return studyCode;
	}

	/**
     * Get the operand type
     *
     * @return The operand type
     */
	public ConditionOperandType getOperandType() { 
		// The button text alone decides the kind, checked in this order: quote, chart, value, a
		// known function name, and any other text counts as a study. Example: a Heikin Ashi study
		// shows the chart label with (HA), which differs from the (OHLC) chart label and so reads
		// as STUDY.
		String selectedItem = typeButton.getText().toString();
		
    	if (quoteLabel.equals(selectedItem)) { 
    		return ConditionOperandType.QUOTE; 
    	} else 
    	if (chartLabel.equals(selectedItem)) { 
    		return ConditionOperandType.CHART; 
    	} else 
    	if (valueLabel.equals(selectedItem)) { 
    		return ConditionOperandType.VALUE; 
    	} else 
    	if (AlertConditionUtils.isSeriesName(selectedItem)) { 
    		return ConditionOperandType.FUNCTION; 
    	}
    	
    	return ConditionOperandType.STUDY;
	}
	
	/**
     * Get selected output
     *
     * @return A String
     */
    public String getSelectedOutput() {
    	// Maps the displayed output name to its output key; null before any study, chart or quote
    	// outputs were loaded.
    	if (studyOutputs == null) {
    		return null;
    	}
    	
    	return (String) studyOutputs.get(itemSpinner.getSelectedItem().toString());
	}

	/**
     * Get selected output index
     *
     * @return An int
     */
    public int getSelectedOutputIndex() {    	
    	// Two lookups, display name to output key and output key to index; the result is also
    	// cached in studyOutputIndex.
    	return studyOutputIndex = ((Integer) outputIndexes.get(studyOutputs.get(itemSpinner.getSelectedItem().toString()))).intValue();
	}

    /**
     * Get the selected item
     *
     * @return A String
     */
	public String getSelectedItem() {
		return (String) itemSpinner.getSelectedItem();
	}
	
	/**
     * Get output indexes
     *
     * @return A HashMap
     */
    public HashMap getOutputIndexes() {
		return outputIndexes;
	}

    /**
     * Get study outputs
     *
     * @return A HashMap
     */
	public HashMap getStudyOutputs() {
		return studyOutputs;
	}
	
	/**
     * Get the last result node
     *
     * @return A {@link ConditionNode}
     */
    public ConditionNode getLastResult() {
		return lastResult;
	}

	/**
     * We return the index when the value has been changed for a study
     * 
     * @return An int
     */
    public int getStudyIndex() { 
    	// Both -1 and 0 mean no study here, so an index of 0 is reported as -1. Example:
    	// studyIndex 3 returns 3, studyIndex 0 returns -1.
    	if ((studyIndex != -1) && (studyIndex != 0)) { 
    		return studyIndex;
    	}
    	
    	return -1; 
	}
    
    /**
     * Get output value
     *
     * @param interest The study interest
     * @param name A String
     * @return A String
     */
    public final String getOutputValue(InterestSubscription interest, String name) {
    	String text = null;
    	
    	// The named output is taken from the subscription's current data snapshot; a missing name
    	// yields null, which showStudyValue treats as nothing to show.
    	DoubleSeries series = (DoubleSeries) interest.getDataSnapshot().get(name);
    	
    	if (series != null) { 
    		// The bar offset into the series comes from the lower gauge, truncated to an int.
    		double value = series.valueAt((int) lowerGauge.getValue());
    		text = AlertConditionUtils.formatValue(dataSource, value); 
    	}
    	
		return text;
	}
    
    /**
     * Get study name
     *
     * @return A string
     */
    public String getStudyName() {
    	if ((studyIndex != -1) && (studyIndex != 0)) { 
        	// The display name is looked up in the session's registered subscriptions by the
        	// stored index.
        	return session.getSubscriptions().get(studyIndex).getDisplayName();
    	}
    	
    	return null; 
	}

	/**
     * Get result text
     *
     * @return A String
     */
    public String getResultValue() { 
    	// The label holds bracketed text, so the first and last characters are dropped. Example:
    	// [1.2345] gives 1.2345; an empty label gives an empty string.
    	String text = resultText.getText().toString();
    	
    	if (text.length() > 0) { 
	    	//strip the surrounding brackets
	    	return text.substring(1, text.length() - 1);
    	}
    	
    	return ""; 
	} 
    
    /**
     * Find the side with the field
     *
     * @return An {@link Operand}
     */
    public final Operand findFieldSide() {
    	// Search order for a fixed level: left side, right side, then the upper and lower bound of
    	// a band on the right side; the first match wins and null means none.
    	if (complexPart != null) { 
    		if (this.complexPart.getLeftSide() instanceof DoubleLevel) { 
    			return this.complexPart.getLeftSide();
    		} else 
    		if (this.complexPart.getRightSide() instanceof DoubleLevel) { 
    			return this.complexPart.getRightSide();
    		} else 
    		if (this.complexPart.getRightSide() instanceof BandCondition) { 
    			BandCondition bandCondition = (BandCondition) this.complexPart.getRightSide();
    			
    			if (bandCondition.getUpper() instanceof DoubleLevel) { 
    				return bandCondition.getUpper(); 
    			} else 
    			if (bandCondition.getLower() instanceof DoubleLevel) { 
    				return bandCondition.getLower(); 
    			}
    		}
    	}
    	
    	return null; 
	}

    /**
     * Init views
     *
     */
    public final void initViews() {
    	// All widgets come from one layout inflated without attaching, so the root is added to the
    	// parent only after configuration at the end of this method.
    	inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	rootView = inflater.inflate(ResourceIds4.alertConditionOperand, parent, false);
    	container = (FrameLayout) rootView.findViewById(ViewIds.functionContainer);
      	studyHelp = (ImageView) rootView.findViewById(ViewIds.studyHelp);
      	
      	// Help icons are tinted with the current theme icon colour.
      	Drawable drawable = DrawableUtils.createTintedDrawable(ResourceIds2.helpIcon, AppNavigation.getAppState().getTheme().getIconColor());
      	
      	studyHelp.setImageDrawable(drawable);
      	
    	typeButton = (StrokeButton) rootView.findViewById(ViewIds.operandTypeButton); 
    	
    	//adjust layout if we're dealing with tablet
    	if (AbstractBaseApplication.isTablet && viewType == ConditionOperandViewType.LEFT) { 
    		typeButton.setPadding(0, 0, (int) (AbstractBaseApplication.density * 5.0F), 0);
    	} else 
    	if (AbstractBaseApplication.isTablet && viewType == ConditionOperandViewType.UPPER) { 
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) typeButton.getLayoutParams();
    		params.setMargins(35, 10, 0, 0); 
    	}
    	
    	// A new operand starts in quote mode; getOperandType reads this text, so later visibility
    	// decisions in this method treat the operand as a quote.
    	typeButton.setText(quoteLabel);
    	
		// Notification runs only if a listener is already present at this point.
		if (operandListener != null) { 
			notifyOperandChanged(ConditionOperandType.QUOTE, viewType);
		}
    	
    	//when clicked trigger the dialog for adding item
    	typeButton.setOnClickListener(new View.OnClickListener() { 
    		
    		@Override
    		public void onClick(View v) { 
    			// The type button never switches mode itself; it opens the dialog whose result
    			// selects the new operand kind or study.
    			openAddStudyDialog();
    		}
		});
    	
    	itemSpinner = (HoloSpinner) rootView.findViewById(ViewIds.itemSpinner); 
    
    	//adjust layout for tablet
    	if (AbstractBaseApplication.isTablet && viewType == ConditionOperandViewType.LEFT) { 
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemSpinner.getLayoutParams();
    		params.setMargins(0, 0, 35, 0);
    	}
    	
    	// Quote field names are copied into an array in map iteration order, which for a
    	// LinkedHashMap is insertion order, to fill the spinner below.
    	quoteCodes = AlertHelper.buildFieldNameMap(); 
    	String[] quotes = new String[quoteCodes.size()]; 
    	
    	int i = 0; 
    	
    	Iterator keyIterator = quoteCodes.keySet().iterator(); 
    	
    	while (keyIterator.hasNext()) { 
    		String key = (String) keyIterator.next(); 
    		quotes[i] = key; 
    		i++; 
    	}
    	
    	//get field codes
    	this.fieldCodes = AlertConditionUtils.getIntervalCodes();
    	valueInput = (HoloEditText) rootView.findViewById(ViewIds.valueInput); 
    	
    	valueInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key marks the value as user-edited, which stops updateDisplayedValue from
				// replacing it with a live suggestion; returning false lets the edit text still
				// handle the key.
				userEdited = true;
				
				if (changeListener != null) {
					changeListener.onRefresh();
				}
				
				return false;
			}
			
		});

    	valueInput.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) { 
				// A tap alone also counts as editing.
				userEdited = true; 
			}
		});
    	
        // The keyboard offers a done action for this single-value field.
        valueInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	
     	lowerLabel = (TextView) rootView.findViewById(ViewIds.lowerLabel); 
     	ViewStyles.applyDefaultTheme(lowerLabel);
     	lowerLabel.setTextColor(AppNavigation.getAppState().getTextColor());
      
      	//help icon for the lower gauge
      	lowerHelp = (ImageView) rootView.findViewById(ViewIds.lowerHelp);
      	
      	final int helpId = ResourceIds2.helpIcon;      	
      	// Shows a help dialog about the bar index.
      	lowerHelp.setImageDrawable(DrawableUtils.createTintedDrawable(helpId, AppNavigation.getAppState().getTheme().getIconColor()));
      	
      	lowerHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//get help text and display it
				String text = AbstractBaseApplication.appContext.getString(StringRes.barIndexHelp);
				AlertConditionUtils.showMessageDialog(text, activity);	
			}
		});

      	upperLabel = (TextView) rootView.findViewById(ViewIds.upperLabel); 
      	ViewStyles.applyDefaultTheme(upperLabel);
      	upperLabel.setTextColor(AppNavigation.getAppState().getTextColor());
		
      	// The lower gauge selects a bar index from 0 to 100 in whole steps; its width depends on
      	// tablet or phone.
      	lowerGauge = (GradusView) rootView.findViewById(ViewIds.lowerGauge); 

        if (AbstractBaseApplication.isTablet) { 
        	lowerGauge.setEms(2);
        } else { 
        	lowerGauge.setEms(3);
        }
        
        lowerGauge.setMaxValue(100.0);
        lowerGauge.setMinValue(0.0);
        lowerGauge.setStep(1.0);
        lowerGauge.setValueListener(new GradusView.ValueListener() {
			
			@Override
			public void onValueChanged(double value) {
				// Each change recomputes the result label, refreshes the shown study value for the
				// new bar when a study is selected, forwards the value to valueChangeListener and
				// refreshes change listeners.
				updateResultVisibility();

				if (selectedStudy != null) {
					// studyOutputs must be set whenever selectedStudy is, since the current output
					// key comes from it.
					AlertConditionOperandView.this.showStudyValue((String) studyOutputs.get(itemSpinner.getSelectedItem().toString()));	
		
					if (valueChangeListener != null) { 
						valueChangeListener.onValueChanged(value);
					}
				} 
				
				if (changeListener != null) {
					changeListener.onRefresh();
				}
			}
			
		});
	
        upperGauge = (GradusView) rootView.findViewById(ViewIds.upperGauge);

        if (AbstractBaseApplication.isTablet) { 
        	upperGauge.setEms(2);
        } else { 
        	upperGauge.setEms(3);
        }
        
        // The upper gauge ranges from 1 to 990 in whole steps and starts at 1.
        upperGauge.setMaxValue(990.0);
        upperGauge.setMinValue(1.0);
        upperGauge.setStep(1.0);
        upperGauge.setValue(1.0); //set default 1;
        upperGauge.setValueListener(new GradusView.ValueListener() {
			
			@Override
			public void onValueChanged(double value) {
				// Same reaction as the lower gauge.
				updateResultVisibility();
			  		
				if (selectedStudy != null) {
					AlertConditionOperandView.this.showStudyValue((String) studyOutputs.get(itemSpinner.getSelectedItem().toString()));	
					
					if (valueChangeListener != null) { 
						valueChangeListener.onValueChanged(value);
					}
				}
				
				if (changeListener != null) {
					changeListener.onRefresh();
				}

				
			}
			
		});
        
    	offsetLabel = (TextView) rootView.findViewById(ViewIds.offsetLabel); 
     	ViewStyles.applyDefaultTheme(offsetLabel);
      	
      	//help icon for the offset
      	valueHelp = (ImageView) rootView.findViewById(ViewIds.offsetHelp);
      	valueHelp.setImageDrawable(DrawableUtils.createTintedDrawable(helpId, AppNavigation.getAppState().getTheme().getIconColor()));
      	valueHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = AbstractBaseApplication.appContext.getString(StringRes.offsetHelp);
				AlertConditionUtils.showMessageDialog(text, activity); 
			}
		}); 
      	
      	//user may enter the offset for this
      	offsetInput = (HoloEditText) rootView.findViewById(ViewIds.offsetInput);
      	// Starting at 0 lets getOffsetValue parse a number and makes appendOffset write nothing
      	// until the user enters an offset.
      	offsetInput.setText("0");
      	// Key presses only refresh listeners; the offset value itself is read later on demand.
      	offsetInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//refresh whatever is listening 
				if (changeListener != null) { 
					changeListener.onRefresh();
				}
				
				return false;
			}
		});
      	
      	//build offset spinner
      	offsetSpinner = (HoloSpinner) rootView.findViewById(ViewIds.offsetSpinner); 
      	
      	// The button shows the quote label here, so the offset spinner is built with every offset
      	// type and VALUE selected.
      	populateOffsetSpinner(OffsetType.VALUE);
      	
      	//when quotes selected, we hide these
      	if ((getOperandType() == ConditionOperandType.VALUE) ||
      	(getOperandType() == ConditionOperandType.QUOTE)) {
      		lowerLabel.setVisibility(View.GONE); 
      		lowerHelp.setVisibility(View.GONE);
      		lowerGauge.setVisibility(View.GONE); 
      		upperLabel.setVisibility(View.GONE); 
      		upperGauge.setVisibility(View.GONE);
      	}

      	if (getOperandType() == ConditionOperandType.VALUE) {
      		offsetLabel.setVisibility(View.GONE); 
            offsetInput.setVisibility(View.GONE);
            offsetSpinner.setVisibility(View.GONE);
      		valueHelp.setVisibility(View.GONE);
		}
      	
      	resultText = (TextView) rootView.findViewById(ViewIds.resultText);
      	ViewStyles.applyDefaultTheme(resultText);
      	resultText.setTextColor(AppNavigation.getAppState().getTextColor());
      	
    	//adjust layout for tablet
    	if (AbstractBaseApplication.isTablet && viewType == ConditionOperandViewType.LEFT) {     		
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultText.getLayoutParams(); 
    		params.setMargins(0, 5, 35, 0);
    	}
    	
        // Quote fields are bound without preselection; the default row is the one with field code
        // 10, or the data source's default field when a source is set.
        HoloSpinner.bindSpinner(activity, Arrays.asList(quotes), spinnerListener, itemSpinner, -1, HoloSpinner.SpinnerAlignment.RIGHT);		
        
        //default selection
        int selection = AlertConditionUtils.indexOfIntervalCode(itemSpinner, quoteCodes, (short) 10);

    	if (dataSource != null) { 
    		Short field = AlertHelper.getDefaultPrecision(dataSource);
            selection = AlertConditionUtils.indexOfIntervalCode(itemSpinner, quoteCodes, field);  
    	}
    	
        
       itemSpinner.setSelection(selection);
       
       
    	//observe previous condition if supplied
       if (complexPart != null) { 
    	   if (viewType == ConditionOperandViewType.LEFT) { 
    		   applyCondition(this.complexPart.getLeftSide());
    	   } else
    	   if (viewType == ConditionOperandViewType.UPPER) { 
    		   Operand upper = this.complexPart.getRightSide(); 
    		   
    		   if (upper instanceof BandCondition) { 
    			   BandCondition condition = (BandCondition) upper;
    			   applyCondition(condition.getUpper());
    		   } else { 
    			   applyCondition(upper);
    		   }
    	   } else
    	   if (viewType == ConditionOperandViewType.LOWER) { 
    		   Operand lower = this.complexPart.getRightSide();
    		   
			   if (lower instanceof BandCondition) { 
				   BandCondition condition = (BandCondition) lower;
				   applyCondition(condition.getLower());
			   }
		   }
       }
       
       //finally. we add the root after completing all configuration
       parent.addView(rootView);

    }
    
	/**
     * Apply condition
     *
     * @param operand A {@link Operand}
     */
    public final void applyCondition(Operand operand) { 
    	// Each operand class restores its own mode; the type button text is set so getOperandType
    	// matches, and listeners are notified where one is set.
    	if (operand instanceof QuoteOperand) { 
    		showItemSpinner();
    		typeButton.setText(quoteLabel);
    		
    		if (operandListener != null) { 
    			notifyOperandChanged(ConditionOperandType.QUOTE, viewType);
    		}
    		
        	// The stored field code is cast to short to find its spinner row; offset type and
        	// offset value follow.
        	int index = AlertConditionUtils.indexOfIntervalCode(itemSpinner, quoteCodes, 
        			(short) operand.getField());

        	itemSpinner.setSelection(index);
        	
        	populateOffsetSpinner(operand.getOffsetType());
        	
        	double value = operand.getOffset(); 
        	offsetInput.setText(Double.toString(value));
    	} else 
    	if (operand instanceof ChartAlert) { 
    		showItemSpinner();
    		// Chart operands list the field names from fieldCodes; the chosen row is remembered in
    		// selectedIndex so setItems can reapply it later.
    		String[] fields = (String[]) fieldCodes.keySet().toArray(new String[fieldCodes.keySet().size()]);
    		setItems(fields);
    		typeButton.setText(chartLabel);
    		
    		if (operandListener != null) { 
    			notifyOperandChanged(ConditionOperandType.CHART, viewType);
    		}
    		
        	int index = AlertConditionUtils.indexOfIntervalCode(itemSpinner, fieldCodes, 
        			(short) operand.getField());
        	
        	itemSpinner.setSelection(index);
        	
        	selectedIndex = index; 
        	
        	ChartAlert chartAlert = (ChartAlert) operand; 
        	
        	//set lower
        	int lower = chartAlert.getCount(); 
        	lowerGauge.setValue(lower);
        	
        	//set upper
        	int upper = chartAlert.getKind(); 
        	upperGauge.setValue(upper);
        	
    		OffsetType offsetType = operand.getOffsetType();
        	populateOffsetSpinner(offsetType);
        	
        	double value = operand.getOffset(); 
        	populateOffsetSpinner(offsetType);
        	
        	offsetInput.setText(Double.toString(value));
    	} else 
		if (operand instanceof DoubleLevel) { 
			showValueInput();
		    typeButton.setText(valueLabel);
		    
		    if (operandListener != null) { 
		    	notifyOperandChanged(ConditionOperandType.VALUE, viewType);
		    }
		    		    
		    // A fixed level shows as a value, formatted with the data source's precision.
		    String ext = AlertConditionUtils.formatValue(dataSource, ((DoubleLevel) operand).getValue());
		    valueInput.setText(ext);
    	} else 
    	if (operand instanceof StudyAlert) { 
    		StudyAlert studyAlert = (StudyAlert) operand; 
    		
        	String code = studyAlert.getStudyInfo().getKey();
        	
        	// Heikin Ashi studies are labelled as a chart variant rather than by their code; a
        	// label that is none of the three operand labels and no function name reads as STUDY.
        	if (code.equals(HeikinAshiProperty.STUDY_CODE)) {
        		typeButton.setText(AbstractBaseApplication.appContext.getString(StringRes.chart) + "(HA)");
        	} else {        	
        		typeButton.setText(code);
        	}
        	
        	// Output names come from the study repository for this code; the spinner rows follow
        	// the entry order of studyOutputs, and the row matching the condition's value text is
        	// selected.
        	StudySeriesProperty[] studyProperties = ((StudyParameterResolver) StudyServices.getRepository()).getOutputSeriesProperties(code);            	
        	String[] outputs = new String[studyProperties.length];
        	studyOutputs = AlertConditionUtils.buildNameMap(code, studyProperties, activity.getResources().getConfiguration().locale);
        	outputIndexes = AlertConditionUtils.buildValueMap(studyProperties);
        	
        	Iterator iterator = studyOutputs.entrySet().iterator();
        	int counter = 0;
        	
        	while (iterator.hasNext()) {
        		Map.Entry entry = (Map.Entry) iterator.next();
        		outputs[counter] = (String) entry.getKey(); 
        		counter++;
        	}
        	
        	this.studyCode = code; 
        	
    		showItemSpinner();
    		setItems(outputs);
    		
    		int index = AlertConditionUtils.indexOfItem(itemSpinner, studyAlert.getValueText());
    		itemSpinner.setSelection(index, true);
    		
    		// The index found for the condition's value text is remembered for later rebinds;
    		// count and kind then fill the gauges as for chart operands.
    		selectedIndex = index; 
    		
        	//set lower
        	int lower = studyAlert.getCount(); 
        	lowerGauge.setValue(lower);
        	
        	//set upper
        	int upper = studyAlert.getKind(); 
        	upperGauge.setValue(upper);
        	
        	populateOffsetSpinner(operand.getOffsetType());
        	
        	double value = operand.getOffset(); 
        	offsetInput.setText(Double.toString(value));
    	} else 
    	if (operand instanceof FunctionEntry) { 
    		FunctionEntry entry = (FunctionEntry) operand; 
    		
    		String name = entry.getName();
    		
    		// Function names are shown localized both on the button and in the panel.
    		String friendlyName = ((FunctionRegistry) StudyServices.getFormatter()).getLocalizedName(name);    		
    		showFunctionView(friendlyName, entry);
    		
    		typeButton.setText(friendlyName);
    		
    		if (operandListener != null) { 
    			notifyOperandChanged(ConditionOperandType.FUNCTION, viewType);
    		}
    	}
    	
    	// Runs for every operand, including one matching none of the branches above.
    	updateResultVisibility();
	}

    /**
     * Is the user modified?
     *
     * @return true if so
     */
    public final boolean isUserModified() { 
		// An operand loaded from an existing condition counts as modified from the start, so live
		// rates never overwrite its restored value.
		return userEdited || complexPart != null;
	}
    
    /**
     * Notify operand changed
     *
     * @param operandType A {@link ConditionOperandType}
     * @param viewType A {@link ConditionOperandViewType}
     */
    public final void notifyOperandChanged(ConditionOperandType operandType, ConditionOperandViewType viewType) {
		// The listener hears the new kind first, then visibility and offset types are recomputed
		// from the button text, which callers set beforehand; operandListener must not be null,
		// and every caller checks it. A missing offset type falls back to VALUE.
		operandListener.onOperandChanged(operandType, viewType);
		updateVisibility();
		populateOffsetSpinner(offsetType == null ? OffsetType.VALUE : offsetType);
	}

	/**
     * Set relational operator
     *
     * @param operator A {@link RelationalOperator}
     */
    public void setOperator(RelationalOperator operator) { 
    	// Gauge and offset visibility depends on the operator, so changing it recomputes them.
    	this.operator = operator; 
		updateVisibility();
	}
    
    /**
     * Select type
     *
     * @param selectedType A String
     */
    public final void selectOperandType(final String selectedType) { 
    	//get type.
    	if (selectedType.equals(quoteLabel)) { 
    		// Quote, chart, value and function labels each switch mode; any other text only
    		// becomes the button text and notifies no one.
    		showQuoteMode();
    	} else 
    	if (selectedType.equals(chartLabel)) { 
    		//initialize the field map
    		studyOutputs = new HashMap(); 

    		// Chart mode maps each field name to its code as text in studyOutputs, so gauge
    		// callbacks and getSelectedOutput work as for studies; rows follow the HashMap's key
    		// order and the Close row is preselected.
    		Iterator iterator = fieldCodes.keySet().iterator();
            
            while (iterator.hasNext()) {
            	 String key = (String) iterator.next();
            	 short value = (Short) fieldCodes.get(key); 
            	 studyOutputs.put(key, Short.toString(value));
            }
            
            //then what else is left is to add the items
            showItemSpinner();
            
        	Set outputKeys = studyOutputs.keySet();
        	
        	String[] items = (String[]) outputKeys.toArray(new String[outputKeys.size()]);
            setItems(items);
            
        	int selection = AlertConditionUtils.indexOfItem(itemSpinner, AbstractBaseApplication.appContext.getString(StringRes.close));
        	itemSpinner.setSelection(selection);
        	selectedIndex = selection;
        	
        	//make help visible
        	studyHelp.setVisibility(View.VISIBLE);
        	
        	//show the chart help dialog on click
        	studyHelp.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				String text = AbstractBaseApplication.appContext.getString(StringRes.chartHelp);
    				AlertConditionUtils.showMessageDialog(text, activity);	
    			}
    		});
    	} else 
    	if (selectedType.equals(valueLabel)) { 
    		showValueInput();
    	} else 
    	if (AlertConditionUtils.isSeriesName(selectedType)) { 
    		//open the panel for editing
        	showFunctionView(selectedType, null); 
    	}
    	    	
    	// Set before notifying because notifyOperandChanged recomputes visibility from this text.
    	typeButton.setText(selectedType);
    	
    	if (operandListener != null) { 
    		if (selectedType.equals(chartLabel)) {
    			notifyOperandChanged(ConditionOperandType.CHART, viewType);
    		} else
    		if (selectedType.equals(quoteLabel)) {
    			notifyOperandChanged(ConditionOperandType.QUOTE, viewType);
    		} else
    		if (selectedType.equals(valueLabel)) {
    			notifyOperandChanged(ConditionOperandType.VALUE, viewType);
    		} else
    		if (AlertConditionUtils.isSeriesName(selectedType)) {
    			notifyOperandChanged(ConditionOperandType.FUNCTION, viewType);
    		}
    	}
	}
    
    /**
     * On study selected. 
     *
     * @param interest The interest
     * @param name A String
     * @param selectedName the name of the item to select
     */
    public final void onStudySelected(final InterestSubscription interest, final String name, final String selectedName) { 
    	if (interest != null) { 
	    	// The study chain is registered in the session, and the returned index is what
	    	// getStudyName and setPeriod use to find it again.
	    	SeriesDefinition study = StudyUtils.buildStudyChain(interest.getMarket());

			studyIndex = session.getSubscriptions().register(study);
			    	
	    	//keep track in session
			openStudies.add(interest);
    		// The interest is tracked for close2 and registered under its display name, which
    		// setPeriod looks up to reopen it.
    		session.getDispatchers().putEntry(study.getDisplayName(), interest);
	    	
        	studyCode = interest.getMarket().getStudyCode();
			
	    	// Output names and indexes are rebuilt from the interest's own properties.
	    	final StudySeriesProperty[] studyProperties = interest.getMarket().getProperties().getOutputSeriesProperties();            	    		

	    	studyOutputs = AlertConditionUtils.buildNameMap(studyCode, 
	    			studyProperties, activity.getResources().getConfiguration().locale);
        	
	    	outputIndexes = AlertConditionUtils.buildValueMap(studyProperties);         		
	    	
	    	showItemSpinner();
        	
        	Set outputKeys = studyOutputs.keySet();
        	
        	String[] items = (String[]) outputKeys.toArray(new String[outputKeys.size()]);
        	
            // A remembered row beyond the new list falls back to the first one. Example:
            // selectedIndex 4 with three outputs becomes 0; selectedName, when given, then
            // overrides it.
            if ((items != null) && (selectedIndex != null) && (items.length <= selectedIndex.intValue())) {
            	selectedIndex = 0;
            }
            
            setItems(items);
            
            if (selectedName != null) { 
	            int selectedIndex = AlertConditionUtils.indexOfItem(itemSpinner, selectedName);
	        	itemSpinner.setSelection(selectedIndex);
	        	this.selectedIndex = selectedIndex;
            }
        }
        
        // Heikin Ashi studies hide the function panel and show chart help with a chart (HA) label;
        // other studies show the given name.
        if ((interest != null) && interest.getMarket().getStudyCode().equals(HeikinAshiProperty.STUDY_CODE)) {
        	container.setVisibility(View.GONE);
        	studyHelp.setVisibility(View.VISIBLE);
        	studyHelp.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {
    				String text = AbstractBaseApplication.appContext.getString(StringRes.chartHelp);
    				AlertConditionUtils.showMessageDialog(text, activity);	
    			}
    		});

        	typeButton.setText(AbstractBaseApplication.appContext.getString(StringRes.chart) + "(HA)");
        } else { 
        	typeButton.setText(name);
        }
    	
		if (operandListener != null) { 
			notifyOperandChanged(ConditionOperandType.STUDY, viewType);
		}
	}
    
    /**
     * Set selected study
     *
     * @param interest An InterestSubscription
     */
    public void setSelectedStudy(InterestSubscription interest) {
    	// The study is stored only when a row is selected and outputs are loaded; otherwise
    	// selectedStudy keeps its previous value.
    	if (itemSpinner.getSelectedItem() != null) { 
    		if (studyOutputs != null) {
	    		selectedStudy = interest;
	        	showStudyValue((String) studyOutputs.get(itemSpinner.getSelectedItem().toString()));
    		}
    	}    	
    }
    
    public void updateQuoteText(Quote2 quote) {
    	// Writes the label directly, so it must run on the UI thread; only quote fields update it,
    	// and N/A is shown when the quote has no source.
    	String selectedItem = (String) itemSpinner.getSelectedItem();
    	
    	if (quoteCodes.containsKey(selectedItem)) {
    		if (quote.getSource() != null) { 
				String rate = quote.getSource().labelOf(((Short) quoteCodes.get(selectedItem)).shortValue());
				resultText.setText("[" + rate + "]");
			} else { 
				resultText.setText("[N/A]");
			}
		}
	}
    
    /**
     * Update the operand type
     * 
     * @param operandType A {@link ConditionOperandType} 
     */
    public void setOperandType(ConditionOperandType operandType) { 
    	// Stored only for the options of openAddStudyDialog; getOperandType ignores it and reads
    	// the button.
    	this.operandType = operandType;
    }

    /**
     * On chart selected
     *
     */
    public void onChartSelected() { 
    	// Heikin Ashi charts build an HA study over OHLCV data for the current symbol, market and
    	// period and preselect its closes output; a missing data source uses a fixed default
    	// symbol and market. Any other series type switches to plain chart mode.
    	if (this.seriesType == ChartOutputSeriesType.HA) { 
    		showItemSpinner();
    		   
    		AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
    		ChartStudies studies = app.getChartStudies();
    		MarketDataManager manager = app.getCurrentSession().getRepository(); 
    		
    		Quote2 dataSource = this.dataSource;
    		
    		String market; 
    		String symbol; 
    		
    		if (dataSource != null) { 
    			market = dataSource.getBasicQuote().getMarket();
    			symbol = this.dataSource.getBasicQuote().getSymbol();
    		} else { 
    			market = "veldefen_rt"; 
    			symbol = "EURUSD"; 
    		}
    		
    		try { 
    			// A MarketDataException from loading or starting the study is printed and no study
    			// is added.
    			StudyDataSettings settings = StudyUtils.buildStudySettings(studies, studies.loadOhlcvData(symbol, market, period));
				
    			//build selected name
    			String name = settings.getProperties().getOutputSeriesProperty("closes")
    					.getLabel(activity.getResources().getConfiguration().locale);
    			
				StudyData data = manager.startStudy(settings).getMarket();
	    		addStudy(data, period, AbstractBaseApplication.appContext.getString(StringRes.chart) + "(HA)", name);
			} catch (MarketDataException e) {
				e.printStackTrace();
			} 
    	} else { 
    		selectOperandType(chartLabel);
    	}
	}

    /**
     * Show indicator view
     *
     * @param item The item to select
     */
    public final void showFunctionView(final String item, FunctionEntry entry) { 
    	// Hides every list, value, gauge and offset widget so only the function panel remains.
    	itemSpinner.setVisibility(View.GONE);
    	resultText.setVisibility(View.GONE); 
    	valueInput.setVisibility(View.GONE);

    	//hide lower / upper
    	lowerLabel.setVisibility(View.GONE); 
		lowerHelp.setVisibility(View.GONE);
		lowerGauge.setVisibility(View.GONE);
		upperLabel.setVisibility(View.GONE); 
		upperGauge.setVisibility(View.GONE);
		offsetInput.setVisibility(View.GONE);
		offsetSpinner.setVisibility(View.GONE);
		offsetLabel.setVisibility(View.GONE); 
		valueHelp.setVisibility(View.GONE);
		
		//show the function panel
    	container.setVisibility(View.VISIBLE); 
    	studyHelp.setVisibility(View.VISIBLE);
    	// The help shows the registered description of the function found by the item name given
    	// here.
    	studyHelp.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) { 
				FunctionRegistry formatter = (FunctionRegistry) StudyServices.getFormatter(); 
				AlertConditionUtils.showMessageDialog(formatter.getDescription(formatter.findFunctionByName(
						item).getKey()), activity); 	

			}
		});
    	
    	// A new panel is created on each call into the same container, and it receives
    	// changeListener as held at this moment.
    	functionView = new IndicatorSettingsPanel(activity, container, item, 
				dataSource, period, seriesType, entry, changeListener);
    }

    /**
     * Set a function value
     *
     * @param value A String
     */
	public void setFunctionValue(String value) {
		// Switches to value mode showing the given text and hides gauges and offset, since a plain
		// value has no bar index or offset; a null value keeps the current text.
		typeButton.setText(valueLabel);
		showValueInput();
		
		if (value != null) { 
			valueInput.setText(value);
		}
		
		lowerLabel.setVisibility(View.GONE); 
		lowerHelp.setVisibility(View.GONE);
		lowerGauge.setVisibility(View.GONE);
		upperLabel.setVisibility(View.GONE); 
		upperGauge.setVisibility(View.GONE);
		offsetSpinner.setVisibility(View.GONE);
		offsetLabel.setVisibility(View.GONE);
		offsetInput.setVisibility(View.GONE); 
		valueHelp.setVisibility(View.GONE);
	}
	
	/**
     * Show quote mode
     *
     */
    public void showQuoteMode() { 
    	//only quote fields can be selected, the gauges are hidden
    	showItemSpinner();
        // Quote mode maps each quote field name to its code as text, so studyOutputs serves the
        // same lookups as in chart and study modes; the row with code 10 is preselected.
        studyOutputs = new HashMap();
        
        Iterator iterator = quoteCodes.keySet().iterator();
        
        while (iterator.hasNext()) {
        	 String key = (String) iterator.next();
        	 short value = (Short) quoteCodes.get(key); 
        	 studyOutputs.put(key, Short.toString(value));
        }
        
        Set outputKeys = studyOutputs.keySet();
    	
    	String[] items = (String[]) outputKeys.toArray(new String[outputKeys.size()]);
        setItems(items);
        
        int selection = AlertConditionUtils.indexOfIntervalCode(itemSpinner, quoteCodes, 
        		(short) 10);
        
        itemSpinner.setSelection(selection);
        selectedIndex = selection;
        
		typeButton.clearComposingText();
		typeButton.setText(quoteLabel);
    	
        //when operand == quote, no point displaying this 
    	lowerLabel.setVisibility(View.GONE); 
		lowerHelp.setVisibility(View.GONE);
		lowerGauge.setVisibility(View.GONE);
		upperLabel.setVisibility(View.GONE); 
		upperGauge.setVisibility(View.GONE);
		
		updateResultVisibility();
	}
    
    /**
	 * Update result visibility
	 *
	 */
	public final void updateResultVisibility() {
		// Three cases. Gauges hidden on a non-value operand: show the label. Gauges equal: show it
		// if it is hidden and has text. Gauges differ: hide it. Example: lower 0 and upper 1 hide
		// the label; lower 2 and upper 2 show it.
		if ((lowerGauge.getVisibility() == View.GONE) && (getOperandType() != ConditionOperandType.VALUE)) { 
			resultText.setVisibility(View.VISIBLE);
		} else { 
			if ((int) lowerGauge.getValue() == (int) upperGauge.getValue()) { 
	    		if ((resultText.getVisibility() == View.GONE) && (!resultText.getText().equals(""))) {
	    			resultText.setVisibility(View.VISIBLE);
	    		}
	    	} else { 
	    		if (resultText.getVisibility() == View.VISIBLE) { 
	    			resultText.setVisibility(View.GONE);
	    		} 
	    	}
		}
	}

	/**
     * Set a change listener
     *
     * @param listener A {@link RefreshListener}
     */
	public void setChangeListener(RefreshListener listener) {
		this.changeListener = listener;
	}
	
	/**
     * Restore study
     *
     * @param buildNameMap A HashMap
     * @param buildValueMap A HashMap
     * @param code A String
     * @param item A String
     * @param sIndex The study index
     */
    public void restoreStudy(HashMap buildNameMap, HashMap buildValueMap, String code, String item, int sIndex) {
    	// Restores a study from saved maps: outputs and indexes are set before the items are
    	// bound, and the saved item key is turned back into its display name to find the row.
    	showItemSpinner(); 
    	
    	outputIndexes = buildValueMap;
    	studyOutputs = buildNameMap;
    	studyCode = code;
    	studyIndex = sIndex;
    	
    	Set outputKeys = buildNameMap.keySet();
    	
    	String[] items = (String[]) outputKeys.toArray(new String[outputKeys.size()]);
        setItems(items);
                    	               
    	// item must be a key of buildValueMap; its index is formatted by the repository into the
    	// name shown in the spinner.
    	Integer value = (Integer) buildValueMap.get(item);
    	String name = ((StudyParameterResolver) StudyServices.getRepository()).formatByKey(code, value);
    	
    	int selectedIndex = AlertConditionUtils.indexOfItem(itemSpinner, name);
    	itemSpinner.setSelection(selectedIndex);
    	this.selectedIndex = selectedIndex; 
    	
    	typeButton.setText(code);
	}

	/**
     * Set the condition operand listener
     *
     * @param listener A {@link ConditionOperandListener}
     */
    public void setOperandListener(ConditionOperandListener listener) { 
    	operandListener = listener;
    }
    
    /**
     * Open dialog for adding studies to this thing
     *
     */
    public final void openAddStudyDialog() {
        final AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
        final StreamingManager manager = app.getStreamingManager(); 
        final StudyRegistry dataExecutor = app.getCurrentSession().getDataExecutor();
        
        // Options depend on the slot, the stored operandType field and the series type; a null
        // series type offers all.
        final List operandOptions = AlertConditionUtils.operandOptions(viewType, operandType, seriesType, false);
        
        ChartOutputSeriesType type = seriesType == null ? ChartOutputSeriesType.ALL : seriesType;
        final ChartOutputSeriesType finalSeriesType = type;
        
        // A negative period is raised to 1 and kept in the field for later calls.
        if (period < 0) { 
        	period = 1; 
        }
        
    	BaseChartDialog dialog = new BaseChartDialog(activity, dataSource, null, app, manager, false, 
    			operandOptions, finalSeriesType, period, dataExecutor) {
    		
    		@Override
    		public void onSettingsApplied(InterestSubscription interest, HashMap styles, AlertSourceMap ahd, String alertName, Integer alertLevel) { 
    			// A null interest means a plain operand kind was picked and its label arrives as
    			// alertName; otherwise the chosen study is added at this view's period, with
    			// failures only printed.
    			if (interest == null) { 
    				selectOperandType(alertName);
    			} else { 
        			try {
	    				addStudy(interest.getMarket(), AlertConditionOperandView.this.period, alertName, null);
	        		} catch (Exception e) {
	        			System.out.println("AlertConditionOperandView.showDialogToAddStudy().new AddAlertStudyDialog() {...}.newStudyInterest()" +
	        					" ex = " + e.getMessage());
	    			}
    			}
    		}
    	};
    	
    	dialog.show();
	}

	/**
     * Set chart settings
     *
     * @param settings A {@link StudyListener}
     */
	public void setChartSettings(StudyListener settings) {
		this.chartSettings = settings;
	}
	
	/**
     * Set period
     *
     * @param period An int
     */
	public void setPeriod(int period) {
		// When a study exists it is reopened at the new period from the existing interest's study
		// data, and only then is the old interest closed; without a dispatcher entry for its name
		// nothing is reopened.
		this.period = period;
		
		//update existing indicator
		if (studyCode != null) { 
			SeriesDefinition study = session.getSubscriptions().get(studyIndex);
			
			InterestSubscription interest = session.getDispatchers().getEntry(study.getDisplayName()); 
			
			if (interest != null) { 
				//open the new chart series with the existing study 
				addStudy(interest.getMarket(), period, null, null);
				
				//close the existing study.
				try { 
					interest.close(); 
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
			}
		}
	}
}
