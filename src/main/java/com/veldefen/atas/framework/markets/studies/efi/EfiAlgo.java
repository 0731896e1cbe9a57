/*
 * Computes each point as the close at an offset minus the close at the next offset, multiplied by
 * the volume at that offset. It does this either for every usable offset in a full pass or for a
 * single offset per update.
 */
package com.veldefen.atas.framework.markets.studies.efi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EfiAlgo extends StudyAlgorithm {
	public EfiAlgo(String code) {
		super(code);
	}

	public final int getRequiredPoints() {
		return 2;
	}

	public final int getSourceMinimumPoints() {
		return 2;
	}

	private final double compute(DoubleSeries closes, DoubleSeries volumes, int sourceIndex) {
		return (closes.valueAt(sourceIndex) - closes.valueAt(sourceIndex + 1)) * volumes.valueAt(sourceIndex);
	}

	public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable main, int sourceIndex, boolean latest) {
		// Offsets sourceIndex and sourceIndex + 1 must exist in both series, so offset 0 needs the
		// shorter series to hold at least 2 points.
		if (getRequiredPoints() + sourceIndex > Math.min(closes.length(), volumes.length())) { return; }

		if (latest) {
			main.append(this.compute(closes, volumes, sourceIndex));
		} else {
			main.add(this.compute(closes, volumes, sourceIndex));
		}
	}

	public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable main) {
		main.clear();

		// With 5 closes and 4 volumes the start offset is 2, so offsets 2, 1 and 0 give three
		// points; with fewer than 2 points the series stays empty.
		int sourceIndex = Math.min(closes.length(), volumes.length()) - getRequiredPoints();
		if (sourceIndex < 0) { return; }

		while (sourceIndex >= 0) {
			main.append(this.compute(closes, volumes, sourceIndex));

			sourceIndex--;
		}
	}
}
