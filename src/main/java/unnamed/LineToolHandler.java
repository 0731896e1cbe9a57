/*
 * Snaps chart drawing tools to nearby price bars and keeps stored lines tied to bar indices as the
 * data changes. New and dragged points go through commitPendingLine or moveSelected. These clamp
 * the x position, then either snap to a secondary zone's first data row with snapPointToSeries, or
 * in zone 0 snap to a bar index with snapIndex and read that bar's value with snapValue. Lines
 * live in the inherited linesBySeries map keyed by series id. The inner TimeIndexMapper reads
 * series 0 once and turns each point's stored time key (mIdX) back into a bar index, estimating or
 * extrapolating ends that fall outside the data. setLinesBySeries disables the selector, and
 * removeExpiredLines enables it again only when its pass ends without returning an interval.
 */
package unnamed;

import com.veldefen.finchart.LineTradingAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.model.LineHorizontal;
import org.achartengine.model.LineMeasureTool;
import org.achartengine.model.LineShape;
import org.achartengine.model.LineShapeArrow;
import org.achartengine.model.LineShapeEllipse;
import org.achartengine.model.LineShapeRectangle;
import org.achartengine.model.LineShapeTriangle;
import org.achartengine.model.LineTradingOrder;
import org.achartengine.model.LineTradingPosition;
import org.achartengine.model.Point;

/**
 * Line tool that snaps drawn lines to the price data and maps stored lines to
 * bar indices.
 */
public class LineToolHandler extends LineSelector
{

	/**
	 * Half-width, in bars, of the window searched when snapping; setSnapRange truncates its
	 * argument, so 2.9 becomes 2.
	 */
	public int snapRange;

	/**
	 * The same view handed to the superclass; all price data, renderers and margin updates are
	 * reached through it.
	 */
	public TradingChartView _chart;

	/**
	 * In this class only the initializer and setEnabled4 assign it; when false, removeExpiredLines
	 * and mapPoints stop returning an interval for unmappable lines and fall through to their
	 * default handling.
	 */
	public boolean enabled2 = true;

	public LineToolHandler(TradingChartView renderer)
	{
		super(renderer);
		_chart = renderer;
	}

	@Override
	public void setLineType(int type)
	{
		super.setLineType(type);
		// Prefers the selected line and falls back to the line still being drawn; l0 is called on
		// whichever exists, after the superclass has handled the new type.
		Line line = selectedLine;
		if (line == null)
		{
			line = pendingLine;
			if (line == null)
				line = null;
		}

		if (line != null)
			line.l0();
	}

	public HashMap groupVisibleLines()
	{
		RowLayout rl = _chart.getPlotArea();
		HashMap hmLinesByIndicator = new HashMap<>();
		int lastOne = 2;
		for (int i : (Set<Integer>) rl.getRowIds())
		{
			int indId = i;
			ArrayList arr = new ArrayList<>();
			ArrayList lines = (ArrayList) linesBySeries.get(indId);
			if (lines != null)
				for (int j = 0; j < lines.size(); j++)
				{
					Line l = (Line) lines.get(j);
					// Null entries and lines reporting e0() are left out, but a row with no
					// remaining lines still gets an empty list.
					if (l != null)
						if (!l.e0())
							arr.add(l);
				}
			// Rows 0 and 1 keep their ids, while every other row is renumbered from 2 in the order
			// getRowIds yields them, so rows 0, 1, 5 and 7 come out under keys 0, 1, 2 and 3.
			if ((indId == 0) || (indId == 1))
				hmLinesByIndicator.put(indId, arr);
			else
			{
				hmLinesByIndicator.put(lastOne, arr);
				lastOne++;
			}
		}

		return hmLinesByIndicator;
	}

	public void setEnabled4(boolean enabled)
	{
		enabled2 = enabled;
	}

	public void setLinesBySeries(HashMap lines)
	{
		// The selector is disabled first, even when lines is null and the old map is kept.
		setEnabled(false);
		if (lines == null)
			return;

		linesBySeries = lines;
	}

	public void setSnapRange(double d)
	{
		snapRange = (int) d;
	}

	public void shiftLines(int index)
	{

		// Iterates the keys of a shallow copy of the rows map, so the row ids come from a snapshot
		// taken at the start.
		for (int i : (Set<Integer>) ((LinkedHashMap) _chart.getPlotArea().getRows().clone()).keySet())
		{

			ArrayList lines = (ArrayList) linesBySeries.get(i);

			if (lines == null)
				continue;
			for (Line l : (ArrayList<Line>) lines)
			{
				// Only lines already mapped to bar indices (f set) move; each of their points
				// shifts right by index bars, or left when index is negative.
				if (!l.f)
					continue;
				Point[] p = l.O();
				int cnt = p.length;
				for (int k = 0; k < cnt; k++)
				{
					p[k].mX += index;
				}
			}
		}

	}

