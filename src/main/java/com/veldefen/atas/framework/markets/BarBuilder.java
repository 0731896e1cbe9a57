/*
 * Works out the time window of the chart bar that each tick belongs to, then writes the tick into
 * a pending bar record, either starting a new bar or merging into the current one. addTick is the
 * entry point. It keeps barStart and barEnd in seconds between calls and recomputes them with
 * computeBarBounds only on the first tick or when a tick reaches barEnd. It then hands the tick to
 * fillFromTick or fillFromChart. Scales of a day or more are aligned with the instrument's
 * calendars, hourly scales to the day open hour, and shorter scales by integer division.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.markets.studies.chart.Chart;

import java.util.Calendar;

import unnamed.InstrumentMetaData;

/**
 * Folds incoming ticks into the bars of a chart.
 */
public class BarBuilder {

	/**
	 * Start of the current bar in epoch seconds; only computeBarBounds writes it.
	 */
	public long			barStart	= 0L;
	/**
	 * Exclusive end of the current bar: a tick at or after it opens a new bar. Zero means no
	 * bounds have been computed yet, which addTick treats as its first call.
	 */
	public long			barEnd		= 0L;
	public Chart			chart;

	public BarBuilder(Chart chart) {
		this.chart = chart;
	}

	/**
	 * Computes the start and end time (in seconds) of the bar that contains the given tick time.
	 */
	public final void computeBarBounds(InstrumentMetaData ctx, long tickTime, long updateTime) {

		// Scales of 86400 seconds (one day) or more are aligned on calendar fields, because months
		// and years vary in length.
		if (chart.getChartData().getTimeScale() >= 86400) {
			Calendar callendar = null;

			// Without a configured calendar, the chart's last update time, read in GMT, supplies
			// the opening hour (and the date for yearly, monthly and weekly bars). Otherwise the
			// instrument's configured open hour and open days are used.
			if (!ctx.isCallendarConfigured() && updateTime > 0) {
				callendar = ctx.getGmtCalendar();
				callendar.setTimeInMillis(updateTime * 1000);
			}

			Calendar cal = ctx.getHistoryCalendar();

			// Inputs are in seconds and Calendar works in milliseconds, hence the factor of 1000
			// here and in every comparison below.
			cal.setTimeInMillis(tickTime * 1000);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if (callendar != null) {
				cal.set(Calendar.HOUR_OF_DAY, callendar.get(Calendar.HOUR_OF_DAY));
			} else {
				cal.set(Calendar.HOUR_OF_DAY, ctx.getDayOpenHour());
			}

			if (chart.getChartData().getTimeScale() == 31536000) {
				if (callendar != null) {
					cal.set(Calendar.YEAR, callendar.get(Calendar.YEAR));
					cal.set(Calendar.MONTH, callendar.get(Calendar.MONTH));
					cal.set(Calendar.DAY_OF_MONTH, callendar.get(Calendar.DAY_OF_MONTH));
				} else {
					cal.set(Calendar.MONTH, 0);
					cal.set(Calendar.DAY_OF_MONTH, ctx.getMonthOpenDay());
				}
			} else if (chart.getChartData().getTimeScale() == 2592000) {
				// If the anchor date is its month's last day, the bar stays pinned to month end:
				// an anchor of 30 April gives 31 May for a tick in May.
				boolean monthEnd = false;

				if (callendar != null) {
					int day = callendar.get(Calendar.DAY_OF_MONTH);
					monthEnd = day == callendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					if (monthEnd) {
						day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					}
					cal.set(Calendar.DAY_OF_MONTH, day);
				} else {
					cal.set(Calendar.DAY_OF_MONTH, ctx.getMonthOpenDay());
				}

				// An open time later than the tick means the bar began in the previous month. A
				// pinned bar is re-pinned because stepping back from 30 April lands on 30 March,
				// not 31 March.
				if (cal.getTime().getTime() > tickTime * 1000) {
					cal.add(Calendar.MONTH, -1);
					if (monthEnd) {
						cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
				}
			} else if (chart.getChartData().getTimeScale() == 604800) {
				if (callendar != null) {
					cal.set(Calendar.DAY_OF_WEEK, callendar.get(Calendar.DAY_OF_WEEK));
				} else {
					cal.set(Calendar.DAY_OF_WEEK, ctx.getWeekOpenDay());
				}

				// Setting DAY_OF_WEEK stays within the tick's week and can move the date forward,
				// so a result past the tick steps back one week.
				if (cal.getTime().getTime() > tickTime * 1000) {
					cal.add(Calendar.WEEK_OF_YEAR, -1);
				}

			} else {
				// Daily bars: with open hour 17 and a tick at 09:00, the bar opened at 17:00 the
				// previous day.
				if (cal.getTime().getTime() > tickTime * 1000) {
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}
			}

			barStart = cal.getTimeInMillis() / 1000;

			// The end is the start plus one calendar unit. Scales not listed here, the yearly one
			// included, advance by one year.
			if (chart.getChartData().getTimeScale() == 86400) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} else if (chart.getChartData().getTimeScale() == 604800) {
				cal.add(Calendar.WEEK_OF_YEAR, 1);
			} else if (chart.getChartData().getTimeScale() == 2592000) {
				// Keeps month-end bars at month end: a bar starting 28 February in a non-leap year
				// ends 31 March, not 28 March.
				boolean monthEnd = cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH) ? true : false;

				cal.add(Calendar.MONTH, 1);

				if (monthEnd) {
					cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				}

			} else {
				cal.add(Calendar.YEAR, 1);
			}
			barEnd = cal.getTimeInMillis() / 1000;
		} else if (chart.getChartData().getTimeScale() >= 3600 && ctx.isCallendarConfigured()) {

			// Hourly and multi-hour scales use the calendar only when the instrument calendar is
			// configured; otherwise they take the arithmetic branch below.
			Calendar cal = ctx.getHistoryCalendar();

			cal.setTimeInMillis(tickTime * 1000);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			int hours = cal.get(Calendar.HOUR_OF_DAY);
			// Bar length in whole hours.
			int step = (chart.getChartData().getTimeScale() / 3600);

			// align multi-hour bars to the day open hour
			if (chart.getChartData().getTimeScale() > 3600) {
				// Rounds down to a multiple of step counted from the open hour. With open 17 and
				// step 4, hour 22 gives 21 and hour 3 gives 17 - (17/4)*4 = 1.
				if (hours >= ctx.getDayOpenHour()) {
					hours = ((hours - ctx.getDayOpenHour()) / step) * step + ctx.getDayOpenHour();
				} else {
					hours = ctx.getDayOpenHour() - ((ctx.getDayOpenHour() - hours + step - 1) / step) * step;
				}
			}

			// The aligned hour can fall outside 0..23 and is wrapped with a day shift. With open
			// 2, step 4 and hour 1, the result is -2, which becomes 22:00 the day before.
			if (hours < 0) {
				cal.set(Calendar.HOUR_OF_DAY, hours + 24);
				cal.add(Calendar.DAY_OF_MONTH, -1);
			} else if (hours > 23) {
				cal.set(Calendar.HOUR_OF_DAY, hours - 24);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, hours);
			}
			barStart = cal.getTimeInMillis() / 1000;

