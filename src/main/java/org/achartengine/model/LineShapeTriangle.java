/*
 * A triangle shape that adds a third point x2, null until A or w0 creates it, to the points x0 and
 * x1. O returns two or three points depending on whether x2 exists. A branches on l() of each
 * point, and otherwise shifts every point by the cursor's offset from tmpx. w0 sends successive
 * calls to r0, then s0, and then builds x2.
 */
package org.achartengine.model;

import unnamed.AppGlobals;
import unnamed.StringIds;

public class LineShapeTriangle extends LineShape
{
    private Point x2;

    public LineShapeTriangle(int Type)
    {
        super(Type);
    }

    public LineShapeTriangle()
    {
    }

    @Override
    public int x0()
    {
        return 23;
    }

    @Override
    public String F()
    {
        if (g == null)
        {
            g = AppGlobals.resources.getString( StringIds.TRIANGLE );
        }
        return g;
    }

    @Override
    public Line w()
    {
        return (LineShapeTriangle)super.z(new LineShapeTriangle());
    }

    public Point y0()
    {
        return x2;
    }

    @Override
    public Point[] O()
    {
        return x2 != null ? new Point[] { x0, x1, x2 } : new Point[] { x0, x1 };
    }

    @Override
    public void A(double mX, double mY)
    {
        // x2 is created here whenever x0 or x1 reports l(), so the two branches below can call
        // x2.l() without a null check.
        if ((x0.l() || x1.l()) && (x2 == null))
        {
            x2 = new Point( mX, mY );
            x2.h(true);
        }

        if (x0.l())
        {    // Змінюємо ПЕРШУ точку
            x0.b(mX, mY);
            // After x0 changes, an x2 that reports l() takes the new x and x1's k(); the next
            // branch mirrors this with x0's k().
            if (x2.l())
            {
                x2.b(mX, x1.k() );
            }
        }
        else if (x1.l())
        {    // Змінюємо ДРУГУ точку
            x1.b(mX, mY);
            if (x2.l())
            {
                x2.b(mX, x0.k());
            }
        }
        else if (x2 != null && x2.l())
        {    // Змінюємо вершину трикутника
            x2.b(mX, mY);
        }
        else
        {    // Змінюємо положення трикутника цілком
            // Every point moves by the offset from tmpx, then tmpx takes the cursor position so
            // the next call adds only the new movement. For example, tmpx (10, 5) and cursor (12,
            // 8) shift each point by (2, 3).
            double dx = mX - tmpx.mX;
            double dy = mY - tmpx.mY;
            x0.mX += dx;
            x1.mX += dx;
            x0.mY += dy;
            x1.mY += dy;
            if (x2 != null)
            {
                x2.mX += dx;
                x2.mY += dy;
            }
            tmpx.mX = mX;
            tmpx.mY = mY;
        }
    }

    @Override
    public void w0(double mX, double mY)
    {
        if (L() == null)
        {
            r0( mX, mY );
        }
        else if (N() == null)
        {
            s0( mX, mY );
        }
        else
        {
            // Each call after the first two replaces x2 with a new Point.
            x2 = new Point(0,mY,mX);
        }
    }

}
