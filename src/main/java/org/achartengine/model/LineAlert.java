package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.SeriesLine;

/**
 * A line that stands for an alert: H() is the alert id, and the offset (value, sign, unit) says
 * how far from the line the alert fires.
 */
public class LineAlert extends Line implements SeriesLine
{
    private static final long serialVersionUID = 1L;

    /** Offset as the condition gives it. */
    private double offset;
    /** Offset in price, when the condition gives it in percent. */
    private float priceOffset;
    private String offsetSign;
    private int offsetUnit;
    /** Made from a stored alert rather than drawn: not saved with the chart. */
    private boolean fromAlert;

    /** The line of a stored alert: in the skin's alert colour, as ChartFragment colours a drawn line made an alert. */
    public LineAlert()
    {
        m0( AppGlobals.getConfig().getGridTextSize() );
    }

    /** An alert on the given line: takes its points, colour and type. */
    public LineAlert(Line line)
    {
        line.z( this );
    }

    public void a(double offset)
    {
        this.offset = offset;
    }

    public void a(float priceOffset)
    {
        this.priceOffset = priceOffset;
    }

    public String b()
    {
        return offsetSign;
    }

    public double c()
    {
        return offset;
    }

    public void d(String offsetSign)
    {
        this.offsetSign = offsetSign;
    }

    public int m()
    {
        return offsetUnit;
    }

    public void q(int offsetUnit)
    {
        this.offsetUnit = offsetUnit;
    }

    /** The plain line, without the alert. */
    @Override
    public Line o()
    {
        Line line = z( new Line() );
        line.o0( 0 );
        return line;
    }

    public boolean w0()
    {
        return fromAlert;
    }

    public void x0(boolean fromAlert)
    {
        this.fromAlert = fromAlert;
    }

    @Override
    public Line w()
    {
        LineAlert copy = (LineAlert) z( new LineAlert() );
        copy.offset = offset;
        copy.priceOffset = priceOffset;
        copy.offsetSign = offsetSign;
        copy.offsetUnit = offsetUnit;
        copy.fromAlert = fromAlert;
        return copy;
    }
}
