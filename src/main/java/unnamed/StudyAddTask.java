/*
 * Background task that adds a study to several charts. runInBackground gives each TradingChartView
 * in the list its own clone of the template, then adds the series for the study data, parameters
 * and chart id. After that, notifyResult tells the listener, if one exists, to add or update with
 * the original template, and only when no exception occurred. onCancelled also goes through
 * notifyResult.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;
import java.util.List;

public class StudyAddTask extends AbstractAsyncTask {

	public final List studies;
	public final IndicatorCollection listener;
	public final StudyData market;
	public final HashMap parameters;
	public final AlertSourceMap template;
	public final Integer chartId;

	public StudyAddTask(List studies, IndicatorCollection listener, StudyData market, HashMap parameters, AlertSourceMap template, Integer chartId) {
		super();
		this.studies = studies;
		this.listener = listener;
		this.market = market;
		this.parameters = parameters;
		this.template = template;
		this.chartId = chartId;
	}

	@Override
	public final String getLogTag() {
		return "Exception while add the study on multichart.";
	}

	@Override
	public void onCancelled(Exception e, Object result) {
		notifyResult(e, (Void) result);
	}

	@Override
	public final Void runInBackground(Startable context) throws MarketDataException {
		for (int index = 0; index < studies.size(); index++) {
			TradingChartView item = (TradingChartView) studies.get(index);
			// Each chart gets its own clone instead of the shared field, which stays unchanged for
			// notifyResult.
			AlertSourceMap template = this.template.clone();
			item.getNewsSource().addSeriesFromStudy(market, template, parameters, chartId);
		}
		return null;
	}

	public final void notifyResult(Exception e, Void result) {
		if (e == null) {
			if (listener != null) {
				listener.addOrUpdate(market, parameters, template);
			}
		}
	}
}
