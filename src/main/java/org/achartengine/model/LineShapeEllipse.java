/*
 * An ellipse shape: x0 returns 22, and F loads the ellipse label from resources on first use and
 * caches it in g. w clones by passing a new LineShapeEllipse to z.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

public class LineShapeEllipse extends LineShape
{
    public LineShapeEllipse()
    {
    }

    public LineShapeEllipse(int Type)
    {
        super( Type );
    }

    @Override
    public int x0()
    {
        return 22;
    }

    @Override
    public String F()
    {
        if (g == null)
        {
            g = AppGlobals.resources.getString( StringIds.ELLIPSE );
        }
        return g;
    }

    @Override
    public Line w()
    {
        return (LineShapeEllipse) super.z(new LineShapeEllipse());
    }

}
