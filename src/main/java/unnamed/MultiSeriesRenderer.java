/*
 * Composite chart painter that keeps an ordered list of child painters and mirrors each child's
 * series and sub-renderers into its own dataset and renderer. Adding a child inserts its series at
 * consecutive positions and passes Paint.Align values for scales not yet known. Removing a child
 * pulls its series back out and rebuilds the axis rows when a y-axis id falls out of use. Label
 * and drawing callbacks go to the child at the given index, with 0 passed as that child's own
 * series index. The child list, merged dataset and renderer must be changed together through these
 * methods.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Composite painter. Each child's series and sub-renderers are merged into this painter's dataset
 * and this.renderer.
 */
public abstract class MultiSeriesRenderer extends AbstractSeriesChartPainter {

    /**
     * A child's list index doubles as the merged-series index, both in addSeriesAt and in the
     * drawing callbacks.
     */
    public final List<AbstractSeriesChartPainter> series = new ArrayList<>(1);

    public MultiSeriesRenderer(final ChartData dataset, final XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    public final void removeSeriesById(final int seriesId) {
        // The loop walks backwards so that removing a match does not shift entries still to be
        // checked. Every child whose getIndex equals seriesId is removed, not just the first.
        for (int i = series.size() - 1; i >= 0; i--) {
            final AbstractSeriesChartPainter renderer = series.get(i);
            if (renderer.getIndex() == seriesId) {
                removeSeries(renderer);
            }
        }
    }

    public final void replaceSeries(final AbstractSeriesChartPainter oldRenderer, final AbstractSeriesChartPainter revisedRenderer) {
        final int index = indexOfSeries(oldRenderer);
        // An unknown oldRenderer leaves everything unchanged.
        if (index == -1) {
            return;
        }
        revisedRenderer.setParent(this);

        series.set(index, revisedRenderer);

        // The insertion point is the first merged sub-renderer whose getLabelSize matches that of
        // oldRenderer.getRenderer().l(0), as found by indexOfRenderer.
        final int position = indexOfRenderer(oldRenderer.getRenderer().l(0));
        final ChartData updatedDataset = revisedRenderer.getDataset();
        final ChartSettings3 updatedRenderer = revisedRenderer.getRenderer();
        // Inserting from the last series backwards at one fixed position keeps the revised order.
        // With series s0 and s1 at position 3, s1 goes in first, then s0 lands at 3 and pushes s1
        // to 4.
        for (int seriesIndex = updatedDataset.getSeriesCount() - 1; seriesIndex >= 0; seriesIndex--) {
            final ChartDataSeries series = updatedDataset.getSeriesAt(seriesIndex);
            final ChartRenderer2 subRenderer = updatedRenderer.getItem(seriesIndex);
            dataset.addSeries(position, series);
            this.renderer.a(position, subRenderer);
        }

        // The old child's series leave the merged dataset only after the new ones are in place.
        removeSeries(oldRenderer);
    }

    public final void setLeftAxisVisible(final int index, final boolean visible) {
        // Only the first sub-renderer whose getLabelSize equals index is considered. The loop
        // stops there whether or not its scale's value equals Paint.Align.LEFT, so a scale with
        // another value is left unchanged.
        for (ChartRenderer2 renderer : this.renderer.n()) {
            if (renderer.getLabelSize() == index) {
                final int scaleNumber = renderer.getMargin();
                if (this.renderer.A0(scaleNumber) == Paint.Align.LEFT) {
                    this.renderer.i1(scaleNumber, visible);
                }
                break;
            }
        }
    }

    @Override
    public void drawSeriesLabel(Canvas canvas, ChartRenderer2 label, float x, float y, int i, Paint paint) {
        // Forwards to the child at i, with 0 as that child's index. An i beyond the child list
        // throws IndexOutOfBoundsException, since there is no bound check here as there is in
        // drawSeriesElement.
        series.get(i).drawSeriesLabel(canvas, label,x, y, 0,paint);
    }

    @Override
    public int getLabelOffset(int i) {
        return series.get(i).getLabelOffset(0);
    }

    @Override
    public void drawSeriesElement(ChartDataSeries seriesData, Canvas canvas, Paint paint, float[] points, float[] values, ChartRenderer2 label,
                                     float baseline, int seriesIndex, int startIndex, int endIndex) {
        // Merged series beyond the child count are not drawn.
        if (seriesIndex >= series.size()) {
            return;
        }
        series.get(seriesIndex).drawSeriesShape(canvas, paint, points, values, label, baseline, 0, startIndex, endIndex);
    }

    /**
     * Left empty on the composite; each child's own drawSeriesShape is reached through
     * drawSeriesElement.
     */
    @Override
    public void drawSeriesShape(Canvas canvas, Paint paint, float[] points, float[] values, ChartRenderer2 label, float baseline, int seriesIndex, int startIndex, int endIndex) {

    }

    public final void addSeriesAt(final int position, final AbstractSeriesChartPainter renderer) {
        final ChartData updatedDataset = renderer.getDataset();
        final XYMultipleSeriesRenderer updatedRenderer = renderer.getRenderer();
        series.add(position, renderer);
        renderer.setParent(this);

        // A plot area with no rows yet always gets an axis layout after the insert.
        boolean axisRefreshNeeded = getPlotArea().getRowCount() == 0;
        for (int seriesIndex = 0; seriesIndex < updatedDataset.getSeriesCount(); seriesIndex++) {
            final ChartDataSeries series = updatedDataset.getSeriesAt(seriesIndex);
            final ChartRenderer2 subRenderer = updatedRenderer.l(seriesIndex);

            final int yAxisIndex = subRenderer.getTickCount();
            final int scaleNumber = subRenderer.getMargin();

            // A series needs a new axis when its getTickCount value is not among the current row
            // ids. It needs a new scale when its getMargin value is not in the collection r0
            // returns.
            final boolean newAxis = !this.renderer.m0().getRowIds().contains(yAxisIndex);
            final boolean newScale = !this.renderer.r0().contains(scaleNumber);

            axisRefreshNeeded |= newAxis;

            if (newScale) {
                // For an unseen scale, the child's F0 value is copied only when it is non-null. A
                // new axis gets RIGHT then LEFT, a shared axis gets LEFT twice, and i1 receives
                // newAxis.
                if (updatedRenderer.F0(scaleNumber) != null)
                this.renderer.r1(updatedRenderer.F0(scaleNumber), scaleNumber);

                if (newAxis) {
                    this.renderer.o1(Paint.Align.RIGHT, scaleNumber);
                    this.renderer.s1(Paint.Align.LEFT, scaleNumber);
                } else {
                    this.renderer.o1(Paint.Align.LEFT, scaleNumber);
                    this.renderer.s1(Paint.Align.LEFT, scaleNumber);
                }
                this.renderer.i1(scaleNumber, newAxis);
            }
            // Series land at position, position + 1 and onward, in the child's own order.
            dataset.addSeries(position + seriesIndex, series);
            this.renderer.a(position + seriesIndex, subRenderer);
        }

        if (axisRefreshNeeded) {
            if(this.renderer.x()) this.renderer.i();

            // The Rect takes the k() entries in the order 1, 0, 3, 2. The rows are then rebuilt
            // from every distinct y-axis id that collectLabels finds.
            final Rect area = new Rect(this.renderer.k()[1],
                    this.renderer.k()[0],this.renderer.k()[3],this.renderer.k()[2]);
            this.renderer.m0().setRowsWithMargins(collectLabels(), area);
        }
    }

    public final void addSeries(final AbstractSeriesChartPainter renderer) {
        // Appends the child at the end of the child list.
        addSeriesAt(series.size(), renderer);
    }

    public final int indexOfSeries(final AbstractSeriesChartPainter renderer) {
        return series.indexOf(renderer);
    }

    public final Set<Integer> collectLabels() {
        // Collects distinct getTickCount values in first-seen order; tick counts 0, 1, 0 on three
        // sub-renderers give {0, 1}.
        final int count = this.renderer.m();
        final Set<Integer> labels = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            labels.add(this.renderer.l(i).getTickCount());
        }
        return labels;
    }

