package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.ChartWindowDataHandler;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.ui.chart.HeikinAshiTask;
import com.veldefen.ui.chart.NDChartType;
import com.veldefen.ui.chart.StudyInterestTask;
import com.veldefen.ui.chart.ToolbarChartInner;
import com.veldefen.ui.chart.ChartHost.ChartResultCallback;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Base of a chart series bound to an instrument: holds the chart layout and the data interest (plain or windowed)
 * it is drawn from.
 */
public abstract class ChartSeriesBase implements ToolbarChartInner.ChartItem {

	public final TradingChartView chartView;
	public final TypedPair aliasKey;
	public final int index;
	public final AppServices context;
	/** holds the plain data interest */
	public final ChartHolder dataHolder;
	/** holds the windowed data interest */
	public final ChartHolder interestHolder;
	/** holds the current chart layout */
	public final ChartHolder primaryHolder;
	public final ChartDataListener.ChartDataEventListener dataRequest;
	/** the id this series' painter is drawn under, taken from the session's id generator */
	public final int period;

	/**
	 * All three holders start empty. A layout must be applied, through applyChartModel or a build
	 * method, before anything that reads the current layout is used. The default bar count is read
	 * once here, so later settings changes do not reach this series.
	 */
	public ChartSeriesBase(TypedPair key, TradingChartView view
			, int index
			, AppServices chartFactory, ChartDataListener.ChartDataEventListener dataRequest) {
		aliasKey = key;
		chartView = view;
		this.index = index;
		context = chartFactory;
		primaryHolder = new ChartHolder(null);
		this.dataRequest = dataRequest;
		dataHolder = new ChartHolder(null);
		interestHolder = new ChartHolder(null);
		period = context.getNetwork().getSession().size();
	}

	private void setTitle(String name) {
		getChartData().getPriceSeries().setName(name);
	}

	/**
	 * Makes the given layout the current one, keeps the previous title, names it after the instrument and adds or
	 * replaces its painter in the chart view.
	 */
	public void applyChartModel(ChartLayout m) {
		// The old layout is taken before the holder is replaced, so its painter can be swapped
		// out. With no earlier layout, the new painter is simply added.
		ChartLayout seriesHolder = getChartData();

		String tmpname = null;
		// The previous title is carried over, but it is overwritten below whenever the instrument
		// has a name. It therefore stays only when the name is null.
		if(primaryHolder.get() != null) tmpname = getChartName();
		this.primaryHolder.set(m);
		if(tmpname != null) setTitle(tmpname);
		
		// a trailing "^A" / "^B" in the instrument name is shown as "(Ask)" / "(Bid)"
		String txt = aliasKey.getFirst().getName();
		// replace changes every occurrence, not just the trailing one. "EURUSD^A" becomes
		// "EURUSD(Ask)", and "X^AY^A" would become "X(Ask)Y(Ask)".
		if(txt != null) {
			if(txt.endsWith("^A"))
				txt = txt.replace("^A", "(Ask)");
			else if(txt.endsWith("^B"))
				txt = txt.replace("^B", "(Bid)");
			setTitle(txt);
		}
		AbstractSeriesChartPainter painter = m.getPainter();
	
		painter.setIndex(getDefaultBars());
		if(seriesHolder == null) {
			this.chartView.onSeriesAdded(painter);
		} else {
			this.chartView.onSeriesReplaced(seriesHolder.getPainter(), painter);
		}
	}

