/*
 * Keeps a list of alert conditions, shows each row as a text description, and works out whether
 * the alert's combined expression is true. updateQuotes, setChartInfo and applyQuoteSnapshot store
 * incoming prices, study outputs and quote labels in three maps, and resolveValue reads them back
 * with the same key builders, so the write and read keys must match field for field. setChartInfo
 * and onAlertChanged call scheduleRefresh, which posts a delayed RefreshTask. That task evaluates
 * every condition to a boolean keyed by its abbreviation, runs the logical expression, hands the
 * results to dataSource and tells valueListener when the final result flips. Deleting a row
 * renumbers the abbreviations to C1..Cn and changes the expression to match.
 */
package com.veldefen.ui.alert.conditionpanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.expression.LogicalExpression;
import com.veldefen.alert.expression.LogicalExpressionException;
import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.core.chart.ChartOutputSeriesType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.conditioneditor.AddAlertConditionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AlertConditionUtils;
import unnamed.InterestSubscription;
import unnamed.SyncStatusListener;
import unnamed.MessageException;
import unnamed.ChartAlert;
import unnamed.StudyUtils;
import unnamed.Quote2;
import unnamed.ExpressionUtils;
import unnamed.KeyedContactList;
import unnamed.QuoteOperand;
import unnamed.BaseTradingSession;
import unnamed.ItemLookup;
import unnamed.ResourceIds2;
import unnamed.BandCondition;
import unnamed.AlertConditionHelper;
import unnamed.ViewIds;
import unnamed.PatternAlertCondition;
import unnamed.AlertResultListener;
import unnamed.AppNavigation;
import unnamed.ConditionEditorDialog;
import unnamed.StudyParameterResolver;
import unnamed.BooleanSetting;
import unnamed.Identifier;
import unnamed.DoubleSeries;
import unnamed.BaseListAdapter;
import unnamed.ResourceIds4;
import unnamed.DrawableUtils;
import unnamed.StudySeriesProperty;
import unnamed.StudyServices;
import unnamed.StudyAlert;
import unnamed.IndicatorDefinition;
import unnamed.ConditionBase;
import unnamed.SeriesDefinition;
import unnamed.Operand;

/**
 * 
 * @see BaseListAdapter
 */
public class ConditionListAdapter extends BaseListAdapter {

	/**
	 * The values are strings formatted by AlertConditionUtils.formatValue; setChartInfo writes
	 * them and resolveValue reads them for StudyAlert operands.
	 */
	public HashMap seriesValues = new HashMap();  // "study;instrument;series;count;kind;timeScale" => show value in string
	/**
	 * Holds Double.toString prices under buildQuoteKey keys ("code;index;barsBack;time");
	 * updateQuotes writes them and resolveValue reads them for ChartAlert operands.
	 */
	public HashMap quoteValues  = new HashMap();
	
	/**
	 * Last final result passed to valueListener; RefreshTask notifies only when a new result
	 * differs from it.
	 */
	public boolean triggered = false;
	public boolean singleInstrument = true;
	/**
	 * Keyed by the operand object itself, so a label is found only for an operand equal to one
	 * stored by applyQuoteSnapshot.
	 */
	public final HashMap fieldLabels = new HashMap();
	public Activity activity;

	public ChartOutputSeriesType chartType; 
	public int defaultTimescale;
	/**
	 * Parsed from field 17 of the quote source unless it reads "n/a"; RefreshTask compares it with
	 * the current time.
	 */
	public int threshold = 0;
	public KeyedContactList dataSource; 
	public BaseTradingSession session;
	public boolean readOnly;
	public Quote2 alert;
	public LogicalExpression expression;
	public InterestSubscription chartInfo;
	public RefreshTask refreshTask;
	public AdapterListChangedListener listChangedListener;
	public SyncStatusListener valueListener;
	public String workspaceName;
	public ConditionEditorDialog.ResultListener dialogListener;
	/**
	 * Number of chart timestamps seen at the last setChartInfo; RefreshTask checks it together
	 * with threshold.
	 */
	public int dataCount = 0;



	/**
	 * The activity must be a BaseActivity, or the cast throws; the session and its dispatchers are
	 * captured once here.
	 */
	public ConditionListAdapter(Activity activity, Quote2 alert, ChartOutputSeriesType chartType, boolean readOnly,
								String workspaceName){
		super(activity);
		this.activity = activity;
		this.alert = alert;
		this.session =((BaseActivity)activity).getAppInstance().getCurrentSession();
		this.dataSource = session.getDispatchers();
		this.chartType = chartType;
		this.readOnly = readOnly;
		this.workspaceName = workspaceName;
	}

