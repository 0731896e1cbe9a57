/*
 * Builds, inside the given parent, a form for a pattern alert: a series spinner, a spinner of
 * repository entries (timeframeSpinner), from-bar and bars-back steppers, and a summary line. The
 * constructor stores its arguments and calls build. build inflates the layout, preselects values
 * from a PatternAlertCondition if one was passed, and adds the root to the parent. Each change to
 * a spinner or stepper, and each call to setSide or setTimescale, rebuilds the summary through
 * updateSummary using the entry spinner's position. Getters read the selections back, and entry
 * codes are found by matching the selected description against the repository.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.alert.condition.AlertPriceSide;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View for editing a pattern alert condition: the pattern, the series,
 * the bar range and a summary of the condition.
 */
public class PatternConditionView {

	public ViewGroup parent;
	public Context context;
	public LayoutInflater inflater;
	
	public HoloSpinner timeframeSpinner;
	public HoloSpinner seriesSpinner;
	
	public GradusView barsFromGradus;
	public GradusView barsBackGradus;
	
	public TextView summaryText;
	public View rootView;
	
	public Quote2 instrument;
	public PatternAlertCondition analysisSettings = null;
	
	public int timescale;
	public ChartOutputSeriesType seriesType;
	public AlertPriceSide side;
	
	/**
	 * Settings of any other type are ignored, and the form starts from defaults. build runs last,
	 * so every field it reads is set first.
	 */
	public PatternConditionView(Context context, ViewGroup parent, int timescale, AlertPriceSide side, Quote2 instrument, IndicatorDefinition indicatorSettings, ChartOutputSeriesType seriesType){
		this.context = context;
		this.parent = parent;
		this.timescale = timescale;
		this.side = side;
		this.instrument = instrument;
		this.seriesType = seriesType;
		
		if(indicatorSettings instanceof PatternAlertCondition){
			this.analysisSettings = (PatternAlertCondition)indicatorSettings;
		}
		
		build();
	}

	/**
	 * Static accessors used by the anonymous listeners in build.
	 */
	public static Context getContext(PatternConditionView view) {
		return view.context;
	}

	public static HoloSpinner getTimeframeSpinner(PatternConditionView view) {
		return view.timeframeSpinner;
	}

	public void setInstrument(Quote2 instrument) {
		this.instrument = instrument;
	}

	/**
	 * Returns the toString text of the first ChartOutputSeriesType constant, in declaration order,
	 * found inside the selected item's text. Returns null if none is found.
	 */
	public String getSelectedSeriesType() {
		String s = seriesSpinner.getSelectedItem().toString();
		// the item text holds more than the series name, so match by containment
		
		ChartOutputSeriesType [] seriesTypes = ChartOutputSeriesType.values();
		for  (int i =0; i<seriesTypes.length;i++) {
			if(s.contains(seriesTypes[i].toString())) {
				return seriesTypes[i].toString();
			}
		}
		return null;
	}

	/**
	 * Matches the spinner items exactly but ignoring case. A null argument or no match both give
	 * 0, the first item.
	 */
	public final int indexOfSeries(String series) {
		if(series == null)
			return 0;
		for(int i = 0; i < seriesSpinner.getCount(); i++){
			if(seriesSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(series)){
				return i;
			}
		}
		return 0;
	}

	/**
	 * Build the list of series items for the series spinner
	 */
	public final List buildSeriesItems() {
		List items = new ArrayList();
		ChartOutputSeriesType allSeriesTypes[] = ChartOutputSeriesType.values();
		// a specific series type gives a single item
		if(null != seriesType && !ChartOutputSeriesType.ALL.equals(seriesType)) {
			items.add(seriesType.toString());
		} // otherwise loop through all series types
		else {
			for(int i = 0; i < allSeriesTypes.length; i++){
				if(allSeriesTypes[i] == ChartOutputSeriesType.ALL)
					continue;
				if(allSeriesTypes[i] == ChartOutputSeriesType.OHLC){
					items.add(AbstractBaseApplication.instance.getString(StringIds2.seriesLabelPrefix) + "(OHLC)" );
				}else{
					items.add(AbstractBaseApplication.instance.getString(StringIds2.seriesLabelPrefix) + "(HA)");
				}
			}
		}
		return items;
	}
	
	/**
	 * ASK gives A, BID gives B, and any other side, null included, gives L.
	 */
	public String getSideCode() {
		if (side == AlertPriceSide.ASK) {
			return "A";
		} else if (side == AlertPriceSide.BID) {
			return "B";
		}
		return "L";
	}

	/**
	 * Stepper values are doubles, cast to int here.
	 */
	public int getBarsFrom() {
		return (int) barsFromGradus.getValue();
	}

	public int getBarsBack() {
		return (int) barsBackGradus.getValue();
	}