	/**
	 * Needs a current layout, since the price calcs and the bar count (the number of bars in the
	 * current layout) are read from it. Indicators are applied only to candlestick, HLC, line and
	 * line-dot layouts; OHLC and line-area ignore them. An unknown type returns without changing
	 * anything and without calling the callback.
	 */
	public final void createChart(NDChartType type, SessionProvider model, Executor executor, ChartResultCallback cb, IndicatorValue[] quoteIndicator) {
		PackedKey priceCalcs = getPriceCalcs();
		ChartData ds = this.getDataSet();
		double[] prices = getValues();
		ChartStudies quoteSource = model.getQuoteSource();
		int barCount = this.getTimeScale();
		final ChartLayout m;
		
		if(type == NDChartType.CANDLE_STICK) {
			m = quoteSource.createHighLowSeries(prices, priceCalcs, ds, barCount);
			if  (quoteIndicator != null) {
				AbstractSeriesChartPainter painter = m.getPainter();
				painter.getRenderer().getSeriesRenderer(0).setSeries(quoteIndicator);
			}
		}
		else if(type == NDChartType.OHLC) {
			m = quoteSource.createOhlcSeries(prices, priceCalcs, ds, barCount);
		}
		else if(type == NDChartType.HLC) {
			m = quoteSource.createHighLowCloseSeries(prices, priceCalcs, ds, barCount);
			if  (quoteIndicator != null) {
				AbstractSeriesChartPainter painter = m.getPainter();
				painter.getRenderer().getSeriesRenderer(0).setSeries(quoteIndicator);
			}
		} else if(type == NDChartType.LINE_CHART) {
			m = quoteSource.createBarSeries(prices, priceCalcs, ds, barCount);
			if  (quoteIndicator != null) {
				AbstractSeriesChartPainter painter = m.getPainter();
				painter.getRenderer().getSeriesRenderer(0).setSeries(quoteIndicator);
			}
		}
		else if(type == NDChartType.LINE_AREA_CHART) {
			m = quoteSource.createLineAreaSeries(prices, priceCalcs, ds, barCount);
		}
		else if(type == NDChartType.LINE_DOT) {
			m = quoteSource.createIndicatorSeries(prices, priceCalcs, ds, barCount);
			if  ( quoteIndicator != null) {
				AbstractSeriesChartPainter painter = m.getPainter();
				painter.getRenderer().getSeriesRenderer(0).setSeries(quoteIndicator);
				// a circle marker takes the colour of the first indicator
				final MarkerLineRenderer lineRen = (MarkerLineRenderer) painter;
				// Here the painter must be a MarkerLineRenderer, and with a circle marker
				// quoteIndicator must hold at least one entry.
				MarkerBase mb = lineRen.getMarker();
				if (mb != null && mb instanceof CircleMarker) {
					CircleMarker cm = (CircleMarker) mb;
					cm.setFillColor(quoteIndicator[0].getColor());
					cm.setStrokeColor(quoteIndicator[0].getColor());
				}
			}
		} else if (type == NDChartType.HEIKIN_ASHI) {
			// Heikin Ashi is handed to a background task and returns before any layout is applied
			// here.
			new HeikinAshiTask(this, model, cb).start(executor);
			return;
		}
		else  {
			return;
		}
		m.getPainter().setIndex(this.getDefaultBars());
		// Both series holders are read before applyChartModel makes m the current layout. After
		// that, getChartData returns m.
		ChartLayout oldL = this.getChartData();
		SeriesMatcher oldSH = oldL.createOhlcData(ds);
		SeriesMatcher newSH = m.createOhlcData(ds);
		applyChartModel(m);
		if(oldSH.getClass().equals(newSH.getClass())) {
			// If the kind of holder is unchanged, the result is delivered at once with no
			// exception.
			cb.onResult(null, m.getIconResource());
		} else {
			// the kind of series holder changed, so the data interest is moved over in the background
			final SeriesEncoder source = model.getNewsSource();
			new StudyInterestTask(oldL, m, source, oldSH, newSH, cb).start(executor);
		}
	}

	/**
	 * Closes the plain data interest (releasing the layout in any case) and the windowed one, if any.
	 *
	 * @return true if there was a plain data interest to close
	 */
	public final boolean releaseSeries() {
		ChartInterest dataSeries = (ChartInterest) dataHolder.peek();
		if(dataSeries != null) {
			try {
				// The finally releases the layout even when closing throws. In that case the
				// exception propagates and the windowed interest stays open.
				dataSeries.close();
			} finally {
				((ChartLayout) this.primaryHolder.get()).closeSubscription();
			}
			final ChartInterest interest = (ChartWindowSubscription)interestHolder.peek();
			if(interest != null) interest.close();
			return true;
		}
		return false;
	}