	/**
	 * froms and backs are parallel lists paired by index, so backs needs at least as many entries
	 * as froms. The key includes updateTimestamp: from=3, barsBack=1, timestamp 1000 stores the
	 * high under "102;3;1;1000".
	 */
	public void updateQuotes(ChartData cd,int updateTimestamp) {
		List<Integer> froms = AlertConditionHelper.collectChartFromBars(getItems());
		List<Integer> backs = AlertConditionHelper.collectChartBarsBack(getItems());

		for(int i=0;i<froms.size();i++){
			int from  = froms.get(i);
			int barsBack = backs.get(i);
			// The codes written here (102 high, 103 low, 101 open, 104 close) are the field codes a
			// ChartAlert must report for resolveValue to find the value.
			quoteValues.put(buildQuoteKey((short) 102,from,barsBack,updateTimestamp), Double.toString(cd.getHighs().valueAt(from)));
			quoteValues.put(buildQuoteKey((short) 103,from,barsBack,updateTimestamp), Double.toString(cd.getLows().valueAt(from)));
			quoteValues.put(buildQuoteKey((short) 101,from,barsBack,updateTimestamp), Double.toString(cd.getOpens().valueAt(from)));
			quoteValues.put(buildQuoteKey((short) 104,from,barsBack,updateTimestamp), Double.toString(cd.getCloses().valueAt(from)));

		}
	}
	
	// A pending refresh is cancelled and a new one runs after half a second.
	public final void scheduleRefresh(){
		// Cancelling only sets the flag; the old runnable stays posted, but its run does nothing
		// once cancelled is true.
		if(this.refreshTask!=null)
			this.refreshTask.cancelled = true;
		
		this.refreshTask = new RefreshTask();
		// Runs on the thread of mainHandler; run then takes this adapter's lock, shared with
		// setChartInfo.
		AbstractBaseApplication.mainHandler.postDelayed(this.refreshTask, 500);
	}
	
	
	/**
	 * Returns null until applyQuoteSnapshot has stored a label for this operand.
	 */
	public final String  getFieldLabel(Operand op){
		return (String) fieldLabels.get(op);
	}
	
	/**
	 * Returns one string per item, in list order; items of other kinds give an empty string.
	 */
	public ArrayList describeConditions(){
		ArrayList lines = new ArrayList();
		List<IndicatorDefinition> list = getItems();
		
		for(int i=0;i<list.size();i++){
			IndicatorDefinition vs = list.get(i);
			String desc = describeCondition(vs);
			lines.add(desc);
		}

		return lines;
	}
	
	/**
	 * For a BandCondition right side, the upper bound becomes rightValue and the lower bound
	 * bottomValue; otherwise bottomValue stays null. Values missing from the caches arrive as
	 * null. Items that are neither kind give "".
	 */
	public final String describeCondition(IndicatorDefinition vs){
			String desc="";
			
			if(vs instanceof ComplexConditionPart){
				ComplexConditionPart ccp = (ComplexConditionPart) vs;
				Operand left = ccp.getLeftSide();
				String leftValue = resolveValue(left);
				String rightValue=null;
				String bottomValue=null;
				
				Operand right = ccp.getRightSide();
				if(right instanceof BandCondition){
					BandCondition band = (BandCondition) right;
					Operand topBand = band.getUpper();
					Operand bottomBand = band.getLower();
					rightValue = resolveValue(topBand);
					bottomValue = resolveValue(bottomBand);
				}else{
					rightValue = resolveValue(right);
				}
				
				desc = ccp.getConditionDescription(leftValue, rightValue, bottomValue);
				
			}else if(vs instanceof PatternAlertCondition){
				PatternAlertCondition rdv = (PatternAlertCondition)vs;
				desc = rdv.getDescription();
					
			}
			
			return desc;
	}
	
