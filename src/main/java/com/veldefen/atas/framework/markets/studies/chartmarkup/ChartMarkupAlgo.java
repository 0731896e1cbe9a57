/*
 * Copies the open, high, low, close, time and volume source series into output buffers, shifting
 * the four price series by a markup chosen from side and unit. buildMarkupCalculator turns the
 * options into a MarkupCalculator: percent or additive upward for ask, downward for bid, and
 * unchanged for any other side. The first compute clears the outputs and replays every common
 * index through the per-index compute, from the highest index down to 0. The second compute builds
 * a calculator and handles a single index. Times and volumes are copied without any markup.
 */
package com.veldefen.atas.framework.markets.studies.chartmarkup;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Algorithm used to implement ChartMarkup study.
 */
public class ChartMarkupAlgo extends StudyAlgorithm {
	/**
	 * Shared calculator returned for any side other than bid or ask, which leaves prices
	 * unchanged.
	 */
	private static final MarkupCalculator identityMarkupTranformer = new MarkupCalculator() {
		@Override
		public double transform( final double value ) {
			return value;
		}
	};

	/**
	 * Clears the outputs and recomputes all values.
	 */
	public final void compute( final DoubleSeries opens, final DoubleSeries highs, final DoubleSeries lows,
			final DoubleSeries closes, final DoubleSeries times, final DoubleSeries volumes,
			final String side, final double markupValue, final String markupUnit,
			final Duplicable openVals, final Duplicable highVals,
			final Duplicable lowVals, final Duplicable closeVals,
			final Duplicable timeVals,
			final Duplicable volumeVals ) {
		// Clearing first makes a rebuild replace the outputs rather than extend them.
		openVals.clear();
		highVals.clear();
		lowVals.clear();
		closeVals.clear();
		timeVals.clear();
		volumeVals.clear();

		// Highest usable index: the shortest of the times and price series minus one point;
		// volumes are not part of the minimum. With lengths 5, 5, 5, 4 and 5, this gives 3.
		int startIndex = Math.min( times.length(),
						Math.min( opens.length(), Math
							.min( highs.length(), Math.min( lows.length(), closes.length() ))))
				- getSourceMinimumPoints();

		if (startIndex < 0) return; // not enough data for computation; exiting

		final MarkupCalculator markupCalculator = buildMarkupCalculator( side,
					markupValue, markupUnit );

		// Walks from the highest index down to 0, so with startIndex 3 the outputs receive indices
		// 3, 2, 1 and 0 in that order.
		while (startIndex >= 0) {
			compute( opens, highs, lows, closes, times, volumes, openVals, highVals, lowVals,
						closeVals, timeVals, volumeVals, startIndex, true, markupCalculator );
			--startIndex;
		}
	}

	public final void compute( final DoubleSeries opens, final DoubleSeries highs, final DoubleSeries lows,
			final DoubleSeries closes, final DoubleSeries times, final DoubleSeries volumes,
			final String side, final double markupValue, final String markupUnit,
			final Duplicable openVals, final Duplicable highVals,
			final Duplicable lowVals, final Duplicable closeVals,
			final Duplicable timeVals,
			final Duplicable volumeVals, final int startIndex, boolean addOrUpdate ) {
		// Builds the calculator from the options on every call before handling the single index.
		compute( opens, highs, lows, closes, times, volumes, openVals, highVals, lowVals,
					closeVals, timeVals, volumeVals, startIndex, addOrUpdate,
					buildMarkupCalculator( side, markupValue, markupUnit ));
	}