			// The end is one step past the aligned hour, rebuilt from the tick's own day: start 22
			// with step 4 gives 26, which becomes 02:00 the next day.
			hours += step;

			cal.setTimeInMillis(tickTime * 1000);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);

			if (hours < 0) {
				cal.set(Calendar.HOUR_OF_DAY, hours + 24);
				cal.add(Calendar.DAY_OF_MONTH, -1);
			} else if (hours > 23) {
				cal.set(Calendar.HOUR_OF_DAY, hours - 24);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, hours);
			}

			barEnd = cal.getTimeInMillis() / 1000;
		} else {
			// With no reference time, bars align to multiples of the scale since the epoch: scale
			// 300 and tick 1000 give 900..1200. With one, bars count whole scales from it:
			// reference 1000 and tick 1650 give 1600. addTick never passes scale zero, which would
			// divide by zero here.
			if (updateTime == 0L) {
				barStart = tickTime - tickTime % chart.getChartData().getTimeScale();
			} else {
				barStart = updateTime + (tickTime - updateTime) / chart.getChartData().getTimeScale() * chart.getChartData().getTimeScale();
			}
			barEnd = barStart + chart.getChartData().getTimeScale();
		}
	}

	/**
	 * Starts a new bar at the current bar start from the tick.
	 */
	public final void fillFromTick(InstrumentMetaData ctx, double bid, double trueTime, double open, double last, ChartData.PendingValues pending) {
		// Starts the record at the bar start rather than at the tick time.
		pending.open = barStart;

		// With bar linking on and a previous close known, the slots mix that close with the bid;
		// otherwise all three take the bid.
		if (ctx.isBarsLinkEnabled()) {

			double prevBid = chart.getCloses().value();

			if (!Double.isNaN(prevBid)) {
				pending.high = prevBid;
				pending.low = Math.max(prevBid, bid);
				pending.close = Math.min(prevBid, bid);
			} else {
				pending.high = bid;
				pending.low = bid;
				pending.close = bid;
			}
		} else {
			pending.high = bid;
			pending.low = bid;
			pending.close = bid;
		}

		pending.volume = bid;

		pending.timeStamp = open;

		pending.auxValue = last;

		// True marks a freshly started bar; fillFromChart leaves it false.
		pending.hasValues = true;
	}

	/**
	 * Merges the tick into the chart's current bar.
	 */
	public final void fillFromChart(InstrumentMetaData ctx, double bid, double trueTime, double open, double last, ChartData.PendingValues pending) {
		// Copies the chart's latest series values and widens the extremes with the bid, taking the
		// larger of the highs value and bid and the smaller of the lows value and bid.
		pending.open = chart.getTimeStamps().value();

		pending.high = chart.getOpens().value();
		if (chart.getHighs().value() < bid) {
			pending.low = bid;
		} else {
			pending.low = chart.getHighs().value();
		}
		if (chart.getLows().value() > bid) {
			pending.close = bid;
		} else {
			pending.close = chart.getLows().value();
		}
		pending.volume = bid;
		// Accumulates: the chart's last volumes value plus open.
		pending.timeStamp = chart.getVolumes().value() + open;

		pending.auxValue = last;
		pending.hasValues = false;
	}

	/**
	 * Returns false, leaving pending untouched, when the tick is older than the data already held;
	 * otherwise it fills pending and returns true.
	 */
	public boolean addTick(InstrumentMetaData ctx, double bid, double trueTime, double open, double last, ChartData.PendingValues pending) {
		// Scale zero stores each tick on its own, with its time in open and NaN price slots, and
		// computes no bar bounds.
		if (chart.getChartData().getTimeScale() == 0) {
			double lastRealTime = chart.getTimeStamps().value();
			if (!Double.isNaN(lastRealTime) && trueTime < lastRealTime) {
				return false;
			}
			pending.open = trueTime;
			pending.high = Double.NaN;
			pending.low = Double.NaN;
			pending.close = Double.NaN;
			pending.volume = bid;
			pending.timeStamp = open;
			pending.auxValue = last;
			pending.hasValues = true;
			return true;
		} else {

			// First tick: bounds are computed from the chart's last stored time, so a tick inside
			// the chart's existing last bar merges into it instead of starting a duplicate.
			if (barEnd == 0L) {
				long lastRealTime = Double.isNaN(chart.getTimeStamps().value()) ? 0 : (long) chart.getTimeStamps().value();

				if (lastRealTime > 0) {

					if (trueTime < lastRealTime) {
						return false;
					}

					computeBarBounds(ctx, (long) trueTime, lastRealTime);

					// A bar start after the last stored time means the tick opens a new bar.
					if (barStart > lastRealTime) {
						fillFromTick(ctx, bid, trueTime, open, last, pending);
					} else {
						fillFromChart(ctx, bid, trueTime, open, last, pending);
					}
				} else {
					// Empty chart: epoch-aligned bounds and a new bar.
					computeBarBounds(ctx, (long) trueTime, 0);
					fillFromTick(ctx, bid, trueTime, open, last, pending);
				}
			} else {
				// Ticks earlier than the current bar are rejected.
				if (trueTime < barStart) {
					return false;
				}
				// A tick at or past the bar end recomputes the bounds from the chart's last stored
				// time (NaN read as 0) and opens a new bar.
				if (trueTime >= barEnd) {
					computeBarBounds(ctx, (long) trueTime, Double.isNaN(chart.getTimeStamps().value()) ? 0 : (long) chart.getTimeStamps().value());
					fillFromTick(ctx, bid, trueTime, open, last, pending);
				} else {
					fillFromChart(ctx, bid, trueTime, open, last, pending);
				}
			}
			return true;
		}
	}
}
