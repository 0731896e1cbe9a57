/*
 * Turns a close series into Renko bricks of size pipSize, writing opens, lows, highs, closes,
 * volumes and time stamps. The per-index compute handles one source point. On empty output, the
 * point seeds a zero-height brick. A close at least two brick sizes away from the last brick's
 * open appends bricks in that direction. A smaller move adds the point's volume to the last brick.
 * The full compute clears every output and feeds points from the highest index down to 0.
 * studyData is shared state: every appended brick calls its notifyStudyIncreased.
 */
package com.veldefen.atas.framework.markets.studies.renko;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class RenkoAlgo extends StudyAlgorithm {
	private Renko studyData; 
	
	public final void compute(final double pipSize,
									 final DoubleSeries closes,
									 final DoubleSeries volumes,
									 final DoubleSeries timestamps,
									 final Duplicable opens,
									 final Duplicable lows,
									 final Duplicable highs,
									 final Duplicable closesOut,
									 final Duplicable volumesOut,
									 final Duplicable timestampsOut,
									 final boolean newPricePoint,
									 final int index,
									 final boolean triggerIncrease) {
    	// The minimum is 1, so this only rejects an index at or past the end. With 5 closes, index
    	// 5 returns.
    	if (getSourceMinimumPoints() + index > closes.length()) {
    		return;
    	}
    	// The full rebuild always passes true. Incremental calls with false stop here and write
    	// nothing.
    	if (!triggerIncrease) {
    		return;
    	}
		final double lastClose = closes.valueAt(index);
		final double lastTimeStamp = timestamps.valueAt(index);
		final double lastVolume = volumes.valueAt(index);
		// Read before the branches but used only when the price stays inside the brick, to add
		// this point's volume to the running total.
		final double lastCumulativeVolume = volumesOut.value();
		if (closesOut.length() > 0) {
			double lastOpenRe = opens.value();
			final double lastCloseRe = closesOut.value();
			boolean first;
			// first records whether the last brick rose. A zero-height seed brick counts as not
			// rising.
			if (lastCloseRe > lastOpenRe) {
				first = true;
			} else {
				first = false;
			}
			// Example: last brick opens at 100 and closes at 101, pipSize is 1, and close is
			// 103.5. Since 103.5 >= 102, cnt = floor((103.5 - 100 - 1) / 1) = 2, and the loop
			// appends the bricks 101 to 102 and 102 to 103.
			if (pipSize > 0 && lastClose >= lastOpenRe + pipSize * 2) {
				// A seed brick, whose open equals its close, first gets a close and high one brick
				// above its open through add. It then counts as rising, so the loop continues from
				// there.
				if (lastOpenRe == lastCloseRe) {
					final double currentClose = lastOpenRe + pipSize;
					final double currentHigh = lastOpenRe + pipSize;
					closesOut.add(currentClose);
					highs.add(currentHigh);
					first = true;
				}
				final int cnt = (int) Math.floor((lastClose - lastOpenRe - pipSize)
						/ pipSize);
				for (int i = 0; i < cnt; i++) {
					// each new brick opens where the previous up brick closed
					if (first) {
						lastOpenRe += pipSize;
					}
					final double currentOpen = lastOpenRe;
					final double currentLow = currentOpen;
					final double currentClose = lastOpenRe + pipSize;
					final double currentHigh = lastOpenRe + pipSize;
					opens.append(currentOpen);
					lows.append(currentLow);
					closesOut.append(currentClose);
					highs.append(currentHigh);
					volumesOut.append(lastVolume);
					timestampsOut.append(lastTimeStamp);
					triggerIncrease(triggerIncrease);
					first = true;
				}
				return;
			} else if (pipSize > 0 && lastClose <= lastOpenRe - pipSize * 2) {
				if (lastOpenRe == lastCloseRe) {
					final double currentLow = lastOpenRe - pipSize;
					final double currentClose = lastOpenRe - pipSize;
					closesOut.add(currentClose);
					lows.add(currentLow);
					first = false;
				}
				// When the last brick rose, the first down brick opens at that brick's open
				// without stepping down, because first is still true.
				final int cnt = (int) Math.floor((lastOpenRe - pipSize - lastClose)
						/ pipSize);
				for (int i = 0; i < cnt; i++) {
					// each new brick opens where the previous down brick closed
					if (!first) {
						lastOpenRe -= pipSize;
					}
					final double currentOpen = lastOpenRe;
					final double currentLow = lastOpenRe - pipSize;
					final double currentClose = lastOpenRe - pipSize;
					final double currentHigh = currentOpen;
					opens.append(currentOpen);
					lows.append(currentLow);
					closesOut.append(currentClose);
					highs.append(currentHigh);
					volumesOut.append(lastVolume);
					timestampsOut.append(lastTimeStamp);
					triggerIncrease(triggerIncrease);
					first = false;
				}
				return;
			} else {
				// price stays within the current brick: only the volume accumulates
				volumesOut.add(lastCumulativeVolume + lastVolume);
			}
		} else {
			// The first point becomes a brick with open, close, high and low all equal to its
			// close, carrying its volume and time stamp.
			opens.append(lastClose);
			closesOut.append(lastClose);
			lows.append(lastClose);
			highs.append(lastClose);
			volumesOut.append(lastVolume);
			timestampsOut.append(lastTimeStamp);
			triggerIncrease(triggerIncrease);
		}
	}
	
	public final void compute(final double pipSize,
			 final DoubleSeries closes,
			 final DoubleSeries volumes,
			 final DoubleSeries timestamps,
			 final Duplicable opens,
			 final Duplicable lows,
			 final Duplicable highs,
			 final Duplicable closesOut,
			 final Duplicable volumesOut,
			 final Duplicable timestampsOut
		) {
		opens.clear();
		highs.clear();
		lows.clear();
 		closesOut.clear();
 		volumesOut.clear();
 		timestampsOut.clear();
		// With getRequiredPoints returning 1 this starts at length - 1. An empty close series
		// gives -1 and returns with the outputs already cleared.
		int index = closes.length() - getRequiredPoints();
		if (index < 0) {
			return;
		}

		for (; index >= 0; index--) {
			compute(
					pipSize,
					closes,
					volumes,
					timestamps,
					opens,
					lows,
					highs,
					closesOut,
					volumesOut,
					timestampsOut,
					
					false,
					index,
					true
				);
		}
	}
	
	public RenkoAlgo(final String code) {
	    super(code);
    }
	
    public int getRequiredPoints() {
	    return 1;
    }
	
	public final int getSourceMinimumPoints() {
		return 1;
	}
	
	public void setStudyData(final Renko studyData) {
		this.studyData = studyData;
	}
	
	/**
	 * Notifies only when asked to and only after setStudyData has supplied a Renko.
	 */
	public void triggerIncrease(final boolean triggerIncrease) {
		if (triggerIncrease) {
			if (studyData != null) {
				studyData.notifyStudyIncreased();
			}
		}
	}
}
