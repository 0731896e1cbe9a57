package org.achartengine.model;

import java.io.Serializable;

import unnamed.SelectableChart;

/**
 * A point of a drawing: mX is the bar index, mY the value and mIdX the time of the bar, which is
 * what is saved, so the point can be put back on its bar when the bars change.
 */
public class Point implements Serializable, SelectableChart
{
    private static final long serialVersionUID = 1L;

    /** Touch distance, in pixels, within which a point counts as hit. */
    public static final double TOUCH_RADIUS = 30;

    public double mX;
    public double mY;
    public double mIdX;

    /** Selected (being dragged). */
    public boolean c;

    public boolean isDraggable = true;

    public Point()
    {
    }

    public Point(double mX, double mY)
    {
        this.mX = mX;
        this.mY = mY;
        this.mIdX = mX;
    }

    public Point(double mIdX, double mY, double mX)
    {
        this.mIdX = mIdX;
        this.mY = mY;
        this.mX = mX;
    }

    public void b(double mX, double mY)
    {
        this.mX = mX;
        this.mY = mY;
    }

    /** The saved x: the time of the bar. */
    public double c()
    {
        return mIdX;
    }

    public double d()
    {
        return mX;
    }

    @Override
    public void h(boolean selected)
    {
        this.c = selected;
    }

    public double k()
    {
        return mY;
    }

    @Override
    public boolean l()
    {
        return c;
    }

    /**
     * Hit test: x and y are chart values, ratio the pixels per bar and scale the pixels per
     * value unit. True when the point lies within TOUCH_RADIUS pixels of (x, y).
     */
    public boolean m(double x, double y, double ratio, double scale)
    {
        double dx = (x - mX) * ratio;
        double dy = (y - mY) * scale;
        return dx * dx + dy * dy <= TOUCH_RADIUS * TOUCH_RADIUS;
    }

    @Override
    public String toString()
    {
        return "(" + mX + ", " + mY + ")";
    }
}
