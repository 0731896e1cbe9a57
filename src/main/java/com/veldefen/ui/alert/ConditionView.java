/*
 * Builds and reads back the form for one price alert condition: a series and output field, a
 * trigger value, an above/below sign and an optional offset that shifts the value by an absolute
 * amount or a percentage. The constructor inflates a separate layout into rootView, which
 * getContentView hands out; initViews then binds the series and field spinners and sets button
 * defaults, and setupListeners wires the toggles, so the two must run in that order. Much of the
 * state lives in widget tags rather than fields: the operator and direction buttons hold Integer
 * tags of 1 or 0, the sign button holds either such an Integer or a Sign, and the timescale button
 * holds an Integer read by getTimescale. bindAlert loads an existing TrailingStopCondition into
 * the widgets, and buildConditionData reads them back into a ConditionData holder, writing the
 * typed value into the alert's levels on the way.
 */
package com.veldefen.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.core.alerts.component.Sign;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertChartPanel.StudyKey;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.HoloSpinner;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import unnamed.AlertConditionUtils;
import unnamed.AlertHelper;
import unnamed.AlertSettings;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.StudyServices;
import unnamed.ChartStudies;
import unnamed.SeriesDefinition;
import unnamed.DateFormatter;
import unnamed.QuoteFieldFormatting;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ShortMapping;
import unnamed.StringRes;
import unnamed.StudyDataSettings;
import unnamed.StudyParameterResolver;
import unnamed.StudySeriesProperty;
import unnamed.StudyUtils;
import unnamed.TrailingStopCondition;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class ConditionView extends View {

	public Context context;


	public ImageView helpIcon;
	public TextView seriesNameView;
	public HoloButton signButton;
	public HoloButton timescaleButton;
	public HoloEditText valueEdit;
	public HoloEditText noteEdit;
	/**
	 * Series label passed in as jobtitle; when set, it replaces the default series name and is
	 * preselected in the series spinner.
	 */
	public String initialSeries;

	public CheckBox enabledCheckBox;
	public HoloButton operatorButton;
	public HoloButton directionButton;
	public HoloEditText amountEdit;

	public TextView resultView;
	public TextView summaryView;
	public TextView extraView;

	public View rootView;
	public LayoutInflater inflater;

	/**
	 * Mirror the text of the value and amount fields, kept current by text watchers, so validation
	 * and updateResult read these rather than the widgets.
	 */
	public String valueText = "";
	public String amountText = "";
	public boolean isActive = true;
	/**
	 * True while the user has focused the value field and it holds text; setValueText then leaves
	 * the field alone so typed input is not overwritten.
	 */
	public boolean valueFocused = false;

	public String noteText;

	/**
	 * signIterator is created over timescales in initViews and walked by the timescale button's
	 * click handler, which reads timescaleIterator for the tag.
	 */
	public Iterator<String> timescaleIterator;
	public Vector<String> timescales = new Vector<String>();

	public Iterator<String> signIterator;
	public Vector<Sign> signs = new Vector<Sign>();
	/**
	 * Index of the sign the next sign-button click shows; it wraps to 0 at the end of signs.
	 */
	public int signIndex = 0;

	public String belowLabel = "";
	public String aboveLabel = "";
	public String upLabel = "";
	public String downLabel = "";

	public int timescale;
	public HoloSpinner fieldSpinner;
	/**
	 * Maps each field label shown in fieldSpinner to its field code; the LinkedHashMap's insertion
	 * order fixes the spinner order.
	 */
	public LinkedHashMap<String, Short> fieldValues;

	/**
	 * Maximum fraction digits used when formatting the result; replaced by the quote's decimal
	 * count unless that is -1.
	 */
	public int decimalDigits = 5;
	/**
	 * Compared against the value or result to choose the sign state: at or below it gives "B",
	 * above it gives "A". With the default of -1, any positive value gives "A".
	 */
	public double threshold = -1;
	public Quote2 chartStudy;
	public ChartOutputSeriesType seriesType;

	public List<StudyKey> studyList;
	/**
	 * Study signature to StudyKey, filled in initViews for every non-Heikin-Ashi study; lookups by
	 * the displayed series name go through it.
	 */
	public HashMap studyMap;
	public TrailingStopCondition alert;
	public HoloSpinner seriesSpinner;
	/**
	 * "A" or "B" as last set by setSignState; "A" pairs with the above label.
	 */
	public String signCode="A";
	/**
	 * Set from the constructor's isFirst flag; when true the value field is disabled, validation
	 * checks the amount instead, and the sign button toggles above/below rather than cycling
	 * through signs.
	 */
	public boolean readOnly;
	public FieldSelectListener fieldListener;
	private ColorStateList operatorColors;
	private ColorStateList directionColors;

	/**
	 * Keeps the alert's field and the timescale button's text and tag in step with the selected
	 * field label. With no series spinner this always happens. Otherwise it happens only when the
	 * displayed series name equals the base series name with its type suffix.
	 */
	public class FieldSelectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String seriesName;
			String field;

			if (seriesSpinner == null) {

				// The timescale button doubles as the field display: its text becomes the field
				// label and, once an alert is bound, its tag becomes the field code.
				String selectedField = fieldSpinner.getSelectedItem().toString();
				timescaleButton.setText(fieldSpinner.getSelectedItem().toString());

				if (alert != null) {

					alert.setField(fieldValues.get(selectedField));
					timescaleButton.setTag(Integer.valueOf(fieldValues.get(selectedField)));
				}


			}

			else {
				seriesName = seriesNameView.getText().toString();
				field = fieldSpinner.getSelectedItem().toString();
				timescaleButton.setText(fieldSpinner.getSelectedItem().toString());



				// The alert's field only changes while the base series, its name plus the type
				// suffix, is shown, so picking a study output label leaves the alert's field
				// unchanged.
				if (alert != null && (seriesName.equals(chartStudy.getBasicQuote().getName() + " (" + seriesType.toString() + ")"))) {


					alert.setField(fieldValues.get(field));
					timescaleButton.setTag(Integer.valueOf(fieldValues.get(field)));
				}

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Reads back the Integer tag on the timescale button, set by setTimescale or by the field
	 * listener; throws if the tag is missing or not an Integer.
	 */
	public int getTimescale() {
		return ((Integer) timescaleButton.getTag()).intValue();
	}

	public String getTimescaleText() {
		return timescaleButton.getText().toString();
	}

	/**
	 * Loads OHLCV data for this view's market, symbol and timescale and turns it into study
	 * settings; with no chartStudy both market and symbol stay empty strings.
	 */
	public final StudyDataSettings loadStudyData() throws MarketDataException {

		ChartStudies chartStudies = ((AbstractBaseApplication)
				((Activity) context).getApplication()).getChartStudies();

		String instrument = "";
		String exchange = "";
		if (chartStudy != null) {
			instrument = chartStudy.getBasicQuote().getSymbol();
			exchange = chartStudy.getBasicQuote().getMarket();
		}

		return StudyUtils.buildStudySettings(chartStudies,
				chartStudies.loadOhlcvData(exchange, instrument, timescale));
	}

	/**
	 * Builds a map from the study's output series properties through
	 * AlertConditionUtils.buildValueMap; getSelectedOutputId looks up output codes in it to get
	 * Integer ids.
	 */
	public final HashMap getOutputIds(String studyDefinitionCode) {

		StudyParameterResolver studyParameters = (StudyParameterResolver) StudyServices.getRepository();
		return AlertConditionUtils.buildValueMap(studyParameters
				.getOutputSeriesProperties(studyDefinitionCode));

	}

	/**
	 * Builds the label-to-output-code map for a study, with labels in the locale of the current
	 * resource configuration; its keys fill the field spinner and its values are what
	 * getSelectedOutputCode returns.
	 */
	public final HashMap getOutputNames(String studyDefinitionCode) {
		StudyParameterResolver studyParameters = (StudyParameterResolver) StudyServices.getRepository();
		Configuration c = context.getResources().getConfiguration();
		Locale prefLocale = c.locale;
		return AlertConditionUtils.buildNameMap(studyDefinitionCode,
				studyParameters.getOutputSeriesProperties(studyDefinitionCode), prefLocale);
	}

	/**
	 * The four labels are loaded before initViews because initViews writes them onto buttons, and
	 * studyMap must exist before initViews fills it. The addPadding flag only controls whether the
	 * help icon stays visible.
	 */
	public ConditionView(Context context, boolean addPadding, Quote2 chartStudy,
			final int index, ViewGroup root, List<StudyKey> studyElements, boolean isFirst,
			int seriesIndex, ChartOutputSeriesType seriesType,  int timescale, String jobtitle) {

		super(context);

		this.context = context;
		this.initialSeries = jobtitle;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ResourceIds4.conditionView, root, false);

		this.chartStudy = chartStudy;
		this.seriesType = seriesType;
		this.studyList = studyElements;
		this.timescale = timescale;
		this.readOnly = isFirst;

		belowLabel = AbstractBaseApplication.resources.getString(StringRes.below);
		aboveLabel = AbstractBaseApplication.resources.getString(StringRes.above);
		upLabel = AbstractBaseApplication.resources.getString(StringRes.up);
		downLabel = AbstractBaseApplication.resources.getString(StringRes.down);

		// A value of -1 keeps the default of five digits.
		if (this.chartStudy.getBasicQuote().getAllDecimals() != -1) {
			decimalDigits = this.chartStudy.getBasicQuote().getAllDecimals();
		}

		if (!addPadding) {
			rootView.findViewById(ViewIds.helpIcon).setVisibility(View.INVISIBLE);
		}

		studyMap = new HashMap();
		// initViews finds the widgets that setupListeners attaches to, so this order is required.
		initViews(context, index, studyElements, seriesIndex);
		setupListeners();
	}

	/**
	 * These constructors set none of the fields, so rootView and every widget stay null and any
	 * method that touches them throws on such an instance.
	 */
	public ConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConditionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void initViews(Context context, final int index, List<StudyKey> studyElements, int seriesIndex) {

		TextView tf = (TextView) rootView.findViewById(ViewIds.timescaleTitle);
		ViewStyles.applyDefaultTheme(tf);
		tf.setTextColor(AppNavigation.getAppState().getTextColor());

		// The title comes from a string resource named alert_timescale_ followed by the timescale
		// number, for example alert_timescale_5 for timescale 5; getIdentifier returns 0 when no
		// such resource exists, and getString then throws.
		String timescaleStr = "alert_timescale_" + this.timescale;
		final int timescaleType = AbstractBaseApplication.resources.getIdentifier(
				timescaleStr, "string",
				AbstractBaseApplication.appContext.getPackageName());
		final String timescaleTxt = AbstractBaseApplication.resources.getString(timescaleType);

		tf.setText(AbstractBaseApplication.resources.getString(StringRes.timescale)
				+ " : " + timescaleTxt);

		seriesNameView = (TextView) rootView.findViewById(ViewIds.seriesName);
		ViewStyles.applyDefaultTheme(seriesNameView);
		seriesNameView.setVisibility(View.VISIBLE);
		seriesNameView.setTextColor(AppNavigation.getAppState().getTextColor());

		// Without an initial series the label is the base name with the series type in brackets,
		// the same form other methods compare against to recognise the base series.
		if (initialSeries == null)
			seriesNameView.setText(chartStudy.getBasicQuote().getName() +
					" (" + seriesType.toString() + ")");
		else
			seriesNameView.setText(initialSeries);
		// The series spinner only appears when studies exist; otherwise seriesSpinner stays null,
		// which the field listener and getSeriesName treat as the base series alone.
		if (!studyElements.isEmpty()) {
			List<String> seriesSigantures = new ArrayList<String>();
			int current = 0;


			// Only seriesIndex 0 puts the base series first in the list.
			if (seriesIndex == 0) {
				seriesSigantures.add(chartStudy.getBasicQuote().getName() + " (" + seriesType.toString() + ")");

			}
			// Positions count from 1 because the base series takes position 0; Heikin-Ashi studies
			// are skipped and do not advance the count. Example: with studies A, HA and B and
			// initialSeries B, B gets position 2.
			int curElement = 1;
			for (StudyKey study : studyElements) {
				String code = study.getCode();
				if (!HeikinAshiProperty.STUDY_CODE.equals(code)) {
					studyMap.put(study.getSignature(), study);
					if (initialSeries != null && study.getSignature().equals(initialSeries))
						current = curElement;
					seriesSigantures.add(study.getSignature());
					curElement++;
				}
			}

			seriesSpinner = (HoloSpinner) rootView.findViewById(ViewIds.seriesSpinner);
			seriesSpinner.setVisibility(View.VISIBLE);
			// Selecting an entry goes through selectSeries, which updates the displayed name and
			// rebinds the field spinner.
			HoloSpinner.bindSpinner(context, seriesSigantures, new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					selectSeries(seriesSpinner.getSelectedItem().toString());


				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			}, seriesSpinner, current,HoloSpinner.SpinnerAlignment.LEFT);

		}

		summaryView = (TextView) rootView.findViewById(ViewIds.summary);
		ViewStyles.applyDefaultTheme(summaryView);
		summaryView.setTextColor(AppNavigation.getAppState().getTextColor());

		timescaleButton = (HoloButton) rootView.findViewById(ViewIds.timescaleButton);

		// Non-Heikin-Ashi series offer the four price fields with fixed codes 101 to 104 for open,
		// high, low and close.
		if (seriesType != (ChartOutputSeriesType.HA)) {
			fieldValues = new LinkedHashMap<String, Short>();
			fieldValues.put(AbstractBaseApplication.resources.getString(StringRes.fieldOpen), (short) 101);
			fieldValues.put(AbstractBaseApplication.resources.getString(StringRes.fieldHigh), (short) 102);
			fieldValues.put(AbstractBaseApplication.resources.getString(StringRes.fieldLow), (short) 103);
			fieldValues.put(AbstractBaseApplication.resources.getString(StringRes.fieldClose), (short) 104);

			String[] items = fieldValues.keySet().toArray(
					new String[fieldValues.keySet().size()]);
			fieldSpinner = (HoloSpinner) rootView.findViewById(ViewIds.fieldSpinner);
			this.fieldListener = new FieldSelectListener();
			HoloSpinner.bindSpinner(context, Arrays.asList(items),this.fieldListener ,
					fieldSpinner, -1,HoloSpinner.SpinnerAlignment.LEFT);
		}
		else {
			// Heikin-Ashi series take their field labels and codes from the study's output series
			// properties, labelled in the app language.
			StudyDataSettings settings = null;
			try {
				settings  = loadStudyData();
			} catch (MarketDataException e) {
				e.printStackTrace();
			}

			StudySeriesProperty[] defArray = settings.getProperties().getOutputSeriesProperties();

			fieldValues = new LinkedHashMap<String, Short>();

			for (int i = 0; i < defArray.length; i++) {
				String name = defArray[i].getLabel(new Locale(AppNavigation.languageCode));
				int definitionId = defArray[i].getIndex();
				fieldValues.put(
						name,
						(short) definitionId);

				// The spinner is rebound after each label is added, so after the loop it lists
				// every output label in order.
				String[] items = fieldValues.keySet().toArray(
						new String[fieldValues.keySet().size()]);
				fieldSpinner = (HoloSpinner) rootView.findViewById(ViewIds.fieldSpinner);
				this.fieldListener = new FieldSelectListener();
				HoloSpinner.bindSpinner(context, Arrays.asList(items),
						this.fieldListener, fieldSpinner, -1,HoloSpinner.SpinnerAlignment.LEFT);
			}
		}

		// Applied after the field spinner and its listener exist, since selectSeries rebinds that
		// spinner with the listener.
		if (initialSeries != null) {
			selectSeries(initialSeries);
		}



		signButton = (HoloButton) rootView.findViewById(ViewIds.signButton);
		valueEdit = (HoloEditText) rootView.findViewById(ViewIds.valueEdit);
		valueEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		noteEdit = (HoloEditText) rootView.findViewById(ViewIds.noteEdit);
		noteEdit.setHintTextColor(AppNavigation.getAppState().getHintColor());
		helpIcon = (ImageView) rootView.findViewById(ViewIds.helpIcon);
		enabledCheckBox = (CheckBox) rootView.findViewById(ViewIds.enabledCheckBox);
		ViewStyles.applyDefaultTheme(enabledCheckBox);
		directionButton = (HoloButton) rootView.findViewById(ViewIds.directionButton);
		operatorButton = (HoloButton) rootView.findViewById(ViewIds.operatorButton);
		operatorColors = operatorButton.getTextColors();
		directionColors = directionButton.getTextColors();
		amountEdit = (HoloEditText) rootView.findViewById(ViewIds.amountEdit);
		resultView = (TextView) rootView.findViewById(ViewIds.result);

		valueText = valueEdit.getText().toString();
		amountText = amountEdit.getText().toString();

		enabledCheckBox.setTextColor(AppNavigation.getAppState().getTextColor());
		extraView = (TextView) rootView.findViewById(ViewIds.extraText);

		resultView.setTextColor(AppNavigation.getAppState().getTextColor());
		if (AbstractBaseApplication.getRegularTypeface() != null) {
			resultView.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}

		rootView.findViewById(ViewIds.noteAnchor).setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams noteParameters = (RelativeLayout.LayoutParams) noteEdit.getLayoutParams();
		noteParameters.addRule(RelativeLayout.BELOW, ViewIds.noteAnchor);

		timescaleButton.setEnabled(false);

		signButton.setEnabled(false);

		// Tag 1 on the operator button means above and "+"; tag 1 on the direction button means
		// up, which updateResult treats as an absolute amount, while tag 0 means a percentage.
		operatorButton.setText(aboveLabel);
		operatorButton.setTag(Integer.valueOf(1));

		directionButton.setText(upLabel);
		directionButton.setTag(Integer.valueOf(1));

		// Runs once the buttons hold tags, since the enabled path calls updateResult, which reads
		// them.
		setControlsEnabled(enabledCheckBox.isChecked());

		if (readOnly) {
			valueEdit.setEnabled(false);
		}

		noteEdit.setHint(StringRes.noteHint);

		// signs is refilled from AlertSettings.SIGN_FILTERS in order; sign-button clicks and
		// setSign index into it.
		signs.clear();
		for (Sign sign : AlertSettings.SIGN_FILTERS) {
			signs.add(sign);
		}

		// signIterator is created over timescales, the list the timescale button cycles through.
		signIterator = timescales.iterator();

		// In read-only mode the sign button starts on the first sign; signIndex then points past
		// the first sign whether or not it was shown.
		if (readOnly) {
			signButton.setText(signs.get(signIndex).toString());
			signButton.setTag(signs.get(signIndex));
		}

		signIndex++;

	}

	/**
	 * A name starting with the quote name counts as the base series: OHLC offers the price fields
	 * and Heikin-Ashi offers that study's output labels, as does the bare Heikin-Ashi study code.
	 * Any other name is looked up in studyMap and, if found, shows that study's outputs; an
	 * unknown name changes nothing.
	 */
	public void selectSeries(String series) {

		if (seriesType == ChartOutputSeriesType.OHLC && series.startsWith(chartStudy.getBasicQuote().getName())) {


			seriesNameView.setText(chartStudy.getBasicQuote().getName() + 				" (" + seriesType.toString() + ")");

			HoloSpinner.bindSpinner(this.getContext(),  new ArrayList<String>(fieldValues.keySet()),
					this.fieldListener ,
					fieldSpinner, -1,HoloSpinner.SpinnerAlignment.LEFT);

		}
		else if (seriesType == (ChartOutputSeriesType.HA) && (series.startsWith(chartStudy.getBasicQuote().getName())) || ((seriesType == (ChartOutputSeriesType.HA) && series.equals(HeikinAshiProperty.STUDY_CODE)))) {
			HashMap outputNames = getOutputNames(HeikinAshiProperty.STUDY_CODE);

			seriesNameView.setText(chartStudy.getBasicQuote().getName() + 				" (" + seriesType.toString() + ")");

			HoloSpinner.bindSpinner(this.getContext(),  new ArrayList<String>(outputNames.keySet()),
					this.fieldListener ,
					fieldSpinner, -1,HoloSpinner.SpinnerAlignment.LEFT);
		} else {


			StudyKey study = (StudyKey) studyMap.get(series);

			if (study != null) {
				HashMap outputNames = getOutputNames(study.getCode());

				seriesNameView.setText(study.getSignature());
				HoloSpinner.bindSpinner(this.getContext(),  new ArrayList<String>(outputNames.keySet()),
						this.fieldListener ,
						fieldSpinner, -1,HoloSpinner.SpinnerAlignment.LEFT);
			}
		}
	}

	/**
	 * Fails on a NaN rate or on value text that does not parse as a double; on success with set
	 * true it calls setValueHighlight(true), which refreshes the field's theme. Example: "12.5"
	 * passes, "12,5" fails.
	 */
	public final boolean validateValue(double rate, boolean strict, boolean set) {

		if (Double.isNaN(rate)) {
			return false;
		}

		try {
			Double.parseDouble(valueText);
		} catch (NumberFormatException e) {
			return false;
		}

		if (set) {
			setValueHighlight(true);
		}

		return true;
	}

	/**
	 * Example: "3" and "0.25" pass, "abc" fails. getAmount parses the same text without a catch,
	 * so it only succeeds after this returns true.
	 */
	public final boolean isAmountValid() {

		try {
			Double.parseDouble(amountText);

		} catch (NumberFormatException e) {
			return false;
		}

		return true;

	}

	/**
	 * Read-only views check the amount, since their value field is disabled; other views check the
	 * value.
	 */
	public boolean validate(double rate, boolean strict, boolean set) {
		if (readOnly) {
			return isAmountValid();
		}
		return validateValue(rate, strict, set);
	}


	public void hideHelp() {

		rootView.findViewById(ViewIds.helpText).setVisibility(View.INVISIBLE);
	}

	/**
	 * The help icon's visibility follows showHelp; the returned rootView is the layout that holds
	 * every widget used here.
	 */
	public View getContentView(boolean showHelp) {
		if (showHelp) {
			rootView.findViewById(ViewIds.helpIcon).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(ViewIds.helpIcon).setVisibility(View.INVISIBLE);
		}
		return rootView;
	}


	/**
	 * Resolves the chosen field label to a study output code. The displayed base series or the
	 * Heikin-Ashi label yields the Heikin-Ashi output code for that label when the series is
	 * Heikin-Ashi, and null for a plain price series. Any other name is treated as a study
	 * signature in studyMap, and an unknown one throws when its code is read.
	 */
	public String getSelectedOutputCode() {

		String selectedString = seriesNameView.getText().toString();
		String fieldType = fieldSpinner.getSelectedItem()
				.toString();

		if (selectedString.equals(ChartOutputSeriesType.HA.toString()) || selectedString.equals(chartStudy.getBasicQuote().getName() +
				" (" + seriesType.toString() + ")")) {

			if (seriesType == (ChartOutputSeriesType.HA) || selectedString.equals(ChartOutputSeriesType.HA.toString())) {

				HashMap outputNames = getOutputNames(HeikinAshiProperty.STUDY_CODE);
				return (String) outputNames.get(fieldType);

			}
			else {
				return null;
			}
		} else {
			StudyKey study = (StudyKey) studyMap
					.get(selectedString);
			HashMap outputNames = getOutputNames(study.getCode());
			return (String) outputNames.get(fieldType);


		}


	}

	/**
	 * Goes from label to output code through the names map, then from code to Integer id through
	 * the ids map. A plain price series returns null; any other non-base name must be a signature
	 * in studyMap.
	 */
	public final Integer getSelectedOutputId() {

		String selectedString = seriesNameView.getText().toString();
		String fieldType = fieldSpinner.getSelectedItem()
				.toString();

		HashMap ids;
		HashMap outputNames;

		Integer outputId = null;


		if (selectedString.equals(chartStudy.getBasicQuote().getName() +
				" (" + seriesType.toString() + ")")) {
			if (seriesType == ChartOutputSeriesType.HA) {
				final String STUDY_CODE = HeikinAshiProperty.STUDY_CODE;
				outputNames = getOutputNames(STUDY_CODE);
				ids = getOutputIds(STUDY_CODE);
				outputId = (Integer) ids.get((String) outputNames
						.get(fieldType));
				return outputId;
			}
			else {
				return null;
			}
		} else {
			StudyKey study = (StudyKey) studyMap
					.get(selectedString);
			outputNames = getOutputNames(study.getCode());
			ids = getOutputIds(study.getCode());
			outputId = (Integer) ids.get((String) outputNames
					.get(fieldType));
			return outputId;
		}

	}

	/**
	 * Scans in list order and returns the first study whose code is the Heikin-Ashi code, or null
	 * when there is none.
	 */
	public final StudyKey findHeikinAshiStudy() {
		for (int i = 0; i < studyList.size(); i++) {
			if (studyList.get(i).getCode().equals(HeikinAshiProperty.STUDY_CODE)) {
				return studyList.get(i);
			}
		}

		return null;
	}

	public TrailingStopCondition getCurrentAlert() {

		return alert;

	}


	/**
	 * Plain holder filled by buildConditionData; every field is public and also has a getter and
	 * setter.
	 */
	public class ConditionData {

		public ConditionData() {

		}
		public double getValue() {
			return value;
		}
		public double getAmount() {
			return amount;
		}
		public String getOperator() {
			return operator;
		}
		public int getDirection() {
			return direction;
		}
		public String getTimescaleLabel() {
			return timescaleLabel;
		}
		public String getSeriesName() {
			return seriesName;
		}
		public String getNote() {
			return note;
		}
		public Integer getOutputId() {
			return outputId;
		}
		public String getSignal() {
			return signal;
		}
		public SeriesDefinition getSeries() {
			return series;
		}
		public TrailingStopCondition getAlert() {
			return alert;
		}
		public boolean isEnabled() {
			return enabled;
		}

		public boolean enabled;
		public double value;
		public double amount;
		public String seriesName;
		public String operator;
		public int direction;
		public Integer outputId;
		public String note;
		public String signal;
		public String timescaleLabel;
		public SeriesDefinition series;
		public TrailingStopCondition alert;

		public void setValue(double value) {
			this.value = value;
		}
		public void setAmount(double amount) {
			this.amount = amount;
		}
		public void setOperator(String operator) {
			this.operator = operator;
		}
		public void setDirection(int direction) {
			this.direction = direction;
		}
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public void setTimescaleLabel(String timescaleLabel) {
			this.timescaleLabel = timescaleLabel;
		}
		public void setSeriesName(String seriesName) {
			this.seriesName = seriesName;
		}
		public void setNote(String note) {
			this.note = note;
		}
		public void setOutputId(Integer outputId) {
			this.outputId = outputId;
		}
		public void setSignal(String signal) {
			this.signal = signal;
		}
		public void setSeries(SeriesDefinition series) {
			this.series = series;
		}
		public void setAlert(TrailingStopCondition alert) {
			this.alert = alert;
		}

	}

	public String getSignCode() {
		return signCode;
	}

	/**
	 * Returns the last text seen by the note watcher, or an empty string before any edit.
	 */
	public String getNote() {

		return (noteText == null) ? "" : noteText;
	}

	/**
	 * A Heikin-Ashi series whose name starts with the quote name uses the first Heikin-Ashi study
	 * in studyList; any name not starting with the quote name is looked up in studyMap for either
	 * series type. A plain price series gives null, as does an unknown name.
	 */
	public final SeriesDefinition findChartStudy() {

		String seriesName = seriesNameView.getText().toString();
		StudyKey studyKey;


		if (seriesType == ChartOutputSeriesType.HA && seriesName.startsWith(chartStudy.getBasicQuote().getName())) {
			studyKey = findHeikinAshiStudy();
		} else if ((seriesType != ChartOutputSeriesType.HA && !seriesName.startsWith(chartStudy.getBasicQuote().getName()))
				|| (seriesType == ChartOutputSeriesType.HA && !seriesName.startsWith(chartStudy.getBasicQuote().getName()))){
			studyKey = (StudyKey) studyMap
					.get(seriesName);
		}

		else {
			studyKey = null;
		}

		if (studyKey == null) {
			return null;
		}

		return studyKey.getDefinition();

	}

	/**
	 * getAmount throws NumberFormatException on unparsable amount text, so callers validate first.
	 * Outside read-only mode an alert must already be bound, or the call throws; its levels are
	 * rewritten with the typed value in the middle argument, keeping its reference price and start
	 * value.
	 */
	public ConditionData buildConditionData() {

		ConditionData conditionHolder = new ConditionData();

		conditionHolder.setAmount(getAmount());
		conditionHolder.setOperator(getOperatorSymbol());
		conditionHolder.setDirection(getDirection());
		conditionHolder.setEnabled(isOffsetEnabled());
		conditionHolder.setTimescaleLabel(getSignCode());
		conditionHolder.setOutputId(getSelectedOutputId());
		conditionHolder.setSeries(findChartStudy());
		double ref = getValue();
		TrailingStopCondition alert = getCurrentAlert();
		if (!readOnly)
			alert.setLevels(alert.getReferencePrice(), ref, alert.getStartValue());
		conditionHolder.setAlert(alert);
		conditionHolder.setNote(getTimescaleText());
		conditionHolder.setValue(getValue());
		conditionHolder.setSeriesName(getNote());
		conditionHolder.setSignal(getSelectedOutputCode());



		return conditionHolder;
	}

	public boolean isOffsetEnabled() {
		return enabledCheckBox.isChecked();
	}

	/**
	 * Reads the widget directly rather than valueText; text that does not parse gives NaN, which
	 * compares unequal to every number.
	 */
	public double getValue() {

		double ret;

		try {
			ret = Double.parseDouble(valueEdit.getText().toString());
		} catch (NumberFormatException e) {
			ret = Double.NaN;
		}

		return ret;
	}

	public double getAmount() {
		return Double.parseDouble(amountText);
	}

	/**
	 * Tag 1 (above) gives "+", any other tag gives "-".
	 */
	public String getOperatorSymbol() {

		int tag = ((Integer) operatorButton.getTag()).intValue();

		if (tag == 1) {
			return "+";
		} else {
			return "-";
		}
	}

	/**
	 * Returns -1 while the offset checkbox is off; otherwise tag 0 gives 1 and tag 1 gives 0, the
	 * inverse of bindAlert's mapping from alert mode, so a mode of 0 or 1 reads back unchanged.
	 */
	public int getDirection() {
		int tag;

		if (!enabledCheckBox.isChecked()) {
			return -1;
		}

		tag = ((Integer) directionButton.getTag()).intValue();

		if (tag == 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The field is selected first so the field spinner matches the alert. Condition text "A" shows
	 * the above label with tag 1; anything else shows below with tag 0.
	 */
	public void bindAlert(TrailingStopCondition alert) {

		String buttonName;
		int buttonTag;

		this.alert = alert;

		selectField(alert);

		String optValue = alert.getConditionText();
		buttonName = (optValue.equals("A")) ? aboveLabel
				: belowLabel;
				buttonTag = (optValue.equals("A")) ? 1 : 0;

				signButton.setText(buttonName);
				signButton.setTag(Integer.valueOf(buttonTag));

				// A mode other than -1 means the alert carries an offset, so the offset controls
				// are filled and enabled.
				if (alert.getMode() != -1) {

					// When this changes the checkbox state, it also fires the checkbox listener,
					// which calls setControlsEnabled.
					enabledCheckBox.setChecked(true);

					amountEdit.setText(String.valueOf(alert.getValue()));
					amountText = amountEdit.getText().toString();

					buttonName = (alert.getMode() == 0) ? upLabel
							: downLabel;

							buttonTag = (alert.getMode() == 0) ? 1 : 0;


							directionButton.setText(buttonName);
							directionButton.setTag(Integer.valueOf(buttonTag));

							if (buttonTag == 0) {
								extraView.setVisibility(View.VISIBLE);
							} else {
								extraView.setVisibility(View.GONE);
							}

							// setControlsEnabled(true) copies the sign button's text and tag onto
							// the operator button, so the operator is set from the alert only
							// afterwards to let the alert's "+" or "-" take precedence.
							setControlsEnabled(true);

							buttonTag = (alert.getSign().equals("+")) ? 1 : 0;
							buttonName = (alert.getSign().equals("+")) ? aboveLabel
									: belowLabel;

									operatorButton.setText(buttonName);
									operatorButton.setTag(Integer.valueOf(buttonTag));

				}

	}

	/**
	 * The number is narrowed to short and mapped back through the session settings to a resource
	 * name, whose string becomes the button text; the tag keeps the full int for getTimescale.
	 */
	public void setTimescale(int timescale) {
		short t = (short) timescale;
		ShortMapping timescaleMapping = AppEnvironment2.getInstance()
				.getSession().getSettings();
		String timescaleLabel = AlertHelper.getResourceString(timescaleMapping
				.mapReverse(t));

		timescaleButton.setText(timescaleLabel);
		timescaleButton.setTag(Integer.valueOf(timescale));

	}

	public void setNote(String in) {
		noteEdit.setText(in);

	}

	public final void setupListeners() {

		enabledCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				setControlsEnabled(checked);
			}
		});

		// Each click flips the operator between above (tag 1) and below (tag 0) and recomputes the
		// result.
		operatorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;
				if (((Integer) button.getTag()).intValue() == 1) {
					button.setText(belowLabel);
					button.setTag(Integer.valueOf(0));
				} else {
					button.setText(aboveLabel);
					button.setTag(Integer.valueOf(1));
				}
				updateResult();
			}
		});

		// Direction flips between up (tag 1, extra text hidden) and down (tag 0, extra text
		// shown); updateResult then applies the amount absolutely or as a percentage.
		directionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;
				if (((Integer) button.getTag()).intValue() == 1) {
					button.setText(downLabel);
					extraView.setVisibility(View.VISIBLE);
					button.setTag(Integer.valueOf(0));
				} else {
					button.setText(upLabel);
					extraView.setVisibility(View.GONE);
					button.setTag(Integer.valueOf(1));
				}
				updateResult();
			}
		});

		amountEdit.clearFocus();
		// amountText follows every edit so updateResult, validation and getAmount see the current
		// text.
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				amountText = s.toString();
				updateResult();
			}
		});

		// Cycles labels from timescales, restarting the iterator once it is exhausted; after the
		// change the value field is refilled from the source and the value is revalidated.
		timescaleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;

				if (!signIterator.hasNext()) {
					signIterator = timescales.iterator();
				}

				button.setText(signIterator.next());
				button.setTag(timescaleIterator.next());

				updateValueText();

				refreshDefaultValue();
			}
		});

		// Outside read-only mode clicks step through signs, storing the Sign itself as the tag and
		// wrapping signIndex to 0 at the end; read-only mode toggles above/below Integer tags
		// instead. Either way the value is revalidated.
		signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Button button = (Button) view;

				if (!readOnly) {

					button.setText(signs.get(signIndex).toString());
					button.setTag(signs.get(signIndex));

					signIndex++;

					if (signIndex == signs.size()) {
						signIndex = 0;
					}

				} else if (((Integer) button.getTag()).intValue() == 1) {
					button.setText(belowLabel);
					button.setTag(Integer.valueOf(0));
				} else {
					button.setText(aboveLabel);
					button.setTag(Integer.valueOf(1));
				}

				refreshDefaultValue();
			}
		});

		// Only read-only views recompute the result while the value is typed.
		valueEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				valueText = s.toString();

				if (readOnly) {
					updateResult();
				}
			}
		});

		valueEdit.clearFocus();
		// Focus marks the field as being edited; once it holds no text, any focus change clears
		// the mark so setValueText may fill it again.
		valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus) {
					valueFocused = true;
				}

				if (valueText.length() == 0) {
					valueFocused = false;
				}

			}
		});

		noteEdit
		.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// noteText backs getNote.
			@Override
			public void afterTextChanged(Editable arg0) {

				noteText = arg0.toString();

			}
		});

		helpIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Bundle b = AppNavigation.sharedBundle;
			}

		});
	}

	/**
	 * Skipped while the user is editing the field; setting text fires the value watcher, which
	 * updates valueText.
	 */
	public void setValueText(String valueText) {
		if (!valueFocused) {
			valueEdit.setText(valueText,
					android.widget.TextView.BufferType.EDITABLE);
		}
	}

	/**
	 * true calls refreshTheme on the field; false sets the plain field background resource.
	 */
	public void setValueHighlight(boolean isError) {

		if (isError) {
			valueEdit.refreshTheme();
		} else {
			valueEdit.setBackgroundResource(ResourceIds2.fieldBackground);
		}
	}

	/**
	 * Reports focus of the note field only, not of this view or its other widgets.
	 */
	@Override
	public boolean isFocused() {
		return noteEdit.isFocused();
	}

	/**
	 * A null sign falls back to the greater-or-equals symbol. The tag becomes the parsed Sign and
	 * signIndex moves past it, wrapping to 0. Example: with four signs and the last one given,
	 * indexOf is 3, plus one is 4, which wraps to 0; a symbol not in the list gives -1 + 1 = 0.
	 */
	public void setSign(String sign) {

		if (sign == null) {
			sign = RelationalOperator.GREATER_EQUALS.toString();
		}

		signButton.setText(sign);
		signButton.setTag(Sign.fromSymbol(sign));

		signIndex = signs.indexOf(Sign.fromSymbol(sign)) + 1;

		if (signIndex == signs.size()) {
			signIndex = 0;
		}

	}

	/**
	 * Enabling restores the button colours and copies the sign's text and Integer tag onto the
	 * operator button. Disabling greys the
	 * buttons and recomputes the sign from the raw value against threshold.
	 */
	public final void setControlsEnabled(boolean enabled) {

		rootView.findViewById(ViewIds.amountEdit).setEnabled(enabled);
		operatorButton.setEnabled(enabled);
		directionButton.setEnabled(enabled);

		if (enabled) {

			operatorButton.setTextColor(operatorColors);
			directionButton.setTextColor(directionColors);

			// A Sign tag, left by cycling through signs, is not copied.
			if (signButton.getTag() instanceof Integer) {
				operatorButton.setText(signButton.getText());
				operatorButton.setTag(signButton.getTag());
			}

			resultView.setVisibility(View.VISIBLE);
			updateResult();

		} else {

			operatorButton.setTextColor(Color.GRAY);
			directionButton.setTextColor(Color.GRAY);

			resultView.setVisibility(View.GONE);

			// With the offset off, the sign follows the raw value, and unparsable text leaves the
			// sign unchanged. Example: value 1.5 against the default threshold of -1 gives "A".
			if (valueText.length() != 0) {
				try {

					boolean isSell = (Double.parseDouble(valueText) <= threshold);
					setSignState(isSell ? "B" : "A");

				} catch (NumberFormatException e) {
				}
			}
		}
	}

	// Applies the amount (absolute or percent) to the value and shows the result
	public final void updateResult() {
		double amount, value, result = 0;
		boolean isSell;
		String signState ="A";

		// Example: value 50 and amount 10 give 60 for above/up, 55 for above/down, 40 for below/up
		// and 45 for below/down.
		try {
			amount = Double.parseDouble(amountText);
			value = Double.parseDouble(valueText);

			if (((Integer) operatorButton.getTag()).intValue() == 1) {

				if (((Integer) directionButton.getTag()).intValue() == 1) {
					result = value + amount;
				} else {
					result = value + (value * amount / 100);
				}

			} else {

				if (((Integer) directionButton.getTag()).intValue() == 1) {
					result = value - amount;
				} else {
					result = value - (value * amount / 100);
				}
			}

			// NumberFormat uses the default locale, so separators follow it; fraction digits are
			// capped at decimalDigits.
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(decimalDigits);
			String resultText = numberFormat.format(result);
			resultView.setText(resultText);
			// setSignState on the next lines then sets the sign button regardless of this call:
			// "B" when the result is at or below threshold, otherwise "A".
			updateSignForComparison(result, threshold);
			isSell = result <= threshold;
			setSignState(isSell ? "B" : signState);

		} catch (NumberFormatException e) {

			// When either text fails to parse, the sign falls back to the raw value; an empty or
			// unparsable value leaves it unchanged.
			if (valueText.length() != 0) {
				try {
					isSell = (Double.parseDouble(valueText) <= threshold);
					setSignState(isSell ? "B" : signState);
				} catch (NumberFormatException e2) {
				}
			}
		}
	}

	/**
	 * Finds the label whose code equals the alert's field and selects it with animation; with no
	 * matching code the label stays empty and the first item is chosen.
	 */
	public final void selectField(TrailingStopCondition alert) {
		String name = "";
		int field = alert.getField();
		for (Map.Entry<String, Short> entry : fieldValues.entrySet()) {
			if (field == entry.getValue()
					.shortValue()) {
				name = entry.getKey();
				break;
			}
		}
		int position = findFieldPosition(name);
		fieldSpinner.setSelection(position, true);

	}

	/**
	 * Case-insensitive match; 0 when nothing matches, so callers cannot tell a miss from the first
	 * item.
	 */
	public final int findFieldPosition(String field) {
		for (int i = 0; i < fieldSpinner.getCount(); i++) {
			if (fieldSpinner.getItemAtPosition(i).toString()
					.equalsIgnoreCase(field))
				return i;
		}
		return 0;
	}

	/**
	 * The summary string resource receives the selected field label and the given text as its two
	 * format arguments.
	 */
	public void setSummary(String summary) {

		String name = fieldSpinner.getSelectedItem().toString();
		summaryView.setText(AbstractBaseApplication.resources.getString(
				StringRes.conditionSummary, name, summary));
	}

	/**
	 * "A" gives above and tag 1; any other string gives below and tag 0, and the string itself is
	 * kept in signCode.
	 */
	public void setSignState(String conditionState) {

		String buttonName;
		int buttonTag;

		buttonName = (conditionState.equals("A")) ? aboveLabel
				: belowLabel;
				buttonTag = (conditionState.equals("A")) ? 1 : 0;

				signButton.setText(buttonName);
				signButton.setTag(Integer.valueOf(buttonTag));
				this.signCode =conditionState;

	}

	/**
	 * Without a series spinner only the quote name is returned, without the type suffix shown in
	 * the series label.
	 */
	public String getSeriesName() {

		if (seriesSpinner == null) {
			return chartStudy.getBasicQuote().getName();

		}
		else {
			return seriesNameView.getText().toString();
		}

	}

	/**
	 * Read-only views never match. Otherwise a match needs the same parsed value, the same
	 * timescale tag and equal sign tags; since NaN never equals itself, two views with unparsable
	 * values never match.
	 */
	public boolean isSameAs(ConditionView other) {

		if (readOnly) return false;

		boolean sameTimescale = (this.getTimescale() == other.getTimescale());
		boolean sameSign = Objects.equals(this.signButton.getTag(), other.signButton.getTag());

		return (this.getValue() == other.getValue() && sameTimescale && sameSign);

	}

	/**
	 * Refills the value unless the user is editing it, then recomputes the result.
	 */
	public void setValueAndRecalc(String value) {


		setValueText(value);
		updateResult();

	}

	/**
	 * Only valid while the tag holds a Sign, as set by setSign or sign cycling; the above/below
	 * paths store an Integer, which makes this cast throw.
	 */
	public Sign getSign() {
		return (Sign) signButton.getTag();
	}

	/**
	 * Does nothing without a chart study or source. Otherwise the source label for the current
	 * timescale is parsed as a rate and validated with highlighting; a label that does not parse
	 * skips validation.
	 */
	public final void refreshDefaultValue() {
		short timeScale;

		if (chartStudy == null || chartStudy.getSource() == null) {

		}
		else {
			try {

				timeScale = (short) this.getTimescale();

				validate(Double.parseDouble(chartStudy.getSource()
						.labelOf(timeScale)), false, true);
			} catch (NumberFormatException e) {
			}
		}

	}

	/**
	 * Formats the source's label for the current timescale with the quote's decimal count and
	 * writes it into the value field, which fires the value watcher; unlike setValueText it
	 * ignores whether the user is editing.
	 */
	public final void updateValueText() {

		DateFormatter priceFormatter = AppEnvironment2.getInstance()
				.getNetworkConfig().getFormatter();

		short timeScale = (short) this.getTimescale();
		String value = chartStudy.getSource().labelOf(timeScale);
		String text = QuoteFieldFormatting
				.formatText(timeScale, value, chartStudy.getBasicQuote().getAllDecimals(), priceFormatter);
		valueEdit.setText(text, TextView.BufferType.EDITABLE);

	}

	/**
	 * Only strict inequalities flip the sign, so a result equal to the threshold keeps the current
	 * state. Only an Integer tag is updated here.
	 */
	public void updateSignForComparison(double result, double threshold) {

		// Example with threshold 10: a result of 9 turns an above tag into below, and 11 turns
		// below into above.
		if (signButton != null && signButton.getTag() instanceof Integer) {
			if (result < threshold
					&& ((Integer) signButton.getTag()).intValue() == 1) {
				signButton.setTag(Integer.valueOf(0));
				signButton.setText(belowLabel);
			}

			if (result > threshold
					&& ((Integer) signButton.getTag()).intValue() == 0) {
				signButton.setTag(Integer.valueOf(1));
				signButton.setText(aboveLabel);
			}
		}
	}

}