	/**
	 * Get the last data value
	 * @param op Operand
	 * @return the value String
	 */
	public final String resolveValue(Operand op){
		// Each operand kind reads a different cache; any other kind gives null.
		String value = null;
		if(op instanceof StudyAlert){
			StudyAlert sa = (StudyAlert) op;
			// The study's output text is matched against localized series labels; when nothing
			// matches, no lookup is made and null is returned.
			String resource = findResourceName(sa.getValueText(), sa.getStudyInfo().getKey());
			if(resource!=null){
				// count and kind fill the slots setChartInfo fills with from and barsBack, so they
				// must equal those numbers for the key to match.
				String key = buildSeriesKey(sa.getStudyName(), sa.getCount(), sa.getKind(), resource, (int) sa.getTimeScale(), 
						sa.getInstrument().getName());
				value = (String) seriesValues.get(key);
			}
			
		}else if(op instanceof QuoteOperand){
			// The label exists only after applyQuoteSnapshot has run for this operand.
			if(alert!=null){
				value = getFieldLabel(op);
			}
			
		}else if(op instanceof ChartAlert){
			ChartAlert rea = (ChartAlert) op;
			long time = rea.getTimestamp();
			int code = rea.getField();
			int index = rea.getCount();
			int barsBack = rea.getKind();
			// count serves as the bar index and kind as barsBack, and the timestamp must equal the
			// updateTimestamp given to updateQuotes.
			String key = buildQuoteKey((short)code,index,barsBack,time);
			value = (String) quoteValues.get(key);
		}
		
		return value;
	}
	