	private boolean isLineActive(Line l)
	{
		// True when the line reports a0(), or when any point of the currently selected line
		// reports l(); moveSelected passes selectedLine, so there both checks look at the same
		// line.
		boolean b = l.a0();
		Point[] pp = selectedLine.O();
		for (Point p : pp)
		{
			if (p.l())
				b = true;
		}
		return b;
	}

	public Map buildLinesMap(int barsCnt, double[] dateArr)
	{
		// The mapper snapshots series 0 when built; mapAll then rebuilds each eligible line and
		// returns the grouping from groupVisibleLines.
		Map aMap = new TimeIndexMapper((PriceSeries) _chart.getDataset().getSeriesAt(0))
				.mapAll(barsCnt, dateArr);

		return aMap;
	}

	public int removeExpiredLines()
	{
		PriceSeries series = (PriceSeries) _chart.getDataset().getSeriesAt(0);
		// With no bars nothing can be mapped: 0 is returned and setEnabled(true) is skipped.
		if (series.size() == 0)
			return 0;

		TimeIndexMapper mapper = new TimeIndexMapper(
				(PriceSeries) _chart.getDataset().getSeriesAt(0));

		int wholeDiff;

		for (int i : (Set<Integer>) linesBySeries.keySet())
		{

			ArrayList lines = (ArrayList) linesBySeries.get(i);

			ArrayList toRemove = new ArrayList<>();

			if (lines == null)
			{
				continue;
			}

			for (Line l : (ArrayList<Line>) lines)
			{
				// Lines already mapped are skipped, and lines reporting a0() are marked mapped
				// without any lookup.
				if (l.f)
					continue;
				if (l.a0())
				{
					l.f = true;
					continue;
				}
				wholeDiff = mapper.mapLine(l);
				// A positive interval below the registry maximum means the line could not be
				// placed; it is returned at once, skipping the remaining lines and the final
				// setEnabled(true). With enabled2 false the interval is ignored and the scan goes
				// on.
				if (wholeDiff > 0 && wholeDiff < ChartStateRegistry.getInstance().getMaxValue() && enabled2)
				{
					return wholeDiff;
				}
			}
			for (Line l : (ArrayList<Line>) toRemove)
			{
				lines.remove(l);
			}
		}

		// Reached only when no line returned an interval, so the selector is enabled after a full
		// pass.
		setEnabled(true);
		return 0;

	}

	/**
	 * Snaps a point in a secondary zone to the first data row of the first series whose renderer's
	 * getTickCount() equals lineType and whose offset is not -1; callers pass the zone id as
	 * lineType. The point comes back unchanged when no such series exists or it has no rows.
	 */
	private double[] snapPointToSeries(int cX, double cY, int lineType)
	{

		int snapRange = this.snapRange;
		int dataSeriesCnt = 0;
		AbstractSeriesChartPainter h = _chart;

		ChartData dataset = h.getDataset();
		ChartSettings3 chartZones = h.getRenderer();

		int cntSeries = dataset.getSeriesCount();
		double data[] = null;

		ChartRenderer2 r2 = null;
		ChartDataSeries s2 = null;
		for (int i = 0; i < cntSeries; i++)
		{
			r2 = chartZones.getItem(i);
			s2 = dataset.getSeriesAt(i);
			if (lineType == r2.getTickCount() && r2.offset != -1)
			{
				double[][] values = s2.data.getRows();
				if (values == null)
				{
					return new double[] { cX, cY };
				}
				data = values[0];

				dataSeriesCnt = s2.data.getCount();
				break;
			}
		}

		if (data == null)
			return new double[] { cX, cY };

		double minValue = Double.MAX_VALUE;
		double maxValue = -Double.MAX_VALUE;
		double diffValue = Double.MAX_VALUE;
		int iUP = cX;
		int iDOWN = cX;
		int iDIFF = cX;
		// At the last bar the window shrinks to that single bar.
		if (cX == dataSeriesCnt - 1)
			snapRange = 0;
		// Scans the window, skipping indices below 0 or past the data, and tracks the lowest,
		// highest and closest value; ties keep the leftmost index because the comparisons are
		// strict.
		for (int i = cX - snapRange; i <= cX + snapRange; i++)
		{
			if (i < dataSeriesCnt)
			{
				if (i < 0)
					continue;
				if (minValue > data[i])
				{
					minValue = data[i];
					iDOWN = i;
				}
				if (maxValue < data[i])
				{
					maxValue = data[i];
					iUP = i;
				}
				if (Math.abs(cY - data[i]) < diffValue)
				{
					diffValue = Math.abs(cY - data[i]);
					iDIFF = i;
				}
			}

		}

		double result[] = null;

		// A point at or below every value in the window snaps to the lowest bar, one at or above
		// all of them to the highest bar, otherwise to the closest. Example: data 10, 12, 15
		// around cX 1 with range 1: cY 9 gives (0, 10); cY 13 gives (1, 12), since 12 is 1 away
		// against 2 for 15.
		if (minValue >= cY)
		{
			iDIFF = iDOWN;
		}
		else if (maxValue <= cY)
		{
			iDIFF = iUP;
		}

		// iDIFF is still cX when the window covered no valid index: a negative cX then returns the
		// input unchanged, and a cX at or past the count snaps to the last data point.
		if (iDIFF < 0)
		{
			result = new double[] { cX, cY };
		}
		else if (iDIFF >= dataSeriesCnt)
		{
			result = new double[] { dataSeriesCnt - 1, data[dataSeriesCnt - 1] };

		}
		else
		{
			result = new double[] { iDIFF, data[iDIFF] };
		}

		return result;

	}

