/*
 * Callback interfaces for ChartInterest changes, layered so a listener can take only the increase,
 * pre-increase or update hooks, while ChartDataEventListener combines them with not-available and
 * rebuild events.
 */
package com.veldefen.atas.framework.markets;

import unnamed.ChartInterest;

public interface ChartDataListener {
	public interface ChartDataEventListener extends ChartDataUpdateListener, ChartDataPreIncreaseListener {
		public void onChartDataNotAvailable(ChartInterest chartData);
		public void onChartDataRebuild(ChartInterest chartData);
	}
	
	public interface ChartDataUpdateListener extends ChartDataIncreaseListener {
		public void afterChartDataUpdated(ChartInterest chartData);
	}
	
	public interface ChartDataIncreaseListener extends ChartDataListener {
		public void afterChartDataIncreased(ChartInterest chartData);
	}
	
	public interface ChartDataPreIncreaseListener extends ChartDataListener {
		public void beforeChartDataIncreased(ChartInterest chartData);
	}
}
