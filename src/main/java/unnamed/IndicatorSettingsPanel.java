package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.alert.object.OffsetType;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertHelper;
import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.StrokeButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *     Panel for editing the study settings of an indicator condition.
 * </p>
 */
public class IndicatorSettingsPanel
{
	

	/**
	 * Activity
	 */
	public Activity activity;
	
	/**
	 * Root container
	 */
	public ViewGroup container;

	/**
	 * Root view
	 */
	public View root;

	/**
	 * Signature
	 */
	public String signature;
	
	/**
	 * Series
	 */
	public Quote2 series;
	
	/**
	 * Target series index
	 */
	public int seriesIndex;

	/**
	 * Current services
	 */
	public BaseTradingSession services;

	/**
	 * Study Settings
	 */
	public FunctionEntry settings;
	
	/**
	 * Series type
	 */
	public ChartOutputSeriesType seriesType;
	
	/**
	 * Refresh listener
	 */
	public RefreshListener listener;
	
	/**
	 * Study Selector
	 */
	public StrokeButton titleButton;
	
	/**
	 * Interval codes by name
	 */
	public LinkedHashMap offsetValues;
	
	/**
	 * Layout inflater
	 */
	public LayoutInflater inflater;

	/**
	 * Study Ouput selector
	 */
	public HoloSpinner outputSpinner;

	/**
	 * Indicator index
	 */
	public GradusView indexGauge;

	/**
	 * Period selector
	 */
	public GradusView periodGauge;
	
	/**
	 * Panel Title
	 */
	public String title;
	
	/**
	 * Output name lookup
	 */
	public HashMap outputNames;

	/**
	 * Offset info icon
	 */
	public ImageView settingsIcon;

	/**
	 * Offset label
	 */
	public TextView label;

	/**
	 * Offset input
	 */
	public HoloEditText offsetInput;

	/**
	 * Offset type
	 */
	public OffsetType offsetType;

	/**
	 * Offset type spinner
	 */
	public HoloSpinner offsetTypeSpinner;
	
	/**
	 * Study id
	 */
	public int studyId;

	/**
	 * Map for item to value
	 */
	public HashMap keyToIndex;
	
	/**
	 * Selected index
	 */
	public Integer selectedIndex;
	
	/**
	 * Constructor.
	 */
	public IndicatorSettingsPanel( Activity activity, ViewGroup container, String signature, Quote2 series, int seriesIndex, ChartOutputSeriesType seriesType, FunctionEntry settings, RefreshListener listener) {
		this.activity = activity;
		this.container = container;
		this.signature = signature;
		this.series = series;
		this.seriesIndex = seriesIndex;
		this.seriesType = seriesType;
		this.settings = settings;
		// Interval codes map a display name to a Short code; they feed the price-series outputs in
		// resetOutputs and are read back by getOffsetValue.
		this.offsetValues = AlertConditionUtils.getIntervalCodes();
		// The activity must be a BaseActivity; any other Activity fails this cast with
		// ClassCastException.
		this.services = ((BaseActivity)activity).getAppInstance().getCurrentSession();
		this.listener = listener;
		// Must stay last: initViews reads activity, container, settings, offsetValues and
		// listener, and populateOffsetTypes and populateOutputs already call listener.onRefresh
		// while it runs.
		initViews();
	}

	/**
	 * Static accessors used by the anonymous listeners and the dialog subclass below to reach this
	 * panel's state.
	 */
	public static RefreshListener getListener(IndicatorSettingsPanel panel) {
		return panel.listener;
	}

	public static Activity getActivity(IndicatorSettingsPanel panel) {
		return panel.activity;
	}

	public static HoloSpinner getOutputSpinner(IndicatorSettingsPanel panel) {
		return panel.outputSpinner;
	}

	public static void setOffsetType(IndicatorSettingsPanel panel, OffsetType offsetType) {
		panel.offsetType = offsetType;
	}

	public static void setSelectedIndex(IndicatorSettingsPanel panel, Integer selectedIndex) {
		panel.selectedIndex = selectedIndex;
	}