    public final int indexOfRenderer(ChartRenderer2 needle) {
        // Linear scan by getLabelSize. If nothing matches, the result equals the number of
        // sub-renderers scanned, not -1.
        int i = 0;

        for (ChartRenderer2 r : this.renderer.n()) {
            if (r.getLabelSize() == needle.getLabelSize()) {
                break;
            }
            ++i;
        }
        return i;
    }

    public final void removeSeries(final AbstractSeriesChartPainter renderer) {
        final ChartData dataset = renderer.getDataset();
        final ChartSettings3 rendererR = renderer.getRenderer();
        final Set<Integer> yAxisIndices = new HashSet<>();
        // Pairs each child series with its sub-renderer by index and records which y-axis ids they
        // used.
        for (int seriesIndex = 0; seriesIndex < dataset.getSeriesCount(); seriesIndex++) {
            final ChartDataSeries series = dataset.getSeriesAt(seriesIndex);
            final ChartRenderer2 subRenderer = rendererR.getItem(seriesIndex);
            this.dataset.removeSeries(series);
            this.renderer.z(subRenderer);
            yAxisIndices.add(subRenderer.getTickCount());
        }

        series.remove(renderer);

        final Set<Integer> newYAxes = collectLabels();
        // If any recorded axis id is no longer used by a remaining sub-renderer, the rows are
        // rebuilt once and the method returns, skipping the alignment pass below.
        for (Integer axId : yAxisIndices) {
            if (newYAxes.contains(axId)) {
                continue;
            }
            if(this.renderer.x()) this.renderer.i();

            final Rect area = new Rect(this.renderer.k()[1],
                    this.renderer.k()[0],this.renderer.k()[3],this.renderer.k()[2]);
            this.renderer.m0().setRowsWithMargins(newYAxes, area);
            return;
        }

        // Otherwise every recorded axis is still in use. Its scales from q0 are scanned, and when
        // none has Paint.Align.RIGHT, the first one listed gets RIGHT, LEFT and true, the same
        // calls a freshly added axis receives.
        for (Integer axId : yAxisIndices) {
            boolean leftAxisFound = false;
            int scaleNumber = -1;
            for (Integer r : this.renderer.q0(axId)) {
                if (scaleNumber == -1) {
                    scaleNumber = r;
                }
                if (this.renderer.A0(r) == Paint.Align.RIGHT) {
                    leftAxisFound = true;
                    break;
                }
            }
            if (!leftAxisFound) {
                this.renderer.o1(Paint.Align.RIGHT, scaleNumber);
                this.renderer.s1(Paint.Align.LEFT, scaleNumber);
                this.renderer.i1(scaleNumber, true);
            }
        }

    }


}
