package org.achartengine.model;

import java.io.Serializable;

import unnamed.SelectableChart;
import unnamed.SeriesLine;

/**
 * A drawing on the chart: a line through two points x0 and x1 (a trend line). The Line*
 * subclasses are the other drawing tools. Points hold bar index, value and bar time.
 */
public class Line implements Serializable, SelectableChart, com.veldefen.ui.chart.ToolbarChartInner.ChartItem
{
    private static final long serialVersionUID = 1L;

    /** Colour of a line given none; a drawing picked in LinesActivity takes the skin's default line colour instead. */
    public static final int DEFAULT_COLOR = 0xff33b5e5;

    /** Drawing mode; also the price source the line was drawn on (see U/v0). */
    public int type;

    public Point x0;
    public Point x1;

    /** Where the last touch was, the reference for moving the whole line in A. */
    public transient Point tmpx;

    /** Name, cached by F(). */
    public transient String g;

    /** Set once the line has been selected. */
    public boolean d;

    /** Changed since it was last saved. */
    public boolean f;

    public int id;

    /** Order among the lines of the same kind (see D). */
    public int rank;

    private int color = DEFAULT_COLOR;
    private boolean selected;
    private int alertId;
    private int timeScale = -1;

    public Line()
    {
    }

    public Line(int type)
    {
        this.type = type;
    }

    /**
     * Drags the line to (mX, mY): a selected end point goes there, otherwise the whole line is
     * moved by the distance from the last touch (tmpx), which then becomes (mX, mY).
     */
    public void A(double mX, double mY)
    {
        if (x0.l())
        {
            x0.b( mX, mY );
        }
        else if (x1.l())
        {
            x1.b( mX, mY );
        }
        else
        {
            if (tmpx == null)
            {
                tmpx = new Point( mX, mY );
                return;
            }
            double dx = mX - tmpx.mX;
            double dy = mY - tmpx.mY;
            x0.mX += dx;
            x1.mX += dx;
            x0.mY += dy;
            x1.mY += dy;
            tmpx.mX = mX;
            tmpx.mY = mY;
        }
    }

    /**
     * Same kind of drawing: same type and same class.
     */
    public boolean D(Line line)
    {
        if (line == null)
            return false;
        return this.type == line.type && line.getClass() == this.getClass();
    }

    public int E()
    {
        return color;
    }

    /**
     * Name shown for the drawing; the label of W(), cached.
     */
    public String F()
    {
        if (g == null)
        {
            g = W();
        }
        return g;
    }

    /** Alert id; 0 for a line with no alert. */
    public int H()
    {
        return alertId;
    }

    /** Time scale the line belongs to, -1 for all. */
    public int J()
    {
        return timeScale;
    }

    public Point L()
    {
        return x0;
    }

    public Point N()
    {
        return x1;
    }

    public Point[] O()
    {
        return new Point[] { x0, x1 };
    }

    /**
     * Slope, value per bar: 0 for a flat line, infinite for a vertical one, NaN when both points
     * are the same.
     */
    public double P()
    {
        return (x1.mY - x0.mY) / (x1.mX - x0.mX);
    }

    public int U()
    {
        return type;
    }

    /**
     * Label of the drawing type; a plain line has none.
     */
    public String W()
    {
        return "";
    }

    /** Can be chosen by a tap: both points are placed. */
    public boolean Z()
    {
        return x0 != null && x1 != null;
    }

    /** Horizontal by nature (price levels, orders, positions). */
    public boolean a0()
    {
        return false;
    }

    /** A line that stands for an alert. */
    public boolean e0()
    {
        return this instanceof SeriesLine;
    }

    /** Saved with the chart. */
    public boolean g0()
    {
        return true;
    }

    @Override
    public void h(boolean selected)
    {
        this.selected = selected;
    }

    /** Same place: both points at the same time and value. */
    public boolean i0(Line line)
    {
        if (line == null || line.x0 == null || line.x1 == null || x0 == null || x1 == null)
            return false;
        return x0.mIdX == line.x0.mIdX && x0.mY == line.x0.mY
                && x1.mIdX == line.x1.mIdX && x1.mY == line.x1.mY;
    }

    /** Same line. */
    public boolean j0(Line line)
    {
        return line != null && (this == line || this.equals( line ));
    }

    @Override
    public boolean l()
    {
        return selected;
    }

    /** The type changed: the name is worked out again. */
    public void l0()
    {
        g = null;
    }

    public void m0(int color)
    {
        this.color = color;
    }

    public void o0(int alertId)
    {
        this.alertId = alertId;
    }

    public void p0(int timeScale)
    {
        this.timeScale = timeScale;
    }

    public void r0(double mX, double mY)
    {
        x0 = new Point( mX, mY );
    }

    public void s0(double mX, double mY)
    {
        x1 = new Point( mX, mY );
    }

    /** Touch at p: the reference for the next move. */
    public void u0(Point p)
    {
        tmpx = p;
    }

    public void v0(int type)
    {
        this.type = type;
    }

    /** A copy of the line. */
    public Line w()
    {
        return z( new Line() );
    }

    /**
     * Takes over what the user set on line: colour, rank and selection, and its id.
     */
    public void x(Line line)
    {
        this.color = line.color;
        this.rank = line.rank;
        this.id = line.id;
        h( line.l() );
    }

    /**
     * Copies this line into target (points as new points) and returns target.
     */
    public Line z(Line target)
    {
        target.type = type;
        target.x0 = copy( x0 );
        target.x1 = copy( x1 );
        target.tmpx = copy( tmpx );
        target.color = color;
        target.alertId = alertId;
        target.timeScale = timeScale;
        target.id = id;
        target.rank = rank;
        return target;
    }

    private static Point copy(Point p)
    {
        if (p == null)
            return null;
        Point c = new Point( p.mIdX, p.mY, p.mX );
        c.c = p.c;
        c.isDraggable = p.isDraggable;
        return c;
    }
}
