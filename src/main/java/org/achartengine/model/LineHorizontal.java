/*
 * A line model whose label W is chosen by type from string resources. w0 passes one value to both
 * r0 and s0 with 0 as the other argument. a0 is overridden to return true and P to return 0, and w
 * clones by handing a new instance to z.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

public class LineHorizontal extends Line
{
    private static final long serialVersionUID = 8444314507377751409L;

    public LineHorizontal() {
    }

    public LineHorizontal(int aType) {
        this.type = aType;
    }

    @Override
    public boolean a0()
    {
        return true;
    }

    @Override
    public double P()
    {
        return 0;
    }

    public void w0(double value)
    {
        // Both calls get the same pair of arguments, 0 and value.
        r0( 0, value );
        s0( 0, value );
    }

    @Override
    public String W()
    {

        String aText;

        // Types 0 and 1 join the shared label with a type-specific suffix, as label + " (" +
        // suffix + ")". Types 3, 4 and 11 use their own labels, and any other type returns an
        // empty string.
        switch (type)
        {
            case 0:
                aText = AppGlobals.resources.getString( StringIds.HORIZONTAL_LABEL )
                        + " (" + AppGlobals.resources.getString( StringIds.HORIZONTAL_SUFFIX_TYPE_0 ) + ")";
                break;
            case 1:
                aText = AppGlobals.resources.getString( StringIds.HORIZONTAL_LABEL )
                        + " (" + AppGlobals.resources.getString( StringIds.HORIZONTAL_SUFFIX_TYPE_1 ) + ")";
                break;
            case 3:
                aText = AppGlobals.resources.getString( StringIds.HORIZONTAL_LABEL_TYPE_3 );
                break;
            case 4:
                aText = AppGlobals.resources.getString( StringIds.HORIZONTAL_LABEL_TYPE_4 );
                break;
            case 11:
                aText = AppGlobals.resources.getString( StringIds.HORIZONTAL_LABEL_TYPE_11 );
                break;
            default:
                aText = "";
                break;
        }
        return aText;
    }

    @Override
    public Line w()
    {
        // The fresh instance comes from the no-argument constructor, so type is not set here.
        return z( new LineHorizontal() );
    }

}
