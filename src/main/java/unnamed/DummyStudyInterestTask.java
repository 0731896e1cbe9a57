/*
 * Runs in the background over a list of chart views and merges into one map whatever each view's
 * news source returns for its chart data and layout. Views whose layout is an OhlcChartRenderer
 * are skipped. Subclasses get the merged map through onResult, or null if an exception occurred,
 * together with the original item list.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DummyStudyInterestTask extends AbstractAsyncTask{
	
	public final List items;

	public DummyStudyInterestTask(List items) {
		this.items = items;
	}

	@Override
	public void onCancelled(Exception e, Object data) {
		notifyResult(e, (Map) data);
	}

	@Override
	public final Map runInBackground(Startable startableTask) throws MarketDataException {
		Map result = new HashMap(); 
		for (int i = 0; i < items.size(); i++) {
			final TradingChartView chartView = (TradingChartView) items.get(i);
			final ChartData dataSet = chartView.getChartData();
			final ChartLayout layout = chartView.getChartLayout();
			// Layouts on the market's own bars contribute nothing and are never fetched.
			if (layout instanceof OhlcChartRenderer) {
				continue;
			} else {
				Map coselements = chartView.getNewsSource().getJavaStrings(startableTask, ChartStudies.collectOhlcvSeries(dataSet), layout.createOhlcData(dataSet));
				result.putAll(coselements);
			}
			
		}
		return result;
	}

	public final void notifyResult(Exception e, Map data) {

		// On failure any partial data is dropped, but subclasses still receive the items.
		if (e != null) {
			onResult(null, items);
		} else {
			onResult(data, items);
		}
	}

	@Override
	public final String getLogTag() {
		return "Exception while converting the study interests to dummy.";
	}

	public abstract void onResult(Map data, List items);

}