	/**
	 * Algorithm implementation for a single index.
	 * 
	 * @param opens open values
	 * @param highs high values
	 * @param lows low values
	 * @param closes close values
	 * @param startIndex index to compute.
	 */
	public final void compute( final DoubleSeries opens, final DoubleSeries highs, final DoubleSeries lows,
			final DoubleSeries closes, final DoubleSeries times, final DoubleSeries volumes,
			final Duplicable openVals, final Duplicable highVals,
			final Duplicable lowVals, final Duplicable closeVals,
			final Duplicable timeVals,
			final Duplicable volumeVals, final int startIndex, final boolean addOrUpdate,
			final MarkupCalculator markupTransformer ) {
		// A null calculator makes the call a no-op; buildMarkupCalculator itself returns a
		// calculator in every branch.
		if (markupTransformer == null) return;

		int sourceMinimumPoints = Math.min( times.length(),
					Math.min( opens.length(), Math
						.min( highs.length(), Math.min( lows.length(), closes.length() ))));

		// Uses the same bound as the full compute: startIndex must lie between 0 and the shortest
		// series length minus one, or nothing is written.
		final int endIndex = sourceMinimumPoints - getSourceMinimumPoints();

		if (endIndex < 0 || endIndex < startIndex) return;

		// Prices go through the calculator while times and volumes are copied as they are;
		// addOrUpdate selects append or add for every output alike.
		if (addOrUpdate) {
			openVals.append( markupTransformer.transform( opens.valueAt( startIndex )));
			highVals.append( markupTransformer.transform( highs.valueAt( startIndex )));
			lowVals.append( markupTransformer.transform( lows.valueAt( startIndex )));
			closeVals.append( markupTransformer.transform( closes.valueAt( startIndex )));
			timeVals.append( times.valueAt( startIndex ));
			volumeVals.append( volumes.valueAt( startIndex ));
		} else {
			openVals.add( markupTransformer.transform( opens.valueAt( startIndex )));
			highVals.add( markupTransformer.transform( highs.valueAt( startIndex )));
			lowVals.add( markupTransformer.transform( lows.valueAt( startIndex )));
			closeVals.add( markupTransformer.transform( closes.valueAt( startIndex )));
			timeVals.add( times.valueAt( startIndex ));
			volumeVals.add( volumes.valueAt( startIndex ));
		}
	}

	private static MarkupCalculator buildMarkupCalculator( final String side,
			final double markupValue, final String markupUnit ) {
		// Calling equalsIgnoreCase on the constant tolerates a null or differently cased side; a
		// null falls through to the identity branch.
		if (ChartMarkupProperty.PARAMETER_SIDE_ASK.equalsIgnoreCase( side )) {
			if (ChartMarkupProperty.PERCENT_MARKUP_UNIT.equalsIgnoreCase( markupUnit )) {
				// Percent markup becomes a factor: ask with 2 gives (2 + 100) / 100 = 1.02, so
				// 50.0 becomes 51.0.
				return new MultiplyMarkupCalculator( (markupValue + 100) / 100. );
			} else {
				// Any unit other than percent, including null, is treated as a price offset: ask
				// with 0.5 turns 50.0 into 50.5.
				return new AdditionalMarkupValueCalculator( markupValue );
			}
		} else if (ChartMarkupProperty.PARAMETER_SIDE_BID.equalsIgnoreCase( side )) {
			if (ChartMarkupProperty.PERCENT_MARKUP_UNIT.equalsIgnoreCase( markupUnit )) {
				// Bid reverses the direction: 2 percent gives (100 - 2) / 100 = 0.98, so 50.0
				// becomes 49.0.
				return new MultiplyMarkupCalculator( (100 - markupValue) / 100. );
			} else {
				// Negated offset: bid with 0.5 turns 50.0 into 49.5.
				return new AdditionalMarkupValueCalculator( -markupValue );
			}
		} else {
			return identityMarkupTranformer;
		}
	}

	public ChartMarkupAlgo( String algoName ) {
		super( algoName );
	}

	public final int getRequiredPoints() {
		return 1;
	}

	/**
	 * One common point is enough, so any non-empty set of sources yields output;
	 * ChartMarkupSettings.getSourceMinimumPoints reports this same value.
	 */
	public final int getSourceMinimumPoints() {
		return 1;
	}

	/**
	 * Maps one source price to its marked-up price.
	 */
	public interface MarkupCalculator {
		double transform( final double value );
	}

	public final static class AdditionalMarkupValueCalculator implements MarkupCalculator {
		protected final double markupValue;

		public AdditionalMarkupValueCalculator( final double markupValue ) {
			this.markupValue = markupValue;
		}

		@Override
		public double transform( final double value ) {
			return value + markupValue;
		}
	}

	public final static class MultiplyMarkupCalculator implements MarkupCalculator {
		private final double multiply;

		public MultiplyMarkupCalculator( final double mult ) {
			this.multiply = mult;
		}

		@Override
		public double transform( final double value ) {
			return value * multiply;
		}
	}
}
