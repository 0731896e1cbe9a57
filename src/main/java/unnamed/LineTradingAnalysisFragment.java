package unnamed;

import android.app.Activity;

import com.veldefen.finchart.LineTradingAnalysis;

import java.util.Arrays;

public class LineTradingAnalysisFragment extends SnapshotChartFragment {

	/**
	 * The LineTradingAnalysis currently being rendered on the chart, if any.
	 */
	public LineTradingAnalysis lineAnalysis;

	/**
	 * Analysis waiting to be applied once the chart is ready.
	 */
	public Runnable pendingResult;
	/**
	 * Task run once the fragment is attached to an activity.
	 */
	public Runnable pendingAttach;

	@Override
	public boolean isChartReady() {
		return false;
	}

	/**
	 * Runs the deferred applyAnalysis at most once, then clears it.
	 */
	@Override
	public void onChartReady(TradingChartView chart) {
		if (pendingResult != null) {
			pendingResult.run();
			pendingResult = null;
		}
	}

	@Override
	public void subscribeChartUpdates() {

	}

	@Override
	public void unsubscribeChartUpdates() {

	}

	@Override
	public synchronized void onAttach(Activity activity) {
		super.onAttach(activity);
		if (pendingAttach != null) {
			pendingAttach.run();
			pendingAttach = null;
		}
	}

	/**
	 * Refreshes the chart for the quote and applies the given analysis to it,
	 * right away when the fragment is attached, otherwise once it is.
	 *
	 * @param detail the analysis to show
	 * @param quote the quote to chart
	 */
	public synchronized void scheduleBarIndexLookup(final AnalysisDetail detail, final Quote2 quote) {
		// Replaces any earlier pending task, so only the latest lookup runs on attach.
		pendingAttach = new Runnable() {
			public void run() {
				DataRange transientMiniSnapshot = getComponent().getDataCache(quote.getBasicQuote());
				long[] rTimes = transientMiniSnapshot.getTimestamps();
				long selectedTime;
				try {
					// When the headline text is not a number, a fixed seconds value is chosen by
					// period: 60, 3600, 28800, 86400, otherwise 2592000.
					selectedTime = Long.parseLong(detail.getNewsHeadline().getHeadline());
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					int newsPeriod = detail.getNewsId().getTfCode();
					if (newsPeriod == 0) {
						selectedTime = 60L;
					} else if (newsPeriod == 1) {
						selectedTime = 3600L;
					} else if (newsPeriod == 2) {
						selectedTime = 28800L;
					} else if (newsPeriod == 3) {
						selectedTime = 86400L;
					} else {
						selectedTime = 2592000L;

					}

				}

				int index = Arrays.binarySearch(rTimes, selectedTime);

				// A missing time gives -(insertion point)-1, which is turned back into the insertion
				// point. For example, searching 15 in {10, 20, 30} gives -2, then 1, which selects
				// 20. Past the end, -1 means no selection.
				if (index < 0) {
					index = -index - 1;
					selectedTime = (rTimes.length <= index ? -1 : rTimes[index]);
				}
				setPendingChart(null);
				LineTradingAnalysisFragment.this.refreshChart(quote, selectedTime >= 0 ? (int) selectedTime : null);
				LineTradingAnalysisFragment.this.applyAnalysis(detail);
			}
		};
		if (getActivity() != null) {
			pendingAttach.run();
			pendingAttach = null;
		}
	}

	/**
	 * Deferred while the chart view or the model is missing; only the latest deferred call is
	 * kept.
	 */
	public void applyAnalysis(final AnalysisDetail analysisDetail) {
		if (chartView == null || getChartModel() == null) {
			pendingResult = new Runnable() {
				@Override
				public void run() {
					applyAnalysis(analysisDetail);
				}
			};
		} else {
			TradingAnalysisPanel panel = getChartModel().getTradingAnalysisRenderer();
			//if chart already has some created Line Analysis remove it...
			if (lineAnalysis != null) {
				panel.removeAnalysis(new LineTradingTimeFrame(lineAnalysis));
			}
			lineAnalysis = panel.createAnalysis(analysisDetail);
		}
	}

}
