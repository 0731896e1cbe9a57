/*
 * Loads historical bars for a chart window and keeps them in the inherited chart, switching live
 * price updates on or off around each load. Snapshot requests pass through a RequestQueue that
 * forwards one at a time to the instrument's provider. Each request carries its own
 * ChartRequestHandler, which collects response pieces and asks directly for any window still
 * missing. Only then does it merge the series into the chart, fire a rebuild and release the
 * queue. The monitoring flag gates the inherited bar-append and flush paths, so live bars reach
 * the chart only while monitoring is on.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.BarsToDateWindow;
import unnamed.ChartWindow;
import unnamed.ChartWindowSeries;
import unnamed.DateRangeChartWindow;
import unnamed.DoubleArrayProvider;
import unnamed.ShortIndexedValues;
import unnamed.SnapshotCallback;
import unnamed.SnapshotChartWindowRequest;

public class ChartWindowDataHandler extends ChartData {
	
	public static final Logger logger = LoggerFactory.getLogger(ChartWindowDataHandler.class);
	
	
	/**
	 * Serializes snapshot requests; ChartRequestHandler releases it when a request finishes.
	 */
	public RequestQueue requestQueue;
	/**
	 * Current window, replaced by resetChartWindow and re-requested by reset; volatile so a window
	 * set on one thread is seen by others.
	 */
	public volatile ChartWindow chartWindow;
	/**
	 * True while interest in live updates is registered with the instrument;
	 * start/stopPriceMonitoring flip it with compareAndSet so registration happens once per
	 * transition.
	 */
	public AtomicBoolean monitoring = new AtomicBoolean(false);
	/**
	 * Set when a BarsToDateWindow request comes back with no data; cleared by resetChartWindow.
	 */
	public AtomicBoolean dataRequested = new AtomicBoolean(false);
	public long id;
	/**
	 * Shared by all instances: the first handler gets id 1, the next 2, and so on.
	 */
	public static final AtomicLong uniqID = new AtomicLong();
	
	public ChartWindowDataHandler(InstrumentData instrumentData, int timeScale, ChartWindow chartWindow) {
		super(instrumentData, timeScale);
		this.id = uniqID.incrementAndGet();
		this.chartWindow = chartWindow;
		this.requestQueue = new RequestQueue();
		this.monitoring = new AtomicBoolean(false);
	}
	
	public long getId(){
		return this.id;
	}
	
	public boolean isMonitoring(){
		return this.monitoring.get();
	}

	/**
	 * Here rebuild changes nothing; chart content is replaced in updateData instead.
	 */
	@Override
	public void rebuild(ShortIndexedValues update) {
		logger.debug("updateData: MonitorChartResponse: {}. Do nothing!", update);
	}

	// used to request a data package for a given ChartWindow. The result will be merged with existing data and the chart
	// will be rebuild
	public final void requestSnapshot(ChartWindow chartWindow, boolean isResetRequest){
		// A fresh handler per request, so each request collects its pieces in its own series,
		// starting from the requested window.
		ChartRequestHandler chartRequestHandler = new ChartRequestHandler(chartWindow);
		requestSnapshotWithCallback(chartWindow, isResetRequest, chartRequestHandler);
	}
	
	// used to request a data package for a given ChartWindow. The result will be merged with existing data and the chart
	// will be rebuild
	public final void requestSnapshotWithCallback(ChartWindow chartWindow, boolean isResetRequest, SnapshotCallback callback){
		// Held while building and queuing the request; enqueue takes the same lock.
		getNodeReadLock().lock();
		try{
			SnapshotChartWindowRequest snapshotChartWindowRequest = new SnapshotChartWindowRequest(instrumentData.getSymbol(), this.timeScale, chartWindow, isResetRequest, callback);
			// requests are queued and processed one at a time
			logger.debug("requestSnapshotChartWindow Start! , request: {}", snapshotChartWindowRequest);
			
			// A reset request drops every queued request first; any other request waits behind the
			// current one.
			this.requestQueue.enqueue(snapshotChartWindowRequest);
			logger.debug("requestSnapshotChartWindow Done! , request: {}", snapshotChartWindowRequest);
		}
		finally{
			getNodeReadLock().unlock();
		}
	}
	
	
	/**
	 * Callback for one queued request and for any follow-up requests for gaps; chartWindowSeries
	 * accumulates all pieces until no window is missing.
	 */
	public class ChartRequestHandler implements SnapshotCallback{
		public ChartWindowSeries chartWindowSeries;

		public ChartRequestHandler(ChartWindow foo){
			this.chartWindowSeries = new ChartWindowSeries(foo);
		}

		
		@Override
		public void onRequestData(SnapshotChartWindowRequest request, DoubleArrayProvider dataProvider){
			
			
			// Ids 100 to 106 are timestamps, opens, highs, lows, closes, volumes and open
			// interests, matching ChartResponseData.getValues.
			ChartWindowSeries responseChartWindowsSeries = new ChartWindowSeries(request.getChartWindow(), dataProvider.getValues((short) 100),
					dataProvider.getValues((short) 101), dataProvider.getValues((short) 102), dataProvider.getValues((short) 103),
					dataProvider.getValues((short) 104), dataProvider.getValues((short) 105), dataProvider.getValues((short) 106));

			logger.debug("onRequestData - request: {}", request);
			
			logger.debug("onRequestData - responseChartWindowsSeries: {}", responseChartWindowsSeries);
			
			// Merging accumulates across callbacks: the first response may cover only part of the
			// window, and later responses for missing windows are merged into the same series.
			chartWindowSeries.merge(responseChartWindowsSeries);
			
			logger.debug("onRequestData - after merge requestChartWindowSeries: {}", chartWindowSeries);
			
			// Non-null means the merged series still has a gap; the queue's current request stays
			// set, so later queued requests wait until the gap is filled.
			ChartWindow missingChartDataWindow = chartWindowSeries.getMissingChartWindow();

			if(missingChartDataWindow != null){
				// request missing window
				logger.debug("onRequestData - Request missingChartDataWindow: {}", missingChartDataWindow);
				
				requestMissingSnapshot(request, missingChartDataWindow, this);
			}
			else{
				logger.debug("onRequestData - Update data requestChartWindowSeries: {}", chartWindowSeries);
				
				// Must run before updateData: on a reset request stopPriceMonitoring clears the
				// chart, which would wipe the new bars if it ran afterwards.
				evaluateStopMonitoring(request);
				
				// update chart data
				updateData(chartWindowSeries);
				
				// Decided on the parent window, the one the caller originally asked for, not on
				// the gap window this response may answer.
				evaluateStartMonitoringOnData(request.getParentChartWindow());
				
				fireRebuild();
				
				// Releases the queue only after the chart is rebuilt, letting the next queued
				// request start.
				requestQueue.onRequestCompleted();
			}
		}
		
		@Override
		public void onRequestNoData(SnapshotChartWindowRequest request){
			logger.debug("onRequestNoData - No data for SnapshotChartWindowRequest: {}, IsMainChartWindowSeries empty: {}", request, chartWindowSeries.isEmpty());

			// Earlier pieces of this request arrived, e.g. the first response filled part of the
			// window and the follow-up for the gap returned nothing; the chart is updated with
			// what was gathered.
			if(!chartWindowSeries.isEmpty()){
				logger.debug("onRequestNoData - Update data requestChartWindowSeries: {}", chartWindowSeries);
				// No data for this request, but the collected series is not empty: update the chart with it
				
				// DATA REQESTED !
				if(request.getChartWindow() instanceof BarsToDateWindow){
					dataRequested.compareAndSet(false, true);
				}
					
				evaluateStopMonitoring(request);
					
				evaluateStartMonitoringOnNoData(request.getParentChartWindow());
				
				updateData(chartWindowSeries);
				
				fireRebuild();
				
			}
			else{
				// DATA REQUESTED !
				if(request.getChartWindow() instanceof BarsToDateWindow){
					dataRequested.compareAndSet(false, true);
				}
				
				// Nothing at all for this request: a reset clears the chart and reports the window
				// as unavailable, while a non-reset request keeps existing data and just triggers
				// a rebuild.
				if(request.isResetChartWindow()){
					// Reset request on a period in which no data are available
					// remove all existing data from the chart present present
					clearData();
					// fire notAvailable event
					fireNotAvailable();
				}
				else{
					fireRebuild();
				}
			}
			// Reached on both branches, so a request without data does not block the queue.
			requestQueue.onRequestCompleted();
		}
		
		/**
		 * With data, monitoring starts only for a to-date or date-range window whose end lies in
		 * the future; BARS_FROM_DATE and BARS_MOST_RECENT leave it unchanged. The casts rely on
		 * each type matching its window class.
		 */
		public final void evaluateStartMonitoringOnData(ChartWindow requestedChartWindow){

			switch(requestedChartWindow.getType()){
			case BARS_TO_DATE:
				BarsToDateWindow barsTodateWindow = (BarsToDateWindow)requestedChartWindow;
				// Example: a window ending tomorrow passes after(now) and starts monitoring; one
				// ending yesterday leaves it off.
				if(barsTodateWindow.getToDate().after(new Date())){
					logger.debug("evaluateStartingPriceMonitorigOnRequestData - startPriceMonitorig! requestedChartWindow: {}", requestedChartWindow);
					startPriceMonitoring();
				}
				break;
			case BARS_SERIES:
				java.util.Objects.requireNonNull(requestedChartWindow);
				throw null;
			case BARS_FROM_DATE:
				break;
			case BARS_FROM_DATE_TO_DATE:
				DateRangeChartWindow dateRangeChartWindow = (DateRangeChartWindow)requestedChartWindow;
				if(dateRangeChartWindow.getToDate().after(new Date())){
					logger.debug("evaluateStartingPriceMonitorigOnRequestData - startPriceMonitorig! requestedChartWindow: {}", requestedChartWindow);
					startPriceMonitoring();
				}
				break;
			case BARS_MOST_RECENT:
				break;
			default:
				break;
			}		
		}
		
		/**
		 * Differs from the data case in BARS_FROM_DATE, which starts monitoring even when the
		 * request returned nothing.
		 */
		public final void evaluateStartMonitoringOnNoData(ChartWindow requestedChartWindow){

			switch(requestedChartWindow.getType()){
			case BARS_TO_DATE:
				BarsToDateWindow barsTodateWindow = (BarsToDateWindow)requestedChartWindow;
				if(barsTodateWindow.getToDate().after(new Date())){
					logger.debug("evaluateStartingPriceMonitorigOnRequestNoData - startPriceMonitorig! requestedChartWindow: {}", requestedChartWindow);
					startPriceMonitoring();
				}
				break;
			case BARS_SERIES:
				java.util.Objects.requireNonNull(requestedChartWindow);
				throw null;
			case BARS_FROM_DATE:
				// when the ChartWindow is BARS_FROM_DATE we should start monitoring
				logger.debug("evaluateStartingPriceMonitorigOnRequestNoData - startPriceMonitorig! requestedChartWindow: {}", requestedChartWindow);
				startPriceMonitoring();
				break;
			case BARS_FROM_DATE_TO_DATE:
				DateRangeChartWindow dateRangeChartWindow = (DateRangeChartWindow)requestedChartWindow;
				if(dateRangeChartWindow.getToDate().after(new Date())){
					logger.debug("evaluateStartingPriceMonitorigOnRequestNoData - startPriceMonitorig! requestedChartWindow: {}", requestedChartWindow);
					startPriceMonitoring();
				}
				break;
			case BARS_MOST_RECENT:
				break;
			default:
				break;
			}		
		}
		
		/**
		 * Only reset requests stop monitoring; stopPriceMonitoring also clears the chart, so the
		 * new data replaces the old rather than merging with it.
		 */
		public final void evaluateStopMonitoring(SnapshotChartWindowRequest request){
			if(request.isResetChartWindow()){
				logger.debug("evaluateStoppingPriceMonitorig - stopPriceMonitorig: {}", request);
				// stop monitoring od existing data
				stopPriceMonitoring();
			}			
		}
		
		/**
		 * Sends the gap request straight to the provider because the queue still holds the
		 * original as current; going through enqueue would leave it waiting behind the very
		 * request it belongs to.
		 */
		public final void requestMissingSnapshot(SnapshotChartWindowRequest originalRequest, ChartWindow chartWindow, ChartRequestHandler chartRequestHandler){
			// send the missing request directly, bypassing the queue
			getNodeReadLock().lock();
			try{
				// Keeps the reset flag and the same handler, so the response merges into the
				// series already collected and the reset rules still apply at the end.
				SnapshotChartWindowRequest snapshotChartWindowRequest = new SnapshotChartWindowRequest(instrumentData.getSymbol(), timeScale, chartWindow, originalRequest.isResetChartWindow(), chartRequestHandler);
				// Carries the caller's window forward so monitoring is decided on it, not on the
				// gap.
				snapshotChartWindowRequest.setParentChartWindow(originalRequest.getParentChartWindow());
				logger.debug("requestMissingSnapshotChartWindow - Start! request: {}", snapshotChartWindowRequest);
				getInstrumentData().getProvider().forwardEvent(snapshotChartWindowRequest);
				logger.debug("requestMissingSnapshotChartWindow. Done! request: {}", snapshotChartWindowRequest);
			}
			finally{
				getNodeReadLock().unlock();
			}
		}
	}	
	
	/**
	 * Re-requests the current window as a reset, which clears queued requests and, once data
	 * arrives, stops and possibly restarts monitoring.
	 */
	public void reset(){
		this.resetChartWindow(this.chartWindow, true);
	}
	
	/**
	 * With requestChartWindowData false only the window and the flag change; no data is loaded.
	 */
	public void resetChartWindow(ChartWindow newChartWindow, boolean requestChartWindowData){
		logger.debug("reset - newChartWindow: {}, requestChartWindowData:{}", newChartWindow);
		this.chartWindow = newChartWindow;
		
		// drop previous RequestData flag
		this.dataRequested.set(false);

		//re-request historical data in accordance wit the new ChartWindow
		if(requestChartWindowData){
			requestSnapshot(chartWindow, true);
		}
	}
	
	public final void startPriceMonitoring(){
		
		// compareAndSet makes repeated calls harmless: interest is registered only on the
		// false-to-true transition.
		if(monitoring.compareAndSet(false, true)){
			// register interested on Monitoring EVENT
			getInstrumentData().registerInterest(null);
		}
		
		logger.debug("startPriceMonitorig: {}" + monitoring.get());
	}
	
	public final void stopPriceMonitoring(){
		
		// Clears chart data only when monitoring was on; calling it while off changes nothing.
		if(monitoring.compareAndSet(true, false)){
			// un-register interested on Monitoring EVENT
			getInstrumentData().unregisterInterest(null);
			
			clearData();
		}

		logger.debug("stopPriceMonitorig: {}" + !monitoring.get());
	}

	public void updateChartWindow(ChartWindow newChartWindow){
		logger.debug("update - updateChartWindow: {}", newChartWindow);
		// Non-reset request: pending requests are kept and the result is merged with existing data
		// instead of replacing it.
		requestSnapshot(newChartWindow, false);
	}
	
	/**
	 * Reverses in place and returns the same array; null or empty input comes back as is. Example:
	 * [1, 2, 3] becomes [3, 2, 1], with the middle element staying put.
	 */
	public final double[] reverseArray(double[] array){
		
		if(array == null || array.length == 0){
			return array;
		}
		
		for (int i = 0; i < array.length / 2; i++)
		{
		    double temp = array[i];
		    array[i] = array[array.length - 1 - i];
		    array[array.length - 1 - i] = temp;
		}
		
		return array;
	}

	/**
	 * Always reports false and loads nothing.
	 */
	@Override
	public boolean ensureInterestPoints(int requestedBarsBefore){
		logger.debug("ensureInterestPoints - Do nothing and return false");
		return false;
	}
	
	// used to update the current ChartWindowData with the ChartWindowData received
    public final void updateData(ChartWindowSeries responseChartWindowSeries){

		// Validation runs before any lock is taken.
		responseChartWindowSeries.validate();

		// Both locks are held across the range comparison and the rebuild, so the chart cannot
		// change between reading its range and replacing its content.
		try{
			getNodeReadLock().lock();
			getDataLock().lock();

			logger.debug("updateData - responseChartWindowSeries: {}", responseChartWindowSeries);
			
			double[] responseTimeStamps = responseChartWindowSeries.getTimeStamps();
			double[] responseOpen = responseChartWindowSeries.getOpens();
			double[] responseHigh = responseChartWindowSeries.getHighs();
			double[] responseLow = responseChartWindowSeries.getLows();
			double[] responseClose = responseChartWindowSeries.getCloses();
			double[] responseVolume = responseChartWindowSeries.getVolumes();
			double[] responseOpenInterest = responseChartWindowSeries.getOpenInterests();
	
			// Empty chart: the response becomes the content unchanged and pending queued updates
			// are discarded.
			if(chart.getTimeStamps().length() == 0){
				// Chart has no data, initialize data will reponseChartWindowsSeries
				notAvailable = false;
				lastTimeStamp = System.currentTimeMillis();
				logger.debug("updateData - Chart is empty and is initialized with the responseChartWindowSeries", responseChartWindowSeries);
				chart.rebuildContent(responseTimeStamps, responseOpen, responseHigh, responseLow, responseClose, responseVolume, responseOpenInterest);
				
				updateQueue.reset();
				return;
			}

			// The chart's arrays are reversed so that index 0 holds the start of the range, as in
			// responseTimeStamps.
			double[] chartTimeStamp = chart.getTimeStamps().toArray();
			chartTimeStamp = reverseArray(chartTimeStamp);
			
			double fromTimeStamp = responseTimeStamps[0];
			double toTimeStamp = responseTimeStamps[responseTimeStamps.length - 1];
			

			
			double fromTimeStampChart = chartTimeStamp[0];
			double toTimeStampChart = chartTimeStamp[chartTimeStamp.length - 1];

			logger.debug("updateData - " + Thread.currentThread().getName()  + " :: responseTimeStamps: " + responseTimeStamps.length + " | [" + new Date((long)fromTimeStamp * 1000) + " - " + new Date((long)toTimeStamp * 1000) +"]");
			logger.debug("updateData -  " + Thread.currentThread().getName() + " :: chartTimeStamps: " + chartTimeStamp.length + " | [" + new Date((long)fromTimeStampChart * 1000) + " - " + new Date((long)toTimeStampChart * 1000) + "]");

			// Example with a chart spanning 100 to 200 seconds: a response spanning 50 to 250
			// covers it and simply replaces the content.
			if(fromTimeStamp <= fromTimeStampChart && toTimeStampChart <= toTimeStamp){
				// chart range is fully included in the responseChartWindowSeries range
				notAvailable = false;
				lastTimeStamp = System.currentTimeMillis();
				
				logger.debug("updateData - responseChartWindowSeries include chart series. No merge requierd. The chart will be rebuid with responseChartWindowSeries.");
				
				
				chart.rebuildContent(responseTimeStamps, responseOpen, responseHigh, responseLow, responseClose, responseVolume, responseOpenInterest);
				updateQueue.reset();
			}
			else if(fromTimeStampChart <= fromTimeStamp && toTimeStamp <= toTimeStampChart){
				
				// A response from 120 to 180 lies inside the chart's 100 to 200, so nothing
				// changes.
				logger.debug("updateData - chart series include responseChartWindowSeries. Do nothing in this case");

			}
			else{
				// Partial overlap or disjoint ranges, e.g. a response from 150 to 300 against a
				// chart from 100 to 200; the other six chart series are reversed the same way so
				// they stay aligned with chartTimeStamp before merging.
				double[] chartOpen = chart.getOpens().toArray();
				chartOpen = reverseArray(chartOpen);
				
				double[] chartHigh = chart.getHighs().toArray();
				chartHigh = reverseArray(chartHigh);
				
				double[] chartLow = chart.getLows().toArray();
				chartLow = reverseArray(chartLow);
				
				double[] chartClose = chart.getCloses().toArray();
				chartClose = reverseArray(chartClose);
				
				double[] chartVolume = chart.getVolumes().toArray();
				chartVolume = reverseArray(chartVolume);
				
				double[] chartOpenInterest = chart.getOpensInterests().toArray();
				chartOpenInterest = reverseArray(chartOpenInterest);
				
				ChartWindowSeries chartWindowSeries = new ChartWindowSeries(null, chartTimeStamp, chartOpen, chartHigh, chartLow, chartClose, chartVolume, chartOpenInterest);

				logger.debug("updateData - chartWindowSeries: {}", chartWindowSeries);
				// The merged result, chart plus response, then replaces the content in a single
				// rebuild.
				chartWindowSeries.merge(responseChartWindowSeries);
				logger.debug("updateData - after merge, chartWindowSeries: {}", chartWindowSeries);
				
				responseTimeStamps = chartWindowSeries.getTimeStamps();
				responseOpen = chartWindowSeries.getOpens();
				responseHigh = chartWindowSeries.getHighs();
				responseLow = chartWindowSeries.getLows();
				responseClose = chartWindowSeries.getCloses();
				responseVolume = chartWindowSeries.getVolumes();
				responseOpenInterest = chartWindowSeries.getOpenInterests();
				
									
				// Each branch that writes the chart clears notAvailable and stamps lastTimeStamp
				// with the wall-clock time.
				notAvailable = false;
				lastTimeStamp = System.currentTimeMillis();
				
				logger.debug("updateData - after merge, rebuild chart ");

				chart.rebuildContent(responseTimeStamps, responseOpen, responseHigh, responseLow, responseClose, responseVolume, responseOpenInterest);
				updateQueue.reset();
			}
		}
		finally{
			// Logs the resulting range, then releases the locks in the reverse of the order they
			// were taken.
			double[] tmpOut = chart.getTimeStamps().toArray();
			tmpOut = reverseArray(tmpOut);
			logger.debug("updateData - " + Thread.currentThread().getName() + " :: chartTimeStamps: " + tmpOut.length + " | [" + new Date((long)tmpOut[0] * 1000) + " - " + new Date((long)tmpOut[tmpOut.length -1] * 1000) +"]");
			getDataLock().unlock();
			getNodeReadLock().unlock();
		}
	}
    
    /**
     * Live bars reach the chart only while monitoring is on and are otherwise dropped; the flush
     * and apply overrides below follow the same rule.
     */
    @Override
	public void appendBar(double open, double high, double low, double close, long ts) {
		if(isMonitoring()){
			super.appendBar(open, high, low, close, ts);
		}
	}

	@Override
	public void flush() {
		if(isMonitoring()){
			super.flush();
		}
	}


	@Override
	public void flushBefore() {
		if(isMonitoring()){
			super.flushBefore();
		}
	}

	@Override
	public void applyQueued() {
		if(isMonitoring()){
			super.applyQueued();
		}
	}
    
    
    
	/**
	 * Runs one queued request at a time: currentRequest stays set from forwarding until a callback
	 * calls onRequestCompleted.
	 */
	public class RequestQueue{
		public LinkedList requests = new LinkedList();
		public SnapshotChartWindowRequest currentRequest = null;
		public Lock nodeReadLock = getNodeReadLock();

		public void enqueue(SnapshotChartWindowRequest request){
			nodeReadLock.lock();
			try{
				// A reset supersedes every pending request, but not the one already running.
				if(request.isResetChartWindow()){
					this.requests.clear();
				}
				this.requests.add(request);
				this.processNext();
			}
			finally{
				nodeReadLock.unlock();
			}
		}
		
		/**
		 * Without this call currentRequest stays set and no later request is sent.
		 */
		public void onRequestCompleted(){
			nodeReadLock.lock();
			try{
				this.currentRequest = null;
				this.processNext();
			}
			finally{
				nodeReadLock.unlock();
			}
		}
		
		public final void processNext(){
			nodeReadLock.lock();
			try{
				// While a request is in flight this call does nothing; the next poll happens on
				// completion.
				if(currentRequest == null){
					
					currentRequest = (SnapshotChartWindowRequest)requests.poll();
					if(currentRequest != null){
						
						if(currentRequest.getChartWindow().getType() == ChartWindowType.BARS_SERIES){
							
							currentRequest.getCallback();
							java.util.Objects.requireNonNull(currentRequest.getChartWindow());
							Object counter = ChartResponseData.instanceCounter;
							throw null;
						}
						// currentRequest stays set after forwarding until the request's callback
						// completes it.
						getInstrumentData().getProvider().forwardEvent(currentRequest);
					}
				}
			}
			finally{
				nodeReadLock.unlock();
			}
		}

	}

	/**
	 * Holder of the seven bar series, served to ChartRequestHandler by the series ids it reads.
	 */
	public static class ChartResponseData implements DoubleArrayProvider {
		public static final AtomicInteger instanceCounter = new AtomicInteger();
		public double[] timeStamps;
		public double[] opens;
		public double[] highs;
		public double[] lows;
		public double[] closes;
		public double[] volumes;
		public double[] openInterests;
		
		/**
		 * Time of the newest bar in milliseconds (bar times are in seconds); 0 without bars.
		 */
		@Override
		public long getTimestamp() {
			return (timeStamps == null || timeStamps.length == 0) ? 0L : (long) (timeStamps[timeStamps.length - 1] * 1000);
		}

		@Override
		public double[] getValues(short seriesId) {
			switch (seriesId) {
			case 100:
				return timeStamps;
			case 101:
				return opens;
			case 102:
				return highs;
			case 103:
				return lows;
			case 104:
				return closes;
			case 105:
				return volumes;
			case 106:
				return openInterests;
			default:
				return null;
			}
		}   		
	}


}