	/**
	 * Returns the bar a zone-0 point should move to, using the series 0 array picked by line type.
	 * Types 2 and 3 follow the lowest, highest or closest rule of snapPointToSeries, type 0 takes
	 * the window's lowest value, type 1 the highest, types 5 and 11 compare both, and any other
	 * type keeps cX.
	 */
	private int snapIndex(int cX, double cY, int lineType)
	{
		// points beyond the last bar are not moved
		int snapRange2 = 0;
		int lastBar = ((PriceSeries) _chart.getDataset().getSeriesAt(0)).size() - 1;
		// A point fewer than snapRange bars past the end gets a zero-width window whose only index
		// lies past the data, so cX comes back in every case as well.
		if (cX <= lastBar)
			snapRange2 = this.snapRange;
		else
		{
			if ((cX - lastBar) >= this.snapRange)
				return cX;
		}

		// Type 5 snaps exactly like type 11.
		if (lineType == 5)
			lineType = 11;
		
		double minValue = Double.MAX_VALUE;
		double maxValue;
		double diffValue;
		double data[] = null;
		int dataSeriesCnt = 0;
		switch (lineType)
		{
			case 2:
				data = ((PriceSeries) _chart.getDataset().getSeriesAt(0)).getSeries(101);
				dataSeriesCnt = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.size();
				maxValue = Double.MIN_VALUE;
				diffValue = Double.MAX_VALUE;
				int iDOWN2 = cX;
				int iUP2 = cX;
				int iDIFF2 = cX;
				for (int i = cX - snapRange2; i <= cX + snapRange2; i++)
				{
					if (i < dataSeriesCnt)
					{
						if (i < 0)
							continue;
						if (minValue > data[i])
						{
							minValue = data[i];
							iDOWN2 = i;
						}
						if (maxValue < data[i])
						{
							maxValue = data[i];
							iUP2 = i;
						}
						if (Math.abs(cY - data[i]) < diffValue)
						{
							diffValue = Math.abs(cY - data[i]);
							iDIFF2 = i;
						}
					}

				}
				// Same choice as in snapPointToSeries, but only the index is returned; snapValue
				// reads the value afterwards.
				if (minValue >= cY)
				{
					return iDOWN2;
				}
				else if (maxValue <= cY)
				{
					return iUP2;
				}
				else
				{
					return iDIFF2;
				}

			case 3:
				data = ((PriceSeries) _chart.getDataset().getSeriesAt(0)).getSeries(104);
				dataSeriesCnt = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.size();
				maxValue = Double.MIN_VALUE;
				diffValue = Double.MAX_VALUE;
				int iDOWN1 = cX;
				int iUP1 = cX;
				int iDIFF1 = cX;
				for (int i = cX - snapRange2; i <= cX + snapRange2; i++)
				{
					if (i < dataSeriesCnt)
					{
						if (i < 0)
							continue;
						if (minValue > data[i])
						{
							minValue = data[i];
							iDOWN1 = i;
						}
						if (maxValue < data[i])
						{
							maxValue = data[i];
							iUP1 = i;
						}
						if (Math.abs(cY - data[i]) < diffValue)
						{
							diffValue = Math.abs(cY - data[i]);
							iDIFF1 = i;
						}
					}

				}
				if (minValue >= cY)
				{
					return iDOWN1;
				}
				else if (maxValue <= cY)
				{
					return iUP1;
				}
				else
				{
					return iDIFF1;
				}

			case 0:
				data = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.getSeries(103);
				dataSeriesCnt = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.size();
				int iDOWN = cX;
				for (int i = cX - snapRange2; i <= cX + snapRange2; i++)
				{
					if (i < dataSeriesCnt)
					{
						if (i < 0)
							continue;
						if (minValue > data[i])
						{
							minValue = data[i];
							iDOWN = i;
						}
					}
				}
				// The leftmost index holding the window's lowest value, or cX when the window had
				// no valid index.
				return iDOWN;

			case 1:
				data = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.getSeries(102);
				dataSeriesCnt = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.size();
				maxValue = Double.MIN_VALUE;
				int iUP = cX;
				for (int i = cX - snapRange2; i <= cX + snapRange2; i++)
				{
					if (i < dataSeriesCnt)
					{
						if (i < 0)
							continue;
						if (maxValue < data[i])
						{
							maxValue = data[i];
							iUP = i;
						}
					}
				}
				// The leftmost index holding the window's highest value, or cX when the window had
				// no valid index.
				return iUP;
			case 11:
				double lData[] = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.getSeries(103);
				int lContins = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.size();

				minValue = Double.MAX_VALUE;

				int iDown = cX;
				for (int i = cX - snapRange2; i <= cX + snapRange2; i++)
				{
					if (i < lContins)
					{
						if (i < 0)
							continue;
						if (minValue > lData[i])
						{
							minValue = lData[i];
							iDown = i;
						}
					}
				}

				double hData[] = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.getSeries(102);
				int hContins = ((PriceSeries) _chart.getDataset().getSeriesAt(0))
						.size();

				maxValue = Double.MIN_VALUE;

				int hUp = cX;

				for (int i = cX - snapRange2; i <= cX + snapRange2; i++)
				{
					if (i < hContins)
					{
						if (i < 0)
							continue;
						if (maxValue < hData[i])
						{
							maxValue = hData[i];
							hUp = i;
						}
					}
				}

				// Picks whichever extreme is nearer to cY, ties going to the high side. Example:
				// window low 8 at bar 4, high 14 at bar 6, cY 12: 4 away against 2, so bar 6.
				if (Math.abs(cY - minValue) < Math.abs(cY - maxValue))
				{
					return iDown;
				}
				else
				{
					return hUp;
				}

		}

		return cX;

	}

