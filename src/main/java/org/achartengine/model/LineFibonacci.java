/*
 * Holds the settings of one Fibonacci drawing tool: level values with per-level visibility, a
 * colour, left and right extension, and whether values and percents are shown. The constructors
 * keep a list of FibonacciLineItem templates in the transient field i and call C0. C0 picks the
 * template whose line type matches typeFibo and copies its flags, levels and colours in. F builds
 * a display name from typeFibo and caches it in g. w copies every setting into a new instance, and
 * D counts two lines as matching when class, type and typeFibo are all equal.
 */
package org.achartengine.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppGlobals;
import unnamed.FibonacciLineItem;
import unnamed.FibonacciPoint;
import unnamed.StringIds;

public class LineFibonacci extends Line
{

    private static final long serialVersionUID = -768381884266896450L;

    public boolean            expandFiboLeft   = false;
    public boolean            expandFiboRight  = false;
    public boolean            showValues       = true;
    public boolean            showPercents     = true;
    public int                typeFibo;
    /**
     * Level values, kept parallel to cellsActive: index n of each list describes the same level,
     * and C0 and w0 append to both together.
     */
    public ArrayList<Double>  cells            = new ArrayList<Double>();
    public ArrayList<Boolean> cellsActive      = new ArrayList<Boolean>();
    public int                cellsColor       = Color.parseColor( "#ff33b5e5" );

    /**
     * Raw list of templates; A0 casts each element to FibonacciLineItem. Being transient, it is
     * left out of serialization.
     */
    public transient List     i;

    /**
     * type is set before C0 runs, but a typeFibo of 10 makes C0 overwrite type with 4.
     */
    public LineFibonacci(int type, int typeFibo, List aItems) {
        this.type = type;
        this.typeFibo = typeFibo;
        this.i = aItems;

        C0();
    }

    /**
     * C0 is skipped for a null list because A0 calls size() on it; type keeps whatever value Line
     * gives it.
     */
    public LineFibonacci(int typeFibo, List aItems) {
        this.typeFibo = typeFibo;
        this.i = aItems;
        if (this.i != null)
            C0();
    }

    /**
     * typeFibo stays 0 here, which matches none of C0's cases, so C0 copies nothing and a null
     * list does no harm; w uses this constructor and then copies the settings itself.
     */
    public LineFibonacci(List aItems) {
        this.i = aItems;
        C0();
    }

    /**
     * Linear search that returns the first template whose getLineType equals type, or null when
     * none matches.
     */
    public final FibonacciLineItem A0(final String type)
    {

        FibonacciLineItem item;

        for (int i = 0; i < this.i.size(); i++)
        {
            item = (FibonacciLineItem) this.i.get( i );

            if (item.getLineType().equals( type ))
            {
                return item;
            }
        }

        return null;
    }

    public int B0()
    {
        return typeFibo;
    }

    /**
     * Maps typeFibo to a template name: 6 fans, 7 retracements, 8 extensions, 9 arcs, 10
     * timezones, with 10 also forcing type to 4. Any other value leaves item null and changes
     * nothing. Levels are appended, not replaced, so a second call duplicates them.
     */
    public final void C0()
    {

        FibonacciLineItem item = null;

        if (typeFibo == 10)
        {
            type = 4;

            item = A0( "timezones" );
        }
        else if (typeFibo == 8)
        {
            item = A0( "extensions" );
        }
        else if (typeFibo == 7)
        {
            item = A0( "retracements" );
        }
        else if (typeFibo == 6)
        {
            item = A0( "fans" );
        }
        else if (typeFibo == 9)
        {
            item = A0( "arcs" );
        }

        if (item != null)
        {

            expandFiboLeft = item.isExpandFiboLeft();
            expandFiboRight = item.isExpandFiboRight();
            showValues = item.isShowValues();
            showPercents = item.isShowPercent();

            List list;

            list = item.getFibonacciPoints();

            // Each FibonacciPoint adds its value and its visibility at the same index; for
            // example, points 0.382 (visible) and 0.618 (hidden) give cells [0.382, 0.618] and
            // cellsActive [true, false].
            for (int g = 0; g < list.size(); g++)
            {
                cells.add( ((FibonacciPoint) list.get( g )).getValue() );
                cellsActive.add( ((FibonacciPoint) list.get( g )).isVisible() );
            }

            if (item.getLineWidth() != null)
            {
                cellsColor = item.getLineWidth();
            }

            if (item.getLinePlotColor() != null)
            {
                m0( item.getLinePlotColor() );
            }
        }
    }