	/**
	 * Returns null when there is no expression or when evaluation throws
	 * LogicalExpressionException, which is only logged. Missing values and "N/A" count as 0.0. A
	 * left value of "N/A" with a right value of "12.5" calls evaluateExpression(0.0, 12.5). Other
	 * operand kinds also pass 0.0.
	 */
	public final List evaluateConditions(){
		if(expression==null)
			return null;
		
		List list = null;
		try {
			TreeMap values = new TreeMap();
			List cparts = getItems();
			
			for(int i=0;i<cparts.size();i++){
				IndicatorDefinition vs = (IndicatorDefinition) cparts.get(i);
				boolean isTrue=false;
				
				if(vs instanceof ComplexConditionPart){
					ComplexConditionPart ccp = (ComplexConditionPart)vs;
					Operand left = ccp.getLeftSide();
					Operand right = ccp.getRightSide();
	
					Double leftValue=null;
					Double rightValue=null;
					if(left instanceof QuoteOperand || left instanceof StudyAlert ||left instanceof ChartAlert ){
						String vss = resolveValue(left);
						// Any other non-numeric text makes parseDouble throw
						// NumberFormatException, which this method does not catch.
						if(vss!=null && !vss.equals("N/A"))
							leftValue = Double.parseDouble(vss);
						else
							leftValue = 0.0;
						
					}
					if(right instanceof QuoteOperand || right instanceof StudyAlert || right instanceof ChartAlert){
						String vss = resolveValue(right);
						if(vss!=null && !vss.equals("N/A"))
							rightValue = Double.parseDouble(vss);
						else
							rightValue=0.0;
						
					}
	
					isTrue = vs.evaluateExpression(leftValue==null?0.0:leftValue, rightValue==null?0.0:rightValue);
	
				}else{
					// Conditions that are not ComplexConditionPart, such as patterns, are
					// evaluated with both inputs at zero.
					isTrue= vs.evaluateExpression(0, 0);
				}
				// Results are keyed by abbreviation, so two items with the same abbreviation keep
				// only the later result.
				values.put(vs.getAbbreviation(), isTrue);
			}
			list = expression.evaluate(values);
		} catch (LogicalExpressionException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * expression must already be set. Every term starting with "C" is set to false and the
	 * expression is evaluated just to get the key of its last result, which is returned as display
	 * text. A two-character key like "C1" is used as is. "(C1&(C2|C3))" loses its outer characters
	 * and is padded to "C1&( C2|C3 )". Returns null if evaluation fails or gives nothing.
	 */
	public String getResultLabel(){
		TreeMap values = new TreeMap();
		List ids = expression.getTerms();
		
		for(int i=0;i<ids.size();i++){
			String id = ((Identifier)ids.get(i)).getValue();
			if(!id.startsWith("C"))
				continue;
						
			values.put(((Identifier)ids.get(i)).getValue(), Boolean.FALSE);
		}
		
		String resultText = null;
		List result = null;
		try {
			result = expression.evaluate(values);
		}catch(LogicalExpressionException e){
			e.printStackTrace();
		}

		if(result!=null && !result.isEmpty()){
			BooleanSetting last = (BooleanSetting) result.get(result.size()-1);
			String key = last.getKey();
			if(key.length()==2){
				resultText = key;
			}else{	
				resultText = padParentheses(key.substring(1, key.length()-1));
			}
		}
		
		return resultText;
	}
	
	/*
	 * Find the resource from an output label / textdescription
	 */
	public final String findResourceName(String valueString, String indicatorCode){
		// Labels are compared in the activity's current locale; the code of the first matching
		// output series is returned, else null.
		StudyParameterResolver resolver = (StudyParameterResolver) StudyServices.getRepository();
		StudySeriesProperty[] seriesProps = resolver.getOutputSeriesProperties(indicatorCode);
		
		for(int i=0;i<seriesProps.length;i++){
			if(seriesProps[i].getLabel(activity.getResources().getConfiguration().locale).equals(valueString)){
				return seriesProps[i].getCode();
			}
		}
		return null;
	}
	
	
	/**
	 * study "S", count 0, kind 1, series "K", timeScale 5, instrument "X" gives "S;X;K;0;1;5"; the
	 * argument order differs from the key order.
	 */
	public String buildSeriesKey(String study, int count, int kind, String series, int timeScale, String instr){
		StringBuffer buffer = new StringBuffer();
		buffer.append(study).append(";"+instr).append(";"+series).append(";"+count).append(";"+kind).append(";"+timeScale);
		return buffer.toString();
	}
	
	/**
	 * code 102, index 3, barsBack 1, time 1000 gives "102;3;1;1000".
	 */
	public String buildQuoteKey(short code,int index, int barsBack, long time){
		StringBuffer buffer = new StringBuffer();
		buffer.append(code).append(";"+index).append(";"+barsBack).append(";"+time);
		return buffer.toString();
	}
	
	/**
	 * The item must be a ConditionBase, or the casts throw. Extras from putConditionExtras come
	 * first, and the bundle then overrides any matching keys. Tablets show a dialog built from
	 * those extras and set its listener after showing it; other devices start
	 * AddAlertConditionActivity with request code 234, which the activity's result handling must
	 * recognise.
	 */
	public void openEditor(final int position){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(alert!=null) 
			bundle.putInt("itemId", ((Quote2)alert).getExchange());
		bundle.putBoolean("isEdit", true);
		
		IndicatorDefinition vs = (IndicatorDefinition)getItem(position);
		bundle.putString("editedCondAbb", vs.getAbbreviation());
		if(chartType!=null)
			bundle.putString("chartType", chartType.toString());
 
		bundle.putString("quoteSymbol", vs.getInstrument().getName());
		bundle.putString("templateInstrumentSide", ((ConditionBase)vs).getChartField());
		bundle.putBoolean("isSingleInstrument", singleInstrument);
		bundle.putBoolean("isDefaultTimescale", ((ConditionBase)vs).isDefaultTimescale());
		bundle.putInt("defaultTimescale", defaultTimescale);
		bundle.putLong("timescale", vs.getTimeScale());
		bundle.putString("WORKSPACE_NAME",workspaceName);
		
		intent = AlertConditionHelper.putConditionExtras(intent, vs, session.getSubscriptions());
		intent.putExtras(bundle);
		
		if(AbstractBaseApplication.isTablet){
			ConditionEditorDialog dialog = new ConditionEditorDialog(activity,alert,intent.getExtras());
			dialog.show(((BaseActivity)activity).getSupportFragmentManager(),"AddAlertDialog");
			if(dialogListener!=null)
				dialog.setListener(dialogListener);
		}else{
			intent.setClass(activity, AddAlertConditionActivity.class);
			activity.startActivityForResult(intent,234);
		}
	}
	
	/**
	 * "(C1|C2)" becomes "( C1|C2 )".
	 */
	public final String padParentheses(String in){
		String out = in.replaceAll("\\(", "\\( ");
		return out.replaceAll("\\)", " \\)");
	}


	/**
	 * Unlike assignExpression, this also tells the list listener with INFO and position -1.
	 */
	public void updateExpression(LogicalExpression exp){
		expression = exp;
		if(listChangedListener!=null)
			listChangedListener.onListChanged(AdapterListChangedListener.LIST_CHANGED.INFO,-1);
	}

	/**
	 * Synchronized so RefreshTask cannot evaluate while the caches are half written. For each
	 * output series present in the snapshot, a value is stored for each study from/barsBack pair.
	 * The key uses the chain's display name and the chart symbol, which must match a StudyAlert's
	 * study name and instrument name for resolveValue to find the value. Afterwards dataCount is
	 * updated and a refresh is queued.
	 */
	public synchronized void setChartInfo(InterestSubscription ci){
		chartInfo = ci;
		Map newSeries = ci.getDataSnapshot();
		StudySeriesProperty[] table = chartInfo.getMarket().getProperties().getOutputSeriesProperties();
		
		for(int s=0;s<table.length;s++){ // for each series of the indicator (if multiple output)
			String series = table[s].getCode();
			SeriesDefinition top = StudyUtils.buildStudyChain(chartInfo.getMarket());
			int timeScale = chartInfo.getMarket().getChartData().getTimeScale();

			List fromList  = AlertConditionHelper.collectStudyFromBars(getItems());
			List backsList = AlertConditionHelper.collectStudyBarsBack(getItems());

			// one indicator may have multiple conditions, loop through these configured ones
			DoubleSeries ds = (DoubleSeries) newSeries.get(series);
			// Series absent from the snapshot are skipped and keep any older values.
			if(ds!=null){
				for(int i=0;i<fromList.size();i++){
					int from  = (Integer) fromList.get(i);
					int barsBack = (Integer) backsList.get(i);
					String key = buildSeriesKey(top.getDisplayName(), from, barsBack, series, timeScale, 
							chartInfo.getMarket().getChartData().getSymbol());
					double d = ds.valueAt(from);
					String str =AlertConditionUtils.formatValue(alert, d);
					seriesValues.put(key, str);	
				}
			}
		}
		
		dataCount = chartInfo.getMarket().getChartData().getChart().getTimeStamps().length();
		scheduleRefresh();
	}
	
	public void onAlertChanged(Quote2 newAlert) {
		// Ignore updates that belong to another alert item.
		if(!alert.getCurrency().equals(newAlert.getCurrency())){
			// The current alert must be non-null here, because its currency is read before the
			// check.
			return;
		}

		alert = newAlert;
		
		// update last quotes 
		ItemLookup qa = alert.getSource();
		if(qa!=null)
			applyQuoteSnapshot(qa);

		// Lists holding study operands are refreshed by setChartInfo instead.
		if(! AlertConditionHelper.containsStudyOperand( getItems() ) ){
			scheduleRefresh();
		}
	}

	/**
	 * Set the listener that is to receive the most recent value of the alert results
	 * @param vl AlertResultListener
	 */
	public void setValueListener(SyncStatusListener vl){
		valueListener = vl;
	}

	/**
	 * Set the listener when the list changed
	 * @param listener AdapterListChangedListener
	 */
	public void setListChangedListener(AdapterListChangedListener listener){
		listChangedListener = listener;
	}


	/**
	 * Set a listener for the dialog
	 * @param l  ConditionEditorDialog.ResultListener
	 */
	public void setDialogListener(ConditionEditorDialog.ResultListener l){
		dialogListener = l;
	}
	
	/**
	 * Fill the last data values into the conditions
	 * @param item ItemLookup
	 */
	public void applyQuoteSnapshot(ItemLookup item){
		// get threshold
		String thrStr = item.labelOf((short) 17);
		// item must be non-null; text that is neither "n/a" nor an integer makes parseInt throw.
		if(!thrStr.equalsIgnoreCase("n/a"))
			threshold = Integer.parseInt(thrStr);
		
		List<IndicatorDefinition> list = getItems();
		
		for(int i=0;i<list.size();i++){
			IndicatorDefinition vs = list.get(i);
			if(vs instanceof ComplexConditionPart){
				ComplexConditionPart ccp = (ComplexConditionPart)vs;
				Operand left = ccp.getLeftSide();
				Operand right = ccp.getRightSide();
				// The label comes from alert.getSource(), not from the item argument, and is "0"
				// when there is no source.
				if(left instanceof QuoteOperand){
					if(alert!=null){
						int fieldCode = left.getField();
						String value=null;
						if(alert.getSource()!=null)
							value = alert.getSource().labelOf((short) fieldCode);
						else
							value = Integer.toString(0);
						fieldLabels.put(left, value);
					}
				}
				if(right instanceof QuoteOperand){
					if(alert!=null){
						int fieldCode = right.getField();
						String value=null;
						if(alert.getSource()!=null)
							value = alert.getSource().labelOf((short) fieldCode);
						else
							value = Integer.toString(0);
						fieldLabels.put(right, value);
					}
				}
			}
		}
	}

	public void setDefaultTimescale(int defaultTimescale) {
		this.defaultTimescale = defaultTimescale;
	}

	public void assignExpression(LogicalExpression expression) {
		this.expression = expression;
	}

	public void setAlert(Quote2 alert) {
		this.alert = alert;
	}
	
	public void setSingleInstrument(boolean singleInstrument) {
		this.singleInstrument = singleInstrument;
	}

	/**
	 * Rows reuse views through ViewHolder. The delete button shows only when there is more than
	 * one condition and the list is editable. The click listener is set again on every bind, so a
	 * recycled row removes its current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		

		
		if(convertView==null){
			convertView = View.inflate(this.getContext(),ResourceIds4.conditionListItem, null);
			
			holder = new ViewHolder();
			
			// create the delete/trash symbol overlay of the operand
			holder.deleteButton = (ImageView) convertView.findViewById(ViewIds.conditionDelete);
			
			holder.deleteButton.setImageDrawable(
					DrawableUtils.createTintedDrawable(ResourceIds2.deleteIcon,
							AppNavigation.getAppState().getTheme().getIconColor()));

			holder.deleteButton.setTag("DELETE");
			
			holder.label = (TextView) convertView.findViewById(ViewIds.conditionLabel);

			holder.label.setTypeface(Typeface.DEFAULT);
			styleText(holder.label, false);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if (getItems().size() > 1) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		// get the description to draw
		String desc = describeCondition((IndicatorDefinition)getItem(position));
		if(desc!=null){
			holder.label.setText(desc);
		}
		
		if(!readOnly){
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With one condition left, the expression is reset to "C1"; otherwise the
					// removed abbreviation is dropped from it before renumbering. Removing C2 from
					// C1, C2, C3 turns C3 into C2.
					List conditions = getItems();
					IndicatorDefinition rem = (IndicatorDefinition) conditions.remove(position);
					
					if(conditions.size()==1){
						ArrayList conSet = new ArrayList();
						conSet.add("C1");
						expression = ExpressionUtils.parseExpression("C1", conSet);
					}else{
						MessageException me = new MessageException(rem.getAbbreviation());
						if(expression!=null)
							expression.removeOperand(me);		
					}
					
					// re-order abbreviations
					int index = 0;
					for (Object o : conditions) {
						index++;
						((IndicatorDefinition) o).setAbbreviation("C" + index);
					}
					
					notifyDataSetChanged();
					// call the event listener for the last change
					if(listChangedListener!=null)
						listChangedListener.onListChanged(AdapterListChangedListener.LIST_CHANGED.REMOVED, position);
					
				}
			});
		}else{
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		highlightRow(position, convertView);
	
		return convertView;
	}
	
	@Override
	public void highlightRow(int position, View item) {
		if (item == null) {
			return;
		}
		// Every row gets the same odd-row color whatever its position.
		item.setBackgroundColor(AppNavigation.getAppState().getOddRowColor());
	}

	/**
	 * When there is no expression, a "C1" expression is created and id is not used.
	 */
	public void addTerm(Identifier id) {
		if(expression==null){
			ArrayList conSet = new ArrayList();
			conSet.add("C1");
			expression = ExpressionUtils.parseExpression("C1", conSet);
		}else{
			expression.addTerm(id);
		}
	}
	
	/**
	 * Caches the row's views in the row's tag so getView avoids repeated findViewById calls.
	 */
	public static class ViewHolder {
		public ImageView deleteButton;
		public TextView label;
	}
	
	/**
	 * run all alerts after data is received
	 *
	 */
	public class RefreshTask implements Runnable {
		public boolean cancelled;
		
		/**
		 * Evaluation runs only if not cancelled and the current time in milliseconds, less 500, is
		 * at least threshold or dataCount. The last result holds the whole expression's value, and
		 * the listener hears only of changes.
		 */
		public void run() {
			synchronized(ConditionListAdapter.this){
				long now = System.currentTimeMillis();
				if(!cancelled && (now-500L>=threshold || now-500L>= dataCount)){
					List<BooleanSetting> conResult = evaluateConditions();
					if(conResult==null)
						return;
					
					dataSource.setItems(conResult);
					Boolean resultB = conResult.get(conResult.size()-1).getValue();
					if(triggered!=resultB){
						triggered = resultB.booleanValue();
						if(valueListener!=null)
							valueListener.onSyncStatusChanged(resultB);
					}
				}
			}
		}
	}


}