	/**
	 * Reads the y value at bar cX from the same array snapIndex used for this type, so it runs
	 * after snapIndex has chosen cX; past the last bar, or for other types, cY is kept. Callers
	 * only pass a cX of 0 or more.
	 */
	private double snapValue(int cX, double cY, int lineType)
	{

		double result = 0;
		PriceSeries series = (PriceSeries) _chart.getDataset().getSeriesAt(0);
		if (cX > series.size() - 1)
		{
			return cY;
		}

		if (lineType == 5)
			lineType = 11;
		switch (lineType)
		{
			case 3:
				result = series.getSeries(104)[cX];
				return result;

			case 2:
				result = series.getSeries(101)[cX];
				return result;

			case 0:
				result = series.getSeries(103)[cX];
				return result;

			case 1:
				result = series.getSeries(102)[cX];
				return result;
			case 11:
				double lower = series.getSeries(103)[cX];
				double higher = series.getSeries(102)[cX];
				// The nearer of the two values wins, and a tie goes to the getSeries(102) value.
				if (Math.abs(cY - lower) < Math.abs(cY - higher))
				{
					return lower;
				}
				else
				{
					return higher;
				}

		}

		return cY;
	}

	@Override
	public Line commitPendingLine(double cX, double cY, int zoneId)
	{
		Line pendingLine = getPendingLine();
		if (pendingLine == null)
		{
			return null;
		}
		// Rounds to a whole bar and clamps only the upper end; a negative cX passes through and
		// skips zone-0 snapping below.
		cX = Math.round(cX);
		PriceSeries series = (PriceSeries) _chart.getDataset().getSeriesAt(0);
		if (cX > series.size() - 1)
			cX = series.size() - 1;
		if (zoneId != 0)
		{
			// In any zone other than 0, every line type except 4 becomes type 3 and is snapped to
			// that zone's series; a type 4 line keeps the raw point.
			if (pendingLine.type != 4)
				pendingLine.type = 3;
			if (pendingLine.type == 3)
			{
				double[] res = snapPointToSeries((int) cX, cY, zoneId);
				cX = res[0];
				cY = res[1];
			}
		}
		else
		{
			if (0 <= cX && cX <= series.size() - 1)
			{
				// Index first, then the value at the snapped index, so the point lands exactly on
				// a bar's data.
				cX = snapIndex((int) cX, cY, pendingLine.type);
				cY = snapValue((int) cX, cY, pendingLine.type);
			}
		}

		// A new start point goes one bar left of the end point; existing points are both moved
		// onto the committed position.
		if (pendingLine.x0 == null)
			pendingLine.x0 = new Point(cX - 1, cY);
		else
		{
			pendingLine.x0.mX = cX;
			pendingLine.x0.mY = cY;
		}

		if (pendingLine.x1 == null)
			pendingLine.x1 = new Point(cX, cY);
		else
		{
			pendingLine.x1.mX = cX;
			pendingLine.x1.mY = cY;
		}

		pendingLine.x0.h(true);
		// Lines reporting a0(), and Fibonacci lines with typeFibo 10, get h(false) on both points,
		// undoing the h(true) above, and cannot be dragged.
		if (pendingLine.a0())
		{
			pendingLine.x0.h(false);
			pendingLine.x1.h(false);
			pendingLine.x0.isDraggable = false;
			pendingLine.x1.isDraggable = false;
		}
		if (pendingLine instanceof LineFibonacci
				&& ((LineFibonacci) pendingLine).typeFibo == 10)
		{
			pendingLine.x0.h(false);
			pendingLine.x1.h(false);
			pendingLine.x0.isDraggable = false;
			pendingLine.x1.isDraggable = false;
		}

		// Margins are updated before the superclass commits the line with the snapped coordinates.
		_chart.updateMargin();
		return super.commitPendingLine(cX, cY, zoneId);
	}

