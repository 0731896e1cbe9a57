/*
 * Turns the workspace's alert requests into LineAlert objects filed by series index and merges
 * them into the chart's line selector. RefreshTask calls rebuildAlerts, which passes each request
 * through processConditions, processAlert and processCondition; these unwrap complex conditions,
 * check the instrument key, period and study chain, and hand leaf conditions to dispatchCondition,
 * which builds a horizontal or trend line. storeAlerts merges the resulting map into
 * linesBySeries, and syncAlerts then updates or removes lines for the trade and message request
 * lists. cachedAlerts, filled by reindexAlerts, lets rebuilt lines be paired with earlier ones.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.object.ExecutionType;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.achartengine.model.Line;
import org.achartengine.model.LineAlert;
import org.achartengine.model.Point;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class AlertSyncManager {

	public TradingChartView chart;

	/**
	 * Lines kept by reindexAlerts, keyed by their H() value and cleared on every reindex;
	 * processHorizontal and processTrend look up both the new line's H() and Integer.MIN_VALUE,
	 * the key processAlert uses for requests with id -1.
	 */
	public HashMap cachedAlerts = new HashMap();
	public RefreshTask refreshTask = null;

	public AlertSyncManager(TradingChartView chart) {
		this.chart = chart;
	}

	/**
	 * Appends l to the list filed under id, creating that list on first use so one key gathers
	 * many lines; map values must be Lists, and a null line is rejected with false.
	 */
	public final boolean addLine(Line l, int id, Map map) {
		if (l == null)
			return false;
		List alerts;
		alerts = (List) map.get(id);
		if (alerts == null) {
			alerts = new ArrayList();
			map.put(id, alerts);
		}
		return alerts.add(l);
	}

	public final int processConditions(final TradingChartView chart, final List<AlertRequest> alerts,
			final Map out, final List<AlertRequest> delayedAlerts) {
		if (chart.getWorkspaceConfig() == null)
			return 0;
		// The result is the largest value from processAlert, floored at 0: results -1, 0 and 30
		// give 30, so a mismatched alert's -1 never reaches the caller.
		int nextCallTime = 0;
		if (alerts.size() > 0) {
			final double[] close = chart.getPriceSeries().getSeries(100);
			final int len = chart.getPriceSeries().size();
			final List studyItems = chart.getNewsSource()
					.getSeriesList();
			for (AlertRequest r : alerts) {
				if (r == null)
					continue;
				nextCallTime = Math.max(
						processAlert(r, studyItems, out, delayedAlerts, close, len), nextCallTime);
			}
		}
		return nextCallTime;
	}

	/**
	 * Checks whether the alert study is the same as the chart's study and if
	 * the properties of the studies match
	 * 
	 * @param alertStudy study of the alert
	 * @param chartStudy study of the chart
	 * @return true if both studies have same codes and properties, false
	 *         otherwise
	 */
	public final boolean matchesSettings(SeriesDefinition alertStudy,
			StudyData chartStudy) {

		String alertKey = alertStudy.getKey();
		List alertParams = alertStudy.getParams();

		String chartKey = chartStudy.getStudyCode();
		Map chartParams = chartStudy.getSettings()
				.getInputParameters();

		StudyParameterProperty[] propertySet = chartStudy.getProperties()
				.getParametersProperties();
		if (StringUtils3.isBlank(alertKey) || StringUtils3.isBlank(chartKey)
				|| !alertKey.equals(chartKey) || alertParams == null
				|| propertySet == null || alertParams.size() != propertySet.length)
			return false;
		// Parameter i of the alert is compared with the chart's input value for the code of
		// property i, so the alert's list must follow the order of the chart's property array.
		for (int i = 0; i < propertySet.length; i++) {
			Object paramProperty = chartParams.get(propertySet[i].getCode());
			if (!paramProperty.equals(alertParams.get(i)))
				return false;
		}
		return true;
	}

	public final boolean matchesKey(LabeledValue instrument) {
		WorkspaceInstrument config = chart
				.getWorkspaceConfig();
		// For example name X and value Y give X|Y, which must equal the configured full key
		// exactly.
		String instrKey = instrument.getName() + "|" + instrument.getValue();
		return config.getFullKey().equals(instrKey);
	}

	/**
	 * Checks if the chain of studies of an alert is the same as the chart's
	 * chain
	 * 
	 * @param alertStudy study of the alert
	 * @param chartStudy study of the chart
	 * @return true if both chains match
	 */
	public final boolean matchesStudyChain(SeriesDefinition alertStudy,
			StudyData chartStudy) {
		// The walk succeeds when the alert's chain runs out at the same step as the chart's,
		// either with no chart study left or at a study coded CHART.
		if (alertStudy == null
				&& (chartStudy == null || ("CHART".equals(chartStudy
						.getStudyCode()))))
			return true;
		if (alertStudy == null || chartStudy == null
				|| !matchesSettings(alertStudy, chartStudy)) {
			return false;
		}
		// Steps down the alert's child and up the chart study's parent together, so a chain of n
		// studies needs n matching levels.
		return matchesStudyChain(alertStudy.getChild(), chartStudy.getSettings().getParentStudy());
	}

	/* Runs the refresh task under the data feed's lock */
	public void scheduleRefresh() {
		// The task is kept across calls but only runs when the chart has a legend, synchronising
		// on its lock with other code that uses the same lock.
		if (refreshTask == null)
			refreshTask = new RefreshTask();
		// Only sync alert lines when a feed is available
		if (chart.getLegend() == null)
			return;
		synchronized (chart.getLegend().getLock()) {
			refreshTask.run();
		}
	}

	/**
	 * Looks for a study node that matches the alert's chain of studies
	 * 
	 * @return ConditionNode matching the alert's study
	 */
	public final ConditionNode findMatchingCondition(List condNodes, StudyAlert alert) {
		// The first matching node wins, so the order of condNodes decides between several matches;
		// null means none matched.
		for (ConditionNode node : (List<ConditionNode>) condNodes) {
			if (matchesCondition(alert, node)) {
				return node;
			}
		}
		return null;
	}

	public final boolean matchesCondition(StudyAlert alert, ConditionNode condition) {
		SeriesDefinition studyInfo = alert.getStudyInfo();
		StudyData chartStudy = condition.getStudy();
		if (!matchesStudyChain(studyInfo, chartStudy)) {
			return false;
		}
		return true;
	}

	public final boolean hasStudy(StudyAlert studyAlert) {
		SeriesDefinition study = studyAlert.getStudyInfo();
		return study != null && study.isLeaf();
	}

	/**
	 * Draws the alert line between x and y and, when the line has an offset,
	 * a thinner line shifted by that offset
	 */
	public boolean drawAlertLine(Canvas canvas, Paint paint, Line l, float matchedPoints[],
			float closePriceArr[], int len, int startIdx, int x, int y,
			int endIdx, int i, float yscaleOffset, XYMultipleSeriesRenderer mRenderer) {
		float yValue = mRenderer.e0(matchedPoints, closePriceArr, y);
		float yPrev = mRenderer.e0(matchedPoints, closePriceArr, x);

		paint.setPathEffect(mRenderer.s0);
		canvas.drawLine(x + yscaleOffset, yPrev, y + yscaleOffset, yValue,
				paint);

		LineAlert sl = (LineAlert) l;
		// When m() is -1 or l() is false only the first line is drawn; the method returns true on
		// every path.
		if (sl.m() == -1 || !l.l()) {
			return true;
		}
		float[] newX = new float[] { matchedPoints[0], matchedPoints[1] };
		float[] newY = new float[] { closePriceArr[0], closePriceArr[1] };

		// Draw the offset line
		double offsetVal = mRenderer.s0(len,
				startIdx, sl.c());
		// A sign of + lowers both second entries of the copies by the offset and - raises them,
		// e.g. offset 2 with + turns 10 into 8; any other sign redraws the same line.
		if (sl.b().equals("+")) {
			newX[1] -= offsetVal;
			newY[1] -= offsetVal;
		} else if (sl.b().equals("-")) {
			newX[1] += offsetVal;
			newY[1] += offsetVal;
		}

		yValue = mRenderer.e0(newX, newY, y);
		yPrev = mRenderer.e0(newX, newY, x);
		paint.setStrokeWidth(AppGlobals.density);
		canvas.drawLine(x + yscaleOffset, yPrev, y + yscaleOffset, yValue,
				paint);
		// The width is set to 3 × density afterwards, not restored to whatever the paint held on
		// entry.
		paint.setStrokeWidth(3.0f * AppGlobals.density);
		return true;
	}

	/**
	 * Tries to find the alert created from the request's condition and creates it
	 * @param request The alert request
	 * @param studies Study nodes of the workspace
	 * @param out Result data. Should be usable to call storeAlerts(out)
	 * @param notCreatedAlerts Receives the requests whose processing returned 0
	 * @param close Price series values used to calculate offsets
	 * @param requestBars Number of bars in the chart data
	 */
	public final int processAlert(AlertRequest request, List studies,
			Map out, List<AlertRequest> notCreatedAlerts, double[] close, int requestBars) {
		int nextCallTime = 0;
		AlertConditionBase alertCondition = request.getCondition().getData();
		int alertId = request.getAlertId();
		if (alertId == -1) {
			// key used for alerts without an id
			alertId = Integer.MIN_VALUE;
		}
		int rst = processCondition(alertCondition, alertId, studies,
				out, close, requestBars, request.getExecutionType());
		// Any non-zero result, a delay or -1, is returned; only 0 adds the request to
		// notCreatedAlerts, and since processHorizontal and processTrend also return 0 after
		// adding a line, that list holds created requests too.
		if (rst != 0) {
			nextCallTime = rst;
		}
		if (rst == 0) {
			notCreatedAlerts.add(request);
		}
		return nextCallTime;
	}

	/**
	 * Returns -1 when the instrument or period does not match, a positive delay when processTrend
	 * could not place a line yet, and 0 otherwise, including after a line was added to out.
	 */
	public final int processCondition(AlertConditionBase condition, int alertId,
			List workspaceStudies,
			Map out, double[] close, int len, ExecutionType execType) {
		if (condition instanceof Adjustment) {
			// Process alert if it's a leaf
			return dispatchCondition((Adjustment) condition,
					0, out, alertId, close, len);
		} else if (condition instanceof ComplexAlertCondition) {
			// Simplify the complex condition and retry if it changed
			AlertCondition simplified = AlertConditionSimplifier
					.simplifyCondition(
							(ComplexAlertCondition) condition, execType);
			// When simplification gives back an equal condition the method falls through to return
			// 0, which also ends the recursion.
			if (!condition.equals(simplified))
				return processCondition(simplified,
						alertId, workspaceStudies, out, close, len, execType);
		} else if (condition instanceof StudyAlert) {
			StudyAlert studyAlert = (StudyAlert) condition;
			int period = (int) studyAlert.getTimeScale();
			if (!matchesKey(studyAlert.getInstrument())
					|| chart.getPriceSeries().getPeriod() != period) {
				return -1;
			}
			Integer matchingConditionId = null;
			StudyItem matchingNode = findMatchingCondition(workspaceStudies,
					studyAlert);
			if (matchingNode != null) {
				// A matched node whose id is missing from the index map leaves this null, so the
				// alert is skipped without trying the base chart.
				matchingConditionId = chart.getNewsSource()
						.getIndexMap().get(matchingNode.getId());
			} else if (hasStudy(studyAlert)) {
				// support creating alert on the base chart
				matchingConditionId = 0;
			}
			if (matchingConditionId != null) {
				// Process the alert condition
				return dispatchCondition(studyAlert.getParent(),
						matchingConditionId, out, alertId, close, len);
			}
		}
		return 0;
	}

	/**
	 * result is the series index under which the new line is filed in out; any other condition
	 * kind adds nothing and returns 0.
	 */
	public final int dispatchCondition(Adjustment condition, int result,
			Map out, int alertId, double[] close, int len) {
		if (condition instanceof PriceCondition) {
			return processHorizontal((PriceCondition) condition,
					result, out, alertId, close, len);
		} else if (condition instanceof TrailingStopCondition) {
			return processTrend((TrailingStopCondition) condition,
					result, out, alertId, close, len);
		}
		return 0;
	}

	public final int processHorizontal(PriceCondition condition, int result,
			Map out, int alertId, double[] close, int len) {
		if (!matchesKey(condition.getInstrument())) {
			return -1;
		}
		LineAlert alert = createHorizontalAlert(condition, close, len);
		alert.o0(alertId);
		alert.x0(true);
		LineAlert found = (LineAlert) cachedAlerts.get(alert
				.H());
		LineAlert oldAlert = (LineAlert) cachedAlerts.get(Integer.MIN_VALUE);
		// The id-less cached line is reused only when no cached line shares the new line's H() and
		// both first points have exactly the same y; it receives the new line's c(), b() and m()
		// through a(), d() and q() and then replaces the new object.
		if (found == null && oldAlert != null
				&& oldAlert.x0.mY == alert.x0.mY) {
			// Restore alert id from price key
			oldAlert.o0(alert.H());
			oldAlert.a(alert.c());
			oldAlert.d(alert.b());
			oldAlert.q(alert.m());
			alert = oldAlert;
		} else if (found != null) {
			alert.x(found);
		}
		addLine(alert, result, out);
		return 0;
	}

	public final int processTrend(TrailingStopCondition condition, int result,
			Map out, int alertId, double[] close, int len) {
		int branchPeriod = condition.getConditionCode();
		if (!matchesKey(condition.getInstrument())) {
			return -1;
		}
		LineAlert alert = createTrendAlert(condition, close, len);
		if (alert == null) {
			// No line could be placed on the current data;
			// retry after the refresh interval
			int refreshAlertsInterval = ChartStateRegistry.getInstance()
					.getInterval();
			// This positive interval flows back through rebuildAlerts to RefreshTask, so the line
			// is attempted again later.
			return refreshAlertsInterval;
		}
		if (chart.getPriceSeries().getPeriod() != branchPeriod) {
			alert.p0(branchPeriod);
		}
		alert.o0(alertId);
		LineAlert found = (LineAlert) cachedAlerts.get(alert
				.H());
		LineAlert oldAlert = (LineAlert) cachedAlerts.get(Integer.MIN_VALUE);
		// Same reuse as in processHorizontal, but the id-less line is matched through i0 instead
		// of an exact price comparison.
		if (found == null && oldAlert != null && oldAlert.i0(alert)) {
			// Restore alert id from price key
			oldAlert.o0(alert.H());
			oldAlert.a(alert.c());
			oldAlert.d(alert.b());
			oldAlert.q(alert.m());
			alert = oldAlert;
		} else if (found != null) {
			alert.x(found);
		}
		addLine(alert, result, out);
		return 0;
	}

	public final LineAlert createHorizontalAlert(PriceCondition alertCondition,
			double[] close, int len) {
		double yPrice = alertCondition.getPrice();
		LineAlert alert = new LineAlert();
		// Both points sit at the condition price, at x 0 and 1, and take mIdX from the first two
		// close values, so close must hold at least two entries; rebuildAlerts checks this before
		// processing.
		alert.x0 = new Point(0, yPrice);
		alert.x1 = new Point(1, yPrice);
		alert.x0.isDraggable = false;
		alert.x1.isDraggable = false;
		alert.x0.mIdX = close[0];
		alert.x1.mIdX = close[1];
		alert.type = 4;
		alert.f = true;
		alert.a(alertCondition.getValue());
		alert.d(alertCondition.getSign());
		alert.q(alertCondition.getMode());
		// In mode 1 the value is a percentage of the price: value 2 at price 150 gives a(3.0).
		if (alertCondition.getMode() == 1) {
			alert.a((float) (alertCondition.getValue() * yPrice / 100));
		}
		return alert;
	}

	/* creating trend line alert out of the condition's reference point and slope */
	public final LineAlert createTrendAlert(TrailingStopCondition alertCondition,
			double[] close, int len) {
		double xTs = alertCondition.getReferencePrice() * 1000;
		double slope = alertCondition.getStartValue();
		double pastPrice;
		if (slope != 0) {
			pastPrice = alertCondition.calculateBoundary();
		} else {
			pastPrice = alertCondition.getBoundaryLevel();
		}

		// No line when close is empty or the reference, scaled by 1000, lies before its first
		// entry.
		if (close.length == 0 || xTs < close[0]) {
			return null;
		}
		int refPriceIdx;
		// A zero slope anchors on the last close index; otherwise the scaled reference is searched
		// among the first len entries, and a negative result yields no line.
		if (slope == 0) {
			refPriceIdx = close.length - 1;
		} else {
			refPriceIdx = ArrayUtils.binarySearch(close, 0, len, xTs);
		}

		if (refPriceIdx < 0 || close.length < 2) {
			return null;
		}
		double nextFactoredPrice = 0;
		double nextFactoredPriceIdx = 0;
		// The second point lies 5 indexes back when close has more than 10 entries and the anchor
		// is at least 5, else 1 back, or 1 forward at index 0; its price is pastPrice plus slope
		// times that offset, e.g. slope 0.5, pastPrice 100, anchor 20 gives (15, 97.5).
		if (close.length > 10 && refPriceIdx >= 5) {
			nextFactoredPrice = slope * (refPriceIdx - 5 - refPriceIdx)
					+ pastPrice;
			nextFactoredPriceIdx = refPriceIdx - 5;
		} else if (refPriceIdx > 0) {
			nextFactoredPrice = slope * (refPriceIdx - 1 - refPriceIdx)
					+ pastPrice;
			nextFactoredPriceIdx = refPriceIdx - 1;
		} else {
			nextFactoredPrice = slope * (refPriceIdx + 1 - refPriceIdx)
					+ pastPrice;
			nextFactoredPriceIdx = refPriceIdx + 1;
		}
		LineAlert alert = new LineAlert();
		alert.a(alertCondition.getValue());
		alert.d(alertCondition.getSign());
		alert.q(alertCondition.getMode());
		if (alertCondition.getMode() == 1) {
			alert.a((float) (alertCondition.getValue() * pastPrice / 100));
		}
		alert.x0 = new Point(refPriceIdx, pastPrice);
		alert.x1 = new Point(nextFactoredPriceIdx, nextFactoredPrice);
		alert.x0.mIdX = xTs;
		alert.x1.mIdX = close[(int) nextFactoredPriceIdx];
		alert.type = 4;
		alert.f = true;
		return alert;
	}

	/**
	 * Rebuilds the alert lines from the workspace alerts.
	 * 
	 * @return delay before the next refresh, or 0
	 */
	public final int rebuildAlerts() {
		List<AlertRequest> alertRequests = new ArrayList<AlertRequest>(AppEnvironment2.getInstance().getCallback().getAlerts());
		Map out = new HashMap();
		Map singleRequest = new HashMap();
		List<AlertRequest> notCreatedAlerts = new ArrayList<AlertRequest>();
		int nextCallTime = 0;
		// With no requests, an empty list under series 0 makes storeAlerts replace that series'
		// SeriesLine entries with their o() result.
		if (alertRequests.isEmpty()) {
			// Remove all alerts
			out.put(0, new ArrayList<Line>());
			storeAlerts(out);
			return nextCallTime;
		}
		PriceSeries chartData = chart.getPriceSeries();
		// Without price data, or with fewer than two close values, nothing is stored and the 0
		// result schedules no further refresh.
		if (chartData.size() == 0)
			return nextCallTime;
		final double[] close = chartData.getSeries(100);
		if (close == null || close.length < 2) {
			return nextCallTime;
		}

		// Start processing the alerts conditions if the chart has data
		int rst = processConditions(chart, alertRequests, singleRequest,
				notCreatedAlerts);
		// A positive delay while close is shorter than the registry maximum returns early, leaving
		// the chart unchanged until the retry; once close reaches that maximum the delay is
		// dropped and whatever was built is stored.
		if (rst != 0) {
			nextCallTime = rst;
			if (close.length < ChartStateRegistry.getInstance()
					.getMaxValue()) {
				return nextCallTime;
			}
			nextCallTime = 0;
		}

		// If no line was built but some requests returned 0, out stays empty and storeAlerts
		// changes nothing.
		if (!singleRequest.isEmpty()) {
			// put single accepted alerts into the output structure
			out.putAll(singleRequest);
		} else if (notCreatedAlerts.isEmpty()) {
			// When there are no alerts remove all of them
			out.put(0, new ArrayList<Line>());
		}
		storeAlerts(out);

		// Lines of requests from getTrades are updated or removed; those from getMessages are
		// removed (filterType false).
		Vector<AlertRequest> updatedAlerts = AppEnvironment2.getInstance().getCallback()
				.getTrades();
		syncAlerts(new ArrayList<AlertRequest>(updatedAlerts), true);
		Vector<AlertRequest> removedAlerts = AppEnvironment2.getInstance().getCallback()
				.getMessages();
		syncAlerts(new ArrayList<AlertRequest>(removedAlerts), false);
		return nextCallTime;
	}

	public void syncAlerts(List<AlertRequest> alerts, boolean filterType) {
		if (chart.getPriceSeries().getSeries(100).length == 0) {
			return;
		}

		for (int i = 0; i < alerts.size(); i++) {
			AlertRequest request = alerts.get(i);
			if (!(request.getCondition().getData() instanceof TrailingStopCondition)
					&& !(request.getCondition().getData() instanceof PriceCondition)) {
				continue;
			}
			LineAlert updateAlert = null;
			boolean isHorizontal = false;

			// Every panel is scanned; a line matches when its absolute H() equals the absolute
			// alert id, and since break leaves only the inner loop, a match in a later panel
			// replaces an earlier one.
			for (Map.Entry entry : (Set<Map.Entry>) chart.getPanelMap()
					.entrySet()) {
				ArrayList lines = (ArrayList) entry.getValue();
				if (lines != null) {
					for (int j = 0; j < lines.size(); j++) {

						if (lines.get(j) instanceof LineAlert) {
							if (Math.abs(((Line) lines.get(j)).H()) == Math.abs(request
									.getAlertId())) {
								if (request.getCondition().getData() instanceof PriceCondition)
									isHorizontal = true;
								updateAlert = (LineAlert) lines.get(j);
								break;
							}
						}
					}
				}
			}
			if (updateAlert == null)
				continue;
			// filterType true removes a horizontal line but swaps a trend line for its o() result;
			// false removes the line either way.
			if (filterType) {
				if (isHorizontal) {
					chart.getLineSelector()
							.removeLineById(updateAlert.id);
				} else {
					Line l = updateAlert.o();
					chart.getLineSelector()
							.replaceLine(updateAlert, l);
				}
			} else
				chart.getLineSelector()
						.removeLineById(updateAlert.id);
		}
		chart.repaint();
	}

	public HashMap reindexAlerts(HashMap alerts) {
		cachedAlerts.clear();
		if (alerts == null)
			return null;
		// Keys are read as 0 to size-1, so the map is expected to hold series indexes numbered
		// from 0.
		for (int i = 0; i < alerts.size(); i++) {
			ArrayList lines = (ArrayList) alerts.get(i);
			if (lines == null)
				continue;
			List<AlertRequest> alertRequests = new ArrayList<AlertRequest>(AppEnvironment2.getInstance().getCallback().getAlerts());
			// Walking backwards keeps unvisited indexes valid after a removal, and a line appended
			// at the end is never revisited.
			for (int j = lines.size() - 1; j >= 0; j--) {
				Line l = (Line) lines.get(j);
				if (l instanceof SeriesLine) {
					boolean found = false;
					for (int k = 0; k < alertRequests.size(); k++) {
						if (alertRequests.get(k).getAlertId() == l.H()) {
							found = true;
							break;
						}
					}
					if (found) {
						cachedAlerts.put(l.H(), (LineAlert) l);
						lines.remove(j);
						continue;
					}
					// A SeriesLine without a workspace request is replaced by its o() result,
					// appended at the end of the list.
					Line plainLine = ((SeriesLine) l).o();
					lines.remove(j);
					lines.add(plainLine);
					l.f = false;
					continue;
				}
				l.f = false;
			}
		}
		return alerts;
	}

	public void updateAlert(Line l, int alertID, int markID) {
		List<AlertRequest> alertRequests = new ArrayList<AlertRequest>(AppEnvironment2.getInstance().getCallback().getAlerts());
		for (AlertRequest request : alertRequests) {
			// With markID -1 only an exact alert id counts; otherwise the first request matching
			// the id or whose priority equals markID is applied, and the loop stops there.
			if (request.getAlertId() != alertID && markID == -1) {
				continue;
			}
			if (request.getAlertId() == alertID || request.priority == markID) {
				applyUpdate(l, request);
				break;
			}
		}
	}

	/**
	 * Rebuilds the alert line of the request and applies it to the given line
	 * 
	 * @param l
	 *            line to update
	 * @param request
	 *            the alert request
	 */
	public void applyUpdate(Line l, AlertRequest request) {
		double[] close = chart.getPriceSeries().getSeries(100);
		final int len = chart.getPriceSeries().size();
		final List studyItems = chart.getNewsSource()
				.getSeriesList();
		Map out = new HashMap();
		int rst = processCondition(request.getCondition().getData(),
				request.getAlertId(), studyItems, out, close, len,
				request.getExecutionType());
		// A positive delay means no line could be built now, so l is left unchanged; -1 or an
		// empty out return below.
		if (rst > 0) {
			return;
		}
		LineAlert alert = null;
		for (List<Line> list : (Collection<List<Line>>) out.values()) {
			for (Line lineAlert : list) {
				alert = (LineAlert) lineAlert;
				break;
			}
			if (alert != null) {
				break;
			}
		}
		if (alert == null) {
			// There was an error creating the alert
			return;
		}
		// original is read from l before alert.z(l) runs, and its H() is then passed to l.o0.
		Line original = l.w();
		alert.z(l);
		l.x(original);
		l.o0(original.H());
	}

	public void storeAlerts(Map alerts) {
		Set<Integer> branches = alerts.keySet();
		HashMap global = chart.getLineSelector().linesBySeries;

		for (Iterator iterator = branches.iterator(); iterator.hasNext();) {
			Integer branch = (Integer) iterator.next();
			List<Line> newBranchAlerts = (List<Line>) alerts.get(branch);
			ArrayList<Line> oldBranchAlerts = (ArrayList) global.get(branch);
			List<Integer> addedAlerts = new ArrayList<Integer>();
			// An empty new list with an existing series replaces its SeriesLine entries by their
			// o() result.
			if (newBranchAlerts.isEmpty() && oldBranchAlerts != null) {
				for (int j = oldBranchAlerts.size() - 1; j >= 0; j--) {
					Line l = oldBranchAlerts.get(j);
					if (!(l instanceof SeriesLine))
						continue;
					oldBranchAlerts.set(j, ((SeriesLine) l).o());
				}
			}
			// An empty new list for a series that has no lines ends the whole loop, so later keys
			// are not merged.
			if (newBranchAlerts.isEmpty() && oldBranchAlerts == null)
				break;

			for (Line nl : newBranchAlerts) {
				addedAlerts.add(nl.H());
				if (oldBranchAlerts == null) {
					oldBranchAlerts = new ArrayList<Line>();
					global.put(branch, oldBranchAlerts);
				}

				// A new line takes the slot of the first old line with the same H() or for which
				// i0 holds, after receiving ol.E() through m0; otherwise it is appended.
				int i = 0;
				boolean replace = false;
				for (Line ol : oldBranchAlerts) {
					if (nl.H() == ol.H() || nl.i0(ol)) {
						nl.m0(ol.E());
						oldBranchAlerts.set(i, nl);
						replace = true;
						break;
					}
					i++;
				}
				if (replace)
					continue;
				oldBranchAlerts.add(nl);
			}
			// Old SeriesLine entries whose H() is not among the new lines are dropped when it is
			// Integer.MIN_VALUE and replaced by their o() result otherwise.
			for (int j = oldBranchAlerts.size() - 1; j >= 0; j--) {
				Line l = oldBranchAlerts.get(j);
				if (!(l instanceof SeriesLine) || addedAlerts.contains(l.H()))
					continue;
				if (l.H() == Integer.MIN_VALUE)
					oldBranchAlerts.remove(j);
				else
					oldBranchAlerts.set(j, ((SeriesLine) l).o());

			}

		}

	}

	// Rebuilds the alerts and schedules the next refresh when needed
	public class RefreshTask implements Runnable {

		/**
		 * Checked before the rebuild and again before scheduling; volatile makes a write from
		 * another thread visible here.
		 */
		public volatile boolean cancelled = false;

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			int calledInterval = rebuildAlerts();
			// Reschedules only for a positive delay while the chart still has a legend; every run
			// that was not cancelled repaints.
			if (calledInterval > 0 && !cancelled
					&& chart.getLegend() != null) {
				chart.getRefreshTimer().schedule(calledInterval);
			}
			chart.repaint();
		}
	}
}