	public static void applyStudy(IndicatorSettingsPanel panel, InterestSubscription result, String title, String currentTitle) {
		panel.setStudy(result, title, currentTitle);
	}

	public static void openStudyDialog(IndicatorSettingsPanel panel) {
		panel.showStudyDialog();
	}
	
	/**
	 * Build title string
	 * @return
	 */
	public String buildTitle() {
		// Builds name(series part, index, period). With the default title, output <out>, index 1
		// and period 14 this gives '<name>(<out>, 1, 14)'; with a study selected the series part
		// becomes '<study> on <out>'.
		StringBuffer title = new StringBuffer();
		title.append(getStudyName());
		title.append("(");
		if (isDefaultTitle()) {
			title.append(outputSpinner.getSelectedItem().toString());
		} else {
			title.append(titleButton.getText().toString());
			title.append(" on ");
			title.append(outputSpinner.getSelectedItem().toString());
		}
		title.append(", ");
		title.append((int)indexGauge.getValue());
		title.append(", ");
		title.append((int)periodGauge.getValue());
		title.append(")");
		// The offset is shown only when the input is visible, non-blank and nonzero; text '2' with
		// PERCENT appends ' <offset label> 2.0% ', since the parsed double prints as 2.0.
		if(offsetInput.getVisibility()==View.VISIBLE){
			String v = offsetInput.getText().toString();
			if(!StringUtils3.isBlank(v)){
				// Non-blank text that is not a number throws NumberFormatException here.
				double od = Double.parseDouble(v);
				if(od!=0){
					title.append(" ");
					title.append(AbstractBaseApplication.resources.getString(StringRes.offset) + " " + od);
					if(offsetType==OffsetType.PERCENT){
						title.append("%");
					}
					title.append(" ");
				}
			}
		}
		return title.toString();
	}
	
	/**
	 * Get period
	 * @return
	 */
	public int getPeriod() {
		// Gauge values are doubles; the int cast drops any fraction.
		return (int)periodGauge.getValue();
	}
	
	/**
	 * Get index
	 * @return
	 */
	public int getIndex() {
		return (int)indexGauge.getValue();
	}
	
	/**
	 * Looks up the study definition for the signature.
	 * @return ConditionEntry
	 */
	public final ConditionEntry getStudyDefinition() {
		// The formatter from StudyServices must be a FunctionRegistry. The lookup uses the
		// signature given at construction, and getStudyName and bindGauges use the result
		// directly, so the signature must resolve to a definition.
		FunctionRegistry registry = (FunctionRegistry)StudyServices.getFormatter();
		return registry.findFunctionByName(signature);
	}
	
	/**
	 * Study name
	 * @return
	 */
	public String getStudyName() {
		return getStudyDefinition().getName();
	}
	
	/**
	 * Get offset type
	 * @return
	 */
	public int getOffsetTypeValue() {
		// Maps the selected offset type label back to its numeric value through AlertHelper.
		return AlertHelper.getOffsetTypeValue((String)offsetTypeSpinner.getSelectedItem());
	}
	
	/**
	 * Get offset entry
	 * @return
	 */
	public double getOffset() {
		// There is no blank check here, unlike in buildTitle, so blank or non-numeric text throws
		// NumberFormatException.
		return Double.parseDouble(offsetInput.getText().toString());
	}
	
	
	/**
	 * Get offset value
	 * @return
	 */
	public int getOffsetValue() {
		// Looks up the selected output label in the interval-code map and widens the Short. This
		// only works while the spinner holds interval names (price-series mode); any other label
		// has no entry, and unboxing it fails.
		return ((Short)offsetValues.get(outputSpinner.getSelectedItem().toString())).shortValue();
	}
	
	/**
	 * Get selected output value
	 * @return
	 */
	public int getSelectedOutput() {
		// Two-step lookup: the label goes to an output key through outputNames, then the key goes
		// to an index through keyToIndex. keyToIndex is filled only when a study's outputs are
		// loaded, in the study branch of initViews or in setStudy.
		return (Integer)keyToIndex.get(outputNames.get(outputSpinner.getSelectedItem().toString()));
	}
	