	public boolean loadPoints(int count) throws MarketDataException {
		// The result of releaseSeries is ignored; loadSeries decides the return value.
		releaseSeries();
		return loadSeries(count);
	}

	/**
	 * Closes any windowed interest and returns the plain data interest, loading it if there is none yet.
	 */
	public final ChartInterest getOrCreateSeriesSource(int points) {
		ChartInterest rv;
		// Locking dataHolder keeps concurrent callers from loading two plain interests.
		synchronized (dataHolder) {
			ChartInterest interest = (ChartWindowSubscription) interestHolder.peek();
			if (interest != null) {
				interest.close();
			}
			rv = (ChartInterest) dataHolder.get();
			if (rv == null) {
				ChartSeriesState state = chartView.getChartState().findByInstrument(aliasKey.getFirst().getSymbol());
				rv = context.loadDataAsync(aliasKey, state, chartView.getTimeScale(), points, dataRequest);
				int tmp = rv.getChartData().getInterestPoints();
				if (tmp >= points) {
					// the existing interest already covers the request: reload with the points added on top
					rv.close();
					// For example, a request for 200 points on an interest already reporting 500
					// is reloaded with 700.
					rv = context.loadDataAsync(aliasKey, state, chartView.getTimeScale(), tmp + points, dataRequest);
				}
				dataHolder.set(rv);
			}
		}
		return rv;
	}

	/** Returns the windowed data interest, loading it if there is none yet. */
	public final ChartWindowSubscription getOrCreateInterest(int period) throws MarketDataException {
		ChartWindowSubscription dataSeries;
		// This locks interestHolder, not dataHolder, so it does not wait on
		// getOrCreateSeriesSource.
		synchronized (interestHolder) {
			dataSeries = (ChartWindowSubscription) interestHolder.get();
			if (dataSeries == null) {
				ChartSeriesState state = chartView.getChartState().findByInstrument(aliasKey.getFirst().getSymbol());
				dataSeries = context.loadData(aliasKey, state, chartView.getTimeScale(), period, dataRequest);
				if (dataSeries.getChartData().getInterestPoints() >= period) {
					// the existing interest already covers the request: drop one interest and reload
					dataSeries.getChartData().descreaseInterest();
					dataSeries = context.loadData(aliasKey, state, chartView.getTimeScale(), period, dataRequest);
				}
				interestHolder.set(dataSeries);
			}
		}
		return dataSeries;
	}

	/**
	 * Builds a layout from the plain data interest. Without study options the layout is computed from the data
	 * directly, otherwise from a study subscription created for those options.
	 */
	public ChartLayout buildSeries(StudyListener listener, int period, ChartSeriesDefinition form, Integer gradientOffset) throws MarketDataException {
		ChartSeriesInstrument inst = aliasKey.getFirst();
		PackedKey sc = new PackedKey(inst.getSymbol(), inst.getProvider(), chartView.getTimeScale(), chartView.getRangeIndex());
		ChartInterest dataSeries = getOrCreateSeriesSource(period);
		ChartData data = dataSeries.getChartData();
		InterestSubscription accounts;
		final double[] tmpset = getValues();
		ChartLayout st;
			// Without options, the data and gradientOffset are used. With options, both are passed
			// as null and the study subscription feeds the layout instead.
			if (form.getOptions() == null) {
				st = form.computeWithDefaultMap(tmpset, null, sc, data, gradientOffset,  this.index);
				accounts = null;
			} else {
				StudyDataSettings set = ChartStudies.buildStudySettings(form.getOptions(), data);
				accounts = context.getRepository().newStudySeries(set, period, listener);
				st = form.computeWithDefaultMap(tmpset, accounts, sc, null, null, this.index);
			}
		
		// The layout is applied before the interest is registered and the subscription is started.
		applyChartModel(st);
		dataSeries.register();
		if (accounts != null)
			accounts.subscribe();
		return st;
	}

