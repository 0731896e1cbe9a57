/*
 * Turns a chart setup, grouped by view index, into chart XML and stores it as the default chart,
 * all inside a background task. runInBackground puts every series into one list for writeItems and
 * regroups the series per view key. It then works out each view's height weight and writes a
 * layout with one view per key, plus an optional extra study view. The XML goes to the session's
 * network layer when auto-load is on, and otherwise to the chart preferences for saveTarget.
 */
package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.preferences.BasePreferenceActivity;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartSettingsSaveTask extends AbstractAsyncTask {
	public final ChartLayout theme;
	public final int chartType;
    public final List overlays;
	public final CalendarSettings saveTarget;
	public final String title;
	public final LinkedHashMap seriesByIndex;
	public final NDChartField chartField;
	public final PackedKey messageProvider;
	public final boolean includeDefault;
	public final Map extraSeries;
	public final Context context;

    /**
     * Fields are filled by the arguments' positions, not their names: claimable becomes
     * saveTarget, receiver messageProvider, series chartField, inherited theme, newSeries
     * seriesByIndex, oldSeries extraSeries, markerUI includeDefault and upload overlays.
     */
    public ChartSettingsSaveTask(Context context, CalendarSettings claimable, PackedKey receiver, String name, NDChartField series, ChartLayout inherited, int type, LinkedHashMap newSeries, Map oldSeries, boolean markerUI, List upload) {
		super();
		this.context = context;
		this.saveTarget = claimable;
		this.chartType = type;
		this.extraSeries = oldSeries;
		this.title = name;
		this.chartField = series;
		this.theme = inherited;
		this.seriesByIndex = newSeries;
		this.messageProvider = receiver;
		this.includeDefault = markerUI;
		this.overlays = upload;
	}

	/**
	 * Counts the series of all views except the main view (key 0).
	 */
	@SuppressWarnings("rawtypes")
	public final int countSeries(LinkedHashMap seriesList) {
		int numSeries = 0;
		Iterator iter = seriesList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Integer key = (Integer) entry.getKey();
			if (key == 0) {
				continue;
			}
			List list = (List) entry.getValue();

			// A null list adds nothing, so a map holding a key with a null value is counted
			// without failing.
			if (list != null) {
				numSeries += list.size();
			}
		}
		return numSeries;
	}

	@Override
	public final Void runInBackground(Startable startable) throws IOException {
		AbstractBaseApplication appInstance;
		// Any context other than a BaseActivity must be a BasePreferenceActivity, or the cast
		// throws ClassCastException.
		if (context instanceof BaseActivity) {
			appInstance = ((BaseActivity) context).getAppInstance();
		} else {
			appInstance = ((BasePreferenceActivity) context).getVeldefenApp();
		}

		TradingAccountProvider wpPortfolio = appInstance.getCurrentSession().getUserProfile().getProvider();

        ChartStudies plot = appInstance.getChartStudies();

		LinkedHashMap<Integer, List<ConditionNode>> sortedSeries = new LinkedHashMap<Integer, List<ConditionNode>>();
		// When the input has no key 0, it is inserted first, so the LinkedHashMap yields the main
		// view before every other view in the layout loop.
		if (!seriesByIndex.containsKey(0)) {
			sortedSeries.put(0, null);
		}
		int maxIndex = 0;
		// All series of all views in one list
		ArrayList<ConditionNode> series = new ArrayList<ConditionNode>();

		Iterator iter = seriesByIndex.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			List list = (List) entry.getValue();
			series.addAll(list);
			Integer key = (Integer) entry.getKey();
			if (maxIndex < key) {
				maxIndex = key;
			}
			// A new list is made for each key and lists under the same key are merged into it, so
			// addAll never changes the caller's lists.
			List values = sortedSeries.get(key);
			if (values == null) {
				values = new ArrayList<ConditionNode>();
				sortedSeries.put(key, values);
			}
			values.addAll(list);
		}

		// Count the series outside the main view
		int numSeries = countSeries(sortedSeries);
		if (includeDefault) {
			numSeries++;
		}

		// The main view shrinks with every further series; the rest of the space is split evenly.
		float mainViewWeight = (float) (1f / (numSeries * 0.33D + 1));
		float fixedViewWeight = numSeries > 0 ? (1f - mainViewWeight) / numSeries : 0f;

		ChartViewXmlWriter chartXmlWriter = new ChartViewXmlWriter(plot);
		chartXmlWriter.startConfig();
		chartXmlWriter.startChart(messageProvider, chartType, wpPortfolio,
                overlays);
		List<ChartSeriesBase> modifiedSeries = Collections.emptyList();

		Map<Integer, Set<Integer>> viewRefs = chartXmlWriter.writeItems(series, title, chartField, theme, modifiedSeries, extraSeries, includeDefault);

		//---- default layout
		chartXmlWriter.startLayout();

		// Write one view per key.
		boolean themePresent = false;
		Iterator<Map.Entry<Integer, List<ConditionNode>>> iterator = sortedSeries.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, List<ConditionNode>> entry = iterator.next();
			Integer key = entry.getKey();
			List<ConditionNode> list = entry.getValue();
			boolean weighted = key == 0; // Main chart
			float weight;
            if (weighted) {
				weight = mainViewWeight;
			} else {
				weight = fixedViewWeight;
			}
			chartXmlWriter.startView(key, weight);
			// The theme reference goes only into the main view.
			if ((key == 0) && (!themePresent)) {
				chartXmlWriter.writeRefByCode(theme);
				themePresent = true;
			}
			// Write the series
			if (viewRefs != null) {
				// These refs come from writeItems and are keyed by view index; a view with no
				// entry gets no refs.
				Set<Integer> refs = viewRefs.get(key);
				if (refs != null) {
					for (Integer indi : refs) {
						chartXmlWriter.writeRef(indi);
					}
				}
			}
			if (list != null && list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					ConditionNode ser = list.get(j);
					StudyData ind = ser.getStudy();
					chartXmlWriter.writeRefByName(ind);

				}
			}
			chartXmlWriter.endView();
		}
		if (includeDefault) {
			// The extra view takes the index after the largest key, so it cannot clash with an
			// existing view. It gets the side-view weight because includeDefault already counted
			// it in numSeries.
			chartXmlWriter.startView(maxIndex + 1, fixedViewWeight);
			chartXmlWriter.writeStudyRef();
			chartXmlWriter.endView();
		}
		chartXmlWriter.endLayout();
		chartXmlWriter.endChart();
		chartXmlWriter.finish();
		String chartXml = chartXmlWriter.toXmlString();

		DefaultChartPreferences chartPref = new DefaultChartPreferences(
				context, saveTarget);
		// The time period index is stored in both branches; only where the XML goes depends on the
		// auto-load setting.
		chartPref.setTimePeriodIndex(messageProvider.getCount());
		if (appInstance.getCurrentSession().getSettings()
				.isAutoLoadEnabled()) {
			appInstance.getCurrentSession()
					.getNetwork().setRawValue(chartXml);
		} else {
			chartPref.setDefaultChartSettings(chartXml);
		}
		return null;
	}

	@Override
	public String getLogTag() {
		return "Exception while saving the default chart settings.";
	}

}