    @Override
    public boolean D(Line line)
    {
        if (line == null)
            return false;

        if (this.type != line.type)
            return false;

        // Classes must match exactly, and the cast below relies on this check.
        if (line.getClass() != this.getClass())
            return false;

        if (this.typeFibo == ((LineFibonacci) line).typeFibo)
            return true;

        return false;
    }

    public boolean D0()
    {
        return expandFiboLeft;
    }

    public boolean E0()
    {
        return expandFiboRight;
    }

    @Override
    public String F()
    {
        // Once g is set, later changes to typeFibo no longer change the name. 0 or any unlisted
        // value gives the generic Fibonacci label.
        if (g != null)
            return g;

        String aText;

        switch (typeFibo)
        {
            case 6:
                aText = AppGlobals.resources.getString( StringIds.FIBO_FAN );
                break;
            case 7:
                aText = AppGlobals.resources.getString( StringIds.FIBO_RETRACEMENT );
                break;
            case 8:
                aText = AppGlobals.resources.getString( StringIds.FIBO_EXPANSION );
                break;
            case 9:
                aText = AppGlobals.resources.getString( StringIds.FIBO_ARC );
                break;
            case 10:
                aText = AppGlobals.resources.getString( StringIds.FIBO_TIME_ZONE );
                break;
            default:
                aText = AppGlobals.resources.getString( StringIds.FIBONACCI );
                break;
        }
        g = aText;
        return aText;
    }

    public boolean F0()
    {
        return showPercents;
    }

    public boolean G0()
    {
        return showValues;
    }

    public void H0(int cellsColor)
    {
        this.cellsColor = cellsColor;
    }

    public void I0(boolean expandFiboLeft)
    {
        this.expandFiboLeft = expandFiboLeft;
    }

    public void J0(boolean expandFiboRight)
    {
        this.expandFiboRight = expandFiboRight;
    }

    public void K0(boolean showPercents)
    {
        this.showPercents = showPercents;
    }

    public void L0(boolean showValues)
    {
        this.showValues = showValues;
    }

    @Override
    public Line w()
    {
        // The clone starts from LineFibonacci(i), whose typeFibo of 0 copies nothing from the
        // templates. The level lists are new ArrayLists, so adding levels to the clone leaves this
        // line's lists untouched.
        LineFibonacci clone = (LineFibonacci) super.z( new LineFibonacci( i ) );

        clone.typeFibo = this.typeFibo;
        clone.expandFiboLeft = this.expandFiboLeft;
        clone.expandFiboRight = this.expandFiboRight;
        clone.showValues = this.showValues;
        clone.showPercents = this.showPercents;
        clone.cellsColor = this.cellsColor;
        clone.cells = new ArrayList<Double>( this.cells );
        clone.cellsActive = new ArrayList<Boolean>( this.cellsActive );

        return clone;
    }

    public void w0(double value, boolean cellVisible)
    {
        // Appends one level; value and visibility land at the same index of cells and cellsActive.
        this.cells.add( value );
        this.cellsActive.add( cellVisible );
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds to it must also add to y0's
     * list to keep the indexes matching.
     */
    public List x0()
    {
        return cellsActive;
    }

    public List y0()
    {
        return cells;
    }

    public int z0()
    {
        return cellsColor;
    }
}
