/*
 * Chart fragment that loads one instrument's chart through a ChartLoadTask subclass. Before the
 * base load runs in the background, the task reads primary and secondary timestamp arrays from the
 * data cache for the instrument's basic quote, and applyChart later pushes them onto the chart
 * view. On completion with no error, the fragment keeps the loaded series and reports the main
 * chart as loaded. refreshChart stores the chart type id that the next task receives, then asks
 * the base class to load when ready.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.BaseChartHost;
import com.veldefen.ui.chart.ChartFragment;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public class SnapshotChartFragment extends ChartFragment {
	/**
	 * Null until refreshChart sets it; handed to each new load task.
	 */
	public Integer	chartTypeId	= null;

	public List loadedItems;

	@Override
	public boolean hasChartContent() {
		return false;
	}

	@Override
	public boolean isChartReady() {
		// True while loadedItems is null or empty, and false once a load has stored at least one
		// item.
		return loadedItems == null || loadedItems.isEmpty();
	}

	@Override
	public BaseChartHost createChartRenderer() {
		return new BaseChartHost(getActivity()) {
			@Override
			public TradingChartView getChartController() {
				return (TradingChartView) SnapshotChartFragment.this.getChartView().getRenderer();
			}
		};
	}

	@Override
	public void onChartReady(TradingChartView mainChart) {}

	@Override
	public void startChartLoad(Quote2 instrument2) {
		AbstractBaseApplication baseApplication = getApp();

		baseApplication.getChartStudies();

		BaseTradingSession session = baseApplication.getCurrentSession();

		FragmentActivity activity = getActivity();
		NamedValues userSettings = session.getAppConfig().getFormatter().getNamedValues();
		UserAccount chartInfo = getComponent().getSettings();

		if (loadTask != null) {
			loadTask.rerun();
		}
		boolean isWorkspaceFlag = isWorkspaceFlagSet();
		boolean isDelayed = session.getSettings().isDelayed();
		// This reduces to "not delayed, or workspace flag set": a delayed session without the flag
		// gives false, and every other combination gives true.
		boolean forceReload = !(isDelayed) || (isDelayed && isWorkspaceFlag);
		// Without a chart model, a fresh series state is used.
		ChartSeriesState seriesState = getChartModel() != null ? getChartModel().getSession() : new ChartSeriesState();
		loadTask = new ChartLoadTask(seriesState, instrument2, forceReload, activity, chartInfo, baseApplication, userSettings, chartView, getChartModel(), chartTypeId) {

			public long[] timestamps;
			public long[] secondaryTimestamps;

			@Override
			public Void runInBackground(Startable startable) throws MarketDataException, IOException, SAXException {
				WorkspaceInstrument baseSymbol = instrument.getBasicQuote();
				DataRange chartRange = userSettings.getDataCache(baseSymbol);
				// Both arrays are read before the base work runs and kept in the task's fields
				// until applyChart uses them.
				timestamps = chartRange.getTimestamps();
				secondaryTimestamps = chartRange.getSecondaryTimestamps();
				return super.runInBackground(startable);
			}

			@Override
			public void applyChart(TradingChartView chartView) {
				chartView.setTimestamps(timestamps);
				chartView.setSecondaryTimestamps(secondaryTimestamps);
			}

			@Override
			public void onCancelled(Exception error, Object result) {
				// Cancellation is routed through onError, so a cancellation with a null error
				// stores the loaded series just as a normal finish does.
				onError(error, (Void) result);
			}

			@Override
			public void onError(Exception error, Void success) {
				super.onError(error, success);
				// Only a null error counts as success: the fragment then takes the task's loaded
				// series and reports its main chart as loaded.
				if (error == null) {
					SnapshotChartFragment.this.loadedItems = this.loadedSeries;
					SnapshotChartFragment.this.onChartLoaded(this.mainChart);
				}
			}

		};

		loadTask.start(baseApplication.getExecutor());
	}

	public void refreshChart(Quote2 instrument2, Integer chartTypeId) {
		this.chartTypeId = chartTypeId;
		loadWhenReady(instrument2);
	}

}
