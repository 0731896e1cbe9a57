package org.achartengine.model;

/**
 * The crosshair: a point that can be switched on, dragged, and belongs to one panel.
 */
public class CrosshairPoint extends Point
{
    private static final long serialVersionUID = 1L;

    public boolean isEnabled;
    public boolean isDragging;
    public int panelID;
    /** The price column the crosshair snaps to: 101 open, 102 high, 103 low, 104 close; 0 reads close. */
    public int type;

    public CrosshairPoint()
    {
    }

    /** Puts the crosshair at (x, y) on the given panel. */
    public void o(double x, double y, int panel)
    {
        this.mX = x;
        this.mY = y;
        this.mIdX = x;
        this.panelID = panel;
    }
}
