/*
 * Abstract base for shape drawings. W picks a label from type, and each subclass supplies a fixed
 * code through x0. w0 takes clicks in order: the first goes to r0 while L() is null, the next to
 * s0 while N() is null.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

abstract public class LineShape extends Line
{
    public LineShape()
    {
    }

    public LineShape(int Type)
    {
        super( Type );
    }

    @Override
    public String W()
    {
        // Starts as an empty string, so types other than 0, 1, 3, 4 and 11 give empty text.
        String aText = "";
        switch (type)
        {
            case 0:
                aText = AppGlobals.resources.getString( StringIds.SHAPE_LABEL_TYPE_0 );
                break;
            case 1:
                aText = AppGlobals.resources.getString( StringIds.SHAPE_LABEL_TYPE_1 );
                break;
            case 3:
                aText = AppGlobals.resources.getString( StringIds.SHAPE_LABEL_TYPE_3 );
                break;
            case 4:
                aText = AppGlobals.resources.getString( StringIds.SHAPE_LABEL_TYPE_4 );
                break;
            case 11:
                aText = AppGlobals.resources.getString( StringIds.SHAPE_LABEL_TYPE_11 );
                break;
        }
        return aText;
    }

    public abstract int x0();

    public void w0(double mX, double mY)
    {
        // Once both L() and N() are non-null, further calls do nothing.
        if (L() == null)
        {
            r0( mX, mY );
        }
        else if (N() == null)
        {
            s0( mX, mY );
        }
    }
}
