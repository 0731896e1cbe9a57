/*
 * A chart line for an open position. y0 attaches the ChartPosition, records its id in
 * positionTrack and sets the mY of x0 and x1 to the open price. E uses the presenter's up colour
 * for a BUY side, its down colour for SELL, and super.E() otherwise. a0 returns true, and w clones
 * by passing a new instance to z.
 */
package org.achartengine.model;

import com.veldefen.common.trading.NDChartOrderSide;

import unnamed.AppGlobals;
import unnamed.ChartPosition;

public class LineTradingPosition extends Line
{
    private static final long serialVersionUID = -2346957820712320067L;
    /**
     * E reads this field without a null check, so y0 must run before E; being transient, it is
     * left out of serialization.
     */
    public transient ChartPosition            i;
    /**
     * Not transient, so the position id is kept through serialization while i is not.
     */
    private String positionTrack;

    public LineTradingPosition()
    {
    }

    @Override
    public boolean a0()
    {
        return true;
    }

    @Override
    public Line w()
    {
        return z( new LineTradingPosition() );
    }

    @Override
    public int E()
    {
        if (i.getSide() == NDChartOrderSide.BUY)
        {
            return AppGlobals.getAppInstance().getPresenter()
                    .getCurrentUpColor();
        }
        if (i.getSide() == NDChartOrderSide.SELL)
        {
            return AppGlobals.getAppInstance().getPresenter()
                    .getCurrentDownColor();
        }

        return super.E();
    }

    public ChartPosition w0()
    {
        return i;
    }

    public String x0()
    {
        return positionTrack;
    }

    public void y0(ChartPosition position)
    {
        this.i = position;
        positionTrack = position.getPositionId();

        x0.mY = position.getOpenPrice();
        x1.mY = position.getOpenPrice();
    }

}
