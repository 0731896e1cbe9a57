package org.achartengine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Editing a drawn line: a touch selects the end points it hits (as ChartGestureListener does), and
 * dragging moves the selected end, or the whole line by the distance from the last touch.
 */
public class LineTest
{
    private static Line trendLine()
    {
        Line line = new Line( 3 );
        line.r0( 10, 100 );
        line.s0( 20, 110 );
        return line;
    }

    /** Touch at chart (x, y) with 5 pixels per bar and 2 pixels per price unit. */
    private static void touch(Line line, double x, double y)
    {
        line.u0( new Point( x, y ) );
        for (Point p : line.O())
        {
            p.h( p.m( x, y, 5, 2 ) );
        }
    }

    @Test
    public void dragMovesOnlyTheEndPointThatWasTouched()
    {
        Line line = trendLine();

        // 2 bars and 5 units away: 10 and 10 pixels, within the touch radius of x0 only
        touch( line, 12, 105 );
        assertTrue( line.x0.l() );
        assertFalse( line.x1.l() );

        line.A( 14, 120 );

        assertEquals( 14, line.x0.mX, 0 );
        assertEquals( 120, line.x0.mY, 0 );
        assertEquals( 20, line.x1.mX, 0 );
        assertEquals( 110, line.x1.mY, 0 );
    }

    @Test
    public void dragAwayFromTheEndsMovesTheWholeLine()
    {
        Line line = trendLine();

        // 5 bars from x0 (25 pixels) and 20 units from its value (40 pixels): no end is hit
        touch( line, 15, 80 );
        assertFalse( line.x0.l() );
        assertFalse( line.x1.l() );

        line.A( 18, 90 );
        line.A( 19, 89 );

        assertEquals( 14, line.x0.mX, 0 );
        assertEquals( 109, line.x0.mY, 0 );
        assertEquals( 24, line.x1.mX, 0 );
        assertEquals( 119, line.x1.mY, 0 );
        assertEquals( 1.0, line.P(), 0 );
    }

    @Test
    public void slopeTellsFlatAndVerticalLines()
    {
        Line flat = new Line( 3 );
        flat.r0( 1, 50 );
        flat.s0( 8, 50 );
        assertEquals( 0, flat.P(), 0 );

        Line vertical = new Line( 3 );
        vertical.r0( 5, 40 );
        vertical.s0( 5, 60 );
        assertTrue( Double.isInfinite( vertical.P() ) );
    }

    @Test
    public void alertLineGivesBackThePlainLineWithoutItsAlert()
    {
        Line line = trendLine();
        line.m0( 0xff00ff00 );

        LineAlert alert = new LineAlert( line );
        alert.o0( 42 );
        assertTrue( alert.e0() );
        assertFalse( line.e0() );

        Line plain = alert.o();
        assertFalse( plain.e0() );
        assertEquals( 0, plain.H() );
        assertEquals( 0xff00ff00, plain.E() );
        assertNotSame( alert.x0, plain.x0 );
        assertEquals( alert.x1.mY, plain.x1.mY, 0 );
    }

    @Test
    public void dragMovesATwoPointTriangleThatHasNoVertexYet()
    {
        LineShapeTriangle triangle = new LineShapeTriangle( 23 );
        triangle.r0( 10, 100 );
        triangle.s0( 20, 110 );

        // neither end is hit, and the third vertex is not placed yet
        touch( triangle, 15, 80 );
        triangle.A( 18, 90 );

        assertEquals( 13, triangle.x0.mX, 0 );
        assertEquals( 110, triangle.x0.mY, 0 );
        assertEquals( 23, triangle.x1.mX, 0 );
        assertEquals( 120, triangle.x1.mY, 0 );
    }
}