	@Override
	public void notifyChange(Line old, Line current, int index)
	{
		super.notifyChange(old, current, index);
		if (old != null)
		{
			Point[] ps = old.O();
			PriceSeries priceData = (PriceSeries) _chart.getDataset().getSeriesAt(0);
			for (Point p : ps)
			{
				// Each point's time key is refreshed from series 0 at its bar index, truncated
				// toward zero, so later mapping by mIdX finds the bar the point was moved to.
				int cI = (int) p.mX;
				p.mIdX = priceData.valueAt(cI);
			}
		}
	}

	/**
	 * Reads its arrays and count once from the series passed in, and works on the outer
	 * linesBySeries, enabled2 and groupVisibleLines, so it is created on a LineToolHandler
	 * instance.
	 */
	public class TimeIndexMapper
	{

		/**
		 * Most scans are bounded by count rather than by the array lengths.
		 */
		public final double[] values;
		public final double[] highs;
		public final double[] lows;
		public final double[] closes;
		public final int period;
		public final int count;

		public TimeIndexMapper(PriceSeries data)
		{
			values = data.getValues();
			highs = data.getSecondSeries();
			lows = data.getSeriesOne();
			closes = data.getSeriesFour();
			period = data.getPeriod();
			count = data.size();
		}

		public final boolean mapLineToIndices(Line line)
		{
			// With one value or none nothing can be looked up; this is the only path to false,
			// since alignLine as shown always returns true.
			if (values.length <= 1)
				return false;

			// Each end is looked up by exact time key and exact price through findIndex, with U()
			// as the point type and J() as the span to search.
			int idxA = findIndex(line.U(), line.x0.mIdX, line.x0.mY,
					line.J());
			int idxB = findIndex(line.U(), line.x1.mIdX, line.x1.mY,
					line.J());

			if (idxA >= 0)
			{
				line.x0.mX = idxA;
				line.x0.mIdX = values[idxA];
			}
			if (idxB >= 0)
			{
				line.x1.mX = idxB;
				line.x1.mIdX = values[idxB];
			}

			// If either end was not found exactly, alignLine places both ends by range search or
			// estimate, overwriting any index set above.
			if (idxB >= 0 && idxA >= 0)
			{
				return true;
			}
			else
			{
				return alignLine(line, values);
			}
		}

		/**
		 * Counts periods from the last timestamp, starting at 1: a ts 3000 past lastDate with 1000
		 * per period gives 4; with a zero period the raw difference plus one is used.
		 */
		public final double indexOffset(double ts, double lastDate, int PERIOD_BINANCE)
		{
			if (PERIOD_BINANCE == 0)
				return 1d + (ts - lastDate);
			else
				return 1d + (ts - lastDate) / PERIOD_BINANCE;
		}