	/**
	 * Builds a layout from the windowed data interest. Without study options the layout is computed from the data
	 * directly, otherwise from a study subscription created for those options.
	 */
	public ChartLayout buildInterestSeries(StudyListener listener, int period, ChartSeriesDefinition form, Integer gradientOffset) throws MarketDataException {
		ChartSeriesInstrument inst = aliasKey.getFirst();
		PackedKey sc = new PackedKey(inst.getSymbol(), inst.getProvider(), chartView.getTimeScale(), chartView.getRangeIndex());
		ChartWindowSubscription dataSeries = getOrCreateInterest(period);
		
		ChartWindowDataHandler data = (ChartWindowDataHandler) dataSeries.getChartData();
		InterestSubscription accounts;
		final double[] tmpset = getValues();
		ChartLayout st;
		if (form.getOptions() == null) {
			st = form.computeWithDefaultMap(tmpset, null, sc, data, gradientOffset,  this.index);
			accounts = null;
		} else {
			StudyDataSettings set = ChartStudies.buildStudySettings(form.getOptions(), data);
			accounts = context.getRepository().newStudySeries(set, period, listener);
			st = form.computeWithDefaultMap(tmpset, accounts, sc, null, null, this.index);
		}
		
		applyChartModel(st);
		dataSeries.register();
		if (accounts != null)
			accounts.subscribe();
		return st;
	}

	/**
	 * The chart data cache of the app this series loads through.
	 */
	public DataRange getCacheStore() {
		return context.getCacheStore();
	}

	public final TypedPair getSourceModel() {
	   return aliasKey;
	}

	public ChartData getDataSet() {
		ChartInterest ds =  this.getCurrentSeries();
		// Null when neither holder has an interest; getDataMap then throws.
		if(ds  == null)
			return null;
		return ds.getChartData();
	}

	public Map getDataMap() {
		return this.getDataSet().getDataCopy();
	}

	/** @return the windowed interest if there is one, the plain data interest otherwise */
	public final ChartInterest getCurrentSeries() {
		// The windowed interest takes precedence whenever it is present.
		return (ChartInterest) ((interestHolder.get() != null) ? interestHolder : dataHolder).get();
	}

	public final ChartLayout getChartData() {
		return (ChartLayout) primaryHolder.get();
	}

	public int getBarCountValue() {
		return this.getChartData().getPriceSeries().size();
	}

	public final PriceSeries getTimeScaleData() {
		return ((ChartLayout) primaryHolder.get()).getPriceSeries();
	}
	
	public final int getDefaultBars() {
		return this.period;
	}

	public ChartSeriesInstrument getInstrument() {
		return aliasKey.getFirst();
	}

	public abstract double[] getValues();

	public PackedKey getPriceCalcs() {
		return this.getTimeScaleData().getSource();
	}

	public int getTimeScale() {
		return this.getChartData().getPriceSeries().size();
	}

	public String getChartName() {
		return this.getChartData().getPriceSeries().getLabel();
	}

	/** @return true if the given interest is the current one */
	public final boolean isCurrentSeries(ChartInterest series) {
		ChartInterest cs = getCurrentSeries();
		// This is an identity comparison, not equals.
		return cs != null && cs == series;
	}

	/** @return true if the current layout contains the given study subscription */
	public final boolean hasSeriesFor(InterestSubscription accounts) {
		ChartLayout s = getChartData();
		if(s == null) return false;
		else return s.usesSubscription(accounts);
	}

