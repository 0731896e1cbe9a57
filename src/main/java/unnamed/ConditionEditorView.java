/*
 * Builds an editor screen for one alert condition and exposes what the user picked. The
 * constructor copies state from a Bundle, decodes an existing condition through parseCondition in
 * edit mode and loads the timescale list, then buildView inflates the layout, binds the logic,
 * timescale and price-side spinners, restores the stored price side and calls buildTabs. buildTabs
 * attaches a two-page pager whose adapter creates the quote editor on page 0 and the pattern
 * editor on page 1 only when those pages are instantiated. Spinner listeners push the chosen
 * timescale and price side into both editors, and updatePriceSideEnabled and
 * updateTimescaleEnabled switch the spinners on or off from the current page and operand types.
 * Every field buildView reads must be set before it runs, and most delegating getters need the
 * editor of the matching page to exist.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.alert.condition.AlertPriceSide;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.alert.object.OffsetType;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertHelper;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.HoloSpinner.SpinnerAlignment;
import com.veldefen.ui.views.ViewPager_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class ConditionEditorView extends RelativeLayout{
	/**
	 * Read from the "isEdit" extra, defaulting to false. When true, the constructor decodes the
	 * stored condition and buildView hides the logic spinner and restores the stored price side.
	 */
	public boolean isEdit;
	public ViewPager_ pager;
	/**
	 * Labels shown in the timescale spinner. Index 0 is always the Default entry, and index i > 0
	 * maps to timescales[i - 1].
	 */
	public List timescaleLabels;
	/**
	 * Set only in edit mode by parseCondition, so it is null for a new condition. Its runtime type
	 * picks the page buildTabs opens on.
	 */
	public IndicatorDefinition condition;
	public ChartOutputSeriesType chartType;
	public AlertConditionView quoteEditor;
	public PatternConditionView studyEditor;
	/**
	 * setPriceSide replaces this with a new Quote2. The constructor sets it to null when the
	 * editor is not for a single instrument.
	 */
	public Quote2 alertObject; // alert object
	public View rootView;

	public LayoutInflater inflater;
	/**
	 * Taken from the session data cache of the given object, or from the alertTimescales resource
	 * array widened to long when there is no object.
	 */
	public long[] timescales;
	/**
	 * Read only in edit mode; the extra is stored as a long and narrowed to int here.
	 */
	public int timescale; // timescale code
	public boolean isDefaultTimescale;
	public int defaultTimescale;
	/**
	 * These study ids are filled by parseCondition and are -1 when their extras are absent.
	 * rightStudyId is also written by a STUDY upper band bound.
	 */
	public int rightStudyId;
	public int leftStudyId;
	public int lowerStudyId;
	/**
	 * In edit mode, the last character after a '^' in this symbol selects the restored price side.
	 */
	public String quoteSymbol;// Edit only
	/**
	 * Consulted only when quoteSymbol is null or has no '^'.
	 */
	public String templateSide;
	public HoloSpinner logicSpinner;
	public HoloSpinner timescaleSpinner;
	public HoloSpinner priceSideSpinner;
	public boolean isSingleInstrument;
	public String workspaceName;
	public BaseTradingSession session;
	public Activity activity;
	public ViewGroup container;
	/**
	 * Currency of the object passed to the constructor, used as the prefix for the keys built in
	 * setPriceSide.
	 */
	public String configKey;

	/**
	 * Set to 1 in buildView when there is no alert object, otherwise to the instrument type of the
	 * basic quote. Values 0 and 8 shift the price-side spinner indices used in edit mode.
	 */
	public int instrumentKind;
	
	/**
	 * Every field is filled before buildView runs, because the view and the pager pages read them.
	 * extras must not be null, since its getters are called on it directly.
	 */
	public ConditionEditorView(final Activity activity,
			ViewGroup container, Quote2 object, Bundle extras, BaseTradingSession session) {
		super(activity);
		this.activity = activity;
		this.session = session;
		this.container = container;
		alertObject = object;
		// The key is captured from the original object before the object may be dropped for a
		// multi-instrument editor.
		if (object != null) {
			configKey = object.getCurrency();
		}

		isEdit = extras.getBoolean("isEdit", false);
		String ct = extras.getString("chartType");
		// An absent extra leaves chartType null. A name that matches no constant makes valueOf
		// throw.
		chartType = ct != null ? ChartOutputSeriesType.valueOf(ct) : null;
		if (isEdit) {
			// parseCondition runs before the multi-instrument check below, so it still sees the
			// passed object when building symbols and decimals.
			condition = parseCondition(extras);
			quoteSymbol = extras.getString("quoteSymbol");
			templateSide = extras.getString("templateInstrumentSide");
			timescale = (int)extras.getLong("timescale");
			isDefaultTimescale = extras.getBoolean("isDefaultTimescale");
		}

		if (object != null) {
			// When no object is given, each resource id is widened to long. For example, an array
			// {a, b} becomes {(long) a, (long) b}.
			timescales = this.session.getDataCache(alertObject.getBasicQuote()).getTimescales();
		} else {
			int[] ids = AbstractBaseApplication.resources.getIntArray(ArrayIds.alertTimescales);
			timescales = new long[ids.length];
			for (int i = 0; i < ids.length; i++) {
				timescales[i] = ((long) ids[i]);
			}
		}
		// Defaults to true. When false, the object is dropped, so the instrument label shows the
		// placeholder and instrumentKind becomes 1.
		isSingleInstrument = extras.getBoolean("isSingleInstrument", true);
		if (!isSingleInstrument) {
			alertObject = null;
		}
		defaultTimescale = extras.getInt("defaultTimescale");
		workspaceName = extras.getString("WORKSPACE_NAME");
		// Runs last because it reads nearly every field set above.
		buildView();
	}
	
	/** Getter methods **/
	
	public ChartOutputSeriesType getChartType() {
		// Passed unchanged into both editors when their pages are created.
		return chartType;
	}
	
	public IndicatorDefinition getCondition() {
		return condition;
	}
	
	public AlertConditionView getQuoteEditor() {
		return quoteEditor;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public int getLeftStudyId() {
		return leftStudyId;
	}
	
	public int getLowerStudyId() {
		return lowerStudyId;
	}
	
	public Quote2 getAlertObject() {
		return alertObject;
	}
	
	public long[] getTimescales() {
		return timescales;
	}
	
	public HoloSpinner getTimescaleSpinner() {
		return timescaleSpinner;
	}
	
	public int getRightStudyId() {
		return rightStudyId;
	}
	
	public BaseTradingSession getSession() {
		return session;
	}
	
	public String getWorkspaceName() {
		return workspaceName;
	}
	
	/** Setter methods **/
	
	public void setQuoteEditor(AlertConditionView quoteEditor) {
		this.quoteEditor = quoteEditor;
	}
	
	public void setStudyEditor(PatternConditionView studyEditor) {
		this.studyEditor = studyEditor;
	}
	
	public int getFromBar(){
		// studyEditor is assigned only when the pager instantiates page 1, so this and the other
		// pattern getters need that page to exist.
		return studyEditor.getBarsFrom();
	}
	
	public int getBarsBack(){
		return studyEditor.getBarsBack();
	}
	
	public RelationalOperator getOperator(){
		// Delegates to the quote editor, so page 0 must have been instantiated.
		return quoteEditor.getOperator();
	}
	
	public String getFunctionName(){
		return studyEditor.getSelectedTimeframeCode();
	}

	public String getConfigKey(){
		// Reads the current object, so after setPriceSide it reflects the replacement Quote2
		// rather than the original one. Returns null for a multi-instrument editor.
		if (alertObject == null){
			return null;
		}
		return alertObject.getCurrency();
	}
	
	public String getStudyName() {
		return studyEditor.getSelectedSeriesType();
	}
	
	public String getOperandLabel() {
		// Returns the summary of the editor on the visible page: page 0 is the quote editor and
		// any other page the pattern editor.
		if (pager.getCurrentItem() == 0) {
			return quoteEditor.getSummaryText();
		} else {
			return studyEditor.getSummaryText();
		}
	}
	
	public String getAbbreviation(){
		// condition is set only in edit mode, so this needs a decoded condition.
		return condition.getAbbreviation();
	}
	
	public String getStudyAbbreviation(){
		return studyEditor.getSideCode();
	}
	
	public ConditionOperandType getLeftType() {
		return quoteEditor.getLeftType();
	}
	
	public ConditionOperandType getRightType() {
		// The right side of the condition is the quote editor's upper operand.
		return quoteEditor.getUpperType();
	}
	
	public String getLogicOperator() {
		// Returns one of the four strings bound in buildView, "AND" unless the user changed it.
		return logicSpinner.getSelectedItem().toString();
	}

	/** Get the price side selected by the user **/
	public AlertPriceSide selectedPriceSide() {
		// Matches the spinner text against each enum constant's toString. It returns null when no
		// constant matches, and callers skip null.
		String selectedSide = priceSideSpinner.getSelectedItem().toString();
		AlertPriceSide[] alertPriceSides = AlertPriceSide.values();
		for (int i = 0; i < alertPriceSides.length; i++) {
			if (alertPriceSides[i].toString().equals(selectedSide)) {					
				return alertPriceSides[i];
			}
		}
		return null;
	}

	public class PriceSideListener implements AdapterView.OnItemSelectedListener{
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			AlertPriceSide priceSide = selectedPriceSide();
			if (priceSide != null) {
				if (getAlertObject() != null) {
					setPriceSide(priceSide, false);
				}
				applyPriceSide(priceSide);
			}
			return;
		}
		
		public void onNothingSelected(AdapterView<?> arg0) {
			return;
		}
	}
	
	/** Returns the timescale of the selected spinner item **/
	public long getSelectedTimescale(){
		// Linear search of the labels for the selected text. For labels ["Default", "X", "Y"],
		// choosing "Y" gives i = 2 and returns timescales[1], while choosing "Default" returns
		// defaultTimescale. If no label matches, the result is 3600.
		String selected = (String)timescaleSpinner.getSelectedItem();
		for(int i=0;i<timescaleLabels.size();i++){
			if(selected.equals(timescaleLabels.get(i))){
				return (i==0)?(long)defaultTimescale:timescales[(i-1)];
			}
		}
		return 3600;
	}

	/** ViewPager adapter for the condition and pattern tabs **/
	public class ConditionPagerAdapter extends PagerAdapter{
		/**
		 * The pager passes this context into the pattern editor.
		 */
		public Context context;
		public ConditionPagerAdapter(Context context){
			super();
			this.context = context;
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			// Both pages inflate the same conditionPage layout. The page content comes from the
			// editor built on the frame.
			LayoutInflater inflater = (LayoutInflater)getActivity().
					getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			FrameLayout frameLayout = null;
			// The selected spinner item is resolved to a timescale, honouring the Default entry.
			int selectedTimescale = (int)getSelectedTimescale();
			if(position==0){
				// First tab: condition editor
				frameLayout = (FrameLayout)inflater.inflate(ResourceIds4.conditionPage, null, false);
				// The quote editor starts from the spinner's current timescale and side and from
				// the study ids decoded by parseCondition.
				setQuoteEditor(new AlertConditionView(getActivity(),frameLayout,selectedTimescale,
						selectedPriceSide(),getAlertObject(), getCondition(), 
						getLeftStudyId(),getRightStudyId(),getLowerStudyId(), 
						getChartType(), getSession(), getWorkspaceName()));
				
				// Recomputes both spinners' enabled state whenever an operand type changes, since
				// the rules depend on those types.
				getQuoteEditor().setConditionListener(new ConditionOperandListener(){
					@Override
					public void onOperandChanged(ConditionOperandType selectedOperand, ConditionOperandViewType view) {
						updateTimescaleEnabled();
						updatePriceSideEnabled();
					}
				});
				
				// The enabled checks run only after setQuoteEditor, because they do nothing while
				// quoteEditor is null.
				getQuoteEditor().refresh();
				updatePriceSideEnabled();
				updateTimescaleEnabled();

			} else {
				// Second tab: pattern editor
				frameLayout = (FrameLayout)inflater.inflate(ResourceIds4.conditionPage, null, false);
				// buildTabs passes the activity to the adapter, so this context is the same
				// activity the quote editor gets.
				setStudyEditor(new PatternConditionView(context,frameLayout,
						selectedTimescale,
						selectedPriceSide(),getAlertObject(),
						getCondition(), getChartType()));
				updatePriceSideEnabled();
				updateTimescaleEnabled();

			}
			// The frame itself is the page key, which is why isViewFromObject compares by
			// identity.
			container.addView(frameLayout);
	
			return frameLayout;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			// Only the view is removed, and the editor fields keep pointing at the editor built
			// for that page.
			container.removeView((View)object);
		}
		
		@Override
	    public CharSequence getPageTitle(int position){
			// Position 0 is the condition tab, and every other position gets the pattern title.
			if(position==0){
				return AbstractBaseApplication.resources.getString(StringRes.conditionTabTitle);
			} else {
				return AbstractBaseApplication.resources.getString(
						StringRes.patternTabTitle);
			}
		}
		
		@Override
		public int getCount() { return 2; }
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	} 
	
	/** Check whether parts has been filled in **/
	public boolean isValid() {
		// Page 1 is checked against bar bounds; for example barsBack 0 or fromBar -1 is invalid.
		// Page 0 defers to the quote editor's own checks.
		if (isPatternTab()) {
			// A pattern condition needs at least 1 bar back and a non-negative starting bar.
			return studyEditor.getBarsBack() >= 1 && studyEditor.getBarsFrom() >= 0;
		} else {
			return quoteEditor.isValid();
		}
	}

	/** Refresh elements **/
	public void resetQuote() {
		// Unlike refreshEditors, this needs quoteEditor to be non-null.
		quoteEditor.refresh();
	}
	
	public void refreshEditors() {
		// Null-checked, so it can run before page 0 exists.
		if (quoteEditor != null) {
			quoteEditor.refresh();
		}
	}
	
	/** Apply changes **/
	public void setPriceSide(AlertPriceSide priceSide, boolean isEdit) {
		// Swaps the alert object for a new Quote2 whose key carries a side suffix. Outside edit
		// mode it first refreshes the quote editor and afterwards pushes the new quote into both
		// editors. The isEdit parameter shadows the field of the same name.
		if (!isEdit) {
			resetQuote();
		}
		// For instrumentKind 0, only ASK gets a suffix and BID keeps the plain key. For any other
		// kind, ASK adds "^A" and BID adds "^B". For example, configKey "K" with ASK builds the
		// key from "K^A" and the symbol name.
		String newConfigKey = WorkspaceInstrument.buildKey(
				configKey, alertObject.getSymbolName());
		if (instrumentKind == 0) {
			if (priceSide == AlertPriceSide.ASK) {
				newConfigKey = WorkspaceInstrument.buildKey(configKey + "^A", 
						alertObject.getSymbolName());
			}
		}else {
			if (priceSide == AlertPriceSide.ASK){
				newConfigKey = WorkspaceInstrument.buildKey(configKey + "^A", 
						alertObject.getSymbolName());
			} else if (priceSide == AlertPriceSide.BID){
				newConfigKey = WorkspaceInstrument.buildKey(configKey + "^B", 
						alertObject.getSymbolName());
			}
		}
		// The display name and decimals are copied from the previous object, so alertObject must
		// be non-null on entry.
		WorkspaceInstrument instrument = new WorkspaceInstrument(newConfigKey, 
				alertObject.getBasicQuote().getDisplayName(),AppEnvironment2.getInstance().getLogger());
		instrument.setAllDecimals( alertObject.getBasicQuote().getAllDecimals() );
		
		alertObject = new Quote2(instrument);
		
		// The edit-mode call comes from buildView before buildTabs has created any editor, so the
		// editors are not touched then.
		if (!isEdit) {
			// Update elements affected by this change
			quoteEditor.setQuote(alertObject);
			studyEditor.setInstrument(alertObject);
			refreshEditors();
		}
	}

	/**
	 * Inflates and styles the root layout, binds the three spinners, sets their starting
	 * selections, builds the tabs and finally attaches the root to the container.
	 */
	public void buildView() {
		// Inflate the root view
		inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The root is inflated without attaching and is added to the container only at the end,
		// after the pager is set up.
		rootView = inflater.inflate(ResourceIds4.conditionEditor, container, false);
		rootView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		// Find reference for logic operator spinner
		TextView otherTitle = (TextView)rootView.findViewById(ViewIds.logicOperatorTitle);
		ViewStyles.applyDefaultTheme(otherTitle);
		otherTitle.setTextColor(AppNavigation.getAppState().getTextColor());
		otherTitle.setText(StringRes.logicOperatorTitle);

		// Index 0, "AND", is the initial selection passed to bindSpinner.
		String operatorSides[] = {"AND", "OR", "AND NOT", "OR NOT"};
		logicSpinner = (HoloSpinner)rootView.findViewById(ViewIds.logicOperatorSpinner);
		// Tablets align the spinner to the right and other devices to the left. The same split is
		// used for every spinner here.
		if (AbstractBaseApplication.isTablet){
			HoloSpinner.bindSpinner(activity, 
					Arrays.asList(operatorSides), null, logicSpinner, 0, SpinnerAlignment.RIGHT);
		} else {
			HoloSpinner.bindSpinner(activity, 
					Arrays.asList(operatorSides), null, logicSpinner, 0, SpinnerAlignment.LEFT);
		}
	
		// Find reference for timescale spinner
		TextView timescaleLabel = (TextView)rootView.findViewById(ViewIds.timescaleTitle);
		ViewStyles.applyDefaultTheme(timescaleLabel);
		timescaleLabel.setTextColor(AppNavigation.getAppState().getTextColor());
		timescaleLabel.setText(StringRes.timescaleTitle);
		
		// Index 0 of the labels is reserved for the Default entry, so each name for timescales[k]
		// ends up at index k + 1.
		String timescaleNames[] = AlertHelper.idsToStrings(timescales);
		timescaleLabels = new ArrayList();
		
		// getIdentifier returns 0 when no string named "alert_timescale_" plus the default code
		// exists. In that case the label is the plain "Default".
		int defaultResource = AbstractBaseApplication.resources.getIdentifier(
				"alert_timescale_" + defaultTimescale, "string",
				AbstractBaseApplication.appContext.getPackageName());
		
		if (defaultResource != 0){
			timescaleLabels.add("Default (" + AbstractBaseApplication.resources.getString(defaultResource) + ")");						
		} else {
			timescaleLabels.add("Default");			
		}
		
		timescaleLabels.addAll(Arrays.asList(timescaleNames));
		timescaleSpinner = (HoloSpinner)rootView.findViewById(ViewIds.timescaleSpinner);
		
		AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// selectTimescale maps the position back to a timescale; only the index is used
				// for that.
				selectTimescale((String) timescaleLabels.get(pos), pos);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}
		};
		
		if (AbstractBaseApplication.isTablet){
			HoloSpinner.bindSpinner(activity, timescaleLabels, listener, 
				timescaleSpinner, -1, SpinnerAlignment.RIGHT);
		} else {
			HoloSpinner.bindSpinner(activity, timescaleLabels, listener, 
				timescaleSpinner, -1, SpinnerAlignment.LEFT);
		}

		// Select the initial timescale
		int indexselect = 0;
	    // New conditions start on the Default entry. Edit mode asks AlertConditionUtils for the
	    // item matching the stored timescale and default flag.
	    if (isEdit) {
	    	// Edit mode. Select appropriate timescale
	    	indexselect = AlertConditionUtils.indexOfTimescaleItem(
	                timescaleSpinner, timescale, defaultTimescale, isDefaultTimescale);
	    }
	    timescaleSpinner.setSelection(indexselect); 		
		
		// Find reference for instrument label
		TextView instrument = (TextView)rootView.findViewById(ViewIds.instrumentLabel);
		ViewStyles.applyDefaultTheme(instrument);
		instrument.setTextColor(AppNavigation.getAppState().getTextColor());
		// The placeholder is shown whenever there is no object, which includes every
		// multi-instrument editor.
		if (isSingleInstrument) {
			if (alertObject == null) {
				instrument.setText("<<Instrument>>");
			} else {
				instrument.setText(alertObject.getBasicQuote().getDisplayName());						
			}
		} else {
			instrument.setText("<<Instrument>>");
		}
		
		// Find reference for price side spinner
		priceSideSpinner = (HoloSpinner)rootView.findViewById(ViewIds.priceSideSpinner);
		// instrumentKind must be known before the edit-mode restore below, which chooses spinner
		// indices from it.
		if (alertObject == null) {
			instrumentKind = 1;
		} else {
			instrumentKind = alertObject.getBasicQuote().getInstrumentType();
		}
		// The price-side options depend on the alert object, which may be null here.
		String[] sides = AlertHelper.getPriceSideOptions(alertObject);
		AlertHelper.getDefaultPrecision(alertObject);
		if (AbstractBaseApplication.isTablet){
			HoloSpinner.bindSpinner(activity, 
				Arrays.asList(sides), new PriceSideListener(), priceSideSpinner, 
				-1, SpinnerAlignment.RIGHT);
		} else {
			HoloSpinner.bindSpinner(activity, 
					Arrays.asList(sides), new PriceSideListener(), priceSideSpinner, 
					-1, SpinnerAlignment.LEFT);
			}

		// Edit-mode restore. For kinds other than 0 and 8, ASK is index 2 and BID index 1. For
		// kinds 0 and 8, ASK is index 1 and BID index 0. For example, quoteSymbol "S^B" with kind
		// 1 selects index 1 and rebuilds the quote with BID.
		if (isEdit) {
			// Edit mode only
			otherTitle.setVisibility(View.GONE);
			logicSpinner.setVisibility(View.GONE);
			// Find the side of the quote
			if (quoteSymbol != null && quoteSymbol.contains("^")) {
				if ((instrumentKind != 0) && (instrumentKind != 8)) {
					if (quoteSymbol.charAt(quoteSymbol.length()-1) == 'A') {
						priceSideSpinner.setSelection(2);
						if (alertObject != null) {
							setPriceSide(AlertPriceSide.ASK, true);
						}
					} else if (quoteSymbol.charAt(quoteSymbol.length()-1) == 'B') {
						priceSideSpinner.setSelection(1);
						if (alertObject != null) {
							setPriceSide(AlertPriceSide.BID, true);
						}
					}
				} else {
					if (quoteSymbol.charAt(quoteSymbol.length()-1) == 'A') {
						priceSideSpinner.setSelection(1);
						if (alertObject != null) {
							setPriceSide(AlertPriceSide.ASK, true);
						}
					} else if (quoteSymbol.charAt(quoteSymbol.length()-1) == 'B') {
						priceSideSpinner.setSelection(0);
						if (alertObject != null) {
							setPriceSide(AlertPriceSide.BID, true);
						}
					}
				}
			} else if (templateSide != null) {
				// The template path only moves the spinner and does not rebuild the quote. Any
				// value other than "A" or "B" selects index 0.
				if ("A".equals(templateSide)) {
					if ((instrumentKind != 0) 
							&& (instrumentKind != 8)) {
						priceSideSpinner.setSelection(2);
					} else {
						priceSideSpinner.setSelection(1);
					}
				} else if ("B".equals(templateSide)) {
					if ((instrumentKind != 0) 
							&& (instrumentKind != 8)) {
						priceSideSpinner.setSelection(1);
					} else {
						priceSideSpinner.setSelection(0);
					}
				} else {
					priceSideSpinner.setSelection(0);
				}
			}
		} else {
			// New conditions start on the first price-side option.
			priceSideSpinner.setSelection(0);
		}

		// bind pager view and tabs
		buildTabs();
		container.addView(rootView);
	}
	
	public void buildTabs() {
		pager = (ViewPager_)rootView.findViewById(ViewIds.conditionPager);
		ConditionPagerAdapter adapter = new ConditionPagerAdapter(activity);
		// The adapter creates editors lazily, so quoteEditor and studyEditor stay null until their
		// pages are instantiated.
		pager.setAdapter(adapter);
		TabLayout tabLayout = (TabLayout)rootView.findViewById(ViewIds.conditionTabs);
		tabLayout.setBackgroundColor(
		AppNavigation.getAppState().getBackgroundColor());

		tabLayout.setTabTextColors(
		AppNavigation.getAppState().getGridStyle().getSecondaryColor(),
		AppNavigation.getAppState().getAccentColor());

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		tabLayout.setSelectedTabIndicatorColor(
		AppNavigation.getAppState().getAccentColor());

		// Switching tabs re-evaluates both spinners, because page 1 always enables them while page
		// 0 depends on operand types.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				return;
			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				updatePriceSideEnabled();
				updateTimescaleEnabled();
				return;
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				return;
			}
		});

		// The tab titles come from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(pager);
		ViewPager_.applyTabTypeface(tabLayout);

		// Detect if complex condition or pattern
		if (condition != null){
			if (condition instanceof ComplexConditionPart){
				pager.setCurrentItem(0);
			} else {
				pager.setCurrentItem(1);
			}
		}
	}

	public void updatePriceSideEnabled(){
		// On page 0, the spinner is disabled when one operand is QUOTE and the other VALUE, in
		// either order, and enabled for every other pair. Page 1 always enables it. If the current
		// page's editor is still null, the state is left as it was.
		if (pager.getCurrentItem() == 0 && quoteEditor != null){
			ConditionOperandType lowerType = getLeftType();
			ConditionOperandType upperType = getRightType();
			if (lowerType == ConditionOperandType.QUOTE && upperType == ConditionOperandType.VALUE
					|| (lowerType == ConditionOperandType.VALUE && upperType == ConditionOperandType.QUOTE)){
				priceSideSpinner.setEnabled(false);
			} else {
				priceSideSpinner.setEnabled(true);
			}
		} else if (pager.getCurrentItem() == 1 && studyEditor != null){
			priceSideSpinner.setEnabled(true);
		}
	}
	
	public void updateTimescaleEnabled(){
		// Uses the same QUOTE/VALUE rule as updatePriceSideEnabled, so the two checks must change
		// together.
		if (pager.getCurrentItem() == 0 && quoteEditor != null){
			ConditionOperandType lowerType = getLeftType();
			ConditionOperandType upperType = getRightType();
			if (lowerType == ConditionOperandType.QUOTE && upperType == ConditionOperandType.VALUE
					|| (lowerType == ConditionOperandType.VALUE && upperType == ConditionOperandType.QUOTE)){
				timescaleSpinner.setEnabled(false);
			} else {
				timescaleSpinner.setEnabled(true);
			}
		} else if (pager.getCurrentItem() == 1 && studyEditor != null){
			timescaleSpinner.setEnabled(true);
		}
	}
	
	public Bundle getQuoteState(){
		// Needs the quote editor, so page 0 must have been instantiated.
		return quoteEditor.saveState();
	}
	
	public void applyPriceSide(AlertPriceSide priceSide) {
		// Update price
		quoteEditor.setPriceSide(priceSide);
		studyEditor.setSide(priceSide);
	}
	
	/** Apply the selected timescale to both editors **/
	public void selectTimescale(String timescaleName, int selectedIndex){
		// Index 0 applies defaultTimescale, and any other index applies timescales[index - 1]
		// narrowed to int. For example, index 3 uses timescales[2] for both editors.
		if(selectedIndex==0){
			quoteEditor.setTimeScale(defaultTimescale);
			studyEditor.setTimescale(defaultTimescale);
		}else{
			quoteEditor.setTimeScale((int)timescales[selectedIndex-1]);
			studyEditor.setTimescale((int)timescales[selectedIndex-1]);
		}
	}
	
	public boolean isDefaultTimescaleSelected(){
		// True only when the selected text equals the Default label at index 0. A null selection
		// gives false.
		String selectedOption = (String) timescaleSpinner.getSelectedItem();
		if(((String)timescaleLabels.get(0)).equals(selectedOption)){
			return true;
		}
		return false;
	}
	
	public IndicatorDefinition parseCondition(Bundle extras) {
		// Rebuilds a condition from the extras: a ComplexConditionPart of left operand, operator
		// and right operand when "isCondition" is true, otherwise a PatternAlertCondition. Every
		// time-based operand reads the shared "timescale" extra. A missing or unknown operand type
		// name makes valueOf throw.
		IndicatorDefinition condition = null;
		boolean isCondition = extras.getBoolean("isCondition");
		if (isCondition) {
			ConditionOperandType leftType = ConditionOperandType.valueOf(
					extras.getString("leftSideType"));
			ConditionOperandType rightType = ConditionOperandType.valueOf(
					extras.getString("rightSideType"));
			
			Operand leftOperand = null;
			// A QUOTE operand uses the quote's decimal count, or 3 when there is no object.
			if (leftType == ConditionOperandType.QUOTE) {
				int operandField = extras.getInt("leftOperandPriceField");
				int offsetType = extras.getInt("leftOffsetType");
				double offsetValue = extras.getDouble("leftOffsetValue");
				leftOperand = new QuoteOperand(
						StudyUtils.createSymbolFromQuote(alertObject),
						operandField, 
						OffsetType.fromValue(offsetType), 
						offsetValue,
						alertObject != null?alertObject.getBasicQuote().getAllDecimals():3);
			} else if (leftType == ConditionOperandType.CHART) {
				long timescale = extras.getLong("timescale");
				int operandField = extras.getInt("leftOperandChartField");
				int fromBar = extras.getInt("leftFromBar");
				int barsBack = extras.getInt("leftBarsBack");
				int offsetType = extras.getInt("leftOffsetType");
				double offsetValue = extras.getDouble("leftOffsetValue");

				leftOperand = new ChartAlert(
						StudyUtils.createSymbolFromQuote(alertObject),
						operandField, timescale, fromBar, barsBack, OffsetType.fromValue(offsetType), offsetValue);
			} else if (leftType == ConditionOperandType.STUDY) {
				// The study id is stored in leftStudyId, defaulting to -1, and its series
				// definition is looked up in the session's subscriptions. When the right side is
				// VALUE, a PriceCondition at the right-hand level is attached to the study
				// operand.
				long timescale = extras.getLong("timescale");
				leftStudyId = extras.getInt(
						"leftStudyConditionInfoId", -1);
				SeriesDefinition studyGraphConditionInfoimpl = 
						session.getSubscriptions().get(leftStudyId);
				int indexSerie = extras.getInt("outputIndexSerie");
				int fromBar = extras.getInt("leftFromBar");
				int barsBack = extras.getInt("leftBarsBack");
				int offsetType = extras.getInt("leftOffsetType");
				double offsetValue = extras.getDouble("leftOffsetValue");
				PriceCondition priceCondition = null;
				if (rightType == ConditionOperandType.VALUE) {
					double level = extras.getDouble("rightOperandLevel");
					priceCondition = new PriceCondition(
							StudyUtils.createSymbolFromQuote(alertObject));
					priceCondition.setPrice(level);
				}
				leftOperand = new StudyAlert(priceCondition, timescale, 
						indexSerie, fromBar, barsBack, OffsetType.fromValue(offsetType), 
						offsetValue, studyGraphConditionInfoimpl);
			} else if (leftType == ConditionOperandType.VALUE) {
				// A VALUE operand is a constant level.
				double level = extras.getDouble("leftOperandLevel");
				leftOperand = new DoubleLevel(level);
			} else if (leftType == ConditionOperandType.FUNCTION) {
				// A FUNCTION operand wraps a chart or study source built with zero bars and no
				// offset. The real from bar and bars back travel as "index" and "period"
				// parameters, kept in that insertion order by the LinkedHashSet, and the offset
				// applies to the FunctionEntry. For example, fromBar 2 with bars back 14 gives
				// {index 2, period 14}.
				long timescale = extras.getLong("timescale");
				boolean isChart = extras.getBoolean("leftOperandFunctionIsChart");
				int qsField = 0;
				int outputIndex = 0;
				String functionLabel = null;
				int period = 0;
				int fromBar = 0;
				int offsetType = 0;
				double offsetValue = 0.0;
				SeriesCondition alertCondition;
				SeriesDefinition studyGraphConditionInfoimpl = null;
				if (isChart){
					// A chart source needs only the chart field, while a study source needs the
					// subscription definition and the output index.
					qsField = extras.getInt("leftOperandFunctionChartField");
				} else {
					int studyConditionInfoId = extras.getInt("leftOperandFunctionStudyCondInfoId");
					studyGraphConditionInfoimpl = session.getSubscriptions().get(studyConditionInfoId);
					outputIndex = extras.getInt("leftOperandFunctionStudyIndexSerie");
				}
				functionLabel = extras.getString("leftOperandFunctionName");
				period = extras.getInt("leftOperandFunctionBarsBack");
				fromBar  = extras.getInt("leftOperandFunctionFromBar");
				offsetType = extras.getInt("leftOperandFunctionOffsetType");
				offsetValue = extras.getDouble("leftOperandFunctionOffsetValue");
				LinkedHashSet parameters = new LinkedHashSet();
				parameters.add(new NumericParameter("index", fromBar));
				parameters.add(new NumericParameter("period", period));
				
				if (isChart) {
					alertCondition = new ChartAlert(null, qsField, timescale, 
							0, 0, null, 0.0);
				} else {
					alertCondition = new StudyAlert(timescale, 
							outputIndex, 0, 0, null, 0.0, studyGraphConditionInfoimpl);
				}
				leftOperand = new FunctionEntry(functionLabel,
						alertCondition, parameters, OffsetType.fromValue(offsetType), offsetValue);
			}

			Operand rightOperand = null;
			// The right side mirrors the left. A STUDY operand gets a PriceCondition only when the
			// left side is VALUE, built from the left-hand level.
			if (rightType == ConditionOperandType.VALUE) {
				double level = extras.getDouble("rightOperandLevel");
				rightOperand = new DoubleLevel(level);
			} else if (rightType == ConditionOperandType.STUDY) {
				long timescale = extras.getLong("timescale");
				// Stored in rightStudyId, which the editor receives through getRightStudyId.
				rightStudyId = extras.getInt(
						"rightStudyConditionInfoId", -1);
				SeriesDefinition studyGraphConditionInfoimpl = 
						session.getSubscriptions().get(rightStudyId);
				int indexSerie = extras.getInt("rightOutputIndexSerie");
				int fromBar = extras.getInt("rightFromBar");
				int barsBack = extras.getInt("rightBarsBack");
				int offsetType = extras.getInt("rightOffsetType");
				double offsetValue = extras.getDouble("rightOffsetValue");
				PriceCondition priceCondition = null;
				if (leftType == ConditionOperandType.VALUE) {
					double level = extras.getDouble("leftOperandLevel");
					priceCondition = new PriceCondition(
							StudyUtils.createSymbolFromQuote(alertObject));
					priceCondition.setPrice(level);
				}
				rightOperand = new StudyAlert(priceCondition, timescale, 
						indexSerie, fromBar, barsBack, OffsetType.fromValue(offsetType), 
						offsetValue, studyGraphConditionInfoimpl);
			} else if (rightType == ConditionOperandType.QUOTE) {
				int operandField = extras.getInt("rightOperandPriceField");
				int offsetType = extras.getInt("rightOffsetType");
				double offsetValue = extras.getDouble("rightOffsetValue");
				rightOperand = new QuoteOperand(
						StudyUtils.createSymbolFromQuote(alertObject),
						operandField, 
						OffsetType.fromValue(offsetType), 
						offsetValue,
						alertObject!=null?alertObject.getBasicQuote().getAllDecimals():3);
			} else if (rightType == ConditionOperandType.CHART) {
				int operandField = extras.getInt("rightOperandChartField");
				long timescale = extras.getLong("timescale");
				int fromBar = extras.getInt("rightFromBar");
				int barsBack = extras.getInt("rightBarsBack");
				int offsetType = extras.getInt("rightOffsetType");
				double offsetValue = extras.getDouble("rightOffsetValue");
				rightOperand = new ChartAlert(
						StudyUtils.createSymbolFromQuote(alertObject),
						operandField, timescale, fromBar, barsBack, OffsetType.fromValue(offsetType), offsetValue);

			} else if (rightType == ConditionOperandType.FUNCTION) {
				long timescale = extras.getLong("timescale");
				// The right FUNCTION operand reads the "upperOperandFunction" extras, the same
				// keys as a FUNCTION upper band bound.
				boolean isChart = extras.getBoolean("upperOperandFunctionIsChart");
				int qsField = 0;
				int outputIndex = 0;
				String functionLabel = null;
				int period = 0;
				int fromBar = 0;
				int offsetType = 0;
				double offsetValue = 0.0;
				SeriesCondition alertCondition;
				SeriesDefinition studyGraphConditionInfoimpl = null;
				if (isChart){
					qsField = extras.getInt("upperOperandFunctionChartField");
				} else {
					int studyConditionInfoId = extras.getInt("upperOperandFunctionStudyCondInfoId");
					studyGraphConditionInfoimpl = session.getSubscriptions().get(studyConditionInfoId);
					outputIndex = extras.getInt("upperOperandFunctionStudyIndexSerie");
				}
				functionLabel = extras.getString("upperOperandFunctionName");
				period = extras.getInt("upperOperandFunctionBarsBack");
				fromBar  = extras.getInt("upperOperandFunctionFromBar");
				offsetType = extras.getInt("upperOperandFunctionOffsetType");
				offsetValue = extras.getDouble("upperOperandFunctionOffsetValue");
				LinkedHashSet parameters = new LinkedHashSet();
				parameters.add(new NumericParameter("index", fromBar));
				parameters.add(new NumericParameter("period", period));
				
				if (isChart) {
					alertCondition = new ChartAlert(null, qsField, timescale, 
							0, 0, null, 0.0);
				} else {
					alertCondition = new StudyAlert(timescale, outputIndex,
							0, 0, null, 0.0, studyGraphConditionInfoimpl);
				}
				rightOperand = new FunctionEntry(functionLabel,
						alertCondition, parameters, OffsetType.fromValue(offsetType), offsetValue);
			} else if (rightType == ConditionOperandType.BAND) {
				// A BAND operand reads separate lower and upper bound types. Lower extras are
				// prefixed "lower" and upper extras "upper", and VALUE bounds come from
				// rightOperandLowerLevel and rightOperandUpperLevel.
				ConditionOperandType lowerType = ConditionOperandType.valueOf(
						extras.getString("lowerBoundType"));
				ConditionOperandType upperType = ConditionOperandType.valueOf(
						extras.getString("upperBoundType"));
				long timescale = extras.getLong("timescale");
				Operand lowerOperand = null;
				Operand upperOperand = null;
				if (lowerType == ConditionOperandType.VALUE) {
					double level = extras.getDouble("rightOperandLowerLevel");
					lowerOperand = new DoubleLevel(level);
				} else if (lowerType == ConditionOperandType.STUDY) {
					long timescaleLower = extras.getLong("timescale");
					// Band lower STUDY bounds record their id in lowerStudyId.
					lowerStudyId = extras.getInt(
							"lowerStudyConditionInfoId", -1);
					SeriesDefinition studyGraphConditionInfoimpl = 
							session.getSubscriptions().get(lowerStudyId);
					int indexSerie = extras.getInt("lowerOutputIndexSerie");
					int fromBar = extras.getInt("lowerFromBar");
					int barsBack = extras.getInt("lowerBarsBack");
					int offsetType = extras.getInt("lowerOffsetType");
					double offsetValue = extras.getDouble("lowerOffsetValue");
					// Study bounds carry no PriceCondition, unlike the left and right STUDY
					// operands.
					lowerOperand = new StudyAlert(timescaleLower, indexSerie, 
							fromBar, barsBack, OffsetType.fromValue(offsetType), 
							offsetValue, studyGraphConditionInfoimpl);
				} else if (lowerType == ConditionOperandType.QUOTE) {
					int operandField = extras.getInt("lowerOperandPriceField");
					int offsetType = extras.getInt("lowerOffsetType");
					double offsetValue = extras.getDouble("lowerOffsetValue");
					lowerOperand = new QuoteOperand(
							StudyUtils.createSymbolFromQuote(alertObject),
							operandField, 
							OffsetType.fromValue(offsetType), 
							offsetValue,
							alertObject!=null?alertObject.getBasicQuote().getAllDecimals():3);
				} else if (lowerType == ConditionOperandType.CHART) {
					long timescaleLower = extras.getLong("timescale");
					int operandField = extras.getInt("lowerOperandChartField");
					int fromBar = extras.getInt("lowerFromBar");
					int barsBack = extras.getInt("lowerBarsBack");
					int offsetType = extras.getInt("lowerOffsetType");
					double offsetValue = extras.getDouble("lowerOffsetValue");
					lowerOperand = new ChartAlert(
							StudyUtils.createSymbolFromQuote(alertObject),
							operandField, timescaleLower, fromBar, barsBack, OffsetType.fromValue(offsetType), offsetValue);
				} else if (lowerType == ConditionOperandType.FUNCTION) {
					long timescaleLower = extras.getLong("timescale");
					boolean isChart = extras.getBoolean("lowerOperandFunctionIsChart");
					int qsField = 0;
					int outputIndex = 0;
					String functionLabel = null;
					int period = 0;
					int fromBar = 0;
					int offsetType = 0;
					double offsetValue = 0.0;
					SeriesCondition alertCondition;
					SeriesDefinition studyGraphConditionInfoimpl = null;
					if (isChart){
						qsField = extras.getInt("lowerOperandFunctionChartField");
					} else {
						int studyConditionInfoId = extras.getInt("lowerOperandFunctionStudyCondInfoId");
						studyGraphConditionInfoimpl = session.getSubscriptions().get(studyConditionInfoId);
						outputIndex = extras.getInt("lowerOperandFunctionStudyIndexSerie");
					}
					functionLabel = extras.getString("lowerOperandFunctionName");
					period = extras.getInt("lowerOperandFunctionBarsBack");
					fromBar  = extras.getInt("lowerOperandFunctionFromBar");
					offsetType = extras.getInt("lowerOperandFunctionOffsetType");
					offsetValue = extras.getDouble("lowerOperandFunctionOffsetValue");
					LinkedHashSet parameters = new LinkedHashSet();
					parameters.add(new NumericParameter("index", fromBar));
					parameters.add(new NumericParameter("period", period));

					if (isChart) {
						alertCondition = new ChartAlert(null, qsField, timescaleLower, 
								0, 0, null, 0.0);
					} else {
						alertCondition = new StudyAlert(timescaleLower, outputIndex, 
								0, 0, null, 0.0, studyGraphConditionInfoimpl);
					}
					lowerOperand = new FunctionEntry(functionLabel,
							alertCondition, parameters, OffsetType.fromValue(offsetType), offsetValue);
				}
				if (upperType == ConditionOperandType.VALUE) {
					double level = extras.getDouble("rightOperandUpperLevel");
					upperOperand = new DoubleLevel(level);
				} else if (upperType == ConditionOperandType.STUDY) {
					long timescaleUpper = extras.getLong("timescale");
					// An upper STUDY bound records its id in rightStudyId, the same field a right
					// STUDY operand uses.
					rightStudyId = extras.getInt(
							"upperStudyConditionInfoId", -1);
					SeriesDefinition studyGraphConditionInfoimpl = 
							session.getSubscriptions().get(rightStudyId);
					int indexSerie = extras.getInt("upperOutputIndexSerie");
					int fromBar = extras.getInt("upperFromBar");
					int barsBack = extras.getInt("upperBarsBack");
					int offsetType = extras.getInt("upperOffsetType");
					double offsetValue = extras.getDouble("upperOffsetValue");
					upperOperand = new StudyAlert(timescaleUpper, indexSerie, 
							fromBar, barsBack, OffsetType.fromValue(offsetType), 
							offsetValue, studyGraphConditionInfoimpl);
				} else if (upperType == ConditionOperandType.QUOTE) {
					int operandField = extras.getInt("upperOperandPriceField");
					int offsetType = extras.getInt("upperOffsetType");
					double offsetValue = extras.getDouble("upperOffsetValue");
					upperOperand = new QuoteOperand(
							StudyUtils.createSymbolFromQuote(alertObject),
							operandField, 
							OffsetType.fromValue(offsetType), 
							offsetValue,
							alertObject!=null?alertObject.getBasicQuote().getAllDecimals():3);
				} else if (upperType == ConditionOperandType.CHART) {
					long timescaleUpper = extras.getLong("timescale");
					int operandField = extras.getInt("upperOperandChartField");
					int fromBar = extras.getInt("upperFromBar");
					int barsBack = extras.getInt("upperBarsBack");
					int offsetType = extras.getInt("upperOffsetType");
					double offsetValue = extras.getDouble("upperOffsetValue");
					upperOperand = new ChartAlert(
							StudyUtils.createSymbolFromQuote(alertObject),
							operandField, timescaleUpper, fromBar, barsBack, OffsetType.fromValue(offsetType), offsetValue);
				} else if (upperType == ConditionOperandType.FUNCTION) {
					long timescaleUpper = extras.getLong("timescale");
					boolean isChart = extras.getBoolean("upperOperandFunctionIsChart");
					int qsField = 0;
					int outputIndex = 0;
					String functionLabel = null;
					int period = 0;
					int fromBar = 0;
					int offsetType = 0;
					double offsetValue = 0.0;
					SeriesCondition alertCondition;
					SeriesDefinition studyGraphConditionInfoimpl = null;
					if (isChart){
						qsField = extras.getInt("upperOperandFunctionChartField");
					} else {
						int studyConditionInfoId = extras.getInt("upperOperandFunctionStudyCondInfoId");
						studyGraphConditionInfoimpl = session.getSubscriptions().get(studyConditionInfoId);
						outputIndex = extras.getInt("upperOperandFunctionStudyIndexSerie");
					}
					functionLabel = extras.getString("upperOperandFunctionName");
					period = extras.getInt("upperOperandFunctionBarsBack");
					fromBar  = extras.getInt("upperOperandFunctionFromBar");
					offsetType = extras.getInt("upperOperandFunctionOffsetType");
					offsetValue = extras.getDouble("upperOperandFunctionOffsetValue");
					LinkedHashSet parameters = new LinkedHashSet();
					parameters.add(new NumericParameter("index", fromBar));
					parameters.add(new NumericParameter("period", period));

					if (isChart) {
						alertCondition = new ChartAlert(null, qsField, timescaleUpper, 
								0, 0, null, 0.0);
					} else {
						alertCondition = new StudyAlert(timescaleUpper, outputIndex, 0, 0, null, 0.0, 
								studyGraphConditionInfoimpl);
					}
					upperOperand = new FunctionEntry(functionLabel,
							alertCondition, parameters, OffsetType.fromValue(offsetType), offsetValue);
				}
				// BandCondition takes the upper bound first and the lower bound second. A bound
				// whose type matches no branch stays null.
				rightOperand = new BandCondition(upperOperand, lowerOperand);
			}
			// The operator is decoded from "operatorSign", and "abb" becomes the condition's
			// abbreviation.
			RelationalOperator operator = RelationalOperator.fromValue(
					extras.getString("operatorSign"));
			String abb = extras.getString("abb");
			condition = new ComplexConditionPart(leftOperand, operator, rightOperand, abb);
		} else {
			// Pattern branch: decimals are resolved first, because a Heikin-Ashi pattern needs
			// them to build its study.
			String patternName = extras.getString("patternName");
			long timescale = extras.getLong("timescale");
			String abb = extras.getString("abb");
			String type = extras.getString("patternChartType");
			int precision;
			// Precision is 4 without an object. Otherwise NumberFormatter resolves it from the
			// symbol, adding the two currency labels from the item lookup when there is a lookup.
			if (alertObject == null) {
				precision = 4;
			} else {
				ItemLookup itemLookup = alertObject.getSource();
				String baseCurrency;
				String quoteCurrency;
				if (itemLookup != null) {
					baseCurrency = itemLookup.labelOf((short) 10);
					quoteCurrency = itemLookup.labelOf((short) 11);
				} else {
					baseCurrency = null;
					quoteCurrency = null;
				}
				// The symbol-only overload is used when both labels are null. If either label is
				// present, both are passed, even if one of them is null.
				if (baseCurrency == null && quoteCurrency == null){
					precision = NumberFormatter.resolveDecimals(StudyUtils.createSymbolFromQuote(alertObject));
				} else {
					precision = NumberFormatter.resolveDecimals(StudyUtils.createSymbolFromQuote(alertObject), 
							baseCurrency, quoteCurrency);					
				}
			}
			SeriesDefinition studyGraphConditionInfoimpl = null;
			// Only the HA series type builds a study definition. Any other type, or a missing
			// "patternChartType" extra, leaves it null.
			if (type != null){
				ChartOutputSeriesType seriesType = ChartOutputSeriesType.valueOf(type);
				if (ChartOutputSeriesType.HA == seriesType) {
					studyGraphConditionInfoimpl = AlertConditionHelper.createHeikinAshiStudy(
							precision, patternName);
				}
			}
			int fromBar = extras.getInt("patternFromBar");
			int barsBack = extras.getInt("patternBarsBack");
			// Bars from and bars back come from the "patternFromBar" and "patternBarsBack" extras,
			// which default to 0 when absent.
			condition = new PatternAlertCondition(patternName, precision, timescale, abb, fromBar, barsBack, studyGraphConditionInfoimpl);
		}
		return condition;
	}
	
	public boolean isPatternTab(){
		// Page 1 is the pattern tab, and isValid and the enabled checks rely on that index.
		return pager.getCurrentItem() == 1;
	}
}
