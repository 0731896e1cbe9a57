/*
 * A measuring tool line whose display name F is the type-based label from W. g0 is overridden to
 * return false, and a pips count, -1 until x0 sets it, is read back through w0.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

public class LineMeasureTool extends Line
{
    private int  pips = -1;

    public LineMeasureTool(int aType) {
        super( aType );
    }

    @Override
    public String W()
    {
        String aText;
        // Types 3, 4 and 11 have labels; any other type gives an empty string, which F then
        // returns as well.
        switch (type)
        {
            case 3:
                aText = AppGlobals.resources.getString( StringIds.EXPANSION );
                break;
            case 4:
                aText = AppGlobals.resources.getString( StringIds.PRICE_DIFF );
                break;
            case 11:
                aText = AppGlobals.resources.getString( StringIds.MOVE_RANGE );
                break;
            default:
                aText = "";
                break;
        }
        return aText;
    }

    @Override
    public String F()
    {
        return W();
    }

    @Override
    public boolean g0()
    {
        return false;
    }

    @Override
    public Line w()
    {
        // The fresh instance is built with type 4 before being passed to z.
        return (LineMeasureTool) super.z( new LineMeasureTool( 4 ) );
    }

    public int w0()
    {
        return pips;
    }

    public void x0(int pips)
    {
        this.pips = pips;
    }
}