	/**
	 * Lists the repository again and returns the code of the first entry whose description equals
	 * the selected text, or null if none does.
	 */
	public String getSelectedTimeframeCode(){
		List timeframeItems = StudyServices.getRepository().listAll();
		String descStr = timeframeSpinner.getSelectedItem().toString();
		for(int i = 0; i < timeframeItems.size(); i++){
			if(((RepositoryEntry)timeframeItems.get(i)).getDescription().equals(descStr)){
				return ((RepositoryEntry)timeframeItems.get(i)).getCode();
			}
		}
		return null;
	}
	
	public String getSummaryText(){
		return summaryText.getText().toString();
	}
	
	public final void build(){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ResourceIds4.alertConditionLayout, parent, false);
		// set parent background
		((View)rootView).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
		
		// root
		RelativeLayout root = (RelativeLayout)rootView.findViewById(ViewIds.alertConditionRoot);
		applyBackground(root);
		root.setBackgroundColor(AppNavigation.getAppState().getPalette().getPanelColor());

		// series
		TextView seriesLabel = (TextView)rootView.findViewById(ViewIds.seriesLabel);
		ViewStyles.applyDefaultTheme(seriesLabel);
		seriesLabel.setTextColor(AppNavigation.getAppState().getTextColor()); 
		
		TextView timeframeLabel = (TextView)rootView.findViewById(ViewIds.timeframeLabel);
		ViewStyles.applyDefaultTheme(timeframeLabel);
		timeframeLabel.setText(AbstractBaseApplication.instance.getString(StringIds2.timeframeLabelText));
		timeframeLabel.setTextColor(AppNavigation.getAppState().getTextColor()); 
		
		seriesSpinner = (HoloSpinner)rootView.findViewById(ViewIds.seriesSpinner);
		
		List seriesItems = buildSeriesItems();