	/**
	 * Study id
	 * @return
	 */
	public int getStudyId() {
		return studyId;
	}
	
	/**
	 * Bind gauges
	 */
	public final void bindGauges() {
		// Limits and defaults come from the registry definition. Only NumericParameter parameters named
		// "index" or "period" are used.
		final LinkedHashSet parameters = getStudyDefinition().getParameters();
		Iterator parameterIterator = parameters.iterator();
		while(parameterIterator.hasNext()) {
			Object parameter = parameterIterator.next();
			if (parameter instanceof NumericParameter) {
				String paramName = ((NumericParameter) parameter).getName();
				Number defaultValue = (Number)((NumericParameter) parameter).getValue();
				Number maxValue = ((NumericParameter) parameter).getMax();
				Number minValue = ((NumericParameter) parameter).getMin();
				
				//Index 
				if ("index".equals(paramName)) {
					// Both gauges use registry limits, a step of 1 and a width of 2 ems on tablets
					// and 3 otherwise; the default value is applied before the value listener is
					// attached.
					indexGauge.setMaxValue(maxValue.doubleValue());
					indexGauge.setMinValue(minValue.doubleValue());
					if (AbstractBaseApplication.isTablet) {
						indexGauge.setEms(2);
					} else {
						indexGauge.setEms(3);
					}
					indexGauge.setStep(1);
					indexGauge.setValue(defaultValue.doubleValue());
					indexGauge.setValueListener(new GradusView.ValueListener() {
							@Override
							public void onValueChanged(final double value) {
								// The listener may be null, and every callback checks it before
								// calling onRefresh.
								if (getListener(IndicatorSettingsPanel.this) != null) {
									getListener(IndicatorSettingsPanel.this).onRefresh();
								}
						}
					});
				}
				
				//Period 
				if ("period".equals(paramName)) {
					periodGauge.setMaxValue(maxValue.doubleValue());
					periodGauge.setMinValue(minValue.doubleValue());
				    if (AbstractBaseApplication.isTablet) {
				    	periodGauge.setEms(2);
				    } else {
				    	periodGauge.setEms(3);
				    }
					periodGauge.setStep(1);
					periodGauge.setValue(defaultValue.doubleValue());
					periodGauge.setValueListener(new GradusView.ValueListener() {
						@Override
						public void onValueChanged(final double value) {
							if (getListener(IndicatorSettingsPanel.this) != null) {
								getListener(IndicatorSettingsPanel.this).onRefresh();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Init views
	 */
	public final void initViews() {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; the root is added to the container explicitly at the end of
		// initViews.
		root = inflater.inflate(ResourceIds4.indicator_settings, container, false);
		// title is the price-series label '<price series>(OHLC)'; isDefaultTitle compares the
		// button text with it to tell price-series mode from study mode.
		title = AbstractBaseApplication.resources.getString(StringRes.price_series) + "(OHLC)";
		titleButton = (StrokeButton)root.findViewById(ViewIds.title_button);
		outputSpinner = (HoloSpinner)root.findViewById(ViewIds.output_spinner);
		
		TextView v = (TextView)root.findViewById(ViewIds.index_label);
		ViewStyles.applyDefaultTheme(v);
		
		v = (TextView)root.findViewById(ViewIds.period_label);
		ViewStyles.applyDefaultTheme(v);
		
		//Setup the gauges
		indexGauge = (GradusView)root.findViewById(ViewIds.index_gauge);
		periodGauge = (GradusView)root.findViewById(ViewIds.period_gauge);
		// Gauges get registry limits and defaults here, before any saved settings below overwrite
		// their values.
		bindGauges();

		//Setup the offset input
		label = (TextView)root.findViewById(ViewIds.offset_label);
		ViewStyles.applyDefaultTheme(label);
		
		offsetInput = (HoloEditText)root.findViewById(ViewIds.offset_input);
		// Starts at "0" so buildTitle and getOffset have a number to parse in add mode.
		offsetInput.setText("0");
		offsetInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				if (getListener(IndicatorSettingsPanel.this) != null) {
					getListener(IndicatorSettingsPanel.this).onRefresh();
				}
				// Returning false leaves the key event unconsumed, so the edit text still handles
				// it.
				return false;
			}
		});
		
		//Setup the icon for details explanation
		settingsIcon = (ImageView)root.findViewById(ViewIds.offset_info_icon);
		settingsIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.ic_info,
				AppNavigation.getAppState().getTheme().getIconColor()));
		settingsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertConditionUtils.showMessageDialog(AbstractBaseApplication.resources.getString(StringRes.offset_info), getActivity(IndicatorSettingsPanel.this));
			}
		});
		
		//Setup the offset type
		offsetTypeSpinner = (HoloSpinner)root.findViewById(ViewIds.offset_type_spinner);
		// Bound with VALUE first so the spinner is populated even in add mode; a saved settings
		// entry rebinds it below with its stored type.
		populateOffsetTypes(OffsetType.VALUE);
		
		//Without settings the panel is in study add mode
		if (settings != null) {
			//Set parameters disregarding order in the function registry
			final LinkedHashSet parameters = settings.getParameters();
			Iterator parameterIterator = parameters.iterator();
			while(parameterIterator.hasNext()) {
				Object parameter = parameterIterator.next();
				if (parameter instanceof NumericParameter) {
					String paramName = ((NumericParameter) parameter).getName();

					//Index 
					if ("index".equals(paramName)) {
						// Saved values override the registry defaults set by bindGauges; other
						// parameter names are ignored.
						Number paramValue = (Number)((NumericParameter) parameter).getValue();
						indexGauge.setValue(paramValue.doubleValue());
					}
					
					//Period 
					if ("period".equals(paramName)) {
						Number paramValue = (Number)((NumericParameter) parameter).getValue();
						periodGauge.setValue(paramValue.doubleValue());
					}
				}
			}
			
			//Offset type
			populateOffsetTypes(settings.getOffsetType());
			
			//Offset value
			double offset = settings.getOffset();
			// Double.toString writes a zero offset as 0.0, which buildTitle treats as no offset.
			offsetInput.setText(Double.toString(offset));
			
			//Output series
			AlertCondition chartAlert = settings.getSeries();
			// A ChartAlert target means the price series: outputs come from the interval codes,
			// and the saved field, cast to short, is matched against them. Any other target must
			// be a StudyAlert.
			if (chartAlert instanceof ChartAlert) {
				titleButton.setText(title);
				resetOutputs();

				final int itemIndex = AlertConditionUtils.indexOfIntervalCode(outputSpinner, offsetValues, (short)chartAlert.getField());
				outputSpinner.setSelection(itemIndex);
				// Stored so that later populateOutputs calls restore this selection.
				selectedIndex = itemIndex;
			} else {
				final StudyAlert alert = (StudyAlert)chartAlert;
				
				//Title
				String studyCode = alert.getStudyInfo().getKey();
				// Heikin-Ashi gets a fixed localised label with '(HA)' instead of the study's
				// display name.
				if (studyCode.equals(HeikinAshiProperty.STUDY_CODE)) {
					titleButton.setText(AbstractBaseApplication.resources.getString(StringRes.heikin_ashi) + "(HA)");
				}  else {
					String studyName = alert.getStudyInfo().getDisplayName();
					titleButton.setText(studyName);
				}
				
				//Output series
				StudySeriesProperty[] outputs = ((StudyParameterResolver) StudyServices.getRepository()).getOutputSeriesProperties(studyCode);
				String[] items = new String[outputs.length];
				outputNames = AlertConditionUtils.buildNameMap(studyCode, outputs, activity.getResources().getConfiguration().locale);
				keyToIndex = AlertConditionUtils.buildValueMap(outputs);
				int key = 0;
				Iterator it = outputNames.entrySet().iterator();
				while (it.hasNext()) {
					// Labels are taken in outputNames' iteration order, one slot per output
					// series.
					items[key] = (String) ((Map.Entry) it.next()).getKey();
					key++;
				}
				populateOutputs(items);
				
				int itemIndex = AlertConditionUtils.indexOfItem(outputSpinner, alert.getValueText());
				// Matches the saved alert's value text against the spinner labels.
				outputSpinner.setSelection(itemIndex, true);
				selectedIndex = itemIndex;
			}
		} else {
			// Add mode: price-series title and outputs, with the default output preselected by its
			// localised label.
			titleButton.setText(title);
			resetOutputs();
			int itemIndex = AlertConditionUtils.indexOfItem(outputSpinner, AbstractBaseApplication.resources.getString(StringRes.default_output));
			outputSpinner.setSelection(itemIndex);
			selectedIndex = itemIndex;
		}
		
		titleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStudyDialog();
			}
		});
		
		// Added last, so the panel is attached only after every view is bound.
		container.addView(root);
	}
	
	/**
	 * Is default title
	 */
	public boolean isDefaultTitle() {
		// resetOutputs writes the same text as title, so returning to the price series makes this
		// true again.
		if (titleButton.getText().toString().equals(title)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reset output
	 */
	public void resetOutputs() { 
		// Rebuilds outputNames from the interval codes as name to code string; for example, a code
		// of 5 is stored as "5". A plain HashMap does not keep offsetValues' insertion order, so
		// the spinner follows hash order.
		outputNames = new HashMap();
		Iterator it = offsetValues.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			outputNames.put(key, Short.toString((Short)offsetValues.get(key)));
		}
		Set keys = outputNames.keySet();
		populateOutputs((String[]) keys.toArray(new String[keys.size()]));
		titleButton.setText(AbstractBaseApplication.resources.getString(StringRes.price_series) + "(OHLC)");
	}
	
	/**
	 * Set Study
	 */
	public final void setStudy(InterestSubscription result, String title, String currentTitle) {
		// result must be non-null: it is dereferenced here for the fallback title and again after
		// the block below.
		if (title == null) {
			title = result.getMarket().getSigniature();
		}
		if (result != null) {
			// Registers the built study chain with the session's subscriptions, keeps its id in
			// studyId, and records the result under the chain's display name in the dispatchers.
			SeriesDefinition cs = StudyUtils.buildStudyChain(result.getMarket());
			studyId = services.getSubscriptions().register(cs);
			services.getDispatchers().putEntry(cs.getDisplayName(), result);
			
			//Outputs
			final String studyCode = result.getMarket().getStudyCode();
			final StudySeriesProperty[] o = result.getMarket().getProperties().getOutputSeriesProperties();	
			outputNames = AlertConditionUtils.buildNameMap(studyCode, o, activity.getResources().getConfiguration().locale);
			keyToIndex = AlertConditionUtils.buildValueMap(o);
			Set keys = outputNames.keySet();
			populateOutputs((String[]) keys.toArray(new String[keys.size()]));
			
			// Without currentTitle, the previous selectedIndex is kept, and populateOutputs has
			// already re-applied it to the new list.
			if (currentTitle != null) {
				//Select current output
				int index = AlertConditionUtils.indexOfItem(outputSpinner, currentTitle);
				outputSpinner.setSelection(index);
				selectedIndex = index;
			}
		}
		
		//Set the title
		if (result.getMarket().getStudyCode().equals(HeikinAshiProperty.STUDY_CODE)) {
			titleButton.setText(AbstractBaseApplication.resources.getString(StringRes.heikin_ashi) + "(HA)");
		} else {
			titleButton.setText(title);
		}
	}
	
	/**
	 * Show study selection dialog
	 */
	public final void showStudyDialog() {		
		final AbstractBaseApplication app = (AbstractBaseApplication)activity.getApplication();
		final StreamingManager streamingManager = app.getStreamingManager();
		final StudyRegistry registry = app.getCurrentSession().getDataExecutor();
		final List selectableIntervals = AlertConditionUtils.operandOptions(null, null, seriesType, true);
		
		//Target series type
		ChartOutputSeriesType t = seriesType;
		// A null seriesType means ALL.
		if (t == null) {
			t = ChartOutputSeriesType.ALL;
		}
		final ChartOutputSeriesType paramType = t;
		
		//Target series index
		if (seriesIndex < 0) {
			// A negative seriesIndex is replaced by 1 on the field itself, so later calls keep 1.
			seriesIndex = 1;
		}
		
		// The dialog reports the choice back. No selection resets to the price series with the
		// default output; otherwise applyStudy loads the study with the dialog's title and no
		// current output.
		final BaseChartDialog dialog = new BaseChartDialog(activity, series, null, app, streamingManager, false, selectableIntervals, paramType, seriesIndex, registry) {

			@Override
			public void onSettingsApplied(InterestSubscription selection, HashMap all, AlertSourceMap inputMap, String title, Integer outputId) {
				if (selection == null) {
					//None selected
					IndicatorSettingsPanel.this.resetOutputs();
					int index = AlertConditionUtils.indexOfItem(IndicatorSettingsPanel.getOutputSpinner(IndicatorSettingsPanel.this), AbstractBaseApplication.resources.getString(StringRes.default_output));
					IndicatorSettingsPanel.getOutputSpinner(IndicatorSettingsPanel.this).setSelection(index);
					IndicatorSettingsPanel.setSelectedIndex(IndicatorSettingsPanel.this, index);
				} else {
					IndicatorSettingsPanel.applyStudy(IndicatorSettingsPanel.this, selection, title, null);
				}
			}
		};
		dialog.show();
	}
	
	/**
	 * Populates the offset type spinner
	 * 
	 * @param currentSelection Current selection (may be null)
	 */
	public final void populateOffsetTypes(final OffsetType currentSelection) {
		// Prepare offset types and change listener
		final OffsetType[] offsetTypes = OffsetType.allTypes;
		// Spinner positions follow OffsetType.allTypes order, so a selected position maps straight
		// back to its type.
		final List offsetTypesList = Arrays.asList(offsetTypes);
		final List listValues = AlertHelper.offsetTypesToStrings(offsetTypes);
		int currentIndex = AlertConditionUtils.indexOfOffsetType(offsetTypeSpinner, offsetTypesList, currentSelection);
		// Assigned here as well as in the listener, so offsetType holds currentSelection, possibly
		// null, right after binding.
		offsetType = currentSelection;
		
		HoloSpinner.bindSpinner(activity, listValues, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	setOffsetType(IndicatorSettingsPanel.this, (OffsetType) offsetTypesList.get(position));
				if (getListener(IndicatorSettingsPanel.this) != null) {
					getListener(IndicatorSettingsPanel.this).onRefresh();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        },
        offsetTypeSpinner,
        currentIndex,
        HoloSpinner.SpinnerAlignment.RIGHT);
	    
		
		//Refresh required
		if (listener != null) {
			// Refreshes once after rebinding, whether or not the selection changed.
			listener.onRefresh();
		}
	}
	
	/**
	 * Populates the output spinner
	 */
	public final void populateOutputs(String[] items) {
		//Adjust output spinner
		HoloSpinner.bindSpinner(activity, java.util.Arrays.asList(items), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	if (getListener(IndicatorSettingsPanel.this) != null) {
					getListener(IndicatorSettingsPanel.this).onRefresh();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        },
        outputSpinner,
        -1,
        HoloSpinner.SpinnerAlignment.RIGHT);
		
		// Binding passes -1 as the index, so the earlier choice is re-applied from selectedIndex;
		// it must lie within the new items' range.
		if (selectedIndex != null) {
			outputSpinner.setSelection(selectedIndex.intValue());
		}
		//Refresh required
		if (listener != null) {
			listener.onRefresh();
		}
	}
	
}
