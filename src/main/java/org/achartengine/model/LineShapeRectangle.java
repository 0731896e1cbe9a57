/*
 * A rectangle shape: x0 returns 21, and F loads the rectangle label from resources on first use
 * and caches it in g. w clones by passing a new LineShapeRectangle to z.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

public class LineShapeRectangle extends LineShape
{
    public LineShapeRectangle()
    {
    }

    public LineShapeRectangle(int Type)
    {
        super(Type);
    }

    @Override
    public int x0()
    {
        return 21;
    }

    @Override
    public String F()
    {
        if (g == null)
        {
            g = AppGlobals.resources.getString( StringIds.RECTANGLE );
        }
        return g;
    }

    @Override
    public Line w()
    {
        return (LineShapeRectangle)super.z(new LineShapeRectangle());
    }

}