		// Series changes refresh the summary from the entry spinner's current position.
		HoloSpinner.bindSpinner(context, seriesItems, new AdapterView.OnItemSelectedListener() {
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
				updateSummary(getTimeframeSpinner(PatternConditionView.this).getSelectedItemPosition()); 
			}
			
			@Override 
			public void onNothingSelected(AdapterView<?> parent) {}
		}, seriesSpinner, -1, HoloSpinner.SpinnerAlignment.LEFT);
		
		List items = StudyServices.getRepository().listAll();

		// Starts at the first entry. With settings, the entry whose code equals the condition's
		// pattern is chosen, otherwise the bullish engulfing entry. The loop doesn't stop at a
		// match, so with duplicate codes the last one wins.
		int initTimeframeIndex = 0;
		
		String[] listItems = new String[0];
		// A null repository list leaves the entry spinner empty.
		if(items != null) {
			listItems = new String[items.size()];
			for(int i = 0; i < items.size(); i++){
				if(analysisSettings != null) {
					if(((RepositoryEntry)items.get(i)).getCode().equals(analysisSettings.getPattern())){
						initTimeframeIndex = i;
					}
				}else {
					if(((RepositoryEntry)items.get(i)).getCode().equals(StudyAlgorithm.BULLISHENGULFING.getCode())){
							initTimeframeIndex = i;
					}
				}	
				listItems[i] = ((RepositoryEntry)items.get(i)).getDescription();
			}
		}
		
		timeframeSpinner = (HoloSpinner)rootView.findViewById(ViewIds.timeframeSpinner);
		
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
				updateSummary(position); 
			}
			
			@Override 
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		
		List timeFrameItems = Arrays.asList(listItems);
		HoloSpinner.bindSpinner(context, timeFrameItems, itemSelectedListener, timeframeSpinner, initTimeframeIndex, HoloSpinner.SpinnerAlignment.LEFT);
		
		TextView alt = (TextView)rootView.findViewById(ViewIds.fromBarLabel);
		ViewStyles.applyDefaultTheme(alt);
		alt.setText("From bar");
		
		ImageView fromInfo = (ImageView)rootView.findViewById(ViewIds.fromBarInfo);
		fromInfo.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.infoIcon, AppNavigation.getAppState().getPalette().getIconColor()));
		
		fromInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				AlertConditionUtils.showMessageDialog(AbstractBaseApplication.instance.getString(StringIds2.fromBarHelpText), getContext(PatternConditionView.this));
			}
		});
		
		// From bar runs 0 to 100 in steps of 1. Bars back runs 1 to 990 and starts at 1.
		barsFromGradus = (GradusView)rootView.findViewById(ViewIds.fromBarGradus);
		barsFromGradus.setEms(3);
		barsFromGradus.setStep(1);
		barsFromGradus.setMaxValue(100);
		barsFromGradus.setMinValue(0);
		barsFromGradus.setValueListener(new GradusView.ValueListener(){
			@Override
			public void onValueChanged(double newValue){
				updateSummary(getTimeframeSpinner(PatternConditionView.this).getSelectedItemPosition());
			}
		});
		
		TextView altBar = (TextView)rootView.findViewById(ViewIds.barsBackLabel);
		ViewStyles.applyDefaultTheme(altBar);
		altBar.setText("Bars back");
		
		barsBackGradus = (GradusView)rootView.findViewById(ViewIds.barsBackGradus);
		barsBackGradus.setEms(3);
		barsBackGradus.setStep(1);
		barsBackGradus.setMaxValue(990);
		barsBackGradus.setMinValue(1);
		barsBackGradus.setValue(1);
		barsBackGradus.setValueListener(new GradusView.ValueListener(){
			@Override
			public void onValueChanged(double newValue){
				updateSummary(getTimeframeSpinner(PatternConditionView.this).getSelectedItemPosition());
			}
		});
		
		summaryText = (TextView)rootView.findViewById(ViewIds.summaryText);
		ViewStyles.applyDefaultTheme(summaryText);
		summaryText.setTextColor(AppNavigation.getAppState().getTextColor()); 

		int selectedItemPos = 0; 

		// With settings, a null study selects the OHLC label and any study selects the HA label,
		// and the steppers take the stored values. When the series list holds a single plain name,
		// neither label matches it, so indexOfSeries returns 0.
		if (analysisSettings != null) {
			String selectedSeries;

			if(analysisSettings.getStudy() == null){
				selectedSeries = AbstractBaseApplication.instance.getString(StringIds2.seriesLabelPrefix) + "(OHLC)";
			}else{
				selectedSeries = AbstractBaseApplication.instance.getString(StringIds2.seriesLabelPrefix) + "(HA)";
			}
			
			int barsFrom = analysisSettings.getFromBar();
			barsFromGradus.setValue(barsFrom);

			int barsBack = analysisSettings.getBarsBack();
			barsBackGradus.setValue(barsBack);	
			
			selectedItemPos = indexOfSeries(selectedSeries);
			seriesSpinner.setSelection(selectedItemPos);
		}

		// The root is added to the parent only after every control is set up.
		parent.addView(rootView);
	}
	
	public final void applyBackground(RelativeLayout root){
		ShapeDrawable drawable = new ShapeDrawable();
		Paint paint = drawable.getPaint();
		paint.setColor(AppNavigation.getAppState().getPalette().getPanelColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		root.setBackground(drawable);
		root.setBackgroundColor(AppNavigation.getAppState().getPalette().getPanelColor());
	}
	
	public void setSide(AlertPriceSide side){
		this.side = side;
		updateSummary(timeframeSpinner.getSelectedItemPosition());
	}

	/**
	 * Returns at once for -1. Otherwise it builds "<timescale text> [side]: <entry description>",
	 * then adds the on-text and series name if the series isn't OHLC, then the bar range: from 2
	 * and back 5 give " [2, 5]", while 3 and 3 give " [3]". selectedRow indexes a freshly listed
	 * repository, so the spinner must list entries in repository order. A null or empty list sets
	 * empty text.
	 */
	public void updateSummary(int selectedRow){
		if(selectedRow == -1)
			return;
		
		StringBuffer buffer = new StringBuffer();
		List timeframeItems = StudyServices.getRepository().listAll();
		if(timeframeItems != null && !timeframeItems.isEmpty()) {
	
			// The key is alert_timescale_ followed by the number, e.g. alert_timescale_3 for
			// timescale 3.
			buffer.append(StudyServices.getStrings().getText("alert_timescale_" + timescale));
			
			if(side != null) buffer.append(" ["+side.toString()+"]");		
			buffer.append(": ");
			
			buffer.append(((RepositoryEntry)timeframeItems.get(selectedRow)).getDescription());
			
			if (!ChartOutputSeriesType.OHLC.toString().equals(getSelectedSeriesType())) {
				buffer.append(" " + AbstractBaseApplication.instance.getString(StringIds2.summaryOnText));
				buffer.append(" " + getSelectedSeriesType());
			}
			
			int barsFrom = (int)barsFromGradus.getValue();
			int barsBack = (int)barsBackGradus.getValue();
			
			if(barsFrom != barsBack)
				buffer.append(" ["+barsFrom+", "+barsBack+"]");	
			else
				buffer.append(" ["+barsFrom+"]");	
		}
		
	summaryText.setText(buffer.toString());	
	}
	
	/**
	 * Updating the timescale rebuilds the summary straight away.
	 */
	public void setTimescale(int timescale){
		this.timescale = timescale;
		updateSummary(timeframeSpinner.getSelectedItemPosition());
	}
	
}
