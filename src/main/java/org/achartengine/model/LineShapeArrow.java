/*
 * An arrow shape: x0 returns 24, and F loads the arrow label from resources on first use and
 * caches it in g. w clones by passing a new LineShapeArrow to z.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

public class LineShapeArrow extends LineShape
{

    public LineShapeArrow()
    {

    }

    public LineShapeArrow(int Type) {
        super( Type );
    }

    @Override
    public int x0()
    {
        return 24;
    }

    @Override
    public String F()
    {
        if (g == null)
        {
            g = AppGlobals.resources.getString( StringIds.ARROW );
        }
        return g;
    }

    @Override
    public Line w()
    {
        return (LineShapeArrow) super.z( new LineShapeArrow() );
    }
}