		public final boolean alignLine(Line line, double[] values)
		{

			// last is count - 1 when count matches the array length, otherwise count, and is then
			// capped at the final array index.
			int last = count == values.length ? count - 1 : count;

			if (last > values.length - 1)
			{
				last = values.length - 1;
			}

			float PERIOD = 0;

			// PERIOD is the average spacing between the first and last used values; with a single
			// value it falls back to the period field, with 1 replacing 0.
			if ((last) == 0)
				PERIOD = nonZeroPeriod(period);
			else
				PERIOD = (float) ((values[last] - values[0]) / (last));

			float ONE_WEEK = 172800f / PERIOD;

			long firstDate = (long) values[0];
			long PERIOD_BINANCE = period;

			double x0 = line.x0.mIdX;

			double x1 = line.x1.mIdX;

			int idxA = -1;

			int idxB = -1;
			// Inside the covered time range the end is located with findFloor; an out-of-bounds
			// failure is printed and leaves the index at -1, which sends it down the estimate
			// path.
			if ((values[0] <= x0) && (x0 <= values[last]))
			{

				try
				{
					idxA = ArrayUtils.findFloor(values, 0, last, x0);
				} catch (ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}

			}
			// Outside the range the index is estimated from the average spacing: values[0] 1000
			// and values[last] 1600 at last 10 give PERIOD 60, so a time key of 2200 becomes bar
			// 20. For periods up to 86400, keys at least 604800 before the first value also get
			// weekY times ONE_WEEK added.
			if (idxA < 0)
			{
				double a = (x0 - values[0]) / PERIOD;
				if (PERIOD_BINANCE <= 86400L)
				{
					int weekY = (int) (firstDate - x0) / 604800;
					if (weekY > 0)
					{
						a += weekY * ONE_WEEK;
					}

				}
				line.x0.mX = Math.round(a);
			}
			else
			{
				line.x0.mX = idxA;
			}
			if ((values[0] <= x1) && (x1 <= values[last]))
			{

				try
				{
					idxB = ArrayUtils.findFloor(values, 0, last, x1);
				} catch (ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
			}

			// The end point is placed the same way.
			if (idxB < 0)
			{
				double b = (x1 - values[0]) / PERIOD;
				if (PERIOD_BINANCE <= 86400L)
				{
					int weekY = (int) (firstDate - x1) / 604800;
					if (weekY > 0)
					{
						b += weekY * ONE_WEEK;
					}

				}
				line.x1.mX = Math.round(b);
			}
			else
			{
				line.x1.mX = idxB;
			}

			return true;
		}

		/**
		 * Returns a bar only on an exact match. Scanning down from the last counted bar, the bar
		 * whose time equals ts starts a run of diapz / period bars. The first bar in that run
		 * whose closes value (type 3), or highs or lows value (types 0, 1, 4, 5, 11), equals value
		 * is returned. Example: diapz 300 and period 60 check five bars; any miss gives -1.
		 */
		public final int findIndex(int pointType, double ts, double value, int diapz)
		{
			int idx = -1;

			if (values.length == 0)
			{
				return -1;
			}
			if (values[0] > ts)
			{
				return -1;
			}
			for (int i = count - 1; i >= 0; i--)
			{
				double d = values[i];
				if (ts == d)
				{
					if ((pointType == 3) || (pointType == 1)
							|| (pointType == 0) || (pointType == 11)
							|| (pointType == 5) || (pointType == 4))
					{

						int i1 = (diapz / period) + i;
						for (int j = i; j < i1; j++)
						{
							if (j >= count)
								continue;
							if (pointType == 3)
							{
								if (closes[j] == value)
									return j;
							}
							else
							{
								if (highs[j] == value)
									return j;
								if (lows[j] == value)
									return j;
							}
						}
					}

				}
				else if (d < ts)
				{
					// Once a smaller time is reached no earlier bar can equal ts when values
					// ascend, so -1 is returned early.
					return idx;
				}
			}
			return idx;
		}

		// returns the period, or 1 when it is zero
		public final long nonZeroPeriod(long Binperiod)
		{
			if (Binperiod == 0)
				return 1;
			else
				return Binperiod;
		}

		public final int indexOf(double date)
		{
			// Searches only the first count values; callers treat a non-negative result as the bar
			// index.
			return ArrayUtils.binarySearch(values, 0, count, date);
		}

		public final void extrapolateEnds(Line a, double[] values2, int lastBin,
				boolean fromLine)
		{
			// Line a is rebuilt as the stretch of its parent w() over the last bars; with fromLine
			// the parent's ends are first realigned to bar indices from values2.
			Line parent1 = a.w();
			if (fromLine)
				alignLine(parent1, values2);
			double slope = parent1.P();

			// A vertical or undefined parent slope falls back to a's own slope.
			if ((Double.isInfinite(slope)) || (Double.isNaN(slope)))
				slope = a.P();

			// The window spans bars lastBin - 10 to lastBin - 1 and starts at 0 when lastBin is
			// below 10; for lastBin 0 the upper bound is -1 and the line is left as is.
			double MIN_BIN = lastBin - 10;

			double MAX_BIN = lastBin - 1;

			if (lastBin < 10)
				MIN_BIN = 0;

			if (!((MIN_BIN < 0) || (MAX_BIN < 0)))
			{
				// define a as extrapolation part of parent1
				double y_MAX = LineToolHandler.interpolateY(parent1.x1.mX,
						parent1.x1.mY, slope, MAX_BIN);
				double y_MIN = LineToolHandler.interpolateY(parent1.x0.mX,
						parent1.x0.mY, slope, MIN_BIN);
				// Example: lastBin 50 gives bins 40 and 49, and a parent end at x 45, y 100 with
				// slope 2 gives y 108 at bin 49. values2 must hold more than MAX_BIN entries,
				// since each end's time key comes from it.
				a.x0.mIdX = values2[(int) MIN_BIN];
				a.x0.mX = MIN_BIN;
				a.x0.mY = y_MIN;
				a.x1.mIdX = values2[(int) MAX_BIN];
				a.x1.mX = MAX_BIN;
				a.x1.mY = y_MAX;
			}
		}

		/**
		 * Lines reporting e0() are mapped by time key and price, returning 0, or the registry
		 * interval when the series has one value or none; all other lines go through mapPoints. A
		 * positive result is passed back by removeExpiredLines.
		 */
		public int mapLine(Line l)
		{

			if (l.e0())
			{
				boolean mapped = mapLineToIndices(l);
				if (mapped)
					return 0;
				else
					return ChartStateRegistry.getInstance().getInterval();

			}
			else
			{
				return mapPoints(l);
			}

		}

		public final int mapPoints(Line l)
		{

			// Shape points are matched by time key: a found key sets the bar, a result below -1
			// places the point at values.length - 1 plus indexOffset with period * 1000 as
			// spacing, and -1 leaves it as it was.
			if (l instanceof LineShape)
			{

				Point[] points = l.O();
				// snap to data points
				for (Point p : points)
				{
					int index = indexOf(p.mIdX);

					if (index >= 0)
						p.mX = index;
					else
					{
						if (index < -1)
							p.mX = values.length - 1
									+ indexOffset(p.mIdX,
											values[values.length - 1],
											period * 1000);
					}
				}

			}

			int x0 = (int) l.x0.mX;
			// A stored index of 0 is treated as unmapped and looked up by time key; any other
			// stored index is kept.
			if (x0 == 0)
			{
				x0 = indexOf(l.x0.mIdX);
			}
			int x1 = (int) l.x1.mX;
			if (x1 == 0)
			{
				x1 = indexOf(l.x1.mIdX);
			}

			if (x0 >= 0 && x1 >= 0)
			{
				// Both ends are known, so the line is marked mapped.
				l.x0.mX = x0;
				l.x1.mX = x1;
				l.f = true;
				return 0;
			}
			// horizontal lines
			else if (l.P() == 0)
			{
				// A zero slope puts the ends on the last bar and four bars earlier, or on bar 0
				// when fewer than five bars exist.
				l.x0.mX = (count - 1);
				l.x1.mX = Math.max(0, count - 5);
				l.f = true;
				return 0;
			}
			else if ((x0 < 0 || x1 < 0) && count < (ChartStateRegistry.getInstance()
					.getMaxValue() - 2) && enabled2)
			{
				// The interval is returned and f stays false, so removeExpiredLines tries this
				// line again on its next call.
				return ChartStateRegistry.getInstance().getInterval();
			}

			if (x0 >= 0)
			{
				l.x0.mX = x0;
			}

			if (x1 >= 0)
			{
				l.x1.mX = x1;
			}

			// lines need to be extrapolated
			if (values != null && count > 1 && l.x0.mIdX != l.x1.mIdX)
			{

				// Only lines whose two time keys differ are rebuilt over the last bars and marked
				// mapped; the others keep the ends set above and stay unmarked.
				int lastBin = count - 1;
				extrapolateEnds(l, values, lastBin, true);
				l.f = true;
			}

			return 0;
		}

		public Map mapAll(int barsCnt, double[] dateArr)
		{
			ArrayList lines;
			for (int i : (Set<Integer>) linesBySeries.keySet())
			{
				lines = (ArrayList) linesBySeries.get(i);

				if (lines == null)
				{
					continue;
				}

				for (final Object localObject : lines)
				{
					Line line = (Line) localObject;

					// Lines reporting e0() and shapes are left alone; every other line is rebuilt
					// over the bars before barsCnt, taking time keys from dateArr and without
					// realigning its parent.
					if ((line.e0()) || (line instanceof LineShape))
					{
						continue;
					}
					extrapolateEnds(line, dateArr, barsCnt, false);
				}
			}
			// The result holds only lines not reporting e0(), grouped by row.
			return groupVisibleLines();
		}

	}

