/*
 * Draws a price chart with overlays, studies, drawn lines and trading marks, and keeps its visible
 * window in step with bar data as that data loads, grows and reloads. Bars come from the
 * ChartController's chart manager. The inherited renderer holds the window and the limit arrays
 * (named panLimits and zoomLimits here) that updateVisibleRange, scrollToEnd and setSubscribed
 * move. connect runs the start-up sequence under the legend lock. Each frame, the draw callbacks
 * build titles, line labels and the crosshair box. The ChartSeriesState in chartState is shared
 * with ChartStateRegistry and swapped out by resetState. Its flags, ranges and pending count
 * decide whether a scroll only moves the window or reloads data.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.finchart.LineTradingAnalysis;
import com.veldefen.trade.api.util.InstrumentChartParameters;
import com.veldefen.ui.chart.ChartWatermarkPosition;
import com.veldefen.ui.chart.NDChartType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import org.achartengine.finchart.MainChartTrading;
import org.achartengine.model.CrosshairPoint;
import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineMeasureTool;
import org.achartengine.model.LineShapeArrow;
import org.achartengine.model.LineShapeEllipse;
import org.achartengine.model.LineShapeRectangle;
import org.achartengine.model.LineShapeTriangle;
import org.achartengine.model.LineTradingOrder;
import org.achartengine.model.LineTradingPosition;
import org.achartengine.model.Point;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TradingChartView extends MultiSeriesRenderer implements SessionProvider, MarketDataSource, StudyHost,
		ChartSeriesState.ChartStateListener {
	// Supported chart intervals in seconds.
	public static int[] timescaleTable = {0, 1, 2, 3, 4, 5, 10, 15, 30, 60, 120, 180, 240, 300, 600, 900, 1800, 3600,
			7200, 10800, 14400, 21600, 28800, 43200, 86400, 604800, 2592000};
	/**
	 * One NumberFormat per thread, fixed to the US locale so the decimal separator does not follow
	 * the device locale. formatValue, buildTitle and the crosshair box change its fraction digits
	 * and restore them, because later calls on the same thread reuse this same instance.
	 */
	public static final ThreadLocal numberFormat = new ThreadLocal() {
		@Override
		public NumberFormat initialValue() {
			return NumberFormat.getNumberInstance(Locale.US);
		}
	};
	/**
	 * Decoded on first use by drawNextButton or drawNoDataMessage and then shared by both;
	 * isOnCenterButton reads its size and reports no hit while it is still null.
	 */
	public Bitmap nextButtonBitmap;
	/**
	 * Built once by drawWatermark from the canvas size of its first call; later size or
	 * orientation changes keep the cached bitmap.
	 */
	public Bitmap watermarkBitmap;
	/**
	 * Searched by hasTimestamp; when null, no value matches.
	 */
	public long[] timestamps;
	public long[] secondaryTimestamps;
	public VeldeFenTradingAccount tradingAccount;
	public ChartWatermarkPosition watermarkPosition;
	public AnalyticsEventListener chartListener;
	public List overlayList;
	/**
	 * Until setDataLoaded sets this true, drawChart paints only the empty-chart message.
	 */
	public boolean dataLoaded;
	public final int defaultRange;
	/**
	 * Stays -1 until setSubscribed stores a tick time; after that, updateTitles shows this time
	 * instead of the last bar's time.
	 */
	public long lastTickTime;
	/**
	 * resetState replaces this object as a whole, so code holding the earlier state object does
	 * not see later changes.
	 */
	public ChartSeriesState chartState;
	public Context context;
	public final AppServices app;
	public final Quote2 quote;
	public String highLabel;
	public String lowLabel;
	public String closeLabel;
	public String openLabel;
	public String volumeLabel;
	/**
	 * Maps an Integer color to its ForegroundColorSpan, so buildTitle and updateTitles reuse one
	 * span per color across redraws; the weak keys let the map drop entries.
	 */
	public final WeakHashMap spanCache;
	/**
	 * Position of the price series period in timescaleTable; -1 until drawXTickMarks resolves it
	 * through updateTimescaleIndex.
	 */
	public int timescaleIndex;
	public int requestedBars;
	public boolean alternateFeed;
	/**
	 * Reused Time objects for the x-axis labels: labelTime holds the current tick and
	 * previousLabelTime the one before, so a label adds date parts only when they change.
	 */
	public final Time labelTime;
	public final Time previousLabelTime;
	/**
	 * Rows of [label, value] for lines the crosshair crosses. drawSeriesLines clears it,
	 * drawLineSegment fills it, and drawCrosshairInfo lists it in the same frame.
	 */
	public final ArrayList crosshairLabels;
	public final int timescale;
	/**
	 * When not null, the next updateVisibleRange opens the view at the bar nearest this time and
	 * then clears it.
	 */
	public Long pendingTimestamp;
	/**
	 * Range selector index shown by buildTitle. A negative value is stored as 0 there, and
	 * resetRange sets it to 0 unless it is already 0 or 17.
	 */
	public Integer rangeIndex;
	public final ChartStudies studies;
	/**
	 * Renderer value taken at construction and written back by resetState, onReset and
	 * resetCustomRanges.
	 */
	public double initialScale;
	/**
	 * Holds the studies, their panel map and the read lock that updateTitles takes while it walks
	 * them.
	 */
	public final SeriesEncoder registry;
	public final AlertSyncManager seriesLineRenderer;
	public FibonacciDrawer seriesIndex;
	public final ShapeRenderer shapeRenderer;
	public final MeasureToolRenderer measureRenderer;
	public DataRange seriesSource;
	public MainChartTrading tradingChart;
	public ChartTradingController tradingController;
	public String fieldLabel;
	public ChartSeriesDefinition layout;
	public final ChartController controller;
	public ChartSeriesDefinition currentLayout;
	public TradingAnalysisPanel analysisPanel;
	public LineAnnotationRenderer annotationRenderer;
	public boolean preferFullName;
	/**
	 * Read once from the renderer at construction; while false, setPaused does nothing.
	 */
	public boolean adjustEnabled;
	/** The panels offered for the chart's data range (updatePanels). */
	public final ChartPanelModel panelModel = new ChartPanelModel();

	/**
	 * Wires up the helpers, chooses where bars come from and registers chartState. Without a
	 * trading account key, bars come from the cache store (alternateFeed) or the chart cache. With
	 * a key, a trading chart and trading controller are built, and the account's session becomes
	 * the source. A null state is replaced by a fresh ChartSeriesState.
	 */
	public TradingChartView(ChartSeriesState state, Quote2 quote, XYMultipleSeriesRenderer renderer,
			ChartStudies studies, int timescale, Long pendingTimestamp, int rangeIndex, int requestedBars,
			AppServices app, ChartSeriesDefinition layout, ChartView legend, boolean alternateFeed, Context context)
			throws MarketDataException {
		super(new ChartData(), renderer);
		this.defaultRange = 17;
		this.lastTickTime = -1L;
		this.chartState = state != null ? state : new ChartSeriesState();
		this.context = context;
		this.app = app;
		this.quote = quote;
		this.highLabel = " " + AppGlobals.resources.getString(StringIds.labelHigh);
		this.lowLabel = " " + AppGlobals.resources.getString(StringIds.labelLow);
		this.closeLabel = " " + AppGlobals.resources.getString(StringIds.labelClose);
		this.openLabel = " " + AppGlobals.resources.getString(StringIds.labelOpen);
		this.volumeLabel = " " + AppGlobals.resources.getString(StringIds.labelVolume);
		this.spanCache = new WeakHashMap<>();
		this.timescaleIndex = -1;
		this.requestedBars = requestedBars;
		this.alternateFeed = alternateFeed;
		this.labelTime = new Time();
		this.previousLabelTime = new Time();
		this.crosshairLabels = new ArrayList<>();
		this.timescale = timescale;
		this.pendingTimestamp = pendingTimestamp;
		this.rangeIndex = rangeIndex;
		this.studies = studies;
		// Kept so that resets can later put this renderer value back.
		this.initialScale = renderer.j0();
		this.annotations = new LineToolHandler(this);
		// The same generator object is handed to both SeriesEncoder and ChartController.
		IdGenerator idGenerator = new IdGenerator(10);
		this.registry = new SeriesEncoder(this, this, idGenerator);
		this.seriesLineRenderer = new AlertSyncManager(this);
		this.seriesIndex = new FibonacciDrawer(this);
		this.shapeRenderer = new ShapeRenderer(this);
		this.measureRenderer = new MeasureToolRenderer(this);
		this.setLegend(legend);
		WorkspaceInstrument workspaceInstrument = quote.getBasicQuote();
		String symbol = resolveInstrumentName(quote);
		NDChartField fieldType = ChartFields.resolveChartField(quote);
		InstrumentKey selection = workspaceInstrument.getTradingAccountKey();
		// No trading account key: the chart shows plain market data.
		if (selection == null) {
			if (this.alternateFeed) {
				this.seriesSource = app.getCacheStore();
			} else {
				this.seriesSource = app.getChartCache();
			}
		} else {
			this.tradingChart = new MainChartTrading(this);
			ChartParameterProvider provider = app.getUserProfile();
			InstrumentChartParameters parameters = provider.getChartParameters(
					provider.findAccount(selection.getProviderId(), selection.getUsername()), symbol);
			// The account's parameters can list the fields offered per timescale. If a list exists
			// for this timescale and lacks the requested field, BID is used when the list offers
			// it, else ASK. If neither is offered, or there is no list or no parameters, the field
			// stays as requested. Example: a list holding only ASK turns a request for BID into
			// ASK.
			if (parameters != null) {
				InstrumentChartParameters.InstrumentChartField instrumentField = ChartFieldMapper
						.toChartField(fieldType);
				List<InstrumentChartParameters.InstrumentChartField> list = (List) parameters
						.getSupportedFieldsForTimescalesMapping().get((long) timescale);
				if (list != null && !list.contains(instrumentField)) {
					if (list.contains(InstrumentChartParameters.InstrumentChartField.BID)) {
						fieldType = NDChartField.BID;
					} else if (list.contains(InstrumentChartParameters.InstrumentChartField.ASK)) {
						fieldType = NDChartField.ASK;
					}
				}
			}
			this.seriesSource = provider.getSessionFor(selection.getProviderId(), selection.getUsername());
			this.tradingController = new ChartTradingController(this, provider);
		}
		// The label follows the final field, after any fallback above.
		if (fieldType == NDChartField.ASK) {
			this.fieldLabel = "Ask";
		} else if (fieldType == NDChartField.BID) {
			this.fieldLabel = "Bid";
		} else {
			this.fieldLabel = "Last";
		}
		this.layout = layout;
		ChartSeriesInstrument instrument = new ChartSeriesInstrument(workspaceInstrument.getName(), symbol, workspaceInstrument.getMarket(), fieldType,
				workspaceInstrument.getAllDecimals(), workspaceInstrument.getInstrumentType());
		this.chartState.setInstrument(instrument);
		this.chartState.setScale(timescale);
		// A listener already on a passed-in state is kept; only an empty slot gets this view.
		if (this.chartState.getListener() == null) {
			this.chartState.setListener(this);
		}
		ChartStateRegistry.getInstance().addAlert(this.chartState);
		TypedPair pair = new TypedPair(instrument, this.seriesSource);
		// The controller is built after chartState has its instrument and listener, and it gets
		// the same instrument and source pair.
		this.controller = new ChartController(this, pair, app, this.requestedBars, legend, idGenerator);
		this.controller.setLayout(layout);
		this.currentLayout = layout;
		this.analysisPanel = new TradingAnalysisPanel(this, app);
		this.annotationRenderer = new LineAnnotationRenderer(this);
		// The string resource "1" turns full names on; any other text turns them off.
		this.preferFullName = AppGlobals.resources.getString(StringIds.fullNameDefault).equals("1");
		if (this.chartState.isUnlimited()) {
			renderer.d1(null);
		}
		this.adjustEnabled = renderer.Q0();
	}

	/**
	 * Starts from the basic quote's symbol. Label 1003 of the source replaces it only when the
	 * source exists, its label 39 is not "N/A", and label 1003 is neither empty nor "N/A".
	 */
	public static String resolveInstrumentName(Quote2 quote) {
		String name = quote.getBasicQuote().getSymbol();
		ItemLookup snapshot = quote.getSource();
		if (snapshot != null && !snapshot.labelOf((short) 39).equals("N/A")) {
			String alternateName = snapshot.labelOf((short) 1003);
			if (!TextUtils.isEmpty(alternateName) && !alternateName.equals("N/A")) {
				name = alternateName;
			}
		}
		return name;
	}

	/**
	 * The swap runs under the legend lock, so it cannot interleave with the other series changes
	 * here that take that lock; the repaint is requested after the lock is released.
	 */
	public final void onSeriesReplaced(AbstractSeriesChartPainter oldDataSet, AbstractSeriesChartPainter newDataSet) {
		synchronized (this.getLegend().getLock()) {
			this.replaceSeries(oldDataSet, newDataSet);
		}
		this.repaint();
	}

	public SeriesConfig getSeriesConfig() {
		return this.getController().getChartManager().getConfig();
	}

	@Override
	public void onStart() {
		// On start, studies are reloaded into their panels rather than cleared.
		this.refreshStudies(false);
	}

	// Returns open, high, low, close and (optionally) volume at the given bar.
	public final double[] getOhlcValues(PriceSeries prices, int index, boolean withVolume) {
		double open;
		double high;
		double low;
		double close;
		double volume;
		// An index outside the series gives NaN for all five values. Inside it, columns 101 to 104
		// are read as open, high, low and close. Volume is read only when asked for; it falls back
		// to 0.0 when there is no volume holder, no rows or no value at that index.
		if (index >= 0 && index < prices.size()) {
			open = prices.getSeries(101)[index];
			high = prices.getSeries(102)[index];
			low = prices.getSeries(103)[index];
			close = prices.getSeries(104)[index];
			if (withVolume) {
				// Volume always comes from the main chart's active marker, whichever series prices
				// belongs to.
				VolumeChartHolder holder = this.getController().getActiveMarker();
				if (holder != null) {
					RollingDoubleBuffer buffer = holder.getVolumeSeries().getData();
					if (buffer != null && buffer.getRows() != null && buffer.getRows().length > 0) {
						double[] values = buffer.getRows()[0];
						if (values != null && values.length > index) {
							volume = values[index];
						} else {
							volume = 0.0;
						}
					} else {
						volume = 0.0;
					}
				} else {
					volume = 0.0;
				}
			} else {
				volume = 0.0;
			}
		} else {
			open = Double.NaN;
			volume = Double.NaN;
			high = Double.NaN;
			low = Double.NaN;
			close = Double.NaN;
		}
		return new double[]{open, high, low, close, volume};
	}

	@Override
	public void onSeriesAdded(AbstractSeriesChartPainter dataSet) {
		// Adding a series can widen the margin and change the titles, so both are recomputed under
		// the same lock before the redraw.
		synchronized (this.getLegend().getLock()) {
			this.addSeries(dataSet);
			this.updateMargin();
			this.updateTitles();
		}
		this.repaint();
	}

	public Quote2 getQuote() {
		return this.quote;
	}

	/**
	 * Loads another instrument as a line overlay. The line chart definition is looked up from the
	 * studies and its field is set before the load. The panel index comes from IndexUtils.allocate
	 * over the registry's source keys, starting from -1, and loading runs on the app executor.
	 */
	public void requestOverlay(String symbol, String source, String name, NDChartField field) {
		ChartSeriesInstrument instrument = new ChartSeriesInstrument(name, symbol, source, field, -1, -1);
		ChartStudies chartStudies = this.getStudies();
		Executor executor = this.app.getExecutor();
		ChartSeriesDefinition lineLayout = chartStudies.findChartByType(NDChartType.LINE_CHART);
		lineLayout.setField(field);
		SeriesEncoder settings = this.getNewsSource();
		List panels = new ArrayList<>();
		panels.add(Integer.valueOf(-1));
		IndexResult result = IndexUtils.allocate(-1, panels, settings.getSourceKeys());
		// This view becomes the current state's listener before the load starts.
		this.getChartState().setListener(this);
		this.controller.loadSeriesAsyncFor(instrument, lineLayout, result.getIndex(), executor);
	}

	public WorkspaceInstrument getWorkspaceConfig() {
		Quote2 quote = this.quote;
		return quote == null ? null : quote.getBasicQuote();
	}

	@Override
	public int drawLegend(Canvas canvas, ChartSettings3 chartRenderer, String[] labels, int left, int top,
			int right, int width, int bottom, int height, Paint paint, boolean selected) {
		XYMultipleSeriesRenderer renderer = this.renderer;
		String rightText = renderer.D0;
		String leftText = renderer.E0;
		Rect bounds = new Rect();
		paint.getTextBounds(rightText, 0, rightText.length(), bounds);
		// The baseline sits a third of the height above the bottom. leftText starts 5 px in from
		// left, and rightText ends 5 px before left + width, using its measured bounds.
		float baseline = bottom - height / 3;
		canvas.drawText(leftText, left + 5, baseline, paint);
		canvas.drawText(rightText, left + width - 5 - bounds.width(), baseline, paint);
		return 0;
	}

	public final void clearStudies() {
		// Exceptions from clearing the registry are swallowed, so a failed clear leaves the
		// registry wherever it stopped.
		try {
			this.registry.clearSeries();
			this.registry.reset();
		} catch (Exception ignored) {
		}
	}

	public int getRequestedBars() {
		return this.requestedBars;
	}

	public void applyChartOptions() {
		// Applies the studies' order service options through the controller.
		ChartOptions options = this.getStudies().getOrderService();
		this.getController().refreshWithTrigger(options);
	}

	public final Size fitSize(int width, int height, int maxWidth, int maxHeight) {
		// Scales width x height to fit inside maxWidth x maxHeight with integer math, keeping the
		// aspect ratio; an image already inside is returned unchanged. Example: 400x200 into
		// 100x100: the height becomes 100*200/400 = 50, which fits, giving 100x50. Example:
		// 100x400 into 100x100: the width fits, but 400 is too tall, so the width becomes
		// 100*100/400 = 25, giving 25x100.
		int scaledHeight;
		if (width > maxWidth) {
			scaledHeight = maxWidth * height / width;
		} else {
			maxWidth = width;
			scaledHeight = height;
		}
		if (scaledHeight > maxHeight) {
			maxWidth = width * maxHeight / height;
		} else {
			maxHeight = scaledHeight;
		}
		return new Size(maxWidth, maxHeight);
	}

	public void clampCrosshair() {
		// Keeps the crosshair x between u0() + 1 and t0(). Example: with u0() 10 and t0() 60, an x
		// of 5 becomes 11 and an x of 70 becomes 60.
		if (this.renderer.w0.mX > this.renderer.t0()) {
			this.renderer.w0.mX = this.renderer.t0();
		} else if (this.renderer.w0.mX < this.renderer.u0() + 1.0) {
			this.renderer.w0.mX = this.renderer.u0() + 1.0;
		}
	}

	public final String getTimeLabelFormat(int index, Time time, Time previous) {
		// Builds a Time.format pattern from the scale in seconds at index and from what changed
		// since the previous label. Date parts go on a second line only when they changed. Under a
		// minute the time shows seconds; under an hour, hours and minutes; under a day, the hour;
		// under 30 days, the day; otherwise the month. Example: 5-minute bars crossing from Jan 31
		// to Feb 1 give "%H:%M\n%b/%d".
		StringBuilder builder = new StringBuilder();
		int seconds = timescaleTable[index];
		if (seconds < 60) {
			builder.append("%H:%M:%S");
			if (previous.monthDay != time.monthDay) {
				if (previous.year != time.year) {
					builder.append("\n            %b/%d/%Y");
				} else {
					builder.append("\n            %b/%d");
				}
			}
		} else if (seconds < 3600) {
			builder.append("%H:%M");
			if (previous.year != time.year) {
				builder.append("\n           %b/%d/%Y");
			} else if (previous.month != time.month) {
				builder.append("\n%b/%d");
			} else if (previous.monthDay != time.monthDay) {
				builder.append("\n%d");
			}
		} else if (seconds < 86400) {
			builder.append("%H");
			if (previous.year != time.year) {
				builder.append("\n           %b/%d/%Y");
			} else if (previous.month != time.month) {
				builder.append("\n%b/%d");
			} else if (previous.monthDay != time.monthDay) {
				builder.append("\n%d");
			}
		} else if (seconds < 2592000) {
			builder.append("%d");
			if (previous.year != time.year) {
				builder.append("\n           %b/%Y");
			} else if (previous.month != time.month) {
				builder.append("\n%b");
			}
		} else {
			builder.append("%b");
			if (previous.year != time.year) {
				builder.append("/%Y");
			}
		}
		return builder.toString();
	}

	public int updateVisibleRange() {
		// Returns 0, or the number of bars the window moved. A pending timestamp opens the view at
		// that time. Missing limits (first load or after a reset) are built and a first window is
		// chosen. Existing limits are shifted by the bars added since they were set.
		int count = this.getPriceSeries().size();
		if (count == 0) {
			return 0;
		}
		// findNearestIndex returns a position among the sorted distinct times; one less goes to l1
		// and count goes to k1. Both limit arrays become [min(0, count - threshold), count - 1, 0,
		// 0]. Example: 500 bars with threshold 200 give [0, 499]; 100 bars give [-100, 99].
		Long timestamp = this.pendingTimestamp;
		if (timestamp != null) {
			int index = this.findNearestIndex(timestamp) - 1;
			this.renderer.l1(index);
			this.renderer.k1(count);
			this.pendingTimestamp = null;
			ChartStateRegistry cache = ChartStateRegistry.getInstance();
			XYMultipleSeriesRenderer renderer = this.renderer;
			double minX = Math.min(0, count - cache.getThreshold());
			double maxX = count - 1;
			renderer.d1(new double[]{minX, maxX, 0.0, 0.0});
			this.renderer.w1(new double[]{Math.min(0, count - cache.getThreshold()), maxX, 0.0, 0.0});
			return 0;
		}
		double[] panLimits = this.renderer.i0();
		double[] zoomLimits = this.renderer.N0();
		// padding is 0 when the renderer's u0 field is 0, else j0() / u0 + c0, where c0 is the
		// margin that updateMargin stores. It is added to the window's end positions below.
		double padding = this.renderer.u0 == 0.0 ? 0.0
				: this.renderer.j0() / this.renderer.u0 + this.renderer.c0;
		double xMin = this.renderer.u0();
		double xMax = this.renderer.t0();
		if (panLimits == null) {
			ChartStateRegistry cache = ChartStateRegistry.getInstance();
			double minX = Math.min(0, count - cache.getThreshold());
			double maxX = count - 1;
			double[] newPanLimits = {minX, maxX, 0.0, 0.0};
			double[] newZoomLimits = {Math.min(0, count - cache.getThreshold()), maxX, 0.0, 0.0};
			this.renderer.d1(newPanLimits);
			this.renderer.w1(newZoomLimits);
			// A flagged state whose range is not yet applied opens at the bars nearest its start
			// and end times. A time that is not found (-1) falls back to 0 for the start and to
			// count for the end.
			if (this.getChartState() != null && this.getChartState().isFlagged()
					&& !this.getChartState().isRangeApplied()) {
				int startIndex = NearestValueFinder.nearestIndex(this.getChartState().getStartTime(),
						this.getPriceSeries().getValues(), false);
				int endIndex = NearestValueFinder.nearestIndex(this.getChartState().getEndTime(),
						this.getPriceSeries().getValues(), false);
				double start = startIndex != -1 ? startIndex : 0.0;
				double end = endIndex != -1 ? (double) endIndex : count;
				this.renderer.e1(0.0);
				this.renderer.l1(start);
				this.renderer.k1(end);
			} else if (this.getChartState() != null && this.getChartState().getPendingCount() > 0) {
				double[] pan = {Math.min(0, count - cache.getThreshold()), maxX, 0.0, 0.0};
				double[] zoom = {Math.min(0, count - cache.getThreshold()), maxX, 0.0, 0.0};
				this.renderer.l1(0.0);
				this.renderer.k1(this.getChartState().getPendingCount());
				this.renderer.d1(pan);
				this.renderer.w1(zoom);
				this.getChartState().setPendingCount(0);
				this.scrollToEnd(true);
			} else if (this.requestedBars == cache.getInterval() && this.requestedBars < count) {
				double[] pan = {Math.min(0, count - cache.getThreshold()), maxX, 0.0, 0.0};
				double[] zoom = {Math.min(0, count - cache.getThreshold()), maxX, 0.0, 0.0};
				this.renderer.l1(0.0);
				this.renderer.k1(this.requestedBars);
				this.renderer.d1(pan);
				this.renderer.w1(zoom);
				this.scrollToEnd(true);
			} else {
				// Otherwise the previous window width is kept and the window is placed at the end:
				// start = max(lower limit, max(0, upper limit - width)), plus padding. Example:
				// 300 bars, limits [0, 299], old window 100 to 200, padding 0: start is 199, so
				// the window is 199 to 299. If start + padding passes count, the window is start
				// to count instead.
				int visible = (int) (xMax - xMin);
				if (visible <= 0) {
					this.scrollToEnd(true);
				} else {
					double start = (int) Math.max(newPanLimits[0], Math.max(0.0, newPanLimits[1] - visible));
					double shiftedStart = start + padding;
					double total = count;
					if (shiftedStart > total) {
						this.renderer.l1(start);
						this.renderer.k1(total);
					} else {
						this.renderer.l1(shiftedStart);
						this.renderer.k1(newPanLimits[1] + padding);
					}
				}
			}
			return 0;
		}
		double lastIndex = count - 1;
		// shift is how far the last index moved past the stored upper limit; it is positive when
		// the series grew, and 0 leaves everything as it is.
		int shift = (int) (lastIndex - panLimits[1]);
		if (shift != 0) {
			// Drawn lines follow the data by the full shift unless the state is locked; an enabled
			// crosshair moves by the same amount.
			if (!this.chartState.isLocked()) {
				((LineToolHandler) this.annotations).shiftLines(shift);
			}
			if (this.renderer.w0.isEnabled) {
				this.renderer.w0.mX += (double) shift;
			}
			double delta = shift;
			double newMin = xMin + delta;
			double newMax = xMax + delta;
			double oldStart = panLimits[0];
			double newStart = oldStart + delta;
			// The lower limit may not rise above 0; if it would, the applied shift is cut by the
			// excess. Example: lower limit -3 and shift 10 give -3 + 10 = 7 > 0, so the applied
			// shift is 3 and the limit becomes 0. Both upper limits become the last index, and the
			// cut shift is what the method returns.
			if (newStart > 0.0) {
				shift = (int) (delta - newStart);
			}
			double applied = shift;
			panLimits[0] = oldStart + applied;
			panLimits[1] = lastIndex;
			zoomLimits[0] += applied;
			zoomLimits[1] = lastIndex;
			// The visible window moves by the uncut shift, and only while the state is not locked.
			if (this.getChartState() != null && !this.getChartState().isLocked()) {
				this.renderer.l1(newMin);
				this.renderer.k1(newMax);
			}
			this.renderer.d1(panLimits);
			this.renderer.w1(zoomLimits);
		}
		return shift;
	}

	public MainChartTrading getTradingChart() {
		return this.tradingChart;
	}

	public void buildTitle(SpannableStringBuilder builder, double price, long time) {
		// Builds the main title in this order: name, a bracket, timescale, range, price, each
		// overlay's last close in its own color, an interval suffix and the time. The bracket
		// holds the attribute 23 text, the account provider's name, or the field label. Example
		// with no attribute and no account: "NAME (Last - BASE)". preferFullName swaps which of
		// base symbol and name comes first.
		InstrumentKey selection = this.getWorkspaceConfig().getTradingAccountKey();
		String suffix = null;
		String accountName;
		if (selection != null) {
			ChartParameterProvider provider = this.app.getUserProfile();
			// The account is looked up once and cached in tradingAccount for later titles.
			if (this.tradingAccount == null) {
				this.tradingAccount = provider.findAccount(this.getWorkspaceConfig().getTradingAccountKey().getProviderId(),
						this.getWorkspaceConfig().getTradingAccountKey().getUsername());
			}
			accountName = this.tradingAccount.getProvider().getDisplayName().toUpperCase();
		} else {
			accountName = null;
		}
		String fullName = this.getWorkspaceConfig().getBaseSymbol();
		String name = this.getWorkspaceConfig().getName();
		builder.append(this.preferFullName ? fullName : name);
		if (this.getWorkspaceConfig().getAttributes().get((short) 23) != null) {
			builder.append(new StringBuilder().append("(")
					.append((String) this.getWorkspaceConfig().getAttributes().get(Short.valueOf((short) 23)))
					.append(" - ").append(this.preferFullName ? name : fullName).append(")").toString());
			builder.append(" (" + this.fieldLabel + ")");
		} else if (accountName != null) {
			builder.append(new StringBuilder().append("(").append(accountName).append(" - ")
					.append(this.preferFullName ? name : fullName).append(")").toString());
			builder.append(" (" + this.fieldLabel + ")");
		} else {
			builder.append(new StringBuilder().append(" (").append(this.fieldLabel).append(" - ")
					.append(this.preferFullName ? name : fullName).append(")").toString());
		}
		ChartSeriesBase mainSeries = this.getController().getChartManager();
		if (mainSeries.getChartData().getChartType() == NDChartType.HEIKIN_ASHI) {
			builder.append(" (HA) ");
		}
		// The shared per-thread format is switched to each instrument's decimals for the price and
		// the overlays, and its earlier digit settings are restored after the loop.
		ThreadLocal format = TradingChartView.numberFormat;
		int minimumFractionDigits = ((NumberFormat) format.get()).getMinimumFractionDigits();
		int maximumFractionDigits = ((NumberFormat) format.get()).getMaximumFractionDigits();
		// ensureDecimals runs first, so an instrument with unknown (negative) decimals gets a
		// count chosen from this price before the count is read.
		this.ensureDecimals(mainSeries, price);
		((NumberFormat) format.get()).setMinimumFractionDigits(mainSeries.getInstrument().getDecimals());
		((NumberFormat) format.get()).setMaximumFractionDigits(mainSeries.getInstrument().getDecimals());
		int currentRange = this.rangeIndex;
		int i = 0;
		// A negative rangeIndex is stored as 0 before the range label is looked up.
		if (currentRange < 0) {
			this.rangeIndex = 0;
		}
		builder.append(",  ").append(TimescaleFormatter.formatTimescale(this.getTimeScale())).append(" - ")
				.append(TimescaleFormatter.formatRange(this.rangeIndex.intValue())).append(", ")
				.append(((NumberFormat) format.get()).format(price)).append(" ");
		List panelSeries = this.getController().getSeriesForIndex(0);
		for (; i < panelSeries.size(); i++) {
			ChartSeriesBase series = (ChartSeriesBase) panelSeries.get(i);
			String label = series.getChartName();
			PriceSeries prices = series.getTimeScaleData();
			int size = prices.size();
			// A series with no bars adds nothing; otherwise its last close is formatted with that
			// series' own decimals.
			if (size > 0) {
				double[] closes = prices.getSeries(104);
				size--;
				double lastClose = closes[size];
				this.ensureDecimals(series, lastClose);
				ThreadLocal seriesFormat = TradingChartView.numberFormat;
				((NumberFormat) seriesFormat.get()).setMinimumFractionDigits(series.getInstrument().getDecimals());
				((NumberFormat) seriesFormat.get()).setMaximumFractionDigits(series.getInstrument().getDecimals());
				SpannableStringBuilder entry = new SpannableStringBuilder();
				entry.append(label + " " + ((NumberFormat) seriesFormat.get()).format(lastClose) + " ");
				int color = series.getChartData().getRenderer().getFirstSeriesId();
				Object span = this.spanCache.get(color);
				if (span == null) {
					span = new ForegroundColorSpan(color);
					this.spanCache.put(color, span);
				}
				// The span starts one character after start, so the leading comma keeps the
				// default color.
				int start = builder.length();
				builder.append(", " + entry);
				builder.setSpan(span, start + 1, builder.length(), 33);
			}
		}
		ThreadLocal restoreFormat = TradingChartView.numberFormat;
		((NumberFormat) restoreFormat.get()).setMinimumFractionDigits(minimumFractionDigits);
		((NumberFormat) restoreFormat.get()).setMaximumFractionDigits(maximumFractionDigits);
		// The suffix is the canvas view's label for the price series period, or empty text when
		// that period has none.
		if (this.legend.getCanvasView() != null) {
			suffix = this.legend.getCanvasView().getIntervalLabels()
					.get(this.getPriceSeries().getPeriod(), "");
		}
		if (suffix != null) {
			builder.append(suffix);
		}
		Time stamp = new Time();
		stamp.set(time);
		builder.append("- " + stamp.format("%b/%d/%y %H:%M:%S"));
	}

	public ChartTradingController getTradingController() {
		return this.tradingController;
	}

	public final float addOhlcRows(TextPaint paint, float maxLabelWidth, float maxValueWidth, double volume,
			ArrayList labelWidths, ArrayList valueWidths, ArrayList rows, double[] values) {
		// Appends open, high, low and close rows, in that order, to the three parallel lists, each
		// with its label and measured widths; a null formatted value gives an empty value string.
		// values must hold at least four entries, as getOhlcValues returns. Only the width of the
		// close value is returned.
		double open = values[0];
		double high = values[1];
		double low = values[2];
		double close = values[3];
		String openLabel = this.openLabel;
		labelWidths.add(Float.valueOf(paint.measureText(openLabel)));
		String openFormatted = this.formatValue(open);
		String closeText = "";
		String openText;
		if (openFormatted == null) {
			openText = "";
		} else {
			openText = openFormatted + " ";
		}
		valueWidths.add(Float.valueOf(paint.measureText(openText)));
		rows.add(new String[]{openLabel, openText});
		String highLabel = this.highLabel;
		float highLabelWidth = paint.measureText(highLabel);
		labelWidths.add(Float.valueOf(highLabelWidth));
		Math.max(maxLabelWidth, highLabelWidth);
		String highFormatted = this.formatValue(high);
		String highText;
		if (highFormatted == null) {
			highText = "";
		} else {
			highText = highFormatted + " ";
		}
		valueWidths.add(Float.valueOf(paint.measureText(highText)));
		rows.add(new String[]{highLabel, highText});
		String lowLabel = this.lowLabel;
		labelWidths.add(Float.valueOf(paint.measureText(lowLabel)));
		String lowFormatted = this.formatValue(low);
		String lowText;
		if (lowFormatted == null) {
			lowText = "";
		} else {
			lowText = lowFormatted + " ";
		}
		valueWidths.add(Float.valueOf(paint.measureText(lowText)));
		rows.add(new String[]{lowLabel, lowText});
		String closeLabel = this.closeLabel;
		labelWidths.add(Float.valueOf(paint.measureText(closeLabel)));
		String closeFormatted = this.formatValue(close);
		if (closeFormatted != null) {
			closeText = closeFormatted + " ";
		}
		float closeWidth = paint.measureText(closeText);
		valueWidths.add(Float.valueOf(closeWidth));
		rows.add(new String[]{closeLabel, closeText});
		return closeWidth;
	}

	public AppServices getApp() {
		return this.app;
	}

	public double[] checkRange(double start, double end) {
		// The state is marked as extending when both ends of the new window lie right of the
		// current ones. Overlays are then asked to catch up, and null replaces the window when
		// start is close enough to the left edge for more history to be requested.
		if (this.getChartState() != null) {
			this.getChartState().setExtendRange(start > this.renderer.u0() && end > this.renderer.t0());
		}
		this.requestOverlayPoints();
		if (this.requestMoreIfNeeded(start)) {
			return null;
		}
		return new double[]{start, end};
	}

	public int getVisibleBarCount() {
		// t0() - u0() truncated to an int; e.g. 10.0 to 59.5 gives 49.
		return (int) (this.renderer.t0() - this.renderer.u0());
	}

	public final void ensureDecimals(ChartSeriesBase series, double value) {
		// Applies only when the instrument's decimals are unknown (negative) and the value is a
		// number. By |value|: below 1 gives 8, below 15 gives 5, below 100 gives 4, below 1500
		// gives 3, and anything else gives 2. Example: 0.75 gets 8 and 1234.5 gets 3. The choice
		// is stored, so later values do not change it.
		if (series.getInstrument().getDecimals() < 0 && !Double.isNaN(value)) {
			double abs = Math.abs(value);
			int decimals = abs < 1.0 ? 8 : abs < 15.0 ? 5 : abs < 100.0 ? 4 : abs < 1500.0 ? 3 : 2;
			series.getInstrument().setDecimals(decimals);
		}
	}

	public void reloadWithVisibleBars() {
		if (this.getChartState() != null) {
			// The pending count is the number of values in column 100 of the left range, so the
			// reload asks for that many bars; auto range is switched off after the reload starts.
			this.getChartState().setPendingCount(
					this.getChartState().getLeftRange().getData().getValues((short) 100).length);
			this.reload();
			this.getChartState().setAutoRange(false);
		}
	}

	/**
	 * onFinish (which stores the visible window) runs first so the visible count used here is current. An unlimited overlay
	 * gets the visible count; others get at most the default bar count. Any exception ends the
	 * loop for the remaining overlays and is only logged.
	 */
	public final void closeOverlayCustomRanges() {
		try {
			List overlays = this.controller.getSeriesCopy();
			if (overlays.size() == 0) {
				return;
			}
			this.onFinish();
			for (ChartSeriesBase overlay : (List<ChartSeriesBase>) overlays) {
				String symbol = overlay.getInstrument().getSymbol();
				ChartSeriesState state = this.chartState.findByInstrument(symbol);
				// An overlay qualifies only when its state exists, is flagged and inactive, and is
				// at a step other than 1.
				if (state != null && state.isFlagged() && !state.isActive() && state.getStep() != 1) {
					if (!state.isUnlimited()) {
						state.setPendingCount(Math.min(this.chartState.getDepth(),
								ChartStateRegistry.getInstance().getInterval()));
					} else {
						state.setPendingCount(this.chartState.getDepth());
					}
					this.reloadOverlay(overlay, state);
				}
			}
		} catch (Exception e) {
			Log.e("______________chart:", "checkShouldCloseOverlaysCustomRangeInterest ex: " + e.getMessage());
		}
	}

	public long jumpToTime(long time, int span) {
		// The series times are sorted and de-duplicated, and the nearest one is found. Ties go to
		// the later position, since <= keeps updating. The window runs from nearest - span (or 0)
		// to nearest + span, capped at the list size. Example: nearest 40 and span 50 give the
		// window 0 to 90. The crosshair is placed on that bar, and that bar's time is returned.
		XYMultipleSeriesRenderer renderer = this.getLegend().getRenderer().getRenderer();
		double[] times = this.getPriceSeries().getValues();
		Set sortedTimes = new TreeSet<>();
		int start = 0;
		for (int i = 0; i < times.length; i++) {
			sortedTimes.add(times[i]);
		}
		ArrayList list = new ArrayList<>(sortedTimes);
		double bestDistance = Double.MAX_VALUE;
		int nearest = 0;
		for (int i = 0; i < list.size(); i++) {
			double distance = Math.abs(((Double) list.get(i)).doubleValue() - time);
			if (distance <= bestDistance) {
				nearest = i;
				bestDistance = distance;
			}
		}
		int first = nearest - span;
		if (first >= 0) {
			start = first;
		}
		int end = nearest + span;
		if (end > list.size()) {
			end = list.size();
		}
		double value = 0.0;
		if (bestDistance != 0.0) {
			// Shown only when no bar matches exactly. It is posted to the main looper so the toast
			// runs on the UI thread whatever thread calls this.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TradingChartView.this.getContext(), TradingChartView.this.getContext()
							.getResources().getString(StringIds.nearestTimeNotice), Toast.LENGTH_SHORT).show();
				}
			});
		}
		renderer.l1(start);
		renderer.k1(end);
		CrosshairPoint crosshair = this.getRenderer().w0;
		crosshair.isEnabled = true;
		// The crosshair y comes from the column that its type names, or from the times when that
		// column is missing or too short.
		double[] column = this.getPriceSeries().getSeries(this.getRenderer().w0.type);
		if (column != null && column.length > nearest) {
			value = column[nearest];
		} else if (this.getPriceSeries().getValues().length != 0) {
			value = this.getPriceSeries().getValues()[nearest];
		}
		crosshair.o(nearest, value, 0);
		this.getLegend().invalidate();
		return (long) times[nearest];
	}

	@Override
	public void fitRanges() {
		super.fitRanges();
		// The trading analysis range follows only when the renderer reports P0(0) as true.
		if (!this.renderer.P0(0)) {
			return;
		}
		this.getTradingAnalysisRenderer().updateChartRange();
	}

	public final void applyPendingJump() {
		// Runs a jump that chartState has queued, once: the flag is cleared after the jump.
		if (this.getChartState().isJumpPending()) {
			this.jumpToTime(this.getChartState().getSelectedTime(), this.getChartState().getJumpSpan());
			this.getChartState().setJumpPending(false);
		}
	}

	public void scrollToEnd(boolean onlyIfBehind) {
		// Moves the window so that the last bar plus padding sits at its right edge. With
		// onlyIfBehind, a window already there or further right stays put.
		double zero = 0.0;
		double[] panLimits = this.renderer.i0();
		// With no limits yet, they are built from the bar count as in updateVisibleRange; an empty
		// series returns without any change.
		if (panLimits == null) {
			int count = this.getPriceSeries().size();
			if (count <= 0) {
				return;
			}
			panLimits = new double[]{Math.min(0, count - ChartStateRegistry.getInstance().getThreshold()), count - 1, 0.0,
					0.0};
			this.renderer.d1(panLimits);
		}
		double xMin = this.renderer.u0();
		double xMax = this.renderer.t0();
		// For a flagged, inactive state at a step other than 1, the chart reloads instead of
		// scrolling and asks for as many bars as are visible now.
		if (this.getChartState() != null && this.getChartState().isFlagged()
				&& !this.getChartState().isActive() && this.getChartState().getStep() != 1) {
			this.getChartState().setPendingCount(this.getVisibleBarCount());
			this.reload();
			return;
		}
		// Overlay custom ranges are closed before the window moves.
		this.closeOverlayCustomRanges();
		double padding = this.renderer.u0 == 0.0 ? 0.0
				: this.renderer.j0() / this.renderer.u0 + this.renderer.c0;
		// An empty or inverted window is first reset to run from 0 to the upper limit.
		if (xMax <= xMin) {
			xMax = panLimits[1];
			this.renderer.l1(0.0);
			this.renderer.k1(xMax);
			xMin = 0.0;
		}
		// Example: upper limit 299, padding 2 and window 200 to 250 give shift 51, so the window
		// becomes 251 to 301. A negative new start is clamped to 0, while the end keeps the full
		// shift.
		int shift = (int) (panLimits[1] + padding - xMax);
		if (onlyIfBehind && shift <= 0) {
			return;
		}
		double delta = shift;
		double newMin = xMin + delta;
		double newMax = xMax + delta;
		double clampedMin = !(newMin < 0.0) ? newMin : zero;
		this.renderer.l1(clampedMin);
		this.renderer.k1(newMax);
		this.repaint();
	}

	public final void applyStudyReload() {
		// With a queued study reload, the registry is cleared when a request is pending and
		// reloaded otherwise. With no queued reload, a pending request alone causes a clear.
		boolean pending = this.getChartState().isStudyReloadPending();
		boolean clear = true;
		if (pending) {
			this.getChartState().setStudyReloadPending(false);
			this.refreshStudies(this.registry.getPendingRequest() == null ? false : clear);
		} else if (this.registry.getPendingRequest() != null) {
			this.refreshStudies(true);
		}
	}

	public boolean hasTimestamp(int value) {
		// The int value widens to long for the comparison; a null timestamps array gives false.
		long[] values = this.timestamps;
		if (values != null) {
			int length = values.length;
			for (int i = 0; i < length; i++) {
				if (value == values[i]) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void drawChart(Canvas canvas, int x, int y, int width, int height, Paint paint, TextPaint textPaint) {
		// Before data is loaded, only the background and a centered empty-chart message at 24 dp
		// are drawn. The text paint's size, color and anti-aliasing are put back afterwards,
		// because the caller reuses that paint.
		if (!this.dataLoaded) {
			String message = AppGlobals.resources.getString(StringIds.emptyChart);
			float textSize = textPaint.getTextSize();
			int color = textPaint.getColor();
			boolean antiAlias = textPaint.isAntiAlias();
			XYMultipleSeriesRenderer chartRenderer = this.getRenderer();
			textPaint.setTextSize(AppGlobals.resources.getDisplayMetrics().density * 24.0F);
			textPaint.setColor(chartRenderer.g());
			textPaint.setAntiAlias(true);
			this.drawBackground(this.renderer, canvas, x, y, width, height, paint, false, 0);
			canvas.drawText(message, width / 2 - textPaint.measureText(message) / 2.0F, height / 2, textPaint);
			textPaint.setTextSize(textSize);
			textPaint.setColor(color);
			textPaint.setAntiAlias(antiAlias);
			return;
		}
		// Plot edges: margins[0] to [3] feed top, left, bottom and right, and the legend height is
		// taken off the bottom when x() is true.
		int[] margins = this.renderer.k();
		int top = y + margins[0];
		int left = x + margins[1];
		int right = x + width;
		int innerRight = right - margins[3];
		int legendHeight = this.renderer.x() ? this.renderer.i() : 0;
		int bottom = y + height - margins[2] - legendHeight;
		super.drawChart(canvas, x, y, width, height, paint, textPaint);
		// Trading arrows, the crosshair box, the next button and the no-data message are drawn
		// over the base chart, in that order.
		MainChartTrading trading = this.tradingChart;
		if (trading != null) {
			trading.drawArrows(canvas, paint, this.renderer, 0);
		}
		// The crosshair box is drawn only while the crosshair is enabled, its d() is not negative
		// and there are bars; its x is clamped first.
		if (this.renderer.w0.isEnabled && this.renderer.w0.d() >= 0.0
				&& this.getPriceSeries().size() > 0) {
			this.clampCrosshair();
			this.drawCrosshairInfo(canvas, paint, textPaint, this.renderer.w0.panelID, left, innerRight, top,
					bottom, this.renderer.v0);
		}
		this.drawNextButton(canvas, paint, bottom, top, x, right);
		// When a data cache exists for the instrument but there is at most one bar, the background
		// is painted over the chart.
		if (this.app.getDataCache(this.getWorkspaceConfig()) != null && this.getPriceSeries().size() <= 1) {
			this.drawBackground(this.renderer, canvas, x, y, width, height, paint, false, 0);
		}
		this.drawNoDataMessage(canvas, paint, textPaint);
	}

	public final boolean requestMoreIfNeeded(double start) {
		// A locked state never asks for more. Otherwise, when start lies within the first quarter
		// of the visible count, half a window more is requested. Example: with 80 visible bars,
		// start 19 requests 40 and start 20 requests nothing.
		ChartSeriesState state = this.chartState;
		if (state != null && state.isLocked()) {
			return false;
		}
		if ((int) start < this.getVisibleBarCount() / 4) {
			this.getController().extendOrRefill(this.getVisibleBarCount() / 2);
			return true;
		}
		return false;
	}

	public boolean isCustomRangeReady() {
		// Ready only while the state is flagged and has both a left and a right range.
		ChartSeriesState state = this.getChartState();
		return state != null && state.isFlagged() && state.getLeftRange() != null
				&& state.getRightRange() != null;
	}

	public final void requestOverlayPoints() {
		try {
			List overlays = this.controller.getSeriesCopy();
			if (overlays.size() == 0) {
				return;
			}
			// onFinish runs first, so the stored window and the visible count are current. Each
			// overlay whose state exists and is flagged or unlocked is asked for half the visible
			// count. An exception ends the loop and is only logged.
			this.onFinish();
			for (ChartSeriesBase overlay : (List<ChartSeriesBase>) overlays) {
				String symbol = overlay.getInstrument().getSymbol();
				ChartSeriesState state = this.chartState.findByInstrument(symbol);
				if (state != null && (state.isFlagged() || !state.isLocked())) {
					this.getController().refreshSeriesWindow(overlay, this.getVisibleBarCount() / 2);
				}
			}
		} catch (Exception e) {
			Log.e("______________chart:", "checkShouldRequestOverlayPoints ex: " + e.getMessage());
		}
	}

	public boolean isOnCenterButton(float x, float y, float width, float height) {
		ChartSeriesState state = this.getChartState();
		boolean hit = false;
		// Checked only when the state is done and the bitmap is cached. The hit box is centered on
		// the area and reaches bitmapWidth to each side horizontally and bitmapHeight up and down.
		if (state != null && this.getChartState().isDone()) {
			Bitmap bitmap = this.nextButtonBitmap;
			if (bitmap != null) {
				int bitmapHeight = bitmap.getHeight();
				int bitmapWidth = this.nextButtonBitmap.getWidth();
				float centerX = width / 2.0F;
				float halfWidth = bitmapWidth;
				if (x >= centerX - halfWidth && x <= centerX + halfWidth) {
					float centerY = height / 2.0F;
					float halfHeight = bitmapHeight;
					if (y >= centerY - halfHeight && y <= centerY + halfHeight) {
						hit = true;
					}
				}
			}
		}
		return hit;
	}

	@Override
	public float[] drawPointMarker(Canvas canvas, Paint paint, TextPaint textPaint, int panel, int left, int right,
			int top, int bottom, float offset, Point point) {
		// No marker is drawn while a measure tool is selected; the null return tells
		// drawCrosshairInfo to skip its box.
		if (this.getLineSelector().getSelectedLine() != null
				&& this.getLineSelector().getSelectedLine() instanceof LineMeasureTool) {
			return null;
		}
		XYMultipleSeriesRenderer renderer = this.renderer;
		int scale = renderer.l0(panel);
		// A panel without a scale (-1) falls back to panel 0 and scale 0.
		if (scale == -1) {
			panel = 0;
			scale = 0;
		}
		paint.setStrokeWidth(0.0F);
		textPaint.setStrokeWidth(0.0F);
		Paint.Align align = Paint.Align.LEFT;
		textPaint.setTextAlign(align);
		int index = (int) point.mX;
		double value = point.mY;
		Rect clipBounds = canvas.getClipBounds();
		new Region(clipBounds);
		// The lines are clipped to the plot's left, right and bottom, keeping the top of the
		// canvas clip.
		Rect clip = new Rect(clipBounds);
		clip.left = left;
		clip.right = right;
		clip.bottom = bottom;
		// Half and a third of the renderer's h() text size set the label box heights and
		// baselines.
		float halfText = renderer.h() / 2.0F;
		float thirdText = renderer.h() / 3.0F;
		Paint.Align axisAlign = renderer.A0(panel);
		String valueText = this.formatValue(value);
		Time time = new Time();
		long timestamp = (long) this.getPriceSeries().valueAt(index);
		time.set(timestamp);
		String timeText = time.format("%b/%d/%y %H:%M:%S");
		// The crosshair time is also handed to the canvas view.
		this.getLegend().getCanvasView().setCrosshairTime(timestamp);
		int timeWidth = (int) textPaint.measureText(timeText);
		int axisWidth = renderer.k()[3];
		float[] screen = renderer.y1(new double[]{index, value}, scale, panel);
		// offset shifts the marker sideways; the horizontal line also runs offset past the right
		// edge.
		float crossX = screen[0] + offset;
		float crossY = screen[1];
		int background = Color.parseColor("#DD232323");
		canvas.save();
		canvas.clipRect(clip);
		paint.setStyle(Paint.Style.STROKE);
		PathEffect pathEffect = paint.getPathEffect();
		// White or black, picked to contrast with the theme.
		if (AppGlobals.getConfig().isDark()) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}
		paint.setPathEffect(renderer.Z());
		float leftEdge = left;
		float rightEdge = right;
		canvas.drawLine(leftEdge, crossY, rightEdge + offset, crossY, paint);
		// The circle's diameter is the renderer's x0 value.
		canvas.drawCircle(crossX, crossY, (int) renderer.x0 / 2, paint);
		float bottomEdge = bottom;
		float labelTop = bottomEdge + halfText;
		canvas.drawLine(crossX, labelTop, crossX, top, paint);
		canvas.restore();
		paint.setPathEffect(pathEffect);
		paint.setColor(background);
		paint.setStyle(Paint.Style.FILL);
		// The value box goes on the side where the y-axis labels are aligned: left of the plot for
		// LEFT, right of it otherwise. It is axisWidth wide and one text height tall.
		if (axisAlign == align) {
			canvas.drawRect(left - axisWidth, crossY + halfText, leftEdge, crossY - halfText, paint);
		} else {
			canvas.drawRect(1 + right, crossY + halfText, right + axisWidth, crossY - halfText, paint);
		}
		float halfWidth = timeWidth / 2;
		float labelLeft = crossX - halfWidth;
		float labelRight = halfWidth + crossX;
		// The time label is centered on the crosshair, starts at it when the plot's left edge
		// exceeds its left side, and ends at it when it would pass the right edge. crossX is
		// reused as the box's right side.
		if (leftEdge > labelLeft) {
			labelRight = timeWidth + crossX;
			labelLeft = crossX;
		}
		if (rightEdge < labelRight) {
			labelLeft = crossX - timeWidth;
		} else {
			crossX = labelRight;
		}
		canvas.drawRect(labelLeft, labelTop, crossX, bottomEdge + 3.0F * thirdText + halfText, paint);
		paint.setColor(-1);
		if (axisAlign == align) {
			canvas.drawText(valueText, left, crossY + thirdText, paint);
		} else {
			canvas.drawText(valueText, right, crossY + thirdText, paint);
		}
		canvas.drawText(timeText, labelLeft, bottomEdge + thirdText * 4.0F, paint);
		return screen;
	}

	public final void resetCustomRanges() {
		// Only an active flagged state gets its renderer value back; children are just
		// deactivated.
		if (this.chartState.isFlagged() && this.chartState.isActive()) {
			this.renderer.e1(this.initialScale);
			this.chartState.setActive(false);
		}
		for (ChartSeriesState child : this.chartState.getChildren()) {
			if (child.isFlagged() && child.isActive()) {
				child.setActive(false);
			}
		}
	}

	public boolean isAlternateFeed() {
		return this.alternateFeed;
	}

	@Override
	public void drawLineSegment(Canvas canvas, Paint paint, TextPaint textPaint, Line line, int index, float[] from,
			float[] to, int panel, int scale, int left, int right, int top, int bottom, float offset) {
		double crosshairX;
		// crosshairX is the crosshair's screen x, or NaN when the crosshair is off; NaN turns off
		// the crosshair rows below.
		if (this.renderer.w0.isEnabled) {
			XYMultipleSeriesRenderer renderer = this.renderer;
			crosshairX = renderer.y1(new double[]{renderer.w0.mX, 0.0}, scale, panel)[0];
		} else {
			crosshairX = Double.NaN;
		}
		int textSize = (int) this.renderer.h();
		// Lines for which l() is true are drawn three times thicker while editing is on.
		if (line.l() && this.annotations.isEditing()) {
			paint.setStrokeWidth(AppGlobals.density * 3.0F);
			textPaint.setStrokeWidth(AppGlobals.scaledDensity * 3.0F);
		} else {
			paint.setStrokeWidth(AppGlobals.density);
			textPaint.setStrokeWidth(AppGlobals.scaledDensity);
		}
		textPaint.setTextSize(textSize);
		float lineStartX = from[0];
		// For a generic line, the segment spans the panel, and e0 gives its y at the right and
		// left edges. A vertical line (same x, different y) is instead drawn from bottom to top at
		// its own x.
		float lineEndY = this.renderer.e0(from, to, right);
		float lineStartY = this.renderer.e0(from, to, left);
		float leftX = left;
		float rightX = right;
		Point start = line.x0;
		double startX = start.mX;
		Point end = line.x1;
		float lineEndX;
		if (startX == end.mX && start.mY != end.mY) {
			// Vertical line spans the whole panel height.
			lineEndY = top;
			lineStartY = bottom;
			lineEndX = lineStartX;
		} else {
			lineEndX = rightX;
			lineStartX = leftX;
		}
		StringBuilder builder = new StringBuilder();
		// Each special line type is drawn by its own renderer, which adds its own crosshair rows;
		// these types return here and skip the generic label.
		if (line instanceof LineTradingAnalysis) {
			this.analysisPanel.drawPivotLevels(canvas, paint, textPaint, (LineTradingAnalysis) line, index, from, to, panel,
					scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		if (line instanceof LineAnnotation) {
			this.annotationRenderer.drawAnnotationPreservingPaint(canvas, paint, textPaint, (LineAnnotation) line, index, from, to, panel,
					scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		if (line instanceof LineShapeRectangle) {
			this.shapeRenderer.drawRectangle(canvas, paint, textPaint, (LineShapeRectangle) line, index, from, to,
					panel, scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		if (line instanceof LineShapeEllipse) {
			this.shapeRenderer.drawEllipse(canvas, paint, textPaint, (LineShapeEllipse) line, index, from, to, panel,
					scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		if (line instanceof LineShapeTriangle) {
			this.shapeRenderer.drawTriangle(canvas, paint, textPaint, (LineShapeTriangle) line, index, from, to,
					panel, scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		if (line instanceof LineShapeArrow) {
			this.shapeRenderer.drawArrow(canvas, paint, textPaint, (LineShapeArrow) line, index, from, to, panel,
					scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		if (line instanceof LineMeasureTool) {
			this.measureRenderer.drawMeasurement(canvas, paint, textPaint, (LineMeasureTool) line, index, from, to, panel,
					scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
			return;
		}
		PathEffect pathEffect = paint.getPathEffect();
		boolean fibonacci = line instanceof LineFibonacci;
		String tradingLabel = null;
		boolean visible;
		// Fibonacci and trading lines draw themselves and report whether the generic part below
		// still runs; trading lines also supply their own label.
		if (fibonacci) {
			LineFibonacci fibonacciLine = (LineFibonacci) line;
			visible = this.getSeriesIndex().drawFibonacci(canvas, paint, textPaint, fibonacciLine, index, from, to,
					panel, scale, left, right, top, bottom, offset, this.crosshairLabels, crosshairX);
		} else if (line instanceof LineTradingPosition) {
			LineTradingPosition position = (LineTradingPosition) line;
			visible = this.tradingChart.drawPositionLine(canvas, paint, textPaint, position, index, from, to, panel, scale, left,
					right, top, bottom, offset, this.crosshairLabels, crosshairX, this.renderer);
			tradingLabel = this.tradingChart.formatPositionLabel(position, line.x0.mY);
		} else if (line instanceof LineTradingOrder) {
			LineTradingOrder order = (LineTradingOrder) line;
			visible = this.tradingChart.drawOrderLine(canvas, paint, textPaint, order, index, from, to, panel, scale, left,
					right, top, bottom, offset, this.crosshairLabels, crosshairX, this.renderer);
			tradingLabel = this.tradingChart.formatOrderLabel(order, line.x0.mY);
		} else {
			visible = true;
		}
		if (visible) {
			paint.setColor(line.E());
			if (line instanceof SeriesLine) {
				// A SeriesLine whose J() is not -1 is skipped entirely, label included, when the
				// chart's timescale is above J(); otherwise the alert line renderer draws it.
				if (line.J() != -1 && this.getTimeScale() > line.J()) {
					return;
				}
				this.seriesLineRenderer.drawAlertLine(canvas, paint, line, from, to, panel, scale, left, right, top, bottom,
						offset, this.renderer);
			} else {
				canvas.drawLine(lineStartX + offset, lineStartY, lineEndX + offset, lineEndY, paint);
			}
			// When the crosshair x lies strictly between the segment's x ends, a row " L<index>"
			// is added for the crosshair box, holding the line's value at that x.
			if (!Double.isNaN(crosshairX) && (lineStartX < crosshairX && lineEndX > crosshairX)) {
				int length = builder.length();
				String[] row = new String[2];
				builder.delete(0, length);
				ArrayList labels = this.crosshairLabels;
				row[0] = builder.append(" L").append(index).toString();
				XYMultipleSeriesRenderer renderer = this.renderer;
				row[1] = this.formatValue(renderer.x1(0.0F, renderer.e0(from, to, (float) crosshairX), scale, panel)[1])
						+ " ";
				labels.add(row);
			}
			String label = tradingLabel == null ? this.getLineLabel(line, index, line.x0.mY) : tradingLabel;
			textPaint.setColor(line.E());
			float topEdge = top;
			// The label goes at the left edge if the left end is inside the panel, else at the
			// right edge if the right end is. Otherwise it goes on the bottom edge where d0 places
			// it, unless both ends are above the top or both are below the bottom.
			if (topEdge < lineStartY && lineStartY < bottom) {
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, leftX, lineStartY - AppGlobals.density * 4.0F, textPaint);
			} else if (topEdge < lineEndY && lineEndY < bottom) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, rightX, lineEndY - AppGlobals.density * 4.0F, textPaint);
			} else if (!(lineStartY < topEdge) || !(lineEndY < topEdge)) {
				float bottomEdge = bottom;
				if (!(lineStartY > bottomEdge) || !(lineEndY > bottomEdge)) {
					textPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(label, this.renderer.d0(from, to, bottomEdge), bottomEdge, textPaint);
				}
			}
		}
		// The caller's path effect is put back, whichever branch ran.
		paint.setPathEffect(pathEffect);
	}

	public void reload() {
		// resetState replaces chartState before the refresh, and the canvas shows reloading; a
		// failed refresh is only printed.
		this.resetState();
		this.getLegend().getCanvasView().setReloading(true);
		try {
			this.getController().refreshData();
		} catch (MarketDataException e) {
			e.printStackTrace();
		}
	}

	public boolean hasVolume() {
		return this.getController().getActiveMarker() != null;
	}

	@Override
	public void drawSeriesLines(Canvas canvas, Paint paint, TextPaint textPaint, int panel, int left, int top, int right,
			int bottom, float offset) {
		// Cleared before the lines draw, so the crosshair box lists only rows from this pass.
		this.crosshairLabels.clear();
		super.drawSeriesLines(canvas, paint, textPaint, panel, left, top, right, bottom, offset);
		// The stroke widths and alignment that line drawing changed are reset for whatever draws
		// next.
		paint.setStrokeWidth(0.0F);
		textPaint.setStrokeWidth(0.0F);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	public void reloadOverlay(ChartSeriesBase overlay, ChartSeriesState state) {
		// The state is marked for reload before its series is reset.
		state.setNeedsReload(true);
		try {
			this.getController().resetSeries(overlay);
		} catch (MarketDataException e) {
			e.printStackTrace();
		}
	}

	public final void refreshLevels() {
		// Line tools are disabled first; updatePanels enables them again unless it asks for more
		// bars.
		this.seriesLineRenderer.scheduleRefresh();
		this.annotations.setEnabled(false);
		this.updatePanels();
	}

	public boolean drawCrosshairInfo(Canvas canvas, Paint paint, TextPaint textPaint, int panel, int left, int right,
			int top, int bottom, float offset) {
		// Draws the crosshair marker, then a box listing: a title row; OHLC (and volume) at the
		// crosshair bar; each overlay's name and OHLC; each study's values; and the line rows
		// gathered this frame. Returns false, with no box, when no marker was drawn.
		textPaint.setColor(AppGlobals.getConfig().getTextColor());
		textPaint.setTextSize(this.renderer.b0());
		float halfLine = this.renderer.b0() / 2.0F;
		int index = (int) this.renderer.w0.d();
		double[] values = this.getOhlcValues(this.getPriceSeries(), index, true);
		double open = values[0];
		double high = values[1];
		double low = values[2];
		double close = values[3];
		double volume = values[4];
		// The crosshair snaps to the column its type refers to.
		switch (this.renderer.w0.type) {
			case 101:
				this.renderer.w0.mY = open;
				panel = 0;
				break;
			case 102:
				this.renderer.w0.mY = high;
				panel = 0;
				break;
			case 103:
				this.renderer.w0.mY = low;
				panel = 0;
				break;
			case 104:
				this.renderer.w0.mY = close;
				panel = 0;
				break;
			default:
				break;
		}
		double crossValue = this.renderer.w0.mY;
		float[] screen = this.drawPointMarker(canvas, paint, textPaint, panel, left, right, top, bottom, offset,
				new Point(index, crossValue));
		if (screen == null) {
			return false;
		}
		float screenX = screen[0];
		float screenY = screen[1];
		ArrayList rows = new ArrayList<>();
		ArrayList labelWidths = new ArrayList<>();
		ArrayList valueWidths = new ArrayList<>();
		String[] pair = new String[2];
		((NumberFormat) numberFormat.get()).getMinimumFractionDigits();
		// Title row: the instrument name with the field label, and a single space as its value.
		float titleWidth = textPaint.measureText(this.quote.getBasicQuote().getName() + "(" + this.fieldLabel + ")");
		labelWidths.add(Float.valueOf(titleWidth));
		float maxLabelWidth = Math.max(0.0F, titleWidth);
		float maxValueWidth = textPaint.measureText(" ");
		valueWidths.add(Float.valueOf(maxValueWidth));
		rows.add(new String[]{this.quote.getBasicQuote().getName() + "(" + this.fieldLabel + ")", " "});
		String widestValue;
		if (0.0F <= maxValueWidth) {
			widestValue = " ";
		} else {
			maxValueWidth = 0.0F;
			widestValue = "";
		}
		float closeWidth = this.addOhlcRows(textPaint, maxLabelWidth, maxValueWidth, 0.0, labelWidths, valueWidths,
				rows, values);
		if (maxValueWidth <= closeWidth) {
			maxValueWidth = closeWidth;
			widestValue = " ";
		}
		// rowCount sets the box height: 5 (title and OHLC), or 6 with volume, plus 5 per overlay
		// and 1 per study or line row.
		int rowCount;
		if (this.hasVolume()) {
			String label = this.volumeLabel;
			labelWidths.add(Float.valueOf(textPaint.measureText(label)));
			String formatted = this.formatValue(volume);
			if (formatted == null) {
				widestValue = "";
			} else {
				widestValue = formatted + " ";
			}
			float volumeWidth = textPaint.measureText(widestValue);
			valueWidths.add(Float.valueOf(volumeWidth));
			rows.add(new String[]{label, widestValue});
			if (maxValueWidth <= volumeWidth) {
				maxValueWidth = volumeWidth;
			} else {
				widestValue = label;
			}
			rowCount = 6;
		} else {
			rowCount = 5;
			volume = 0.0;
		}
		List panelSeries = this.getController().getSeriesForIndex(0);
		int seriesPosition = 0;
		while (seriesPosition < panelSeries.size()) {
			String name = ((ChartSeriesBase) panelSeries.get(seriesPosition)).getChartName();
			// Overlay names longer than 50 characters are cut to 50 followed by "...".
			if (name.length() > 50) {
				name = name.substring(0, 50) + "...";
			}
			float nameWidth = textPaint.measureText(name);
			labelWidths.add(Float.valueOf(nameWidth));
			maxLabelWidth = Math.max(maxLabelWidth, nameWidth);
			float spaceWidth = textPaint.measureText(" ");
			valueWidths.add(Float.valueOf(spaceWidth));
			rows.add(new String[]{name, " "});
			if (maxValueWidth <= spaceWidth) {
				widestValue = " ";
			} else {
				spaceWidth = maxValueWidth;
			}
			this.addOhlcRows(textPaint, maxLabelWidth, spaceWidth, volume, labelWidths, valueWidths, rows,
					this.getOhlcValues(((ChartSeriesBase) panelSeries.get(seriesPosition)).getTimeScaleData(), index, false));
			rowCount += 5;
			seriesPosition++;
			maxValueWidth = spaceWidth;
		}
		// Each study formats its values at index as label/value pairs in one flat array; pairs
		// with a null label are skipped.
		for (Map.Entry entry : (Set<Map.Entry>) (Set) this.registry.getIndexMap().entrySet()) {
			Integer key = (Integer) entry.getKey();
			ConditionNode study = this.registry.getSeries(key);
			if (study == null) {
				continue;
			}
			String[] studyRows = study.formatValues(index, (NumberFormat) numberFormat.get());
			for (int row = 0; row < studyRows.length; row += 2) {
				String label = studyRows[row];
				pair[0] = label;
				String value = pair[1] = studyRows[row + 1];
				if (label != null) {
					rows.add(new String[]{label, value});
					float labelWidth = textPaint.measureText(pair[0]);
					labelWidths.add(Float.valueOf(labelWidth));
					maxLabelWidth = Math.max(maxLabelWidth, labelWidth);
					String valueText = pair[1];
					float valueWidth;
					if (valueText == null) {
						valueWidth = 0.0F;
					} else {
						valueWidth = textPaint.measureText(valueText);
					}
					valueWidths.add(Float.valueOf(valueWidth));
					if (maxValueWidth <= valueWidth) {
						widestValue = pair[1];
						maxValueWidth = valueWidth;
					}
					rowCount++;
				}
			}
		}
		for (String[] row : (ArrayList<String[]>) this.crosshairLabels) {
			float labelWidth = textPaint.measureText(row[0]);
			labelWidths.add(Float.valueOf(labelWidth));
			maxLabelWidth = Math.max(maxLabelWidth, labelWidth);
			float valueWidth = textPaint.measureText(row[1]);
			valueWidths.add(Float.valueOf(valueWidth));
			if (maxValueWidth <= valueWidth) {
				widestValue = row[1];
				maxValueWidth = valueWidth;
			}
			rows.add(row);
			rowCount++;
		}
		Rect box = new Rect();
		box.bottom = bottom;
		// Each row is 2 * halfLine tall, which is one b0() text size. Example: 7 rows at size 30
		// reach 7 * 30 + 5 = 215 px above the bottom.
		box.top = (int) (bottom - rowCount * 2 * halfLine - halfLine / 3.0F);
		// Extra width for the widest value. When it has more ';' parts than '-' parts, one dash
		// width is added per part of difference; when the counts are equal (for instance, neither
		// character appears), one dash width is added. Example: "1.2;3.4;5" has 3 and 1 parts, so
		// two dash widths are added.
		int parts = TextUtils.split(widestValue, ";").length;
		int dashParts = TextUtils.split(widestValue, "-").length;
		float extra;
		if (parts > dashParts) {
			extra = (parts - dashParts) * textPaint.measureText("-");
			maxValueWidth += extra;
		} else if (parts == dashParts) {
			extra = textPaint.measureText("-");
			maxValueWidth += extra;
		}
		for (Object labelWidth : labelWidths) {
			maxLabelWidth = Math.max(maxLabelWidth, ((Float) labelWidth).floatValue());
		}
		// The box is the label column plus "  :  " plus the value column wide, and starts at the
		// plot's left edge.
		float boxWidth = maxValueWidth + maxLabelWidth + textPaint.measureText("  :  ");
		box.left = left;
		int boxRight = (int) boxWidth;
		box.right = left + boxRight;
		// Move the box to the right side when it would cover the crosshair.
		if (screenY > box.top && screenX < left + boxWidth) {
			box.left = right - boxRight;
			box.right = right;
		}
		int background = Color.parseColor("#DD131313");
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(background);
		canvas.drawRect(box, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ChartSettings3.grayColor);
		float y = box.top + halfLine;
		int rowIndex = 0;
		// Values are right-aligned to the box edge using the width stored at the same row index,
		// so every row added above must add exactly one valueWidths entry, in order. A row with a
		// null value draws only its label.
		for (String[] row : (ArrayList<String[]>) rows) {
			float baseline = y + halfLine;
			canvas.drawText(row[0], box.left, baseline, textPaint);
			if (row[1] != null) {
				canvas.drawText("  :  ", box.left + maxLabelWidth, baseline, textPaint);
				canvas.drawText(row[1], box.right - ((Float) valueWidths.get(rowIndex)).floatValue(), baseline,
						textPaint);
			}
			rowIndex++;
			y = baseline + halfLine;
		}
		return true;
	}

	public final void replaceOverlay(ChartSeriesBase overlay, NDChartField field) {
		ChartStudies chartStudies = this.getStudies();
		Executor executor = this.app.getExecutor();
		ChartSeriesDefinition lineLayout = chartStudies.findChartByType(NDChartType.LINE_CHART);
		lineLayout.setField(field);
		// The overlay reloads as a line chart with the given field, keeping getFirstSeriesId, the
		// value that buildTitle uses as its color.
		this.controller.replaceSeries(overlay, lineLayout, overlay.getChartData().getRenderer().getFirstSeriesId(), executor);
	}

	public void drawNextButton(Canvas canvas, Paint paint, int bottom, int top, int left, int right) {
		int lastIndex = this.getPriceSeries().size() - 1;
		// Hidden while the last bar is within the window (last index <= t0()) and the state is
		// either not flagged or at step 1. It is drawn at the right edge with its top at bottom.
		// While a touch is pressed, a filled rectangle in F0 covers it.
		if (this.chartState != null && lastIndex <= this.renderer.t0()
				&& (!this.chartState.isFlagged() || this.chartState.getStep() == 1)) {
			return;
		}
		Bitmap bitmap = this.nextButtonBitmap;
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(AppGlobals.resources, android.R.drawable.ic_media_next);
			this.nextButtonBitmap = bitmap;
		}
		int height = bitmap.getHeight();
		float bitmapLeft = right - bitmap.getWidth();
		float bitmapTop = bottom;
		canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, paint);
		if (this.getTouchState().pressed) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(this.renderer.F0);
			canvas.drawRect(bitmapLeft, bitmapTop, right, bottom + height, paint);
		}
	}

	public void requestCustomRange(double start, double end) {
		// Acts only on a ready custom range not at step 1: it marks the range as extending and
		// asks for half the span. Example: 100 to 160 asks for 30.
		if (this.isCustomRangeReady() && this.getChartState().getStep() != 1) {
			this.getChartState().setExtendRange(true);
			int half = (int) (end - start) / 2;
			this.getController().extendOrRefill(half);
		}
	}

	public final void drawNoDataMessage(Canvas canvas, Paint paint, TextPaint textPaint) {
		int noData;
		// noData is set when the controller state is 0. The method returns early when the state
		// exists, is not done and noData is 0. Otherwise the message is drawn 150 px above the
		// canvas center at 24 dp, and the button bitmap is added below it only when noData is 0.
		if (this.getChartState() != null && this.getControllerState() == 0) {
			noData = 1;
		} else {
			noData = 0;
		}
		if (this.getChartState() != null && !this.getChartState().isDone() && noData == 0) {
			return;
		}
		Bitmap bitmap = this.nextButtonBitmap;
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(AppGlobals.resources, android.R.drawable.ic_media_next);
			this.nextButtonBitmap = bitmap;
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		float centerX = canvas.getWidth() / 2.0F;
		float centerY = canvas.getHeight() / 2.0F;
		textPaint.setTextSize(AppGlobals.resources.getDisplayMetrics().density * 24.0F);
		if (noData != 0) {
			canvas.drawText("No historical data found",
					centerX - textPaint.measureText("No historical data found") / 2.0F, centerY - 150.0F, textPaint);
			return;
		}
		canvas.drawText("No historical data found",
				centerX - textPaint.measureText("No historical data found") / 2.0F, centerY - 150.0F, textPaint);
		canvas.drawBitmap(bitmap, centerX - width / 2, centerY - height, paint);
	}

	public void updateTitles() {
		PriceSeries prices = this.getPriceSeries();
		// Does nothing when there are no bars or the last close is missing. The main title uses
		// the last close and lastTickTime, or the last bar's time before any tick arrives.
		int count = prices.size();
		if (count <= 0) {
			return;
		}
		double[] closes = prices.getSeries(104);
		if (closes != null) {
			int last = count - 1;
			if (last < closes.length) {
				double price = closes[last];
				long tickTime = this.lastTickTime;
				long time = (long) (tickTime == -1L ? prices.valueAt(last) : tickTime);
				SpannableStringBuilder title = new SpannableStringBuilder();
				this.buildTitle(title, price, time);
				Map studyTexts = new HashMap<>();
				Map panelMap = this.registry.getIndexMap();
				// Studies and the panel map are read under the registry's read lock; the renderer
				// gets its texts only after the lock is released.
				Lock lock = this.registry.getReadLock();
				lock.lock();
				Map panelTexts;
				try {
					for (ConditionNode study : this.registry.getAllSeries()) {
						// Studies missing from the panel map, or hidden, get no text.
						if (panelMap.get(study.getId()) == null || study.isHidden()) {
							continue;
						}
						SpannableStringBuilder studyText = new SpannableStringBuilder();
						studyText.append(study.getName2());
						studyText.append("=");
						// Each kept line series with data adds its latest value and a ';' in its
						// color. A series holding one value or none shows the not-available text.
						// The trailing ';' is then removed; when no series qualified, the '=' is
						// removed instead.
						for (ChartXmlWriter series : (Collection<ChartXmlWriter>) study.getSeriesList()) {
							if (series instanceof StudyLineSeries) {
								StudyLineSeries chartSeries = (StudyLineSeries) series;
								if (study.shouldKeep(chartSeries) && chartSeries.getChartSettings().getDataset().getSeriesCount() > 0) {
									ChartDataSeries dataSeries = chartSeries.getChartSettings().getDataset().getSeries(0);
									double[][] data = dataSeries.getData().getRows();
									String valueText = AppGlobals.resources.getString(StringIds.notAvailable);
									if (dataSeries.size() > 1 && data.length > 0) {
										valueText = this.formatValue(data[0][dataSeries.size() - 1]);
									}
									Integer color = new Integer(
											chartSeries.getChartSettings().getRenderer().n()[0].getFirstSeriesId());
									Object span = this.spanCache.get(color);
									if (span == null) {
										WeakHashMap cache = this.spanCache;
										ForegroundColorSpan colorSpan = new ForegroundColorSpan(color.intValue());
										cache.put(color, colorSpan);
										span = colorSpan;
									}
									int start = studyText.length();
									studyText.append(valueText);
									studyText.append(";");
									studyText.setSpan(span, start, studyText.length(), 33);
								}
							}
						}
						if (studyText.length() > 0) {
							studyText.delete(studyText.length() - 1, studyText.length());
						}
						// Texts are keyed by study name, so two studies with the same name share
						// the text of the later one.
						studyTexts.put(study.getName2(), studyText);
					}
					panelTexts = new HashMap<>();
					for (Integer studyId : (Set<Integer>) panelMap.keySet()) {
						ConditionNode studyValues = this.registry.getSeries(studyId);
						Integer panel = (Integer) panelMap.get(studyId);
						int panelIndex = panel;
						SpannableStringBuilder panelText = (SpannableStringBuilder) panelTexts.get(panel);
						if (panelText == null) {
							panelText = new SpannableStringBuilder();
							panelTexts.put(panel, panelText);
						}
						SpannableStringBuilder studyText = (SpannableStringBuilder) studyTexts.get(studyValues.getName2());
						if (studyText != null) {
							// Study texts in a panel are joined by newlines. Panel 0 texts also
							// start with one, so they begin on a new line below the main title.
							if (panelText.length() != 0 || panelIndex == 0) {
								panelText.append("\n");
							}
							panelText.append(studyText);
						}
					}
				} finally {
					lock.unlock();
				}
				// Panel 0's text is appended to the main title; every other panel gets its own
				// text. Panel 0 gets the bare title when no study sits there.
				for (Map.Entry entry : (Set<Map.Entry>) panelTexts.entrySet()) {
					if (((Integer) entry.getKey()).intValue() == 0) {
						title.append((CharSequence) entry.getValue());
						this.renderer.u1(title, (Integer) entry.getKey());
						continue;
					}
					this.renderer.u1((CharSequence) entry.getValue(), (Integer) entry.getKey());
				}
				if (!panelTexts.containsKey(0)) {
					this.renderer.u1(title, 0);
				}
				// Panel 1 gets the volume series name, with its value at the last bar when that
				// value exists and is a number.
				VolumeChartHolder holder = this.getController().getActiveMarker();
				if (holder != null) {
					RollingDoubleBuffer buffer = holder.getVolumeSeries().getData();
					if (buffer != null && buffer.getRows() != null && buffer.getRows().length > 0) {
						double[] volumes = buffer.getRows()[0];
						if (volumes != null) {
							if (volumes.length != 0 && last < volumes.length && !Double.isNaN(volumes[last])) {
								this.renderer.u1(holder.getVolumeSeries().getName() + "=" + this.formatValue(volumes[last]), 1);
							} else {
								this.renderer.u1(holder.getVolumeSeries().getName(), 1);
							}
						}
					}
				}
				return;
			}
		}
	}

	public void drawWatermark(Canvas canvas, Paint paint, int bottom, int top, int left, int right) {
		Bitmap bitmap = this.watermarkBitmap;
		// The watermark is painted with alpha 100 out of 255.
		paint.setAlpha(100);
		if (bitmap == null) {
			Context viewContext = this.context;
			// In portrait the bitmap is sized from the full canvas, otherwise from half of it, and
			// createWatermark then limits it to a quarter of that. Example: a 1080x1920 portrait
			// canvas allows at most 270x480.
			if (viewContext != null) {
				if (viewContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					bitmap = this.createWatermark(canvas.getWidth(), canvas.getHeight());
				} else {
					bitmap = this.createWatermark(canvas.getWidth() / 2, canvas.getHeight() / 2);
				}
			} else {
				bitmap = this.createWatermark(canvas.getWidth(), canvas.getHeight());
			}
			this.watermarkBitmap = bitmap;
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		switch (this.watermarkPosition) {
			case RIGHT_BOTTOM:
				canvas.drawBitmap(bitmap, right - width, bottom - height, paint);
				break;
			case RIGHT_TOP:
				canvas.drawBitmap(bitmap, right - width, top + height / 2, paint);
				break;
			case LEFT_TOP:
				canvas.drawBitmap(bitmap, left + width / 4, top + height / 2, paint);
				break;
			case LEFT_BOTTOM:
				canvas.drawBitmap(bitmap, left + width / 4, bottom - height, paint);
				break;
			case CENTER:
				canvas.drawBitmap(bitmap, (left + right) / 2 - width / 2, (bottom + top) / 2 - height / 2, paint);
				break;
			default:
				break;
		}
	}

	public void resetSeries() {
		this.getController().refreshAll();
	}

	@Override
	public void drawXTickMarks(List xLabels, Double[] textLabels, Canvas canvas, Paint paint, float left, int top,
			int bottom, double xPixelsPerUnit, double minX, double maxX) {
		// Reset to time 0 on each pass, so the first label's format is chosen against time 0
		// rather than against the last label of the previous pass.
		this.previousLabelTime.set(0L);
		int size = xLabels.size();
		PriceSeries prices = this.getPriceSeries();
		if (prices.size() == 0) {
			return;
		}
		// The label formats need the period's position in timescaleTable. A period that is not in
		// the table draws no ticks, labels or x values, and the lookup is retried on the next
		// pass.
		if (this.timescaleIndex == -1 && !this.updateTimescaleIndex(prices.getPeriod())) {
			return;
		}
		if (size > 0) {
			boolean showLabels = this.renderer.w();
			boolean showGrid = this.renderer.v();
			float bottomEdge = bottom;
			float labelY = bottomEdge + this.renderer.h() * 4.0F / 3.0F;
			int textSize = (int) this.renderer.h();
			for (int i = 0; i < size; i++) {
				long time = (long) prices.valueAt(((Double) xLabels.get(i)).intValue());
				this.labelTime.set(time);
				// The tick x is the rounded bar index minus minX, times the pixels per unit,
				// measured from left.
				float x = (float) (left + (Math.round(((Double) xLabels.get(i)).doubleValue()) - minX) * xPixelsPerUnit);
				if (showLabels) {
					paint.setColor(this.renderer.w0());
					paint.setColor(this.renderer.A0);
					Time current = this.labelTime;
					this.drawSpacedText(canvas,
							current.format(this.getTimeLabelFormat(this.timescaleIndex, current, this.previousLabelTime)),
							x, labelY, paint, textSize);
				}
				this.previousLabelTime.set(time);
				if (showGrid) {
					paint.setColor(this.renderer.f0());
					canvas.drawLine(x, bottomEdge, x, top, paint);
				}
				canvas.drawLine(x, bottomEdge, x, bottom - 5, paint);
			}
		}
		paint.setColor(this.renderer.A0);
		this.drawXLabelValues(textLabels, canvas, paint, true, left, top, bottom, xPixelsPerUnit, minX, maxX);
	}

	public final int findNearestIndex(long time) {
		// Returns the position of the closest time among the sorted, de-duplicated series times;
		// ties go to the later position, and an empty series gives 0. Example: times 100, 200 and
		// 300 with time 240 give distances 140, 40 and 60, so the result is position 1.
		double[] times = this.getPriceSeries().getValues();
		Set sortedTimes = new TreeSet<>();
		int i = 0;
		for (int j = 0; j < times.length; j++) {
			sortedTimes.add(times[j]);
		}
		ArrayList list = new ArrayList<>(sortedTimes);
		double bestDistance = Double.MAX_VALUE;
		int nearest = 0;
		for (; i < list.size(); i++) {
			double distance = Math.abs(((Double) list.get(i)).doubleValue() - time);
			if (distance <= bestDistance) {
				nearest = i;
				bestDistance = distance;
			}
		}
		return nearest;
	}

	public void repaint() {
		this.legend.requestRedraw();
	}

	public AlertSyncManager getLineRenderer() {
		return this.seriesLineRenderer;
	}

	/** Counts new bars down to the next alert line rebuild (AlertSyncManager.RefreshTask). */
	public final RefreshTimer refreshTimer = new RefreshTimer();

	public RefreshTimer getRefreshTimer() {
		return this.refreshTimer;
	}

	/**
	 * Re-runs the alert line rebuild once the scheduled number of further bars has arrived. A new
	 * schedule replaces the pending one; 0 or less schedules nothing.
	 */
	public class RefreshTimer {
		/**
		 * Bars still to come before the rebuild; a new schedule overwrites the count.
		 */
		public int remainingBars;

		public void schedule(int bars) {
			this.remainingBars = bars;
		}

		public void onNewBar() {
			// Example: schedule(3) then three new bars count 3, 2, 1 and reach 0 on the third
			// call, which triggers the rebuild once. Later bars do nothing until the next
			// schedule.
			if (this.remainingBars > 0 && --this.remainingBars == 0) {
				seriesLineRenderer.scheduleRefresh();
			}
		}
	}

	public void reloadStudies() {
		// The groups are read before reset, and each study is added back to its panel from its
		// study, settings and extras. A study that fails to load is skipped, so the rest still
		// load.
		Map studiesByPanel = this.registry.getSeriesGroups();
		this.registry.reset();
		for (Integer panel : (Set<Integer>) studiesByPanel.keySet()) {
			panel.intValue();
			List panelStudies = (List) studiesByPanel.get(panel);
			if (panelStudies != null) {
				for (ConditionNode study : (List<ConditionNode>) panelStudies) {
					try {
						this.registry.addSeriesFromStudy(study.getStudy(), study.getSettings3(), study.getExtras(), panel);
					} catch (MarketDataException ignored) {
					}
				}
			}
		}
	}

	public ChartStudies getStudies() {
		return this.studies;
	}

	public Map getPanelMap() {
		return this.annotations.linesBySeries;
	}

	public void resetState() {
		// Builds a fresh state that keeps the instrument, pending count, listener, unlimited flag
		// and scale, drops the left range and queues a study reload. Each child is copied the same
		// way under the fresh state. Flagged children that are not unlimited get at most the
		// registry interval as their pending count; e.g. pending 5000 and interval 1000 give 1000.
		ChartSeriesState current = this.getChartState();
		this.renderer.e1(this.initialScale);
		this.renderer.d1(null);
		ChartSeriesState fresh = new ChartSeriesState();
		fresh.setInstrument(current.getInstrumentInfo());
		fresh.setPendingCount(current.getPendingCount());
		fresh.leftRange = null;
		fresh.setStudyReloadPending(true);
		fresh.setListener(current.getListener());
		fresh.setUnlimited(current.isUnlimited());
		fresh.setScale(current.getScale());
		for (ChartSeriesState child : current.getChildren()) {
			ChartSeriesState freshChild = new ChartSeriesState();
			freshChild.setInstrument(child.getInstrumentInfo());
			freshChild.setScale(child.getScale());
			if (child.isFlagged() && !child.isUnlimited()) {
				freshChild.setPendingCount(Math.min(current.getPendingCount(), ChartStateRegistry.getInstance().getInterval()));
			} else {
				freshChild.setPendingCount(current.getPendingCount());
			}
			freshChild.leftRange = null;
			freshChild.setListener(child.getListener());
			freshChild.setParent(fresh);
			fresh.addChild(freshChild);
		}
		// Anything still holding the old state object keeps seeing its old values.
		this.chartState = fresh;
		ChartStateRegistry.getInstance().addAlert(fresh);
	}

	@Override
	public Sized getIdGenerator() {
		return this.getController().settings;
	}

	public TradingAnalysisPanel getTradingAnalysisRenderer() {
		return this.analysisPanel;
	}

	public void resetRange() {
		// Any range other than 0 or 17 falls back to 0, and the series scale and titles follow.
		if (this.rangeIndex.intValue() != 17 && this.rangeIndex.intValue() != 0) {
			this.rangeIndex = 0;
			this.getPriceSeries().setScale(0);
			this.updateTitles();
		}
	}

	@Override
	public void connect() {
		// Start-up order matters. The margin is set before the visible range, since the range's
		// padding reads the c0 that updateMargin sets. Levels and titles come next, then a queued
		// jump, the custom range reset and the study reload, all under the legend lock.
		synchronized (this.legend.getLock()) {
			this.setPaused(true);
			this.getLegend().enableTouch();
			this.updateMargin();
			this.updateVisibleRange();
			this.refreshLevels();
			this.updateTitles();
			this.applyPendingJump();
			this.resetCustomRanges();
			this.applyStudyReload();
			if (this.getCanvasView() != null) {
				this.getCanvasView().update();
			}
		}
		this.getLegend().enableTouch();
		this.setPaused(true);
		this.repaint();
	}

	public LineAnnotationRenderer getAnnotationRenderer() {
		return this.annotationRenderer;
	}

	public void setTradingAnalysisVisible(boolean enabled) {
		this.analysisPanel.setVisible(enabled);
	}

	@Override
	public StudyListener getStudyListener() {
		return this.controller.asListener();
	}

	@Override
	public String formatValue(double value) {
		// NumberFormatting.configure sets the digits for this value. The caller's digit settings
		// are restored afterwards, so the shared per-thread instance looks unchanged to them.
		NumberFormat format = (NumberFormat) numberFormat.get();
		int minimumFractionDigits = format.getMinimumFractionDigits();
		int maximumFractionDigits = format.getMaximumFractionDigits();
		NumberFormatting.configure(value, format);
		String formatted = format.format(value);
		format.setMinimumFractionDigits(minimumFractionDigits);
		format.setMaximumFractionDigits(maximumFractionDigits);
		return formatted;
	}

	public long[] getSecondaryTimestamps() {
		return this.secondaryTimestamps;
	}

	public void setSecondaryTimestamps(long[] secondaryTimestamps) {
		this.secondaryTimestamps = secondaryTimestamps;
	}

	@Override
	public MarketDataManager getMarketDataManager() {
		return this.app.getRepository();
	}

	public long[] getTimestamps() {
		return this.timestamps;
	}

	public void setTimestamps(long[] timestamps) {
		this.timestamps = timestamps;
	}

	@Override
	public void onStudyRemoved(int id) {
		synchronized (this.getLegend().getLock()) {
			this.removeSeriesById(id);
			this.updateTitles();
		}
		this.repaint();
	}

	public void setChartListener(AnalyticsEventListener listener) {
		this.chartListener = listener;
		this.getController().setListener(listener);
	}

	@Override
	public List getSymbols() {
		return this.registry.getSeriesList();
	}

	public Map getDisplayMap() {
		return this.annotations.linesBySeries;
	}

	public void setWatermarkPosition(ChartWatermarkPosition position) {
		this.watermarkPosition = position;
	}

	public int getTimeScale() {
		return this.timescale;
	}

	public int countOverlayItems() {
		// Sums the list sizes in the display map; every value in it must be an ArrayList.
		int total = 0;
		for (Map.Entry entry : (Set<Map.Entry>) this.getDisplayMap().entrySet()) {
			total += ((ArrayList) entry.getValue()).size();
		}
		return total;
	}

	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	public boolean isLoaded() {
		return this.dataLoaded;
	}

	@Override
	public void onReset() {
		this.renderer.e1(this.initialScale);
	}

	public Map getVisibleMap() {
		ChartStateRegistry cache = ChartStateRegistry.getInstance();
		// When the state is not flagged and the main series has more bars than the registry
		// interval, the map comes from buildLinesMap starting at size - 10 (e.g. 1500 bars give
		// 1490). Otherwise the full display map is returned.
		if (!this.chartState.isFlagged()
				&& this.controller.getChartManager().getTimeScaleData().size() > cache.getInterval()) {
			int from = this.controller.getChartManager().getTimeScaleData().size() - 10;
			double[] times = this.getPriceSeries().getValues();
			return ((LineToolHandler) this.annotations).buildLinesMap(from, times);
		}
		return this.getDisplayMap();
	}

	public void setOverlayList(List overlayList) {
		this.overlayList = overlayList;
	}

	@Override
	public void onError(boolean restore, String symbol) {
		// restore puts the saved layout back. Otherwise, each overlay whose symbol matches
		// ignoring case gets a copy of its instrument stored as the secondary instrument on its
		// state, and it is reloaded as a line with the same field.
		try {
			if (restore) {
				this.controller.setLayout(this.layout);
			} else {
				for (ChartSeriesBase overlay : (List<ChartSeriesBase>) this.controller.getSeriesCopy()) {
					ChartSeriesInstrument instrument = overlay.getInstrument();
					String overlaySymbol = instrument.getSymbol();
					if (overlaySymbol.equalsIgnoreCase(symbol)) {
						this.getChartState().findByInstrument(overlaySymbol).setSecondaryInstrument(new ChartSeriesInstrument(
								instrument.getName(), overlaySymbol, instrument.getProvider(), instrument.getChartField(),
								instrument.getDecimals(), instrument.getSourceType()));
						this.replaceOverlay(overlay, instrument.getChartField());
					}
				}
			}
		} catch (MarketDataException e) {
			e.printStackTrace();
		}
	}

	public FibonacciDrawer getFibonacciDrawer() {
		return this.seriesIndex;
	}

	public void setPanelMap(HashMap items) {
		((LineToolHandler) this.annotations).setLinesBySeries(items);
		this.updatePanels();
		this.updateMargin();
	}

	@Override
	public void onRefresh() {
		// Marks the selection as applied, then has the canvas view select the stored start and end
		// times.
		this.getChartState().setSelectionApplied(true);
		this.getCanvasView().selectRange(this.getChartState().getSelectedTime(),
				this.getChartState().getSelectedEndTime());
		this.repaint();
	}

	public String getSymbolLabel() {
		return ChartController.chartTypeName(this.currentLayout.getChartType());
	}

	public void setUseLocalizedNames(boolean preferFullName) {
		this.preferFullName = preferFullName;
		this.updateTitles();
	}

	public int getSeriesCount() {
		return this.getController().getBarCount();
	}

	public void setPendingTimestamp(long timestamp) {
		this.pendingTimestamp = timestamp;
	}

	@Override
	public void onStudiesRemoved(Set ids) {
		synchronized (this.getLegend().getLock()) {
			// Removing studies can shrink the margin and change titles, so both are recomputed
			// under the lock; the alert line rebuild and redraw are scheduled after the lock is
			// released.
			for (Integer id : (Set<Integer>) ids) {
				this.removeSeriesById(id);
			}
			this.updateMargin();
			this.updateTitles();
		}
		this.getLineRenderer().scheduleRefresh();
		this.repaint();
	}

	public AnalyticsEventListener getChartListener() {
		return this.chartListener;
	}

	public void setRangeIndex(int rangeIndex) {
		this.rangeIndex = rangeIndex;
	}

	@Override
	public void setSubscribed(boolean newBar, com.veldefen.atas.framework.markets.ChartData data) {
		// Instrument value 17 is multiplied by 1000 and kept as lastTickTime; updateTitles passes
		// it to buildTitle, where Time.set reads it as milliseconds.
		this.lastTickTime = (long) data.getInstrumentData().getDoubleValue((short) 17) * 1000L;
		int last = this.getPriceSeries().size() - 1;
		int xMin = (int) this.renderer.u0();
		int xMax = (int) this.renderer.t0();
		// A new bar raises both upper limits by one. The window follows only when last + c0 equals
		// the truncated t0() plus one. Example: last 499, c0 0 and window 400 to 498 give 499 ==
		// 499, so the window becomes 401 to 499.
		if (newBar) {
			double[] panLimits = this.renderer.i0();
			panLimits[1] += 1.0;
			this.renderer.d1(panLimits);
			double[] zoomLimits = this.renderer.N0();
			zoomLimits[1] += 1.0;
			this.renderer.w1(zoomLimits);
			XYMultipleSeriesRenderer renderer = this.renderer;
			double edge = last + renderer.c0;
			double nextMax = xMax + 1;
			// Keep following the newest bar when the view is at the end.
			if (edge == nextMax) {
				renderer.k1(nextMax);
				this.renderer.l1(xMin + 1);
			}
		}
		this.updateTitles();
		this.legend.redrawIfNotPaused();
		// The refresh timer counts only new bars, and it runs after the titles and redraw.
		if (newBar) {
			this.refreshTimer.onNewBar();
		}
		TradingAnalysisPanel panel = this.analysisPanel;
		if (panel != null) {
			panel.updateChartRange();
		}
		MainChartTrading trading = this.tradingChart;
		if (trading != null) {
			trading.refreshTrading();
		}
	}

	public final Bitmap createWatermark(int width, int height) {
		int identifier;
		// The watermark drawable is picked by a theme-dependent name. When that name is not found
		// (identifier 0), the built-in watermark is used instead, and the result is scaled to fit
		// a quarter of width and height.
		if (AppGlobals.getConfig().isDark()) {
			identifier = AppGlobals.context.getResources().getIdentifier("chart_watermark_white", "drawable",
					AppGlobals.context.getPackageName());
		} else {
			identifier = AppGlobals.context.getResources().getIdentifier("chart_watermark_dark", "drawable",
					AppGlobals.context.getPackageName());
		}
		Bitmap bitmap;
		if (identifier == 0) {
			bitmap = BitmapFactory.decodeResource(AppGlobals.context.getResources(), DrawableIds.chartWatermark);
		} else {
			bitmap = BitmapFactory.decodeResource(AppGlobals.context.getResources(), identifier);
		}
		Size size = this.fitSize(bitmap.getWidth(), bitmap.getHeight(), width / 4, height / 4);
		return Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
	}

	public final boolean updateTimescaleIndex(int interval) {
		// Interval 0 maps straight to position 0. Other values must match an entry exactly; e.g.
		// 300 gives 13. A false result leaves timescaleIndex unchanged.
		if (interval == 0) {
			this.timescaleIndex = 0;
			return true;
		}
		int[] table = TradingChartView.timescaleTable;
		int position = 0;
		for (int seconds : table) {
			if (interval == seconds) {
				this.timescaleIndex = position;
				return true;
			}
			position++;
		}
		return false;
	}

	@Override
	public void onStudiesMoved(int panel, Collection series) {
		synchronized (this.getLegend().getLock()) {
			for (ChartXmlWriter item : (Collection<ChartXmlWriter>) series) {
				AbstractSeriesChartPainter dataSet = item.getChartSettings();
				// SeriesEncoder hands in the study's id: the data set takes it before it is added, as removeSeriesById
				// reads it; its rows are the study's pane, which its series styles carry already.
				dataSet.setIndex(panel);
				this.addSeries(dataSet);
			}
			// The margin and titles follow the new layout inside the lock; the alert line rebuild
			// and redraw come after it.
			this.updateMargin();
			this.updateTitles();
		}
		this.getLineRenderer().scheduleRefresh();
		this.repaint();
	}

	public Context getContext() {
		return this.context;
	}

	public void applyStartTime() {
		this.getChartState().setStartApplied(true);
		this.getCanvasView().selectStart(this.getChartState().getStartTime());
		this.repaint();
	}

	@Override
	public SeriesEncoder getNewsSource() {
		return this.registry;
	}

	@Override
	public boolean drawSeriesData(Canvas canvas, Paint paint, int left, int top, int width, float scale) {
		// The watermark is drawn before the series, so they paint over it, inside the Rect from
		// m0().getRow(0).
		if (this.watermarkPosition != ChartWatermarkPosition.NONE) {
			Rect area = this.renderer.m0().getRow(0);
			this.drawWatermark(canvas, paint, area.bottom, area.top, area.left, area.right);
		}
		return super.drawSeriesData(canvas, paint, left, top, width, scale);
	}

	public FibonacciDrawer getSeriesIndex() {
		return this.seriesIndex;
	}

	public void applyEndTime() {
		this.getChartState().setEndApplied(true);
		this.getCanvasView().selectEnd(this.getChartState().getSelectedEndTime());
		this.repaint();
	}

	public ChartSeriesState getChartState() {
		return this.chartState;
	}

	public SeriesConfig getPrimarySeriesConfig() {
		return this.getController().getChartManager().getConfig();
	}

	public void clearCustomRange() {
		// Leaves the custom range: the state becomes inactive with auto range on, and the canvas
		// stops showing reloading.
		if (this.getChartState() != null) {
			this.getChartState().setActive(false);
			this.getChartState().setAutoRange(true);
			this.getLegend().getCanvasView().setReloading(false);
		}
		this.repaint();
	}

	@Override
	public void setPaused(boolean enabled) {
		// Calls c1 with the same flag for both arguments, and only when adjustEnabled is true.
		if (this.adjustEnabled) {
			this.getRenderer().c1(enabled, enabled);
		}
	}

	public ChartController getController() {
		return this.controller;
	}

	public void clearSelection() {
		// Turns off the crosshair and clears the registry's current series, invalidating the
		// canvas view for each one that changed; the repaint happens either way.
		this.annotations.clearSelection();
		if (this.renderer.w0.isEnabled) {
			this.renderer.w0.isEnabled = false;
			this.legend.getCanvasView().invalidateView();
		}
		if (this.registry.getCurrentSeries() != null) {
			this.registry.reset();
			this.legend.getCanvasView().invalidateView();
		}
		this.repaint();
	}

	@Override
	public void refresh() throws MarketDataException {
		this.registry.recalculate();
	}

	public ChartCanvasView getCanvasView() {
		return this.legend.getCanvasView();
	}

	public void refreshStudies(boolean clear) {
		// true clears the registry; false re-adds every study to its panel.
		if (clear) {
			this.clearStudies();
		} else {
			this.reloadStudies();
		}
	}

	@Override
	public void disconnect() {
		if (this.getController() == this.controller) {
			this.registry.recalculateAll();
		}
	}

	public List getOverlayList() {
		return this.overlayList;
	}

	public final void updatePanels() {
		// A locked panel model is left as it is. Otherwise the panels are rebuilt from the data
		// source and removeExpiredLines returns a count. When that count is positive, the state is
		// not flagged and fewer bars than the registry interval are loaded, that many more bars
		// are requested and line tools stay disabled; otherwise line tools are enabled.
		if (this.panelModel.isLocked()) {
			return;
		}
		DataRange source = this.getController().getChartManager().getSourceModel().getSecond();
		this.panelModel.setPanels(source.buildPanels(this.getController().getChartManager().getConfig()));
		int missing = ((LineToolHandler) this.annotations).removeExpiredLines();
		ChartStateRegistry cache = ChartStateRegistry.getInstance();
		int needsMore = !this.chartState.isFlagged()
				&& this.controller.getChartManager().getTimeScaleData().size() < cache.getInterval() ? 1 : 0;
		if (missing > 0 && needsMore != 0) {
			this.getController().extendOrRefill(missing);
		} else {
			this.annotations.setEnabled(true);
		}
	}

	public ChartViewport getViewport() {
		return this.getController().getViewport();
	}

	public final String getLineLabel(Line line, int index, double value) {
		if (line instanceof LineTradingAnalysis) {
			return "";
		}
		// The label is "L" plus the index. When a0() is false and P() is nonzero, it may gain the
		// short timescale name from the string resource short_timescale_<J()>; otherwise it gains
		// the formatted y of the first point, e.g. "L3 (1.2345)". Trading analysis lines get no
		// label.
		String label = "L" + index;
		if (!line.a0() && line.P() != 0.0) {
			if (line.e0()) {
				int lineTimescale = line.J();
				int identifier = AppGlobals.resources.getIdentifier("short_timescale_" + lineTimescale, "string",
						AppGlobals.context.getPackageName());
				if (identifier != 0) {
					label = label + " (" + AppGlobals.resources.getString(identifier) + ")";
				}
			}
		} else {
			label = label + " (" + this.formatValue(line.x0.mY) + ")";
		}
		return label;
	}

	public void updateMargin() {
		// The margin is the largest getEndValue across the renderer's n() entries, raised to the
		// shape renderer's offset when one exists. It is stored in c0, which the padding in
		// updateVisibleRange and scrollToEnd reads.
		ChartRenderer2[] renderers = this.renderer.n();
		int width = 0;
		for (int i = 0; i < renderers.length; i++) {
			width = Math.max(width, renderers[i].getEndValue());
		}
		int margin = this.getShapeRenderer() != null ? Math.max(width, this.getShapeRenderer().getOffset()) : width;
		this.renderer.c0 = margin;
	}

	@Override
	public com.veldefen.atas.framework.markets.ChartData getChartData() {
		return this.getController().getChartManager().getDataSet();
	}

	public MeasureToolRenderer getMeasureRenderer() {
		return this.measureRenderer;
	}

	/**
	 * The first visible bar (the renderer's x-axis minimum).
	 */
	public int getStartIndex() {
		return (int) this.renderer.u0();
	}

	/**
	 * The last touch on the chart, as the gesture listener of the legend tracks it.
	 */
	public ChartGestureListener.TouchState getTouchState() {
		return this.getLegend().getTouchHandler().gestureHandler.state;
	}

	/**
	 * The data for a reload arrived: the loading overlay goes.
	 */
	public void stopLoading() {
		this.getLegend().hideLoading();
	}

	/**
	 * A range load starts: the loading overlay shows until stopLoading.
	 */
	public void startLoading() {
		this.getLegend().showLoading();
	}

	/**
	 * The state's range is known but its bars are not loaded yet: they are requested.
	 */
	public void requestSeries() {
		this.getController().extendOrRefill(this.getVisibleBarCount());
	}

	/**
	 * A tap on a panel header shows or hides the chart's item toolbars (the navigator).
	 */
	public void setHeaderMenuVisible(boolean visible) {
		ChartCallbacks navigator = this.getLegend().getNavigator();
		if (navigator == null) {
			return;
		}
		if (visible) {
			navigator.refresh();
		} else {
			navigator.hideLegend();
		}
	}

	/**
	 * The badge over "No historical data found" was tapped: the custom range is left and the chart
	 * reloads its latest bars.
	 */
	public void onBadgeClicked() {
		this.resetCustomRanges();
		this.clearCustomRange();
		this.reload();
	}

	public int getRangeIndex() {
		Integer value = this.rangeIndex;
		// A null rangeIndex reads as 0.
		return value != null ? value.intValue() : 0;
	}

	public ShapeRenderer getShapeRenderer() {
		return this.shapeRenderer;
	}

	@Override
	public ConditionNode createSubscription(InterestSubscription descriptor) {
		return this.registry.findBySubscription(descriptor);
	}

	public int getControllerState() {
		return this.getController().getState();
	}

	@Override
	public void onFinish() {
		// Saves the visible window into chartState: the times of the first and last visible bars,
		// with indexes clamped to the series, and the visible count. Example: 300 bars and a
		// window of 250 to 320 store the times of bars 250 and 299. An error is logged and can
		// leave the state partly updated.
		try {
			double[] times = this.getPriceSeries().getValues();
			if (this.chartState != null && times != null && times.length > 0) {
				double first = Math.min(times.length - 1, this.renderer.u0());
				double last = Math.min(times.length - 1, this.renderer.t0());
				long start = (long) times[(int) Math.max(first, 0.0)];
				long end = (long) times[(int) Math.min(last, this.getPriceSeries().size() - 1)];
				this.chartState.setBarTime(start);
				this.chartState.setBarEnd(end);
				this.chartState.setDepth(this.getVisibleBarCount());
			}
		} catch (Exception e) {
			Log.e("______________chart:", "manageVisibleData ex: " + e.getMessage());
		}
	}

	public PriceSeries getPriceSeries() {
		return this.getController().getChartManager().getTimeScaleData();
	}

	@Override
	public void onSelectionChanged(ChartSeriesState state, boolean busy) {
		// Only events for the current state count. While busy, touch is off and setPaused(false)
		// is called; afterwards touch is back on and setPaused(true) is called.
		if (state.equals(this.getChartState())) {
			if (busy) {
				this.getLegend().disableTouch();
				this.setPaused(false);
			} else {
				this.getLegend().enableTouch();
				this.setPaused(true);
			}
		}
	}

	public ChartSeriesInstrument getInstrument() {
		return this.getController().getInstrument();
	}

	/** The state of the loaded series: range, bar limit, loading and frozen flags. */
	public ChartSeriesState getSession() {
		return this.chartState;
	}

	/** The instrument request the chart was opened for. */
	public Quote2 getChartRequest() {
		return this.quote;
	}

	public ChartController getDataManager() {
		return this.controller;
	}

	public AppServices getServices() {
		return this.app;
	}

	public ChartTradingController getTradingHelper() {
		return this.tradingController;
	}

	@Override
	public ChartStudies getQuoteSource() {
		return this.studies;
	}

	@Override
	public StudyListener getChartSource() {
		return this.controller.asListener();
	}

	/**
	 * True while overlay series are on the chart.
	 */
	public boolean hasOverlayData() {
		return this.controller.getSeriesCopy().size() > 0;
	}

	@Override
	public ChartLayout getChartLayout() {
		return this.controller.getStudy();
	}

	/** Redraws the chart after its series, lines or settings changed. */
	public void notifyChartChanged() {
		this.repaint();
	}
}