	/**
	 * Closes any windowed interest and registers the plain data interest, attaching a new study subscription to the
	 * current layout if it is not registered yet.
	 *
	 * @return true if the interest was not registered before
	 */
	public final boolean loadSeries(int points) throws MarketDataException {
		final ChartInterest interest = (ChartWindowSubscription)interestHolder.peek();
		if(interest != null) interest.close();

		ChartInterest rms = getOrCreateSeriesSource(points);
		ChartData handler = rms.getChartData();
		
		// Only the first call for an interest does the work and returns true. While the interest
		// stays registered, further calls return false.
		boolean st = rms.isRegistered();
		if(!st) {
			ChartStudies f = chartView.getStudies();
			ChartLayout content = (ChartLayout) primaryHolder.get();
			StudyProperty studyWrapper = content.getStudyProperty(f);
			InterestSubscription rms1 = null;
			if(studyWrapper != null) {
				StudyListener listener = chartView.getStudyListener();
				StudyDataSettings set = ChartStudies.buildStudySettings(studyWrapper, handler);
				rms1 =  context.getRepository().newStudySeries(set, points, listener);
			}
			// This is set even when null, which clears any study the layout held when no study
			// property matches.
			content.setSubscription(rms1);
			rms.register();
			if (rms1 != null)
				rms1.subscribe();
		}
		return !st;
	}

	/** Asks the current interest for more points in the background and reports the outcome to the callback. */
	public final void requestMorePointsAsync(int rowRequest, ChartController.ChartCallback cb) {
		ChartInterest dataSeries = getCurrentSeries();
		new LoadPointsTask(dataSeries, rowRequest, cb).start(context.getExecutor());
	}

	public final void requestMoreInterestAsync(ChartWindow request, ChartController.ChartCallback cb) {
		// The current interest must be a ChartWindowSubscription, or the cast throws.
		ChartWindowSubscription dataSeries = (ChartWindowSubscription) getCurrentSeries();
		new LoadInterestTask(dataSeries, request, cb).start(context.getExecutor());
	}

	/** Ensures a number of interest points on a data interest and reports whether it succeeded. */
	public static final class LoadPointsTask extends AbstractAsyncTask {

		public final ChartInterest series;
		public final int rc;
		public final ChartController.ChartCallback cb;

		public LoadPointsTask(ChartInterest series, int rows, ChartController.ChartCallback cb) {
			this.series = series; this.rc = rows; this.cb = cb;
		}

		@Override
		public String getLogTag() {
			return "Exception while requesting more points.";
		}

		@Override
		public void onCancelled(Exception exc, Object resultData) {
			// resultData must be a Boolean or null; otherwise the cast fails.
			notifyResult(exc, (Boolean)resultData);
		}

		@Override
		public Boolean runInBackground(Startable task) {
			return series.getChartData().ensureInterestPoints(rc);
		}

		public void notifyResult(Exception exc, Boolean result) {
			// A missing result is reported as false. The exception is not passed on, and without a
			// callback nothing is reported.
			boolean b = result != null ? result.booleanValue() : false;
		
			if(cb != null) {
				cb.onUpdate(b);
			}
		}
	}

	/** Ensures a window on a windowed interest and reports whether it succeeded. */
	public static final class LoadInterestTask extends AbstractAsyncTask {

		public final ChartWindowSubscription interestSeries;
		public final ChartWindow request;
		public final ChartController.ChartCallback cb;

		public LoadInterestTask(ChartWindowSubscription series, ChartWindow request, ChartController.ChartCallback cb) {
			this.interestSeries = series; this.request = request; this.cb = cb;
		}

		@Override
		public String getLogTag() {
			return "Exception while requesting more points.";
		}

		@Override
		public void onCancelled(Exception exc, Object resultData) {
			notifyResult(exc, (Boolean)resultData);
		}

		@Override
		public Boolean runInBackground(Startable task) {
			return interestSeries.ensureInterest(request);
		}

		public void notifyResult(Exception exc, Boolean result) {
			boolean b = result != null ? result.booleanValue() : false;

			if(cb != null) {
				cb.onUpdate(b);
			}

		}
	}

}