	@Override
	public void moveSelected(double cX, double cY, int zoneId)
	{
		Line l = selectedLine;
		if (l == null)
			return;
		// Moves only the selected line, and only within the zone it was selected in; trading
		// positions are never moved here.
		if (zoneId == -1 || selectedSeries != zoneId)
			return;

		if (l instanceof LineTradingPosition)
			return;

		cX = Math.round(cX);
		int lastBar = ((PriceSeries) _chart.getDataset().getSeriesAt(0)).size() - 1;

		if (!(l instanceof LineShape))
		{
			if (!(l instanceof LineTradingOrder)
					&& !(l instanceof LineTradingPosition)
					&& !(l instanceof LineHorizontal)
					&& !l.x0.l() && !l.x1.l())
			{
				// When neither endpoint reports l(), the offset from tmpx applies to both ends,
				// and cX is pulled back so neither end leaves bars 0 to lastBar. Example: x0 at 2,
				// tmpx at 10 and cX 5 would put x0 at -3, so cX becomes 8 and x0 lands on 0.
				double diffX = cX - l.tmpx.d();
				int dtmp = (int) diffX;
				double xa = (int) (l.x0.d() + dtmp);
				if (xa < 0)
				{
					cX -= xa;
					diffX = cX - l.tmpx.d();
					dtmp = (int) diffX;
				}
				int db = lastBar - (int) (l.x0.d() + dtmp);
				if (db < 0)
				{
					cX += db;
					diffX = cX - l.tmpx.d();
					dtmp = (int) diffX;
				}
				double xb = (int) (l.x1.d() + dtmp);

				if (xb < 0)
				{
					cX -= xb;
					diffX = cX - l.tmpx.d();
					dtmp = (int) diffX;
				}
				db = lastBar - (int) (l.x1.d() + dtmp);
				if (db < 0 && !l.x0.l())
				{
					cX += db;
				}
			}
			else
			{
				// Orders, horizontal lines and lines with an endpoint reporting l() are clamped to
				// bars 0 to lastBar.
				if (cX > lastBar)
					cX = lastBar;
				else if (cX < 0)
					cX = 0;
			}
		}

		// Outside zone 0 only type 3 lines snap, to that zone's series, and the move ends there.
		if (zoneId != 0)
		{
			if (l.type == 3)
			{
				double[] res = snapPointToSeries((int) cX, cY, zoneId);
				cX = res[0];
				cY = res[1];
			}
			l.A(cX, cY);
			return;
		}

		if (l.a0())
		{
			// For lines reporting a0(), both points' c flags are cleared and x0 is reset to bar 0
			// before snapping.
			l.x0.c = false;
			l.x1.c = false;
			l.x0.mX = 0;

			if (zoneId != 0)
			{
				l.A(cX, cY);
				return;
			}
		}

		// snap to data
		if (isLineActive(l) && 0 <= cX)
		{

			// Same order as commitPendingLine: index first, then the value at that index.
			cX = snapIndex((int) cX, cY, l.type);
			cY = snapValue((int) cX, cY, l.type);
		}

		if (l instanceof LineTradingOrder)
		{
			LineTradingOrder order = (LineTradingOrder) l;
			// Linked orders get the snapped position before the line itself moves, and the
			// navigator, when present, highlights the line.
			_chart.getTradingChart().updateLinkedOrders(order, cX, cY);
			// notify listener
			ChartCallbacks callback = _chart.getLegend().getNavigator();
			if (callback != null)
			{
				callback.highlightSeries(l);
			}

		}

		l.A(cX, cY);

	}

