package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesLine;

/**
 * A Fibonacci drawing that stands for an alert: H() is the alert id.
 */
public class LineAlertFibonacci extends LineFibonacci implements SeriesLine
{
    private static final long serialVersionUID = 1L;

    public LineAlertFibonacci(int typeFibo, List aItems)
    {
        super( typeFibo, aItems );
    }

    /**
     * An alert on the given Fibonacci drawing: takes its points, colour and levels.
     */
    public LineAlertFibonacci(int typeFibo, LineFibonacci line, List aItems)
    {
        super( typeFibo, aItems );
        line.z( this );
        expandFiboLeft = line.expandFiboLeft;
        expandFiboRight = line.expandFiboRight;
        showValues = line.showValues;
        showPercents = line.showPercents;
        cellsColor = line.cellsColor;
        cells = new ArrayList<Double>( line.cells );
        cellsActive = new ArrayList<Boolean>( line.cellsActive );
    }

    /** The plain Fibonacci drawing, without the alert. */
    @Override
    public Line o()
    {
        Line line = super.w();
        line.o0( 0 );
        return line;
    }

    @Override
    public Line w()
    {
        return new LineAlertFibonacci( typeFibo, this, i );
    }
}