	@Override
	public boolean isLineNear(Line l, int index,
			float x, float y, float diff, float xPixels[], float yPixels[])
	{
		boolean near = false;
		// The Fibonacci, pivot and annotation tests run in turn until one hits; for shape and
		// measure-tool lines, the tests below then replace that result.
		near = _chart
				.getFibonacciDrawer().isNearFibonacci(l, index, x,
						y, diff,
						xPixels, yPixels);

		if (!near && l instanceof LineTradingAnalysis)
		{
			near = _chart
					.getTradingAnalysisRenderer()
					.isNearPivot((LineTradingAnalysis) l, index, x, y, diff, xPixels,
							yPixels);
		}

		if (!near && l instanceof LineAnnotation)
		{
			near = _chart
					.getAnnotationRenderer()
					.intersects(((LineAnnotation) l), index, x, y, diff, xPixels,
							yPixels);
		}

		if (l instanceof LineShapeRectangle)
		{
			near = _chart
					.getShapeRenderer()
					.isRectangleHit((LineShapeRectangle) l, index, x, y, diff, xPixels,
							yPixels);
		}
		else if (l instanceof LineShapeEllipse)
		{
			near = _chart
					.getShapeRenderer()
					.isEllipseHit((LineShapeEllipse) l, index, x, y, diff, xPixels,
							yPixels);
		}
		else if (l instanceof LineShapeTriangle)
		{
			near = _chart
					.getShapeRenderer()
					.isTriangleHit((LineShapeTriangle) l, index, x, y, diff, xPixels,
							yPixels);
		}
		else if (l instanceof LineShapeArrow)
		{
			near = _chart
					.getShapeRenderer()
					.isArrowHit((LineShapeArrow) l, index, x, y, diff, xPixels,
							yPixels);
		}
		else if (l instanceof LineMeasureTool)
		{
			near = _chart
					.getMeasureRenderer()
					.isTouched(((LineMeasureTool) l), index, x, y, diff, xPixels,
							yPixels);
		}
		return near;
	}

	@Override
	public void fireDeselect()
	{
		super.fireDeselect();
		// Margins are recomputed after the superclass deselects, matching the update done on
		// commit.
		_chart.updateMargin();

	}

	@Override
	public void beginNewLine(Line line)
	{
		super.beginNewLine(line);
	}

	/**
	 * Returns the y value at x1 of the line through (x0, y0) with the given
	 * slope.
	 */
	public static double interpolateY(double x0, double y0, double slope, double x1)
	{
		return interpolate(x0, y0, slope, x1);
	}

	public static double interpolate(double x0, double y0, double slope, double x)
	{
		// Point-slope form: through (2, 10) with slope 3, x 5 gives 19.
		return slope * (x - x0) + y0;
	}

	public static boolean isEnabled(LineToolHandler lineToolHandler)
	{
		// Reads enabled2, not any state changed by setEnabled.
		return lineToolHandler.enabled2;
	}

}
